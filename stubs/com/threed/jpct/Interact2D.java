// Stands in for the jPCT 3D renderer (com.threed.jpct): screen to world projections.
package com.threed.jpct;

public final class Interact2D {
	private Interact2D() {
	}

	/** The normalized camera ray through pixel (x, y), in world space. */
	public static SimpleVector reproject2D3DWS(Camera camera, FrameBuffer buffer, int x, int y) {
		float w = buffer.getWidth(), h = buffer.getHeight();
		float f = camera.getFOV() / w;
		return camera.toWorldDirection((x - w / 2) * f, (y - h / 2) * f, 1).normalize();
	}
}
