package com.music.run;

import android.graphics.PointF;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

import game.engine.graphics.scene.ActionListener;
import game.engine.graphics.scene.Lane;
import game.engine.graphics.scene.PathShape;
import game.engine.graphics.scene.Sprite;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The ship selector. This is the 3d carousel that keeps the Lanes containing the
 * selectable ships. It implements the Sprite interface to be compatible to the
 * Scene framework.
 * 
 */
public class ShipSelector implements Sprite {

	/** World and FrameBuffer are needed for the 2d->3d reprojection */
	private World world;
	private FrameBuffer frameBuffer;

	/** The root group containing the Entries translation */
	private Object3D root;

	/** The main group for this Sprite */
	private Object3D group;

	/** Entry-list */
	private ArrayList<Entry> entries;

	/** The current Entry */
	private Entry current = null;

	/** The necessary lock when resetting the Dummy objects */
	private ReentrantLock lock;

	/** The needed touch-coords, drag, screen-size and reprojection scale */
	private float scale;

	private PointF touchStart;
	private PointF touchDelta;

	private int screenX;
	private int screenY;

	/** How much we offset the root */
	private float offset;

	/** Speed of the snapping animation */
	private float speed;

	/** The end position of our animation */
	private float targetOffset;

	/** Are we idle ? */
	private boolean idle;

	/** The callback for a new ship selection */
	private Callback callback;

	/** The state that lets us know, if we're being dragged currently */
	private int state;

	/** The state */
	private static final int STATE_DRAG = 0;
	private static final int STATE_IDLE = 1;

	/** Currently visible ? */
	private boolean visible;

	/**
	 * We can treat this as a sprite, but it needs the ReentrantLock to guard
	 * the translation of the root while selecting an entry.
	 */
	public ShipSelector(int width, int height, FrameBuffer buffer, World w,
			ReentrantLock lock) {
		world = w;
		frameBuffer = buffer;
		this.lock = lock;
		entries = new ArrayList<Entry>();

		// root sits inside group so the carousel can be dragged along x by root while group keeps
		// the position and rotation set from outside.
		root = Object3D.createDummyObj();
		group = Object3D.createDummyObj();
		group.addChild(root);

		touchStart = new PointF();
		touchDelta = new PointF();

		state = STATE_IDLE;
		scale = 1.0f;
		screenX = width;
		screenY = height;

		idle = true;
	}

	/**
	 * Calculate the scaling for VU-translations because we are not able to
	 * dynamically position simple VUs in 3d space for situation without a
	 * geometry
	 * 
	 * @param sliderDepth
	 *            the depth of the slider relative to the camera
	 */
	private void computeScale(float sliderDepth) {
		// normalized ray from camera through the top left screen corner
		SimpleVector tmpVector = Interact2D.reproject2D3DWS(world.getCamera(), frameBuffer,
				0, 0).normalize();

		// calculate a point on camera ray at sliderDepth
		SimpleVector cameraPosition = world.getCamera().getPosition();

		// lambda stretches the unit ray until its z reaches sliderDepth, so the camera must not
		// look parallel to that plane or tmpVector.z is zero.
		float lambda = (sliderDepth - cameraPosition.z) / tmpVector.z;
		float left = cameraPosition.x + lambda * tmpVector.x;
		float y = cameraPosition.y + lambda * tmpVector.y;

		// normalized ray from camera through the bottom right screen corner
		tmpVector = Interact2D.reproject2D3DWS(world.getCamera(), frameBuffer,
				screenX, screenY).normalize();

		// calculate a point on camera ray at sliderDepth
		cameraPosition = world.getCamera().getPosition();

		// Worked: if left is -5 and right is 5 at this depth on an 800-pixel-wide screen, scale
		// becomes 10/800 = 0.0125, so an 80-pixel drag moves the carousel 1 world unit.
		lambda = (sliderDepth - cameraPosition.z) / tmpVector.z;
		float right = cameraPosition.x + lambda * tmpVector.x;
		y = cameraPosition.y + lambda * tmpVector.y;

		// world units per screen pixel at sliderDepth
		scale = (right - left) / screenX;
	}

