// Stands in for the jPCT 3D renderer (com.threed.jpct): a 3D vector.
package com.threed.jpct;

/**
 * A mutable 3D vector: add, sub, scalarMul and set change it in place, while the calc methods and
 * normalize return new vectors.
 */
public class SimpleVector {
	public float x, y, z;

	public SimpleVector() {
	}

	public SimpleVector(float x, float y, float z) {
		set(x, y, z);
	}

	public SimpleVector(SimpleVector v) {
		set(v);
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(SimpleVector v) {
		set(v.x, v.y, v.z);
	}

	public void add(SimpleVector v) {
		set(x + v.x, y + v.y, z + v.z);
	}

	public void sub(SimpleVector v) {
		set(x - v.x, y - v.y, z - v.z);
	}


	public SimpleVector calcSub(SimpleVector v) {
		return new SimpleVector(x - v.x, y - v.y, z - v.z);
	}

	public SimpleVector calcCross(SimpleVector v) {
		return new SimpleVector(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
	}

	public float calcDot(SimpleVector v) {
		return x * v.x + y * v.y + z * v.z;
	}

	public void scalarMul(float f) {
		set(x * f, y * f, z * f);
	}

	public float length() {
		return (float) Math.sqrt(calcDot(this));
	}

	public float distance(SimpleVector v) {
		return calcSub(v).length();
	}

	public SimpleVector normalize() {
		float l = length();
		return l == 0 ? new SimpleVector(this) : new SimpleVector(x / l, y / l, z / l);
	}
}
