/*
 * Declares three public int slot fields that every subclass inherits.
 */
package com.music.run;

public abstract class AbstractSlot {

    public int slotOffset;
    public int slotCount;
    public int slotIndex;
}
