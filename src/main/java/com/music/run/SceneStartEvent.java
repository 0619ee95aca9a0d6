/*
 * Event that CueScheduler routes to the renderer registered under id 2.
 */
package com.music.run;

public class SceneStartEvent extends AbstractSlot {
	public SceneStartEvent () {
		slotOffset = 2;
	}
}