	@Override
	public void attachTo(World w) {

	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public Object getTag() {
		return null;
	}

	@Override
	public void onTouchDown(float x, float y, float press) {

	}

	@Override
	public void onRelease(float x, float y, float press) {

	}

	@Override
	public void setColor(float r, float g, float b, float a) {

	}

	@Override
	public void setFlag(int flag, boolean value) {

	}

	@Override
	public void reset() {

	}

	@Override
	/** Update the appearance of the selector */
	public void update(int timeStep) {
		// While dragging, offset stays unchanged and the finger delta is only added on top;
		// snapToNearest folds the delta into offset.
		if (state == STATE_DRAG) {
			root.clearTranslation();
			root.translate(offset + touchDelta.x, 0, 0);

		} else {
			if (idle) {
				return;
			}
			// offset moves linearly toward targetOffset and is clamped on arrival, so it never
			// overshoots; the callback fires once per animation because idle is set first. A zero
			// speed (already at the target) arrives at once.
			offset += timeStep * speed;
			if (speed >= 0 && offset >= targetOffset) {
				offset = targetOffset;
				idle = true;
				if (callback != null) {
					callback.onSelected(this, current);
				}
			}
			if (speed < 0 && offset <= targetOffset) {
				offset = targetOffset;
				idle = true;
				if (callback != null) {
					callback.onSelected(this, current);
				}
			}

			root.clearTranslation();
			root.translate(offset, 0, 0);
		}
	}

	@Override
	public void setPath(PathShape shape) {

	}

	@Override
	public void setListener(ActionListener listener) {

	}

	@Override
	public void setTexture(String texture) {

	}

	@Override
	public void setVisible(boolean visible) {

	}

	/**
	 * Set the callback for changed items
	 * 
	 * @param callback
	 *            the implementing Callback to set
	 */
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Notify about a touch-event with the given coordinates
	 * 
	 * @param x
	 *            the x-coordinate
	 * @param y
	 *            the y-coordinate
	 */
	public void touchDown(float x, float y) {
		// The old delta is cleared so the first drag frame does not reuse the previous gesture.
		touchStart.set(x, y);
		touchDelta.x = 0.0f;
		touchDelta.y = 0.0f;
		state = STATE_DRAG;
	}

	/**
	 * Notify about a drag to the given coordinates. The horizontal drag is
	 * scaled to world units.
	 * 
	 * @param x
	 *            the x-coordinate
	 * @param y
	 *            the y-coordinate
	 */
	public void touchMove(float x, float y) {
		if (state == STATE_DRAG) {
			// Only x is scaled to world units; y stays in screen pixels and is never applied to
			// the root.
			touchDelta.x = (x - touchStart.x) * scale;
			touchDelta.y = y - touchStart.y;
		}
	}

	@Override
	public void setPosition(float x, float y, float z) {
		// Recomputes the drag scale from the new z, so drags stay matched to world units at this
		// depth.
		group.clearTranslation();
		group.translate(x, y, z);
		setDepth(z);
	}

	private SimpleVector axis = new SimpleVector();

	@Override
	public void setRotation(float d, float x, float y, float z) {
		axis.set(x, y, z);

		group.clearRotation();
		group.rotateAxis(axis, d);
	}

	/**
	 * Set the depth of this sprite relative to the camera. This method must be
	 * called, before this sprite gets translated via touches etc.
	 * 
	 * @param d
	 *            the depth to set
	 */
	public void setDepth(float d) {
		computeScale(d);
	}

	/**
	 * Select the given entry
	 * 
	 * @param index
	 *            the index of the entry to select
	 */
	public void selectEntry(int index) {

		// Negating an entry's center position shifts that entry to the carousel's origin. The lock
		// covers the root translation and animation fields together.
		targetOffset = -entries.get(index).position;
		lock.lock();
		root.clearTranslation();
		root.translate(targetOffset, 0, 0);
		// offset jumps with the root, so the speed is zero and the next update reports the entry.
		offset = targetOffset;
		idle = false;
		speed = (targetOffset - offset) / 500.0f;
		current = entries.get(index);
		lock.unlock();
	}

	/**
	 * Set an enabled state to the given entry
	 * 
	 * @param index
	 *            the index of the entry to set
	 * @param enabled
	 *            the enabled state to set
	 */
	public void setEntryEnabled(int index, boolean enabled) {
		// The lane's own texture stays in entry.texture, so re-enabling restores it after
		// "gray_tx".
		Entry entry = entries.get(index);
		entry.enabled = enabled;
		if (enabled) {
			entry.lane.setTexture(entry.texture);
		} else {
			entry.lane.setTexture("gray_tx");
		}
	}

	@Override
	/** Activates or deactivates all lanes */
	public void setActive(boolean active) {
		visible = active;
		for (Entry entry : entries) {
			entry.lane.setActive(active);
		}
	}

	/**
	 * Horizontal snapping to the nearest entry
	 */
	public void snapToNearest() {
		// Needs at least one entry. If no break happens, e is the last entry visited.
		state = STATE_IDLE;
		Entry e = null;

		// The root moves opposite to the entry positions, so the negated translation is the
		// carousel coordinate at screen center.
		float x = -root.getTranslation().x;

		for (int i = 0; i < entries.size(); i++) {
			e = entries.get(i);

			// cal the bounds of the entry around its center
			float min = e.position - e.width / 2;
			float max = e.position + e.width / 2;

			// if we hit the two ends first or last entry, select it
			if (i == 0 && x < min || i == entries.size() - 1 && x > max) {
				// A drag past either end snaps to the first or last entry instead of running off
				// the list.
				break;
			}

			// if the position lies within the bounds return the entry
			if (x > min && x < max) {
				break;
			}
		}

		current = e;
		targetOffset = -e.position;
		// The pending drag delta becomes part of offset, so the snap animation starts where the
		// finger left the root.
		offset += touchDelta.x;
		touchDelta.x  = 0;
		speed = (targetOffset - offset) / 500.0f;
		idle = false;
	}

	public Object3D getGroup() {
		return group;
	}

	/**
	 * Return the current Entry
	 * 
	 * @return
	 * 			the current entry
	 */
	public Entry getCurrent() {
		// Falls back to the first entry before anything has been selected, so at least one entry
		// must exist.
		return current == null ? entries.get(0) : current;
	}

	/**
	 * @return the summed width of all entries
	 */
	public float getTotalWidth() {
		float width = 0;
		for (Entry entry : entries) {
			width += entry.width;
		}
		return width;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	/** Add an entry */
	public void addEntry(Lane lane, float width, int index, boolean enabled) {
		// Entries are laid out left to right in the order added.
		Entry entry = new Entry();
		entry.lane = lane;
		entry.index = index;
		entry.enabled = enabled;
		entry.width = width;

		root.addChild(lane.getRoot());

		if (entries.size() == 0) {
			entry.position = 0;
		} else {
			Entry last = entries.get(entries.size() - 1);
			// Positions are centers. Worked: widths 4 then 6 give centers 0 and 0 + 2 + 3 = 5.
			entry.position = last.position + last.width / 2 + entry.width / 2;
			entry.lane.setPosition(entry.position, 0f, 0f);
		}
		entry.texture = lane.getTexture();

		entries.add(entry);
	}

	/**
	 * The interface that must be implemented for the selector. It is called
	 * when a new entry has been selected
	 * 
	 * @param selector
	 *            the caller
	 * @param entry
	 *            the selected entry
	 */
	public interface Callback {
		/**
		 * Called from update, once the snap or select animation reaches its target.
		 */
		public void onSelected(ShipSelector selector, Entry entry);
	}

	/**
	 * A single entry of the ship selector. Each Entry holds its position, width
	 * and the Lane containing the ship model.
	 */
	public class Entry {

		/**
		 * The lane's own texture, restored when the entry is enabled again.
		 */
		public String texture;
		public Lane lane;
		public int index;
		public boolean enabled;
		public float position;
		public float width;
	}
}
