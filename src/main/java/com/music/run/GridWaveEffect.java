package com.music.run;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.GLSLShader;
import com.threed.jpct.IRenderHook;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

/**
 * GridWaveEffect renders animated grid planes placed along both sides of the
 * track. As the run advances, expired planes are moved further along the
 * timeline, beats make the waves pulse, and the planes' colour cycles through
 * a fixed palette over time.
 */
public class GridWaveEffect implements Renderer {
	/** GLSL shader applied to grid planes for the animated wave effect. */
	private GLSLShader shader;
	/** Grid plane slots along the left track edge. */
	private WaveSlot[] leftSlots;
	/** Grid plane slots along the right track edge. */
	private WaveSlot[] rightSlots;
	/** Music-map cursor; used to detect new beats that trigger wave pulses. */
	private Accumulator cursor;
	/** Timeline providing world-space positions for wave slots. */
	private TrackGenerator timeline;
	/** Beat map driving beat detection. */
	private BeatMap beatMap;
	/** Reused vector for world-space slot placement. */
	private SimpleVector tmpVector = new SimpleVector();
	/** Colour palette; the effect cycles through these transitions. */
	private SimpleVector[] COLORS = { new SimpleVector(255, 0, 255), // purple
			new SimpleVector(255, 255, 0), // yellow
			new SimpleVector(0, 250, 250), // cyan
			new SimpleVector(0, 255, 0), // green
			new SimpleVector(0, 0, 255), // blue
			new SimpleVector(255, 0, 0) // red
	};
	/** Index of the current target color in the COLORS palette. */
	private int colorIndex;
	/** Timestamp of the last colour transition. */
	private int lastColorTime;
	/** Timestamp of the previous update. */
	private int lastTime;
	/** Timeline position of the next left-side grid placement. */
	private int leftX;
	/** Timeline position of the next right-side grid placement. */
	private int rightX;
	/** Rolling slot cursor selecting which slot pair pulses on the next beat. */
	private int slotIndex;
	/** Scrolling phase that drives the GLSL 'animTime' uniform. */
	private float phase;
	/** Current GridWaveState, including slot range for this section. */
	private GridWaveState state;

	/**
	 * Constructs the grid wave effect and adds its grid planes to the world.
	 *
	 * @param sceneUtil utility providing shaders.
	 * @param track     timeline used for slot placement.
	 * @param world     world the grid planes are added to.
	 * @param beatMap   beat data for this section.
	 */
	public GridWaveEffect(SceneUtil sceneUtil, TrackGenerator track, World world, BeatMap beatMap) {
		this.timeline = track;
		shader = sceneUtil.getShader("GridWave");
		leftSlots = new WaveSlot[8];
		rightSlots = new WaveSlot[8];
		cursor = new Accumulator();
		this.beatMap = beatMap;

		// Every plane in both rows is cloned from this one template, so all slots share the same
		// grid shape.
		Object3D template = SceneUtil.createGridPlane(16, 6 * (float)Math.PI);
		for (int i = 0; i < leftSlots.length; i++) {
			// Create left plane
			Object3D plane = template.cloneObject();
			plane.setTexture("grid_white_tx");
			plane.setTransparency(11);
			plane.setTransparencyMode(Object3D.TRANSPARENCY_MODE_ADD);
			plane.setShader(shader);
			plane.setCulling(false);
			plane.setAdditionalColor(0, 255, 0);
			world.addObject(plane);

			leftSlots[i] = new WaveSlot();
			leftSlots[i].model = plane;
			// All planes share one shader, so each plane needs its own hook to load its amplitude
			// and phase just before it is drawn.
			plane.setRenderHook(leftSlots[i].hook);
			// Each call continues from the previous left index, so the eight left planes are laid
			// out in order along the track. The right row keeps its own index and uses the
			// mirrored offset.
			leftX = timeline.indexAt(leftX, 16.022123f, -28.274334f);
			placeSlot(leftSlots[i], leftX, -28.274334f);

			// Create right plane
			plane = template.cloneObject();
			plane.setTexture("grid_white_tx");
			plane.setTransparency(11);
			plane.setTransparencyMode(Object3D.TRANSPARENCY_MODE_ADD);
			plane.setShader(shader);
			plane.setCulling(false);
			plane.setAdditionalColor(0, 255, 0);
			world.addObject(plane);

			rightSlots[i] = new WaveSlot();
			rightSlots[i].model = plane;
			plane.setRenderHook(rightSlots[i].hook);
			rightX = timeline.indexAt(rightX, 16.022123f, 28.274334f);
			placeSlot(rightSlots[i], rightX, 28.274334f);
		}
	}

