// Stands in for the jPCT 3D renderer (com.threed.jpct): global settings.
package com.threed.jpct;

public final class Config {
	public static boolean useVBO = true;

	private Config() {
	}
}
