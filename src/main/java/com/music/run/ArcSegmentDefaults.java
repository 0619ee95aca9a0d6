/*
 * Sets defaults of 4 for the inherited slotOffset and 500 for distance.
 */
package com.music.run;

public class ArcSegmentDefaults extends AbstractSlot
{
    public int distance;

    public ArcSegmentDefaults()
    {
        slotOffset = 4;
        distance = 500;
    }
}
