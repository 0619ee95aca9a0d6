/*
 * Builds a sphere of cloned meshes placed on latitude rings under a dummy root. update turns every
 * mesh about its tilt axis in timed sweeps and fades flashed particles back to the base colour.
 * The colour setters keep a per-millisecond colour step in sync, and flash and startAnimation only
 * set state that the next update applies. addTo must run before the meshes appear in a world.
 */
package com.music.run;

import android.os.SystemClock;

import com.threed.jpct.GLSLShader;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

import java.util.Random;

public class ParticleSphere {

	/**
	 * Meshes per latitude ring from pole to pole: 30 meshes on 7 rings spaced PI/6 apart.
	 */
	private static int[] ringCounts ={1, 4, 4, 12, 4, 4, 1};
	private SimpleVector baseColor;
	
	private float angle;
	private float radius;
	private float angleSpeed;
	private int state;
	private boolean reverse;
	/**
	 * Colour change per millisecond over 600 ms, so base + timer * step equals the target at timer
	 * 600 and the base at 0.
	 */
	private SimpleVector colorStep;
	private SimpleVector targetColor;
	
	private Object3D template;
	private Object3D root;
	private Particle[] particles;
	private GLSLShader shader;
	private Random random;
	
	public ParticleSphere (Object3D template, float radius, GLSLShader shader) {
		root = Object3D.createDummyObj();
		this.radius = radius;
		this.template = template;
		this.shader = shader;
		state = 0;
		reverse = false;
		baseColor = new SimpleVector(80, 0, 80);
		targetColor = new SimpleVector(255, 10, 255);
		colorStep = new SimpleVector();
		colorStep.set(targetColor);
		colorStep.sub(baseColor);		
		colorStep.x /= 600.0f;
		colorStep.y /= 600.0f;
		colorStep.z /= 600.0f;
		int count = 0;
		for (int i = 0; i < ringCounts.length; i++) {
			count += ringCounts[i];			
		}
		particles = new Particle[count];
		angleSpeed = 0.003f;
		buildRing();
		random = new Random(SystemClock.elapsedRealtime());
	}
	
	/**
	 * Must run after every change to the base or target colour; each colour setter calls it.
	 */
	private void updateColorStep () {
		colorStep.set(targetColor);
		colorStep.sub(baseColor);		
		colorStep.x /= 600.0f;
		colorStep.y /= 600.0f;
		colorStep.z /= 600.0f;
	}
	
	private void buildRing () {
		// Example: ring 3 has theta PI/2, so y is 0 and miniRadius is the full radius, with 12
		// meshes 30 degrees apart; rings 0 and 6 sit at the poles.
		float angleStep = (float) Math.PI / (float) (ringCounts.length - 1);
		int index = 0;
		for (int i = 0; i < ringCounts.length; i ++) {
			float theta = (float) i * angleStep;
			float y = radius * (float) Math.cos(theta);
			float miniRadius = radius * (float) Math.sin(theta);
			float phiStep = 6.2831855f / (float) ringCounts[i];
			for (int j = 0; j < ringCounts[i]; j ++) {
				float phi = phiStep * (float) j;
				float x = miniRadius * (float) Math.sin(phi);
				float z = miniRadius * (float) Math.cos(phi);
				Object3D mesh = template.cloneObject();
				mesh.setCulling(false);
				mesh.setShader(shader);
				mesh.translate(x, y, z);
				// applyAngle rebuilds this same rotation from a cleared state, adding the sweep
				// angle to the tilt.
				float startAngle = -theta - (float) (Math.PI * 0.5f);
				mesh.rotateX(startAngle);
				mesh.rotateY(phi);				
				mesh.setLighting(Object3D.LIGHTING_ALL_ENABLED);
				mesh.setAdditionalColor((int) baseColor.x, (int) baseColor.y, (int) baseColor.z);
				
				root.addChild(mesh);
				Particle p = new Particle();
				p.startAngle = startAngle;
				p.angle = phi;
				p.mesh = mesh;
								
				particles[index] = p;
				index ++;
			}
		}		
	}
	
	public Object3D getRoot () {
		return root;
	}
	
	public void applyAngle (float angle) {
		this.angle = angle;
		for (Particle p : particles) {
			p.mesh.clearRotation();
			p.mesh.rotateX(p.startAngle + this.angle);
			p.mesh.rotateY(p.angle);		
		}
	}
	
	public void setTargetColor (float r, float g, float b) {
		targetColor.set(r, g, b);
		updateColorStep();
	}
	
	public void update (int elapsedTime) {
		// State 1 is a sweep: angle moves 0.003 rad per ms toward PI or 0, about 1047 ms end to
		// end, then clamps and returns to state 0.
		if (state == 1) {
			if (reverse) {
				angle += angleSpeed * elapsedTime;
				if (angle >= Math.PI) {
					angle = (float) Math.PI;
					state = 0;
				}
			} else {
				angle -= angleSpeed * elapsedTime;
				if (angle <= 0.0f) {
					angle = 0.0f;
					state = 0;
				}
			}
			applyAngle(angle);
		}
		// A timer that reaches zero or below is left alone for that frame. The next update zeroes
		// it and restores the base colour.
		for (Particle p : particles) {
			if (p.timer > 0) {
				p.timer -= elapsedTime;
				if (p.timer > 0) {					
					// fades from the target color back towards the base color as the timer runs out
					float r = baseColor.x + (float) p.timer * colorStep.x;			
					float g = baseColor.y + (float) p.timer * colorStep.y;		
					float b = baseColor.z + (float) p.timer * colorStep.z;
					p.mesh.setAdditionalColor((int)r, (int)g, (int)b);
				}
			} else {
				p.timer = 0;
				p.mesh.setAdditionalColor((int) baseColor.x, (int) baseColor.y, (int) baseColor.z);				
			}
		}
	}
	
	public void addTo (World world) {
		world.addObject(root);
		// The meshes are added on their own as well as the root.
		for (Particle p : particles) {
			world.addObject(p.mesh);		
		}
	}
		
	public void setVisible (boolean value) {
		for (Particle p : particles) {			
			p.mesh.setVisibility(value);	
		}
	}
	
	public void flash () {
		// Picks any particle, including one already flashing, and restarts its 600 ms fade at the
		// target colour.
		int index = random.nextInt(particles.length);
		particles[index].timer = 600;
	}
	
	public void setBaseColor (float r, float g, float b) {
		baseColor.set(r, g, b);
		updateColorStep();
	}
	
	public void setBaseColor (SimpleVector color) {
		baseColor.set(color);
		updateColorStep();
	}
	
	/**
	 * Ignored while a sweep runs. Otherwise it flips direction, so sweeps alternate; the first one
	 * turns toward PI.
	 */
	public void startAnimation () {
		if (state == 1) {
			return;
		} else {
			reverse = !reverse;
			state = 1;
		}
	}
	
	public void setTargetColor (SimpleVector color) {
		targetColor.set(color);
		updateColorStep();
	}
	
	/**
	 * startAngle is the fixed tilt about X, and angle is the fixed turn phi about Y.
	 */
	private class Particle {
		public Object3D mesh;
		public int timer;
		public float startAngle;
		public float angle;
	}
	
}
