/*
 * Evaluates a smooth Catmull-Rom style cubic Hermite curve through n control values for the tween
 * engine. Progress a selects one of the n-1 segments. At the two ends the first or last point
 * stands in for the missing neighbour, and hermite blends the four points at the local fraction.
 */
package interpolation;

import aurelienribon.tweenengine.TweenPath;

public class HermiteInterpolation implements TweenPath {

	private float hermite(float p0, float p1, float p2, float p3, float t) {
		float t21 = 2 * t * t;
		float t32 = 3 * t * t;
		float t2 = t * t;
		float t3 = t2 * t;
		return p1 * (t21 * t - t32 + 1) + p2 * (-2 * t * t * t + t32) + (p2 - p0) * .5f * (t3 - t21 + t) + (p3 - p1) * .5f * (t3 - t2);
	}

	@Override
	public float compute(float a, float[] source, int n) {
		float seg;
		float tsc = (n - 1) * a;

		int index = (int) (Math.floor(tsc));

		index = Math.max(index, 0);
		index = Math.min(index, n - 2);

		// For example, n=4 and a=0.5 give tsc 1.5, which is segment 1 at local t 0.5.
		tsc -= index;

		float tmp0;
		float tmp1;
		float tmp2;
		float tmp3;

		if (index == 0) {
			tmp0 = source[0];
			tmp1 = source[0];
			tmp2 = source[1];
			tmp3 = source[2];
		} else if (index == n - 2) {
			tmp0 = source[n - 3];
			tmp1 = source[n - 2];
			tmp2 = source[n - 1];
			tmp3 = source[n - 1];
		} else {
			tmp0 = source[index - 1];
			tmp1 = source[index];
			tmp2 = source[index + 1];
			tmp3 = source[index + 2];
		}

		seg = hermite(tmp0, tmp1, tmp2, tmp3, tsc);

		return seg;
	}

}
