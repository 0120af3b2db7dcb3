package interpolation;

import aurelienribon.tweenengine.TweenPath;

public class LinearInterpolation implements TweenPath {

	@Override
	public float compute(float a, float[] source, int n) {
		float seg;
		float tsc = (n - 1) * a;

		/* calculate interpolation normal: [0, 1] */
		float j = (float) Math.floor(tsc);
		j = Math.max(j, 0);             // start index at 0
		j = Math.min(j, n - 2);         // stop 1 index before last
		tsc -= j;

		seg = source[(int) j] + tsc * (source[(int) (j + 1)] - source[(int) j]);

		return seg;
	}

}
