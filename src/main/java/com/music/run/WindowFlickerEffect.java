package com.music.run;

import android.os.SystemClock;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.GLSLShader;
import com.threed.jpct.IRenderHook;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureInfo;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import java.util.Random;

/**
 * WindowFlickerEffect creates the flashing of building windows lining the left
 * and right sides of the track. Each FlashSlot holds a left and a right
 * ObjectPair whose window model uses a dual-texture additive shader.
 */
public class WindowFlickerEffect implements Renderer {
	/** GLSL shader applied to window planes; it uses a second blur texture for glow. */
	private GLSLShader shader;
	/** Independent flash slots. */
	private FlashSlot[] slots;
	/** PRNG that drives spawn randomness and texture variety. */
	private Random random;
	/** Music-map cursor used to drive beat-reactive flashes. */
	private Accumulator cursor;
	/** Timeline providing world-space positioning to track curvature. */
	private TrackGenerator timeline;
	/** Beat map consultation for spawning and detecting upcoming beats. */
	private BeatMap beatMap;
	/** Current WindowState and slot range this effect is reacting to. */
	private WindowState state;
	/** Reused scratch vector for timeline sampling to avoid per-frame allocations. */
	private SimpleVector tmpPos = new SimpleVector();
	/** Frame timestamp of the previous update, kept for decay time delta. */
	private int lastTime;
	/** Timeline position of the next window placement; reset when a state is assigned. */
	private int spawnCounter;
	/** Window textures, each combined with its blur texture. */
	private TextureInfo[] textures;
	
	public WindowFlickerEffect(SceneUtil sceneUtil, TrackGenerator track, BeatMap beatMap, World world) {
		this.timeline = track;
		this.beatMap = beatMap;
		slots = new FlashSlot[20];
		random = new Random(SystemClock.elapsedRealtime());
		shader = sceneUtil.getShader("TextureAdd");
		cursor = new Accumulator();
		

		textures = new TextureInfo[3];
		// Each entry pairs a window texture with its blur texture as a second layer.
		textures[0] = new TextureInfo(TextureManager.getInstance().getTextureID("windows2_tx"));
		textures[0].add(TextureManager.getInstance().getTextureID("windows2_blur_tx"), 2);
		textures[1] = new TextureInfo(TextureManager.getInstance().getTextureID("windows_tx"));
		textures[1].add(TextureManager.getInstance().getTextureID("windows_blur_tx"), 2);
		textures[2] = new TextureInfo(TextureManager.getInstance().getTextureID("windows3_tx"));
		textures[2].add(TextureManager.getInstance().getTextureID("windows3_blur_tx"), 2);
		for (int i = 0; i < slots.length; i++) {
			slots[i] = new FlashSlot();
			
			slots[i].left = sceneUtil.createWindowPair(world);
			slots[i].left.first.setShader(shader);
			// Left and right pairs share this slot's hook, so both sides flash with one
			// brightness. The hook sits on the first model only.
			slots[i].left.first.setRenderHook(slots[i].hook);
			slots[i].right = sceneUtil.createWindowPair(world);
			slots[i].right.first.setShader(shader);
			slots[i].right.first.setRenderHook(slots[i].hook);
			placeWindows(slots[i], 14.0f);
		}
	}
	
	/**
	 * Positions a flash slot's left and right window pair at a future point on
	 * the track. Randomizes scale, height, texture, and horizontal offset each
	 * time so windows never appear to line up identically along the timeline.
	 */
	private void placeWindows(FlashSlot slot, float offset) {
		slot.startFrame = spawnCounter;
		// Past the song end the slot is hidden and spawnCounter is not advanced, so every later
		// placement also lands past the end. Only setState shows the pair again.
		if (slot.startFrame >= beatMap.getDuration()) {
			slot.left.setVisible(false);
			slot.right.setVisible(false);
			return;
		}
		// Randomize the window scale, height, texture, and transverse offset so repeats do not align.
		float scale = 0.7f + random.nextFloat() * 0.8f;
		float height = 55f - random.nextFloat() * 22;
		int texture = random.nextInt(textures.length);
		float leftOffset = random.nextFloat() * 27 + offset;
		timeline.positionAt(tmpPos, slot.startFrame, leftOffset);
		tmpPos.y += height;
		slot.left.group.clearTranslation();
		slot.left.group.setScale(scale);
		slot.left.group.translate(tmpPos);
		slot.left.first.setTexture(textures[texture]);
		
		texture = random.nextInt(textures.length);
		float rightOffset = -offset - random.nextFloat() * 27;
		timeline.positionAt(tmpPos, slot.startFrame, rightOffset);
		tmpPos.y += height;
		slot.right.group.clearTranslation();
		slot.right.group.setScale(scale);
		slot.right.group.translate(tmpPos);
		slot.right.first.setTexture(textures[texture]);
		// The next placement lands 0 to 799 further along. This counter is shared by all slots.
		spawnCounter += random.nextInt(800);
	}
	