	/**
	 * Positions a wave slot at a specific timeline index and offset. The model
	 * is translated above the road surface (+3 on Y) and rotated to follow the
	 * track at that point. Slots past the end of the song are hidden.
	 */
	private void placeSlot(WaveSlot slot, int x, float offset) {
		// startTime is a timeline index that update later compares against the current time to
		// decide when to recycle the slot.
		slot.startTime = x;
		// This only ever hides. A hidden plane is made visible again only by setState.
		if (slot.startTime >= beatMap.getDuration()) {
			slot.model.setVisibility(false);
		}
		float slope = timeline.slopeAt(x);
		float angle = timeline.positionAt(tmpVector, x, offset);
		tmpVector.y += 3f;
		// Clearing first keeps each placement from stacking onto the previous transform.
		slot.model.clearTranslation();
		slot.model.clearRotation();
		slot.model.translate(tmpVector);
		slot.model.rotateX(slope);
		slot.model.rotateY(angle);
	}

	/**
	 * Pulses the next slot pair when a beat falls within the current window.
	 * A slot whose wave has not yet decayed back to rest is skipped.
	 */
	private void spawnNext(int time) {
		// Matches a beat within 100 ms of time - 100, that is, between time - 200 and time. At
		// time 5000 that is 4800 to 5000. At most one beat is taken per update.
		int next = beatMap.nextBeatIndex(time - 100, 100, cursor);
		// The cursor has already moved past this beat. A beat that arrives while the target slot
		// is still pulsing is therefore dropped, and slotIndex stays put.
		if (next > 0 && leftSlots[slotIndex].amplitude <= 0.1f) {
			// Values of 0.1 and below are the resting amplitude.
			leftSlots[slotIndex].amplitude = 0.8f;
			// Left and right share slotIndex, so both sides pulse as a pair; only the left
			// amplitude gates the pulse.
			rightSlots[slotIndex].amplitude = 0.8f;
			slotIndex++;
			if (slotIndex >= leftSlots.length) {
				slotIndex = 0;
			}
		}
	}

	/**
	 * Blends and advances the colour palette. Every 6 seconds the palette moves
	 * to its next entry; during the first second after a change the colour fades
	 * from the previous entry. Both left and right slots are updated.
	 */
	private void updateColor(int time) {
		int progress = time - lastColorTime;
		if (progress < 1000) {
			// Example: colorIndex 1 at progress 250 gives t 0.25, blending purple to yellow as
			// (255, 63, 191).
			float t = progress / 1000f;
			int previous = colorIndex - 1;
			// Index 0 fades in from the last palette entry.
			if (previous < 0) {
				previous = COLORS.length - 1;
			}
			int r = (int) (COLORS[previous].x * (1 - t) + COLORS[colorIndex].x * t);
			int g = (int) (COLORS[previous].y * (1 - t) + COLORS[colorIndex].y * t);
			int b = (int) (COLORS[previous].z * (1 - t) + COLORS[colorIndex].z * t);
			for (int i = 0; i < leftSlots.length; i++) {
				leftSlots[i].model.setAdditionalColor(r, g, b);
				rightSlots[i].model.setAdditionalColor(r, g, b);
			}
		}
		// Outside the first second the colour is not rewritten, so it holds the last blend written
		// while progress was below 1000. With lastColorTime starting at 0, the first change
		// happens once time passes 6000.
		if (progress > 6000) {
			colorIndex++;
			if (colorIndex >= COLORS.length) {
				colorIndex = 0;
			}
			lastColorTime = time;
		}
	}

	/** Hides every wave slot in this effect. */
	@Override
	public void hide() {
		for (int i = 0; i < leftSlots.length; i++) {
			leftSlots[i].model.setVisibility(false);
			rightSlots[i].model.setVisibility(false);
		}
	}

