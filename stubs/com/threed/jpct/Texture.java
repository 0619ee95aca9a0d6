// Stands in for the jPCT 3D renderer (com.threed.jpct): a texture made from a bitmap.
package com.threed.jpct;

import android.graphics.Bitmap;

public class Texture {
	private final int width, height;
	private final boolean useAlpha;
	private boolean keepPixels;

	/**
	 * Keeps no pixels; jPCT's Texture copies them.
	 */
	public Texture(Bitmap bitmap, boolean useAlpha) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		this.useAlpha = useAlpha;
	}

	public void keepPixelData(boolean keep) {
		keepPixels = keep;
	}
}
