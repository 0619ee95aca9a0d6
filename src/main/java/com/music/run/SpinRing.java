/*
 * SpinRing animates five textured quads set evenly around a vertical axis and parented to one
 * dummy group. Calling randomize picks one of two animations, a rescale or a turn in pitch and
 * yaw, from the current values. Then advance moves linearly toward that target over the time given
 * to setDuration, and isFinished reports when it is done. One render hook, shared by every quad,
 * passes the current scale to the shader as uScale.
 */
package com.music.run;

import android.os.SystemClock;

import com.threed.jpct.GLSLShader;
import com.threed.jpct.IRenderHook;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

import java.util.Random;

public class SpinRing {
	private GLSLShader shader;
	private RingSlot[] rings;
	private Random random;
	private float scale, startScale, deltaScale,
	baseYaw, yaw, basePitch, pitch, deltaYaw, deltaPitch;
	private int mode, elapsed, totalTime;
	private Object3D group;
	
	public SpinRing(String layerName, float radius, float scale, GLSLShader sh) {
		random = new Random(SystemClock.elapsedRealtime());
		// The shader scale starts at 1, while the scale argument only sets how far each quad sits
		// from the centre.
		this.scale = 1;
		group = Object3D.createDummyObj();
		shader = sh;
		
		rings = new RingSlot[5];
		Object3D model = createQuad(radius);
		for (int i = 0; i < rings.length; i++) {
			// Five quads spaced evenly around the ring (2 * PI / 5 apart).
			float rot = i * 1.2566371f;
			Object3D obj = model.cloneObject();
			obj.setTransparency(4);
			obj.setCulling(false);
			obj.setTexture(layerName);
			obj.setTransparencyMode(Object3D.TRANSPARENCY_MODE_ADD);
			obj.setShader(shader);
			obj.setRenderHook(shaderHook);
			obj.build();
			// With the pivot at the quad's bottom edge, pitch turns each quad about that edge and
			// not its middle.
			obj.setRotationPivot(new SimpleVector(0, -radius, 0));
			obj.clearTranslation();
			obj.clearRotation();
			obj.rotateY(rot);
			// Each quad sits on a circle of radius scale; for example, i = 1 gives rot ≈ 1.2566
			// and an offset of about (0.951 * scale, 0, 0.309 * scale).
			obj.translate((float) Math.sin(rot) * scale, 0, (float) Math.cos(rot) * scale);
			group.addChild(obj);
			
			rings[i] = new RingSlot();
			rings[i].angle = rot;
			rings[i].ring = obj;
		}
	}
	
	/** Builds a square quad whose half-size is the given radius. */
	private Object3D createQuad(float radius) {
		float[] vertices = new float[] {
				-radius, radius, 0,
				radius, radius, 0,
				-radius, -radius, 0,
				radius, -radius, 0
		};
		float[] uvs = new float[] {
				0, 1,
				1, 1,
				0, 0,
				1,0
		};
		int[] faces = new int[] { 0, 1, 2, 1, 3, 2 };
		return new Object3D(vertices, uvs, faces, 0);
	}
	
	public void randomize() {
		mode = random.nextInt(2);
		elapsed = 0;
		switch (mode) {
		case 0:
			startScale = scale;
			// The target scale lies in [0.1, 1.3), stored as an offset from the current scale so
			// that a factor of 1 lands on it exactly.
			deltaScale = random.nextFloat() * 1.1999999f + 0.1f - startScale;
			break;
		case 1:
			basePitch = pitch;
			baseYaw = yaw;
			// The target pitch lies in [-π/3, π/3) and the target yaw in [0, 2π).
			deltaPitch = random.nextFloat() * 2.0943952f + -1.0471976f - pitch;
			deltaYaw = random.nextFloat() * 2 * (float) Math.PI - yaw;
			break;
		}
	}
	
	public void setDuration(int time) {
		totalTime = time;
	}
	
	public void addTo(World world) {
		for (RingSlot rs : rings) {
			world.addObject(rs.ring);
		}
	}
	
	public void setVisible(boolean visible) {
		for (RingSlot rs : rings) {
			rs.ring.setVisibility(visible);
		}
	}
	
	public Object3D getGroup() {
		return group;
	}
	
	IRenderHook shaderHook = new IRenderHook() {
		public void onDispose() {
		}
		
		public void beforeRendering(int polyId) {
			shader.setUniform("uScale", scale);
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
	
	public void advance(int deltaTime) {
		elapsed += deltaTime;
		// For example, elapsed 250 over totalTime 1000 gives factor 0.25, a quarter of the way to
		// the target.
		float factor = (float) elapsed / totalTime;
		if (factor > 1) factor = 1;
		switch (mode) {
		case 0:
			scale = startScale + factor * deltaScale;
			break;
		case 1:
			pitch = basePitch + factor * deltaPitch;
			yaw = baseYaw + factor * deltaYaw;
			for (RingSlot r : rings) {
				r.ring.clearRotation();
				r.ring.rotateX(pitch);
				// Adding each quad's own angle keeps the five quads evenly spaced while the whole
				// ring yaws.
				r.ring.rotateY(r.angle + yaw);
			}
			break;
		}
	}
	
	public boolean isFinished() {
		return elapsed >= totalTime;
	}
	
	private class RingSlot {
		public Object3D ring;
		public float angle;
	}
}
