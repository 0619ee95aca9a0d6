/*
 * Runs timed events through renderers. Events wait in a pending list and are promoted into the
 * active list once they start less than 10000 ms ahead. While active, each event drives the
 * renderer registered under its slotOffset. An event is hidden and dropped 500 ms after its
 * slotCount. Renderers must be registered before an event with their id is promoted.
 */
package com.music.run;

import android.util.SparseArray;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.World;

import java.util.LinkedList;

public class CueScheduler {

	private LinkedList<AbstractSlot> pending;
	private LinkedList<AbstractSlot> active;
	private LinkedList<AbstractSlot> finished;
	private SparseArray<Renderer> handlers;
	
	public  CueScheduler (LinkedList<AbstractSlot> events) {
		handlers = new SparseArray<Renderer>();
		pending = events;
		active = new LinkedList<AbstractSlot>();
		finished = new LinkedList<AbstractSlot>();
	}
	
	/**
	 * Each call promotes at most one pending event, the head of the list, so a burst of near
	 * events enters one per frame.
	 */
	public void update (int currentTime) {
		if (pending.size() > 0) {
			AbstractSlot event = pending.getFirst();
			if (event.slotIndex - currentTime  < 10000) {
				active.addLast(event);
				pending.removeFirst();
				handlers.get(event.slotOffset).setState(event);				
			}
		}
		finished.clear();
		for (AbstractSlot a : active) {
			handlers.get(a.slotOffset).update(currentTime);
			if (a.slotCount + 500 < currentTime) {				
				finished.add(a);
			}
		}
		// Removal runs in a second pass so that active is not changed while it is being iterated.
		for (AbstractSlot a : finished) {
			handlers.get(a.slotOffset).hide();
			active.remove(a);
		}
	}
	
	public void registerHandler (int id, Renderer renderer) {
		handlers.append(id, renderer);
	}
	
	public void render (FrameBuffer fb, World world) {
		for (int i = 0; i < handlers.size(); i++) {
			handlers.valueAt(i).render(fb, world);
		}
	}
	
}
