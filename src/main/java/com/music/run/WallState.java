/*
 * Slot state whose constructor sets the slot offset to 1.
 */
package com.music.run;

public class WallState extends AbstractSlot {

	public WallState()
	{
		slotOffset = 1;
	}
}
