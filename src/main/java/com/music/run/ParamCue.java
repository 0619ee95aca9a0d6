package com.music.run;

public class ParamCue extends Segment {
	public float originX;
	public float originY;
	public float startAngle;
	public float endAngle;
	public float radius;
	
	public ParamCue () {
		// Every ParamCue starts with type 4.
		type = 4;
	}
	
}
