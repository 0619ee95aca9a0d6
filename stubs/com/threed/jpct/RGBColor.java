// Stands in for the jPCT 3D renderer (com.threed.jpct): a colour.
package com.threed.jpct;

public class RGBColor {
	private int r, g, b, a = 255;

	public RGBColor() {
	}

	public RGBColor(int r, int g, int b) {
		setTo(r, g, b, 255);
	}

	public void setTo(int r, int g, int b, int a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	public int getRed() {
		return r;
	}

	public int getGreen() {
		return g;
	}

	public int getBlue() {
		return b;
	}

}