	/**
	 * Advances wave phases, fades pulsed waves, moves expired slots further
	 * along the timeline, triggers pulses on beats and cycles colour.
	 */
	@Override
	public void update(int time) {
		// lastTime starts at 0, so the first update sees the whole elapsed time as one step.
		int deltaTime = time - lastTime;
		lastTime = time;
		// A decay of 0.0008 per ms takes a 0.8 pulse back to 0.1 in about 875 ms.
		float wave = deltaTime * 0.0008f;
		// At 0.006 per ms the phase wraps at 4π about every 2094 ms. Only one period is removed
		// per update.
		phase += deltaTime * 0.006f;
		if (phase > 4 * (float) Math.PI) {
			phase -= 4 * (float) Math.PI;
		}

		// Advance left-side waves: fade amplitude and reposition expired slots.
		for (WaveSlot slot : leftSlots) {
			if (slot.amplitude > 0.1f) {
				// The amplitude can step below 0.1 once; the next update clamps it back to rest.
				slot.amplitude -= wave;
			} else {
				slot.amplitude = 0.1f;
			}
			slot.animTime = phase;
			// A plane is moved ahead 500 ms after its start index passes, as long as the next
			// index is still below state.slotCount.
			if (slot.startTime + 500 < time && leftX < state.slotCount) {
				leftX = timeline.indexAt(leftX, 16.022123f, -28.274334f);
				placeSlot(slot, leftX, -28.274334f);
			}
		}
		// Advance right-side waves identically, mirrored on X.
		for (WaveSlot slot : rightSlots) {
			if (slot.amplitude > 0.1f) {
				slot.amplitude -= wave;
			} else {
				slot.amplitude = 0.1f;
			}
			slot.animTime = phase;
			if (slot.startTime + 500 < time && rightX < state.slotCount) {
				rightX = timeline.indexAt(rightX, 16.022123f, 28.274334f);
				placeSlot(slot, rightX, 28.274334f);
			}
		}

		spawnNext(time);
		updateColor(time);
	}

	/**
	 * Renders a standalone frame: assigns a fresh state, which shows all left
	 * and right slots, renders, then hides them.
	 */
	@Override
	public void render(FrameBuffer fb, World world) {
		fb.clear();
		GridWaveState preview = new GridWaveState();
		preview.slotIndex = 0;
		preview.slotCount = 30000;
		setState(preview);
		world.renderScene(fb);
		world.draw(fb);
		hide();
	}

	@Override
	public void setState(AbstractSlot newState) {
		// Only a GridWaveState is accepted; any other AbstractSlot fails this cast.
		state = (GridWaveState) newState;
		// Both rows restart from the state's slotIndex.
		leftX = state.slotIndex;
		rightX = state.slotIndex;
		for (int i = 0; i < leftSlots.length; i++) {
			// Made visible before placement so that placeSlot can still hide a plane that lands
			// past the song end.
			leftSlots[i].model.setVisibility(true);
			leftX = timeline.indexAt(leftX, 16.022123f, -28.274334f);
			placeSlot(leftSlots[i], leftX, -28.274334f);
			rightSlots[i].model.setVisibility(true);
			rightX = timeline.indexAt(rightX, 16.022123f, 28.274334f);
			placeSlot(rightSlots[i], rightX, 28.274334f);
		}
	}

	/** Grid plane tracked per slot; holds the model and the hook feeding shader uniforms. */
	private class WaveSlot {
		Object3D model;
		/**
		 * amplitude rests at 0.1 and is set to 0.8 on a pulse. animTime mirrors the shared phase.
		 */
		float amplitude, animTime;
		int startTime;

		IRenderHook hook = new IRenderHook() {
			public void onDispose() {
			}

			public void beforeRendering(int polyId) {
				// Runs for each plane just before it is drawn, so the shared shader gets this
				// slot's values.
				shader.setUniform("animTime", animTime);
				shader.setUniform("amplitude", amplitude);
			}

			public void afterRendering(int polyId) {
			}

			public boolean repeatRendering() {
				return false;
			}

			public void setCurrentObject3D(Object3D object) {
			}

			public void setCurrentShader(GLSLShader currentShader) {
			}

			public void setTransparency(float transparency) {
			}

		};
	}
}
