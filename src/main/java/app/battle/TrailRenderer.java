package app.battle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import app.bounds.RandomOffsets;

public class TrailRenderer {

	private Array<Trail> trails = new Array<>();
	private Array<Trail> expiredTrails = new Array<>();
	private ImmediateModeRenderer20 renderer;
	
	public TrailRenderer() {
		renderer = new ImmediateModeRenderer20(false, true, 1);
	}
	
	/**
	 * Rebuilds the vertex data of the trail: one pair of vertices per
	 * segment, pushed sideways by random offsets, from the start up to
	 * the point the trail has grown to so far.
	 * 
	 * The growth progress (0 when just begun, 1 when fully grown)
	 * is stored in the trail.
	 */
	private void buildVertices(Trail trail) {
		float t = trail.lifetime;
		// Progress is elapsed over lifetime, capped at 1; a lifetime of zero or less counts as
		// fully grown at once. With lifetime 1 and 0.25 elapsed, p = 0.25.
		float p = t <= 0 ? 1 : Math.min(1, trail.elapsed / t);
		trail.progress = p;
		Vector2 end = trail.start.cpy();
		end.lerp(trail.end, p);
		// unit direction from the start to the current end of the trail
		Vector2 diff = end.cpy().sub(trail.start);
		float w = diff.len();
		diff.nor();
		// sideways direction.  In this case, 90 degrees to the left.
		Vector2 neg = new Vector2(-diff.y, diff.x);
		// Number of whole segments that fit in the current length. A 95-unit trail with
		// segmentLength 20 gives d = 4 and n = 5 pairs, the last placed exactly at the end.
		final int d = (int)(w/trail.segmentLength);
		int n = d + 1;
		// Fresh offsets on every rebuild, so the trail flickers between rebuilds rather than
		// holding one shape.
		float[][] random = RandomOffsets.generate(2, n, 2);
		float[] left = random[0];
		float[] right = random[1];
		float[] iv = trail.vertices;
		// 18 floats per pair (two vertices of 9). The array only grows, never shrinks, so it can
		// hold more pairs than the current build writes.
		int length = 6*3*n; 
		if(iv==null || iv.length< length) {
			iv = trail.vertices = new float[ length ];
		}
		// When d is 0 this is infinity, but the loop then does not run and only the end pair is
		// written.
		float invd = 1f/d;
		int i0 = 0;
			for(int i=0;i<d;++i) {
				i0 = i*18;
				float v = i*invd;
				// position is in the first 3 indices
				iv[i0 + 0] = trail.start.x + diff.x * trail.segmentLength * i + (trail.thickness+left[i] * trail.jitter) * neg.x;
				iv[i0 + 1] = trail.start.y + diff.y * trail.segmentLength * i + (trail.thickness+left[i] * trail.jitter) * neg.y;
				iv[i0 + 2] = 0;
				
				// color is in indices 3,4,5 and 6
				iv[i0 + 3] = 1;
				iv[i0 + 4] = 1;
				iv[i0 + 5] = 1;
				iv[i0 + 6] = 1;
				
				// uv coords are in indices 7 and 8
				iv[i0 + 7] = v * left[i];
				iv[i0 + 8] = 1;
				
				int i1 = i0 + 9;
				// second vertex of the pair, on the other side
				iv[i1 + 0] = trail.start.x + diff.x * trail.segmentLength * i - (trail.thickness+right[i] * trail.jitter) * neg.x;
				iv[i1 + 1] = trail.start.y + diff.y * trail.segmentLength * i - (trail.thickness+right[i] * trail.jitter) * neg.y; 
				iv[i1 + 2] =  0;
				
				iv[i1 + 3] = 1;
				iv[i1 + 4] = 1;
				iv[i1 + 5] = 1;
				iv[i1 + 6] = 1;  
				
				iv[i1 + 7] = v * right[i];
				iv[i1 + 8] = 0;
			}
			// last pair, at the current end of the trail
			int i1 = (d+0)*18;
			float v = 1;
			iv[i1 + 0] = end.x + neg.x * (trail.thickness + left[d] * trail.jitter);
			iv[i1 + 1] = end.y + neg.y * (trail.thickness + left[d] * trail.jitter);
			iv[i1 + 2] = 0;
			
			// color is in indices 3,4,5 and 6
			iv[i1 + 3] = 1;
			iv[i1 + 4] = 1;
			iv[i1 + 5] = 1;
			// Only the tip's first vertex carries tipAlpha; render replaces every stored alpha
			// with trail.alpha.
			iv[i1 + 6] = trail.tipAlpha;

			// uv coords are in indices 7 and 8
			iv[i1 + 7] = v * left[d];
			iv[i1 + 8] = 1;
			
			iv[i1 + 9] = end.x - (trail.thickness + right[d] * trail.jitter) * neg.x;
			iv[i1 + 10] = end.y - (trail.thickness + right[d] * trail.jitter) * neg.y; 
			iv[i1 + 11] =  0;
			
			iv[i1 + 12] = 1;
			iv[i1 + 13] = 1;
			iv[i1 + 14] = 1;
			iv[i1 + 15] = 1;  
			
			iv[i1 + 16] = v * right[d];
			iv[i1 + 17] = 0;
	
	}
	
