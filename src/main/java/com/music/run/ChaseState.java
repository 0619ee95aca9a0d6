/*
 * Slot state whose constructor sets the slot offset to 8.
 */
package com.music.run;

public class ChaseState extends AbstractSlot {
	
	public ChaseState()
	{
		slotOffset = 8;
	}

}
