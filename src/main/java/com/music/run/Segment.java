package com.music.run;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

public class Segment {
	public Object3D model;
	public SimpleVector position;
	public SimpleVector velocity;
	public int count;
	public float scale;
	public int frame;

	/**
	 * Position and velocity are allocated here, so callers can update them in place.
	 */
	public Segment() {
		position = new SimpleVector();
		velocity = new SimpleVector();
	}
}
