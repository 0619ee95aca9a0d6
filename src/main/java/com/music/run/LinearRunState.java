package com.music.run;

/**
 * State for RingRenderer2; stepSize is the spacing in track time between consecutive rings.
 */
public class LinearRunState extends AbstractSlot {

	public LinearRunState()
	{
		slotOffset = 0;
	}
	
	//The amount to step each time
	public int stepSize;
}
