/*
 * Renderer that flies a particle sphere along the track ahead of the current time. setState resets
 * the sphere to come in from offset -1000. update walks it through the stages in, hold and out,
 * adds sway and bob, flashes particles on beats and steps through a colour palette every 8 seconds
 * with a one-second crossfade. render draws one frame from a fixed state and hides the sphere
 * again.
 */
package com.music.run;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

public class GameScene implements Renderer {


	private TrackGenerator path;
	private SceneStartEvent currentEvent;
	private ParticleSphere ring;
	private int offset;
	private float phase;
	private float swayPhase;
	private float sway;
	private float bob;
	private int lastTime;
	private int stage;
	private int lastSpawn;
	private BeatMap timeline;
	private int colorIndex;
	private int lastColorTime;
	private boolean colorChanging;
	private Accumulator accumulator;
	private SimpleVector position;
	
	/**
	 * baseColors and colors are parallel, indexed by colorIndex: the resting tint and the flash
	 * target of each palette entry.
	 */
	private SimpleVector[] baseColors = {
			new SimpleVector(80, 0, 80),
			new SimpleVector(70, 70, 0),
			new SimpleVector(0, 80, 80),
			new SimpleVector(20, 70, 20),
			new SimpleVector(0, 0, 100),
			new SimpleVector(80, 0, 0)
	};
	
	private SimpleVector[] colors = {
			new SimpleVector(255, 10, 255),
			new SimpleVector(255, 255, 10),
			new SimpleVector(0, 250, 250),
			new SimpleVector(0, 255, 0),
			new SimpleVector(0, 55, 255),
			new SimpleVector(255, 10, 10)
	};
	
	public GameScene(TrackGenerator path, SceneUtil context, World world, BeatMap timeline) {
		this.path = path;		
		ring = context.createPanelSphere();
		ring.addTo(world);
		ring.setBaseColor(baseColors[colorIndex]);
		ring.setTargetColor(colors[colorIndex]);
		position = new SimpleVector();
		sway = 15.0f;
		bob = 4.5f;
		lastTime = 0;		
		this.timeline = timeline;		
		accumulator = new Accumulator();
	}
	
	/**
	 * Crossfades linearly from the previous palette entry to the current one over 1000 ms; the
	 * previous index wraps from 0 to the last. Example: 250 ms into a change from 0 to 1 gives
	 * base red 0.75*80 + 0.25*70 = 77.5. Past 1000 ms it snaps to the entry and restarts the 8000
	 * ms wait.
	 */
	private void transitionColors (int timeMillis) {		
		float blend = timeMillis - lastColorTime;
		if (blend > 1000.0f) {			
			ring.setBaseColor(baseColors[colorIndex]);
			ring.setTargetColor(colors[colorIndex]);
			colorChanging = false;
			lastColorTime = timeMillis;
		} else {
			blend /= 1000.0f;
			int lastIndex = colorIndex - 1;
			if (lastIndex < 0) {
				lastIndex = baseColors.length - 1;
			}
			float bx = (1.0f - blend) * baseColors[lastIndex].x + blend * baseColors[colorIndex].x;
			float by = (1.0f - blend) * baseColors[lastIndex].y + blend * baseColors[colorIndex].y;
			float bz = (1.0f - blend) * baseColors[lastIndex].z + blend * baseColors[colorIndex].z;	
			ring.setBaseColor(bx, by, bz);
			float tx = (1.0f - blend) * colors[lastIndex].x + blend * colors[colorIndex].x;
			float ty = (1.0f - blend) * colors[lastIndex].y + blend * colors[colorIndex].y;
			float tz = (1.0f - blend) * colors[lastIndex].z + blend * colors[colorIndex].z;	
			ring.setTargetColor(tx, ty, tz);
		}
	}
	
	/**
	 * Scans the 100 ms window that ends at the current time. Each positive beat index flashes six
	 * randomly chosen particles, which may repeat. The loop runs until nextBeatIndex stops
	 * returning a positive index.
	 */
	private void spawnRings (int timeMillis) {	
		int cursor = timeMillis - 100;
		boolean found = false;
		int index;		
		do {
			index = timeline.nextBeatIndex(cursor, 100, accumulator);
			if (index > 0) {
				ring.flash();
				ring.flash();
				ring.flash();
				ring.flash();
				ring.flash();
				ring.flash();
				found = true;				
			}
		} while (index > 0);
		// The sphere animation restarts only on a beat and at least 6000 ms after the last
		// restart.
		if (found && cursor - lastSpawn > 6000) {
			lastSpawn = cursor;
			ring.startAnimation();
		}
	}
	
	@Override
	public void hide() {
		ring.setVisible(false);
	}

	@Override
	public void update(int elapsedTime) {
		int delta = elapsedTime - lastTime;
		lastTime = elapsedTime;
		// Before the event starts, only lastTime is tracked, so the first active frame gets a
		// one-frame delta.
		if (elapsedTime < currentEvent.slotIndex) {
			return;
		}
		spawnRings(elapsedTime);
		// stage 0: moving in, 1: holding, 2: moving out
		switch (stage) {
			case 0:
				// offset climbs by the frame delta from -1000 and is clamped at 700, where the
				// hold stage begins.
				if (offset >= 700) {
					offset = 700;
					stage = 1;
					ring.startAnimation();					
				} else {
					offset += delta;
				}
				break;
			case 1:
				// Moving out starts 2000 ms before slotCount; offset then shrinks with no lower
				// bound.
				if (elapsedTime >= currentEvent.slotCount - 2000) {
					stage = 2;
				}
				break;
			case 2:
				offset -= delta;
				break;
			default:
				break;
		}
		swayPhase += delta * 0.0002f;
		sway = (float) Math.sin(swayPhase) * 16.0f;
		phase += delta * 0.0002f;		
		// bob ranges from -10.2 to -2.2.
		bob = -10.2f + Math.abs((float) Math.sin(phase) * 8.0f);
		// The track is sampled offset + 400 ms ahead of now, plus up to ±500 ms that oscillates at
		// twice the bob rate.
		path.positionAt(position, offset + elapsedTime + 400 + (int) ((float) Math.sin(phase * 2.0f) * 500), sway);
		position.y += bob;
		ring.getRoot().clearTranslation();
		ring.getRoot().translate(position);
		ring.getRoot().rotateX(0.01f);
		ring.update(delta);
		if (colorChanging) {			
			transitionColors(elapsedTime);
		} else {
			// The 8000 ms are counted from the end of the previous crossfade, because
			// transitionColors resets lastColorTime when it finishes.
			if (elapsedTime - lastColorTime > 8000) {
				colorIndex ++;
				if (colorIndex >= baseColors.length) {
					colorIndex = 0;
				}
				colorChanging = true;
				lastColorTime = elapsedTime;
			}
		}		
	}
	
	@Override
	public void render (FrameBuffer fb, World world) {		
		// setState resets offset and stage, so rendering through here also rewinds a scene that
		// update is driving.
		fb.clear();
		SceneStartEvent event = new SceneStartEvent();
		event.slotIndex = 0;
		event.slotCount = 30000;
		setState(event);	
		world.renderScene(fb);
		world.draw(fb);
		hide();
	}

	@Override
	public void setState(AbstractSlot event) {
		currentEvent = (SceneStartEvent) event;
		ring.getRoot().clearRotation();
		ring.setVisible(true);
		offset = -1000;
		stage = 0;
		swayPhase = 0.0f;
		phase = 0.0f;
	}

}
