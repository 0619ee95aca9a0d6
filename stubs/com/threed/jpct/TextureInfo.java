// Stands in for the jPCT 3D renderer (com.threed.jpct): a texture with extra texture layers.
package com.threed.jpct;

public class TextureInfo {
	private final int[] ids = new int[4];
	private final int[] modes = new int[4];
	private int layers = 1;

	public TextureInfo(int textureId) {
		ids[0] = textureId;
	}

	public void add(int textureId, int mode) {
		ids[layers] = textureId;
		modes[layers++] = mode;
	}

	int getTextureID() {
		return ids[0];
	}
}
