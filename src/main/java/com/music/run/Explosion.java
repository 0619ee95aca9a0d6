/*
 * Animates a one-shot particle burst: the constructor gives each quad a random direction and
 * speed, update advances a clock clamped to DURATION, and apply places every quad along its flight
 * with an eased distance and a fading transparency. The quads are children of a dummy root, so
 * setPosition and setRotation move the whole burst at once. A burst only moves after
 * setActive(true); reset rewinds the clock without reactivating it, and the listener fires once
 * when the clock reaches the end.
 */
package com.music.run;

import com.threed.jpct.GLSLShader;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

import game.engine.graphics.scene.ActionListener;
import game.engine.graphics.scene.PathShape;
import game.engine.graphics.scene.Sprite;

import java.util.Random;

/**
 * A burst of particles flying out from its centre and fading over DURATION ms. When it ends it
 * stops and tells its listener.
 */
public class Explosion implements Sprite {

	private static final int DURATION = 800;
	/** How far a particle of speed 1 flies over the whole burst. */
	private static final float RANGE = 3.0f;
	/**
	 * Shared by every burst, so each copy draws fresh directions.
	 */
	private static final Random random = new Random();

	private Object3D root;
	private Object3D[] particles;
	/** Each particle's flight, a direction scaled by its speed (0.5..1). */
	private SimpleVector[] flights;
	private GLSLShader shader;
	private ActionListener listener;
	private int time;
	private boolean active;
	private boolean visible;
	/**
	 * Peak transparency at time 0, replaced by the alpha passed to setColor; apply scales it down
	 * to 0 by the end.
	 */
	private float transparency = 16;

	public Explosion(int count, GLSLShader shader) {
		this.shader = shader;
		root = Object3D.createDummyObj();
		particles = new Object3D[count];
		flights = new SimpleVector[count];
		for (int i = 0; i < count; i++) {
			Object3D p = SceneUtil.createQuadWithUv(0.15f, 0.15f);
			p.setShader(shader);
			p.setTransparencyMode(Object3D.TRANSPARENCY_MODE_ADD);
			p.setLighting(Object3D.LIGHTING_NO_LIGHTS);
			p.setCulling(false);
			root.addChild(p);
			particles[i] = p;
			// an even spread over the sphere: uniform height and angle around it
			float y = random.nextFloat() * 2 - 1;
			// The ring radius at height y keeps the direction a unit vector before it is scaled by
			// speed.
			float r = (float) Math.sqrt(1 - y * y);
			double a = random.nextFloat() * 6.2831855f;
			float speed = 0.5f + random.nextFloat() * 0.5f;
			flights[i] = new SimpleVector((float) Math.cos(a) * r * speed, y * speed,
					(float) Math.sin(a) * r * speed);
		}
	}

	/** A new burst of as many particles with the same shader, its own directions. */
	public Sprite copy() {
		return new Explosion(particles.length, shader);
	}

	public void addToWorld(World world) {
		world.addObject(root);
		for (Object3D p : particles) {
			world.addObject(p);
		}
	}

	private void apply() {
		// Fraction of the burst done, 0..1 because update clamps time; e.g. f = 0.5 puts a speed-1
		// particle at 3 * (1 - 0.25) = 2.25 with transparency 16 * 0.5 = 8.
		float f = (float) time / DURATION;
		// eased out: fast at first, slowing down
		float d = RANGE * (1 - (1 - f) * (1 - f));
		for (int i = 0; i < particles.length; i++) {
			// Clearing first makes the translation absolute, so repeated calls don't accumulate.
			particles[i].clearTranslation();
			particles[i].translate(flights[i].x * d, flights[i].y * d, flights[i].z * d);
			particles[i].setTransparency((int) (transparency * (1 - f)));
		}
	}

	@Override
	public void attachTo(World w) {
		addToWorld(w);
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
		// Updates the pose right away so the new fade takes effect even while the burst is
		// inactive.
		transparency = a;
		for (Object3D p : particles) {
			p.setAdditionalColor((int) r, (int) g, (int) b);
		}
		apply();
	}

	@Override
	public void setFlag(int flag, boolean value) {
	}

	@Override
	public void reset() {
		time = 0;
		apply();
	}

	@Override
	public void update(int timeStep) {
		if (!active) {
			return;
		}
		// Clamping lets the equality below hold exactly at the end; clearing active stops later
		// calls from reaching it again.
		time = Math.min(time + timeStep, DURATION);
		apply();
		if (time == DURATION) {
			active = false;
			if (listener != null) {
				listener.onAction(this);
			}
		}
	}

	@Override
	public void setPath(PathShape shape) {
	}

	@Override
	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void setTexture(String texture) {
		for (Object3D p : particles) {
			p.setTexture(texture);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
		for (Object3D p : particles) {
			p.setVisibility(visible);
		}
	}

	@Override
	public void setPosition(float x, float y, float z) {
		root.clearTranslation();
		root.translate(x, y, z);
	}

	@Override
	public void setRotation(float d, float x, float y, float z) {
		root.clearRotation();
		root.rotateAxis(new SimpleVector(x, y, z), d);
	}

	@Override
	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}
}
