// Stands in for the jPCT 3D renderer (com.threed.jpct): the camera (x right, y down, looking along z).
package com.threed.jpct;

public class Camera {
	private final SimpleVector position = new SimpleVector();
	// the camera's x, y and z axes in world space
	private SimpleVector side = new SimpleVector(1, 0, 0);
	private SimpleVector down = new SimpleVector(0, 1, 0);
	private SimpleVector dir = new SimpleVector(0, 0, 1);
	private float fov = 1.25f;
	private float minFov = 0.5f, maxFov = 1.5f;

	public void setPosition(SimpleVector p) {
		position.set(p);
	}

	public void setPosition(float x, float y, float z) {
		position.set(x, y, z);
	}

	public SimpleVector getPosition() {
		return new SimpleVector(position);
	}


	/** Turns the camera to look at target, keeping world y (down) as its down direction. */
	public void lookAt(SimpleVector target) {
		SimpleVector d = target.calcSub(position).normalize();
		if (d.length() == 0) {
			return;
		}
		SimpleVector s = new SimpleVector(0, 1, 0).calcCross(d);
		if (s.length() < 1e-6f) {
			s = side;
		}
		dir = d;
		side = s.normalize();
		down = dir.calcCross(side);
	}

	/** FOV is the horizontal extent of the view plane at distance 1 (2 * tan of half the angle). */
	public void setFOV(float fov) {
		this.fov = Math.max(minFov, Math.min(maxFov, fov));
	}

	public float getFOV() {
		return fov;
	}

	public void setFOVLimits(float min, float max) {
		minFov = min;
		maxFov = max;
	}

	SimpleVector toWorldDirection(float x, float y, float z) {
		return new SimpleVector(side.x * x + down.x * y + dir.x * z, side.y * x + down.y * y + dir.y * z,
				side.z * x + down.z * y + dir.z * z);
	}
}
