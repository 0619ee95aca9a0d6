/*
 * Fixes the slot count inherited from AbstractSlot at five.
 */
package com.music.run;

public class FiveSlot extends AbstractSlot {
	
	public FiveSlot() {
		slotCount = 5;
	}
}
