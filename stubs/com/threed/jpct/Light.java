// Stands in for the jPCT 3D renderer (com.threed.jpct): a point light in a World.
package com.threed.jpct;

public class Light {
	private final SimpleVector position = new SimpleVector();
	private final SimpleVector intensity = new SimpleVector(255, 255, 255);

	public Light(World world) {
		world.lights.add(this);
	}

	public void setPosition(SimpleVector p) {
		position.set(p);
	}


	public void setIntensity(float r, float g, float b) {
		intensity.set(r, g, b);
	}

}
