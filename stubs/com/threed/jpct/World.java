// Stands in for the jPCT 3D renderer (com.threed.jpct): the scene; rendering draws nothing.
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

public class World {
	private static final float NO_OBJECT = 1.0E12F;
	private final List<Object3D> objects = new ArrayList<>();
	final List<Light> lights = new ArrayList<>();
	private Camera camera = new Camera();
	private final RGBColor ambient = new RGBColor(100, 100, 100);
	private int fogging;
	private float fogDistance;
	private final RGBColor fogColor = new RGBColor(0, 0, 0);

	public int addObject(Object3D obj) {
		objects.add(obj);
		return obj.getID();
	}

	public void addObjects(Object3D[] objs) {
		for (Object3D o : objs) {
			addObject(o);
		}
	}

	public void removeObject(Object3D obj) {
		objects.remove(obj);
	}

	public void removeAll() {
		objects.clear();
		lights.clear();
	}



	public Camera getCamera() {
		return camera;
	}

	public void setCameraTo(Camera camera) {
		this.camera = camera;
	}

	public void setAmbientLight(int r, int g, int b) {
		ambient.setTo(r, g, b, 255);
	}

	public void setFogging(int mode) {
		fogging = mode;
	}

	public void setFogParameters(float distance, int r, int g, int b) {
		fogDistance = distance;
		fogColor.setTo(r, g, b, 255);
	}

	/**
	 * Compiles nothing, unlike jPCT, which prepares every object for rendering.
	 */
	public void compileAllObjects() {
	}

	public void renderScene(FrameBuffer buffer) {
	}

	public void draw(FrameBuffer buffer) {
	}

	/**
	 * The nearest triangle of a visible object whose collision mode is COLLISION_CHECK_OTHERS hit by the
	 * ray from org along the normalized dir, within maxDist: {Float distance, Object3D}, or
	 * {NO_OBJECT, null}.
	 */
	public Object[] calcMinDistanceAndObject3D(SimpleVector org, SimpleVector dir, float maxDist) {
		float best = NO_OBJECT;
		Object3D hit = null;
		for (Object3D o : objects) {
			if (!o.getVisibility() || o.getCollisionMode() != Object3D.COLLISION_CHECK_OTHERS) {
				continue;
			}
			float d = o.rayDistance(org, dir);
			if (d >= 0 && d <= maxDist && d < best) {
				best = d;
				hit = o;
			}
		}
		return new Object[]{best, hit};
	}
}
