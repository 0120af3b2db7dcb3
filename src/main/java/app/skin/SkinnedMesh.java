/*
 * Computes world-space positions for a slot's mesh vertices. Without bone weights, each x,y pair
 * is transformed by the slot's own bone. The slot's deform values, when present, replace the
 * stored vertices outright. With weights, `boneIndices` lists each vertex's bone count and
 * indices, and `vertices` holds x, y and weight per influence. Each result is then the weighted
 * sum of every influencing bone's transform, with deform offsets added per influence.
 */
package app.skin;

import com.badlogic.gdx.utils.FloatArray;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.attachments.Attachment;

public class SkinnedMesh extends Attachment {
	/** Per vertex the bone count followed by the bone indices; null when the vertices are not bone weighted. */
	int[] boneIndices;
	float[] vertices;
	/**
	 * Only stored and returned; `skinVertices` does not read it.
	 */
	int vertexCount;

	public SkinnedMesh (String name) {
		super(name);
	}

	/**
	 * Compares by identity only.
	 */
	public boolean isSameAs (SkinnedMesh other) {
		return this == other;
	}

	/**
	 * vStart and vCount are float offsets, two per vertex, and dst receives x,y pairs from
	 * dstStart. Example: vStart 4, vCount 6 and dstStart 0 write dst[0] to dst[5], which is three
	 * vertices starting at the third.
	 */
	public void skinVertices (Slot skeleton, int vStart, int vCount, float[] dst, int dstStart) {
		int vEnd = vCount + dstStart;

		Skeleton drawable = skeleton.getSkeleton();
		FloatArray deformArray = skeleton.getAttachmentVertices();
		float[] deform = null;
		float[] vertices = this.vertices;
		int[] bones = this.boneIndices;

		if (bones == null) {
			if (deformArray.size > 0){
				deform = deformArray.items;
				vertices = deform;
			}

			Bone mainBone = skeleton.getBone();
			float opx = mainBone.getWorldX();
			float opy = mainBone.getWorldY();
			float a = mainBone.getA(), b = mainBone.getB();
			float c = mainBone.getC(), d = mainBone.getD();

			for (int v = dstStart, w = vStart; v < vEnd; v += 2, w += 2) {
				float vx = vertices[w];
				float vy = vertices[w + 1];

				// Applies the bone's 2x2 matrix, then its world translation: x' = a*x + b*y +
				// worldX.
				dst[v] = vx * a + vy * b + opx;
				dst[v + 1] = vx * c + vy * d + opy;
			}
		} else {
			// Skip the bone entries and weights of the vertices before vStart.
			int v2 = 0, v3 = 0;
			// v2 walks the bone entries, and v3 counts the influences passed. Example: counts 2
			// and 1 with vStart 4 give v2 = 5 and v3 = 3.
			for (int i = 0; i < vStart; i += 2) {
				int n = bones[v2];
				v2 += n + 1;
				v3 += n;
			}

			Object[] skeletonBones = drawable.getBones().items;
			if (deformArray.size == 0) {
				// Each influence takes three floats in vertices, so the read offset starts at v3 *
				// 3.
				for (int w = v3 * 3, v = dstStart; v < vEnd; v += 2) {
					float wx = 0, wy = 0;
					int n = bones[v2++];
					// n becomes the end index of this vertex's bone entries.
					n += v2;
					for (; v2 < n; v2++) {
						Bone bone = (Bone)skeletonBones[bones[v2]];
						float vx = vertices[w], vy = vertices[w + 1], weight = vertices[w + 2];
						wx += (vx * bone.getA() + vy * bone.getB() + bone.getWorldX()) * weight;
						wy += (vx * bone.getC() + vy * bone.getD() + bone.getWorldY()) * weight;
						w+=3;
					}
					dst[v] = wx;
					dst[v + 1] = wy;
				}
			} else {
				deform = deformArray.items;
				// Deform holds only an x,y offset per influence, so its offset starts at v3 * 2
				// and advances by 2.
				for (int w = v3 * 3, f = v3 * 2, v = dstStart; v < vEnd; v += 2) {
					float wx = 0, wy = 0;
					int n = bones[v2++];
					n += v2;
					for (; v2 < n; v2++) {
						Bone bone = (Bone)skeletonBones[bones[v2]];
						float vx = vertices[w] + deform[f], vy = vertices[w + 1] + deform[f + 1], weight = vertices[w + 2];
						wx += (vx * bone.getA() + vy * bone.getB() + bone.getWorldX()) * weight;
						wy += (vx * bone.getC() + vy * bone.getD() + bone.getWorldY()) * weight;
						w+=3;
						f+=2;
					}
					dst[v] = wx;
					dst[v + 1] = wy;
				}
			}
		}
	}

	public int[] getBones () {
		return boneIndices;
	}

	public float[] getVertices () {
		return vertices;
	}

	public int getVertexCount () {
		return vertexCount;
	}

	public void setBones (int[] bones) {
		this.boneIndices = bones;
	}

	/** @param vertices Pairs [x, y] for unweighted vertices, triplets [x, y, weight] for each bone weighted vertex. */
	public void setVertices (float[] vertices) {
		this.vertices = vertices;
	}

	public void setVertexCount (int vertexCount) {
		this.vertexCount = vertexCount;
	}


}