	/**
	 * For every beat found inside the current 100 ms window, brightens four
	 * randomly selected slots to 2.0 brightness, which decays over time.
	 */
	private void spawnFlashes(int time) {
		int index = -1;
		do {
			// Each found beat moves the cursor past it, so the loop takes every beat between time
			// - 200 and time. The same slot may be picked more than once.
			index = beatMap.nextBeatIndex(time - 100, 100, cursor);
			if (index > 0) {
				int s = random.nextInt(slots.length);
				slots[s].brightness = 2f;
				s = random.nextInt(slots.length);
				slots[s].brightness = 2f;
				s = random.nextInt(slots.length);
				slots[s].brightness = 2f;
				s = random.nextInt(slots.length);
				slots[s].brightness = 2f;
			}
		} while (index > 0);
	}

	/** Hides the window pairs of every slot in this effect. */
	@Override
	public void hide() {
		for (int i = 0; i < slots.length; i++) {
			slots[i].left.setVisible(false);
			slots[i].right.setVisible(false);
		}
	}

	/**
	 * Decays every slot's brightness toward zero, repositions slots that have
	 * expired, and spawns new flashes when the music map contains beats.
	 */
	@Override
	public void update(int time) {
		// lastTime starts at 0, so the first update decays by the whole elapsed time.
		int animTime = time - lastTime;
		lastTime = time;
		for (FlashSlot slot: slots) {
			if (slot.brightness > 0f) {
				// At 0.0025 per ms, a 2.0 flash fades out in 800 ms.
				slot.brightness -= animTime * 0.0025f;
				if (slot.brightness < 0f) slot.brightness = 0f;
			}
			// A slot is moved ahead 100 ms after its start position passes, at most once per
			// update, while spawnCounter is below state.slotCount.
			if (slot.startFrame + 100 < time && spawnCounter < state.slotCount) {
				placeWindows(slot, 14.0f);
			}
		}
		spawnFlashes(time);
	}

	/**
	 * Renders a standalone frame: assigns a fresh state, which shows all left
	 * and right slots, renders, then hides them.
	 */
	@Override
	public void render(FrameBuffer fb, World world) {
		fb.clear();
		WindowState windows = new WindowState();
		windows.slotIndex = 0;
		windows.slotCount = 30000;
		setState(windows);
		world.renderScene(fb);
		world.draw(fb);
		hide();
	}

	@Override
	public void setState(AbstractSlot newState) {
		// Only a WindowState is accepted; any other AbstractSlot fails this cast.
		state = (WindowState) newState;
		// Slots are laid out afresh from the state's slotIndex.
		spawnCounter = state.slotIndex;
		for (int i = 0; i < slots.length; i++) {
			// Shown before placement so that placeWindows can still hide pairs past the song end.
			slots[i].left.setVisible(true);
			slots[i].right.setVisible(true);
			placeWindows(slots[i], 14.0f);
		}
	}

	/**
	 * Internal container for a pair of window planes. Brightness is the per-slot
	 * uniform pushed to the shader; startFrame records where this layout was
	 * placed so the update loop knows when to reposition it.
	 */
	private class FlashSlot {
		public ObjectPair left, right;
		public float brightness;
		public int startFrame;
		
		IRenderHook hook = new IRenderHook() {
			public void onDispose() {
			}
			
			public void beforeRendering(int polyId) {
				// Set just before each draw, since all slots share one shader.
				shader.setUniform("uLightness", brightness);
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
