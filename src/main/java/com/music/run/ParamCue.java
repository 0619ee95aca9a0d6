package com.music.run;

public class ParamCue extends Segment {
	public float originX;
	public float originY;
	public float amplitude;
	public float frequency;
	public float duration;
	
	public ParamCue () {
		// Every ParamCue starts with frame 4.
		frame = 4;
	}
	
}
