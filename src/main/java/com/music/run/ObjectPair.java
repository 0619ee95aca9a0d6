package com.music.run;

import com.threed.jpct.Object3D;

/**
 * ObjectPair bundles two Object3D models so the game can transform and hide
 * them as a single unit. Used by WindowFlickerEffect for its window models.
 */
public class ObjectPair {
	/** Empty parent group; rotation and translation applied to this node propagate to both children. */
	public Object3D group;
	/** First child model. */
	public Object3D first;
	/** Second child model, linked to first through the group. */
	public Object3D second;

	public ObjectPair(Object3D m1, Object3D m2) {
		group = Object3D.createDummyObj();
		// Both models hang off the group, so translating or scaling the group moves them together.
		// Visibility still has to be set on each model.
		group.addChild(m2);
		group.addChild(m1);
		first = m1;
		second = m2;
	}

	/** Shows or hides both models together. */
	public void setVisible(boolean visible) {
		first.setVisibility(visible);
		second.setVisibility(visible);
	}
}
