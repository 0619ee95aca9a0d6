package com.music.run;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

public class Segment {
	public Object3D model;
	public SimpleVector position;
	public SimpleVector end;
	public int count;
	public float scale;
	public int type;

	/**
	 * Position and end are allocated here, so callers can update them in place.
	 */
	public Segment() {
		position = new SimpleVector();
		end = new SimpleVector();
	}
}
