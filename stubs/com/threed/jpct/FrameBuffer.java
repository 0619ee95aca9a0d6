// Stands in for the jPCT 3D renderer (com.threed.jpct): the GL frame buffer; drawing draws nothing.
package com.threed.jpct;

public class FrameBuffer {
	private final int width, height;

	public FrameBuffer(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void blit(Texture src, int srcX, int srcY, int destX, int destY, int srcWidth, int srcHeight,
			int destWidth, int destHeight, int transValue, boolean additive) {
	}

	public void clear() {
	}

	public void clearZBufferOnly() {
	}

	public void display() {
	}

	public void dispose() {
	}
}
