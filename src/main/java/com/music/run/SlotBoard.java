/*
 * Draws a tilted 3-by-5 grid of slot meshes, a textured frame and a score overlay sprite in a
 * world of its own. lightSlot shows a slot and grows it in; resetRow makes a whole row scale up
 * and fade out. update advances each slot's state by elapsed milliseconds and steps the overlay.
 * draw clears only depth, so the board is drawn on top of whatever the frame buffer already holds.
 */
package com.music.run;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.World;

import game.engine.graphics.scene.ActionListener;
import game.engine.graphics.scene.Sprite;

public class SlotBoard {

	private Object3D root;
	private SceneUtil context;
	private Slot[][] slots;
	private Object3D frame;
	private World world;
	private Sprite overlay;
	/**
	 * Indexed by showOverlay, so its index must be in 0..3.
	 */
	private static final String[] SCORE_TEXTURES = {
		"score_1000_tx", "score_500_tx", "score_50_tx", "score_2000_tx"
	};
	
	
	public SlotBoard(int width, int height, SceneUtil context) {
		this.context = context;
		world = new World();
		world.setAmbientLight(100, 100, 100);
		root = Object3D.createDummyObj();
		frame = context.createSquare(1.5f);
		frame.setTexture("slots_tx");
		frame.setTransparency(9);
		frame.setTransparencyMode(Object3D.TRANSPARENCY_MODE_ADD);
		frame.setCulling(false);
		root.addChild(frame);
		world.addObject(root);
		world.addObject(frame);		
		world.getCamera().setPosition(0, -1, -5);
		root.rotateX(1.2f);
		buildSlots();
		overlay = context.getScoreEffect();	
		overlay.attachTo(world);
		overlay.setVisible(false);
		overlay.setPosition(0,-0.2f, 2.0f);
		// The overlay hides itself when its action fires.
		overlay.setListener(new ActionListener() {			
			@Override
			public void onAction(Sprite s) {
				s.setVisible(false);
			}
		});
	}
	
	private void buildSlots () {
		slots = new Slot[3][5];
		Object3D proto = context.createRectangle(0.3125f, 0.22f);
		for (int x = 0; x < 3; x ++) {
			for (int y =0; y < 5; y ++) {
				Object3D mesh = proto.cloneObject();
				mesh.setAdditionalColor(0, 0, 255);
				mesh.setTransparency(7);
				mesh.setVisibility(false);
				mesh.setLighting(Object3D.LIGHTING_NO_LIGHTS);
				mesh.translate(-0.49f + x *0.5f, -0.555f + y * 0.25f, 0.0f);
				mesh.setCulling(false);
				root.addChild(mesh);
				world.addObject(mesh);
				// The second index is reversed, so index 0 holds the mesh with the largest y
				// offset (0.445) and index 4 the smallest (-0.555).
				slots[x][5 - y - 1] = new Slot();
				slots[x][5 - y - 1].mesh = mesh;
				slots[x][5 - y - 1].state = 0;			
			}
		}
	}
	
	/**
	 * State 3: over 500 ms the slot scales from 1 to 2 while transparency falls from 15 to 0, then
	 * it is hidden and goes to state 0. Example: at 250 ms the scale is 1.5 and transparency 8.
	 */
	private void animateScore (Slot slot, int elapsed) {
		slot.value += elapsed;
		if (slot.value >= 500) {
			slot.mesh.setScale(1.0f);
			slot.state = 0;
			slot.mesh.setVisibility(false);
		} else {			
			slot.mesh.setScale(1.0f + slot.value / 500.0f);
			slot.mesh.setTransparency(15 - (int) ((slot.value / 500.0f) * 15f));
		}
	}
	
	/**
	 * State 2: scales from 0 to 1 over 300 ms, then holds in state 1.
	 */
	private void growSlot (Slot slot, int elapsedTime) {
		slot.value += elapsedTime;
		if (slot.value >= 300) {
			slot.mesh.setScale(1.0f);
			slot.state = 1;
		} else {			
			slot.mesh.setScale(slot.value / 300.0f);
		}
	}

	public void showOverlay (int index) {
		overlay.reset();
		overlay.setVisible(true);
		overlay.setTexture(SCORE_TEXTURES[index]);
	}
	
	/**
	 * Slots marked locked by lightSlot keep their own colour.
	 */
	public void tintUnlocked (int r, int g, int b) {
		for (int x = 0; x < 3; x ++) {
			for (int y =0; y < 5; y ++) {
				if (!slots[x][y].locked) {					
					slots[x][y].mesh.setAdditionalColor(r, g, b);
				}
			}
		}
	}
	
	/**
	 * row is the first index (0..2) and column the second (0..4); value is zeroed so growSlot
	 * starts from scale 0.
	 */
	public void lightSlot (int row, int column, RGBColor color, boolean locked) {
		slots[row][column].value = 0;
		slots[row][column].locked = locked;
		slots[row][column].state = 2;
		slots[row][column].mesh.setAdditionalColor(color);
		slots[row][column].mesh.setVisibility(true);
		slots[row][column].mesh.setTransparency(7);
	}
	
	public void draw (FrameBuffer fb) {		
		fb.clearZBufferOnly();
		world.renderScene(fb);
		world.draw(fb);
	}
	
	/**
	 * Every slot in the row enters the fade-out, hidden ones too; locked flags are kept.
	 */
	public void resetRow (int row) {
		for (int y = 0; y < 5; y ++) {
			slots[row][y].value = 0;
			slots[row][y].state = 3;
		}
	}
	
	public void update (int elapsedTime) {
		if (overlay.isVisible()) {
			overlay.update(elapsedTime);
		}
		for (int x = 0; x < 3; x ++) {
			for (int y =0; y < 5; y ++) {
				Slot slot = slots[x][y];
				// States: 0 hidden, 1 shown at full size, 2 growing, 3 fading out.
				switch (slot.state) {
					case 2:
						growSlot(slot, elapsedTime);
						break;
					case 3:
						animateScore(slot, elapsedTime);
						break;
					case 0:
						break;
					case 1:
						break;
				}
			}
		}
	}
	
	private class Slot {
		public Object3D mesh;
		public int value;
		public int state;
		public boolean locked;
	}
}
