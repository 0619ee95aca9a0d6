/*
 * The slot state that RingRenderer casts its parameters to; it only sets slotOffset to 6.
 */
package com.music.run;

public class RingState extends AbstractSlot {

    public RingState() {
        slotOffset = 6;
    }

}
