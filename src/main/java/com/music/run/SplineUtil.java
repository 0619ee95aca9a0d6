/*
 * Fits and evaluates a shape-preserving cubic Hermite spline. fitSpline pads the samples with one
 * extra knot at each end and splits them into runs with a single slope sign. It then estimates
 * slopes by averaging neighbouring secants, with zero slope at run ends, and scales them down
 * where they could overshoot. setSplineCoefficients turns each knot pair into cubic coefficients.
 * evaluate binary-searches the knots and applies Horner's rule.
 */
package com.music.run;

public class SplineUtil {

	public static float square(float x) {
		return x * x;
	}

	public static float evaluate(SplineData spline, float x) {
		if (Float.isNaN(x)) {
			return Float.NaN;
		}

		// The search narrows left and right until they are adjacent, ending on the piece whose
		// upper knot is the first at or above x. Values below knots[0] use piece 0, and values
		// above the last knot extrapolate from piece size-2.
		int left = 0;
		int right = spline.size - 2 + 1;
		while (left != right - 1) {
			int test = (left + right) / 2;
			if (spline.knots[test] >= x) {
				right = test;
			} else {
				left = test;
			}
		}

		float base = spline.knots[left];
		// In Horner form the piece is c0 + x(c1 + x(c2 + x·c3)), with x measured from the piece
		// start.
		int offset = 4 * left;
		float result = spline.coeffs[offset];
		x -= base;

		float coeff;
		coeff = spline.coeffs[offset + 3];
		coeff *= x;
		coeff += spline.coeffs[offset + 2];
		coeff *= x;
		coeff += spline.coeffs[offset + 1];
		coeff *= x;
		result += coeff;

		return result;
	}

	public static void fitSpline(float[] x, float[] y, int count, SplineData spline) {
		int size = count + 2;
		float[] d = new float[size];
		float[] xe = new float[size];
		float[] ye = new float[size];
		System.arraycopy(x, 0, xe, 1, count);
		System.arraycopy(y, 0, ye, 1, count);
		// The padding mirrors the end spacing: x 0, 1, 3 gives extra knots at -1 and 5, with y
		// repeated, so each end piece is level. This needs count of at least 2.
		xe[0] = x[0] - Math.abs(x[1] - x[0]);
		xe[size - 1] = x[count - 1] + Math.abs(x[count - 1] - x[count - 2]);
		ye[0] = y[0];
		ye[size - 1] = y[count - 1];

		int startLine = 0;
		float lineSlope = 0;
		// The sign of the first nonzero step seeds lineSlope; if every y is equal, it stays 0.
		do {
			startLine++;
			lineSlope = (ye[startLine] - ye[startLine - 1]);
		} while ((lineSlope == 0) && (startLine <= size - 2));
		if (lineSlope != 0) {
			lineSlope = lineSlope / Math.abs(lineSlope);
		}

		int current = 0;
		while (current < size - 1) {
			// extend the run while the slope keeps its sign
			int n = 1;
			for (int i = current; i <= size - 2; i++) {
				float step = ye[i + 1] - ye[i];
				// A step of the opposite sign ends the run and becomes the new sign, while zero
				// steps never break a run.
				if (!(lineSlope * step >= 0)) {
					lineSlope = step / Math.abs(step);
					break;
				}
				n++;
			}
			int lineEnd = current + n - 1;

			// Slopes are zero at run ends, so each turning point becomes a flat extremum.
			d[current] = 0;
			d[lineEnd] = 0;
			for (int i = current + 1; i <= lineEnd - 1; i++) {
				d[i] = ((ye[i] - ye[i - 1]) / (xe[i] - xe[i - 1])) + ((ye[i + 1] - ye[i]) / (xe[i + 1] - xe[i]));
				d[i] *= 0.5f;
			}
			for (int i = current; i <= lineEnd - 1; i++) {
				float segSlope = (ye[i + 1] - ye[i]) / (xe[i + 1] - xe[i]);
				// A flat secant forces both end slopes to zero.
				if (Math.abs(segSlope) <= 0.0000000000000005f) {
					d[i] = 0.f;
					d[i + 1] = 0.f;
				} else {
					float alf = d[i] / segSlope;
					float bet = d[i + 1] / segSlope;
					float tau = 0;
					if (alf != 0) {
						float ratio = bet / alf;
						tau = alf * (float) Math.sqrt(1 + square(ratio));
					} else if (bet != 0) {
						tau = bet;
					} else {
						continue;
					}
					// When tau, the length of the vector of slope-to-secant ratios, exceeds 3,
					// both ratios are scaled onto radius 3. For example, alf 3 and bet 4 give tau
					// 5, so the slopes become 1.8 and 2.4 times the secant.
					if (tau > 3) {
						alf = 3 * alf * segSlope / tau;
						bet = 3 * bet * segSlope / tau;
						d[i] = alf;
						d[i + 1] = bet;
					}
				}
			}
			current = lineEnd;
		}

		setSplineCoefficients(xe, ye, d, size, spline);
		spline.stage = 2;
	}

	public static void setSplineCoefficients(float[] x, float[] y, float[] d, int n, SplineData spline) {
		spline.knots = new float[n];
		spline.coeffs = new float[4 * (n - 1) + 2];
		spline.closed = false;
		spline.order = 3;
		spline.size = n;
		spline.stage = 1;
		for (int i = 0; i <= n - 1; i++) {
			spline.knots[i] = x[i];
		}
		for (int i = 0; i <= n - 2; i++) {
			float h = x[i + 1] - x[i];
			float h2 = square(h);
			spline.coeffs[4 * i] = y[i];
			spline.coeffs[4 * i + 1] = d[i];
			// These Hermite terms make each cubic reach y[i+1] with slope d[i+1] at h. For
			// example, y 0 to 1 with h 1 and both slopes 0 gives c2 3 and c3 -2.
			spline.coeffs[4 * i + 2] = (3 * (y[i + 1] - y[i]) - 2 * d[i] * h - d[i + 1] * h) / h2;
			spline.coeffs[4 * i + 3] = (2 * (y[i] - y[i + 1]) + d[i] * h + d[i + 1] * h) / (h * h2);
		}
		// The last knot stores only its value and slope; evaluate never uses it as a piece start.
		spline.coeffs[4 * (n - 1)] = y[n - 1];
		spline.coeffs[4 * (n - 1) + 1] = d[n - 1];
	}
}
