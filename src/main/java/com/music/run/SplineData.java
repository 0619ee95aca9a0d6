/*
 * Stores a cubic spline filled by SplineUtil: knots start each piece and coeffs holds four terms
 * per piece.
 */
package com.music.run;

public class SplineData {
    public int size;
    public int order;
    public float[] knots;
    public float[] coeffs;
    public boolean closed;
    public int stage;

    public SplineData() {
        knots = new float[0];
        coeffs = new float[0];
    }
}
