/*
 * Keeps a fixed number of cylinder meshes placed end to end along the track at a spacing of 35.
 * setState lays the chain from the event's start slot, and update moves each tunnel whose slot is
 * more than 500 ms past to the next slot. A shared shader scrolls the texture through two offsets
 * that the render hook uploads. The V offset speeds up for 300 ms after each beat.
 */
package com.music.run;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.GLSLShader;
import com.threed.jpct.IRenderHook;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureInfo;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import java.util.ArrayList;

public class TunnelScene implements Renderer {

	private ArrayList<Tunnel> tunnels;
	private int lastSlot;
	private TrackGenerator path;
	private SimpleVector position;
	private GLSLShader shader; 
	private float offsetU;
	private float offsetV;
	private int lastTime;
	private BeatMap timeline;
	private Accumulator accumulator;
	private int segmentStart;
	private float spacing;
	private float blend;
	private float tunnelLength;
	/**
	 * Before each render, uploads the current scroll offsets as shader uniforms; the other
	 * callbacks do nothing.
	 */
	private IRenderHook renderHook = new IRenderHook() {		
		@Override
		public void setTransparency(float transparency) {				
		}
		
		@Override
		public void setCurrentShader(GLSLShader currentShader) {				
		}
		
		@Override
		public void setCurrentObject3D(Object3D object) {				
		}
		
		@Override
		public boolean repeatRendering() {				
			return false;
		}
		
		@Override
		public void onDispose() {		
		}
		
		@Override
		public void beforeRendering(int polyId) {
			shader.setUniform("textureOffset", offsetU);
			shader.setUniform("textureOffsetV", offsetV);			
		}
		
		@Override
		public void afterRendering(int polyId) {			
		}
	};

	public TunnelScene(TrackGenerator path, SceneUtil context,
			World world, BeatMap beatMap, int count) {
		tunnels = new ArrayList<Tunnel>();
		shader = context.getShader("Tunnel");
		this.path = path;		
		position = new SimpleVector();
		timeline = beatMap;
		accumulator = new Accumulator();		
		spacing = 35.0f;
		tunnelLength = 50.0f;
		int id = TextureManager.getInstance().getTextureID("neon_tunnel_tx");
		TextureInfo ti = new TextureInfo(id);
		ti.add(id, 2);
		Object3D proto = SceneUtil.createCylinderWithUv(15, 15, tunnelLength, 20, 1, 1, 1);
		proto.setTransparency(-1);
		proto.setTransparencyMode(Object3D.TRANSPARENCY_MODE_ADD);
		proto.setTexture(ti);
		proto.setCulling(false);
		proto.setTransparency(16);
		for (int i = 0; i < count; i++) {
			Object3D mesh = proto.cloneObject();
			mesh.setShader(shader);
			mesh.setRenderHook(renderHook);
			world.addObject(mesh);
			Tunnel t = new Tunnel();
			t.mesh = mesh;
			t.segmentTime = 0;
			tunnels.add(t);
		}
	}
	
	private void placeTunnel (Tunnel t, int timeSlot) {
		// Sets the mesh position and pitch/yaw from the track at timeSlot. A slot at or past the
		// beat map duration hides the mesh, and only setState makes it visible again.
		float pitch = path.slopeAt(timeSlot);
		t.segmentTime = timeSlot;
		if (timeSlot >= timeline.getDuration()) {
			t.mesh.setVisibility(false);
		}
		float yaw = path.positionAt(position, timeSlot, 0.0f);
		t.mesh.clearTranslation();
		t.mesh.clearRotation();
		t.mesh.translate(position);
		t.mesh.rotateX(pitch);
		t.mesh.rotateY(yaw);
	}
	
	/**
	 * A beat in the trailing 100 ms window sets blend to 1, which decays linearly. Example: 150 ms
	 * after the beat time, blend is 0.5. Time is measured from the cursor, which runs 100 ms
	 * behind.
	 */
	private void updateBlend (int timeMillis) {
		int cursor = timeMillis - 100;
		int index = timeline.nextBeatIndex(cursor, 100, accumulator);
		if (index > 0) {
			segmentStart = timeline.getBeatTimes().get(index);
			blend = 1.0f;
		}
		// the blend decays to zero within 300 ms after a beat
		float elapsed = (float) (cursor - segmentStart);
		if (elapsed < 300) {
			if (elapsed > 0) {			
				blend = 1.0f - elapsed / 300.0f;
			}
		} else {
			blend = 0.0f;
		}
	}
	
	@Override
	public void hide() {
		for (Tunnel t : tunnels) {
			t.mesh.setVisibility(false);
		}
	}

	@Override
	public void update(int elapsedTime) {
		int delta  = elapsedTime - lastTime;
		lastTime = elapsedTime;
		updateBlend(elapsedTime);
		offsetU += (float) delta * 0.0001f;
		// V scrolls at 0.0001 per ms, up to 0.0005 at full blend; both offsets wrap by subtracting
		// 2.
		offsetV += (float) delta * (0.0001f + blend * 0.0004f);		
		if (offsetU > 2.0f) {
			offsetU -= 2.0f;
		}
		if (offsetV > 2.0f) {
			offsetV -= 2.0f;
		}
		for (Tunnel t : tunnels) {
			// A tunnel is recycled 500 ms after its slot. lastSlot holds the running time slot, so
			// each recycled tunnel takes the next slot after the last one placed.
			if (t.segmentTime + 500 < elapsedTime) {
				lastSlot = path.indexAt(lastSlot, spacing, 0);
				placeTunnel(t, lastSlot);
			}
		}
	}

	@Override
	public void render (FrameBuffer fb, World world) {
		// Each call rebuilds the tunnel chain from slot 0 before drawing and then hides every
		// tunnel.
		fb.clear();
		SceneEndEvent event = new SceneEndEvent();
		event.slotIndex = 0;
		event.slotCount = 30000;
		setState(event);	
		world.renderScene(fb);
		world.draw(fb);
		hide();
	}
	
	@Override
	public void setState(AbstractSlot event) {
		SceneEndEvent see = (SceneEndEvent) event;
		lastSlot = event.slotIndex;
		for (int i = 0; i < tunnels.size(); i++) {
			Tunnel t = tunnels.get(i);
			lastSlot = path.indexAt(lastSlot, spacing, 0);
			t.mesh.setVisibility(true);
			placeTunnel(t, lastSlot);
		}
	}
	
	/**
	 * segmentTime is the track time the mesh was last placed at, checked by update to decide when
	 * to recycle it.
	 */
	private class Tunnel {
		public Object3D mesh;
		public int segmentTime;
	}

}