	private void update(float d) {
		for (int idx = 0, sz = trails.size; idx < sz; ++idx) {
  
				Trail trail = trails.get(idx);
				trail.elapsed += d;
				trail.rebuildTimer += d;
				// Fading starts only after the trail has fully grown; alpha drops from 1 to below
				// 0 over fadeDuration. A fadeDuration of 0 makes the division give -infinity, or
				// NaN when elapsed equals lifetime.
				if (trail.elapsed > trail.lifetime) {
					trail.alpha = 1 - (trail.elapsed - trail.lifetime) / trail.fadeDuration;
					if (trail.alpha < 0) {
						// Collected here and removed after the loop, so the list is not changed
						// while it is being walked by index.
						expiredTrails.add(trail);
					}
				}
				// Rebuilds are throttled: once per growInterval while growing, once per
				// fadeInterval after. The timer keeps the overshoot so the rate does not drift.
				float u = trail.progress < 1 ? trail.growInterval : trail.fadeInterval;
				if (trail.rebuildTimer > u) {
					// buildVertices updates trail.progress
					buildVertices(trail);
					trail.rebuildTimer -= u;
				}
		}
		if (expiredTrails.size > 0) {
			// Removed by identity, matching the identity check in addTrail.
			trails.removeAll(expiredTrails, true);
			expiredTrails.clear();
		}
	}
		 
	public void addTrail(Trail trail) {
		// Identity check, so adding the same Trail object twice has no effect.
		if (!trails.contains(trail, true)) {
			trails.add(trail);
			/*
			 * build the vertices when the trail is first added, 
			 * so it can be drawn right away.
			 */
			buildVertices(trail);
		}
	}
    
    public void render(Camera camera, float d) {
    	update(d);
    	final int n = trails.size;
		if(n==0)
			return;
		// alpha blending on, depth test off
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
        for (int i = 0; i < n; ++i) {
			// One begin/end per trail because each trail binds its own texture before drawing.
			renderer.begin(camera.combined,GL20.GL_TRIANGLE_STRIP);

			Trail trail = trails.get(i);
			trail.texture.bind();
			// Walks the whole vertex array; stale pairs left past the current build are also drawn
			// if the array was once larger.
			int num = trail.vertices.length / 18;
			for (int j = 0; j < num; ++j) {
				int i0 = j*18;
				// The stored alpha is ignored in favour of the trail-wide fade alpha.
				renderer.color(trail.vertices[i0+3], trail.vertices[i0+4], trail.vertices[i0+5], trail.alpha);
				renderer.texCoord(trail.vertices[i0+7], trail.vertices[i0+8]);
				renderer.vertex(trail.vertices[i0+0], trail.vertices[i0+1], trail.vertices[i0+2]);
				
				int i1 = i0 + 9;
				renderer.color(trail.vertices[i1+3], trail.vertices[i1+4], trail.vertices[i1+5], trail.alpha);
				renderer.texCoord(trail.vertices[i1+7], trail.vertices[i1+8]);
				renderer.vertex(trail.vertices[i1+0], trail.vertices[i1+1], trail.vertices[i1+2]);
			}
			
			renderer.end();
		}
    }

	public static class TrailBuilder {
    	private Trail trail = new Trail();
    	
    	public void addTo(TrailRenderer renderer) {
    		renderer.addTrail(trail);
    	}
    	/**
    	 * Despite the name, this sets the fade duration, clamped to 0 or more.
    	 */
    	public TrailBuilder setWidth(float d) {
    		trail.fadeDuration = Math.max(0,d);
    		return this;
    	}
    	public TrailBuilder setStart(float x,float y) {
    		trail.start.set(x, y);
    		return this;
    	}
    	public TrailBuilder setLifetime(float d) {
    		trail.lifetime = Math.max(0,d);
    		return this;
    	}
    	public TrailBuilder setTexture(Texture texture) {
    		trail.texture = texture;
    		return this;
    	}
    	public TrailBuilder setEnd(float x,float y) {
    		trail.end.set(x, y);
    		return this;
    	}
    	/**
    	 * Sets the rebuild interval used while fading, not how long the fade lasts.
    	 */
    	public TrailBuilder setFadeOutTime(float d) {
    		trail.fadeInterval = d;
    		return this;
    	}
	}
    
    private static class Trail {
    	public Vector2 start = new Vector2(0,0);
    	public Vector2 end = new Vector2(0,0);
    	public float lifetime = 1; // time to grow from start to end
    	public float growInterval = 0.03f;  // interval between updates while growing
    	public float tipAlpha = 1;
    	public float fadeDuration = 1;
    	public float alpha = 1;
    	public float segmentLength = 20; // segment length
    	public float jitter = 10; // random play
    	public float thickness = 15; // thickness
    	public float fadeInterval = 0.03f; // interval while fading

    	public float rebuildTimer = 0;
    	public float elapsed = 0;
    	
    	/**
    	 * 18 floats per segment: two vertices of 9 floats each,
    	 * {index 0-2=position, 3-6=color, 7-8=uv}.
    	 */
    	public float[] vertices;
    	public float progress;
    	public Texture texture; // texture
    }
}
