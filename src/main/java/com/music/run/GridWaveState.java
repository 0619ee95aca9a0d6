/*
 * A GridWaveState is an AbstractSlot whose slotOffset starts at 3.
 */
package com.music.run;

public class GridWaveState extends AbstractSlot {
	public GridWaveState() {
		this.slotOffset = 3;
	}
}
