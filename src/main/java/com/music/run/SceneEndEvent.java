/*
 * Built by ObstacleFactory for effect id 9, with slotOffset 9.
 */
package com.music.run;

/**
 * State for TunnelScene, whose tunnels run from slotIndex until the event ends.
 */
public class SceneEndEvent extends AbstractSlot {

	public SceneEndEvent()
	{
		slotOffset = 9;
	}
}
