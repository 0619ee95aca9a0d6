/*
 * Moves the ship's dummy root along the track each frame and tracks the laser's energy and the
 * burst. update(t) drains progress by the time elapsed while the laser fires, then positions the
 * ship, the grab field and the sonic wave; setSteer and stopSteer bracket a drag, and setLateral
 * sets the offset directly. Callers read getSide, getTouchX and the boost flags to decide what
 * happens to each lane's obstacles.
 */
package com.music.run;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

/**
 * The player's ship on the track. It rides at the song time with a lateral offset set by touch
 * (relative to where the drag began) or by tilt. Its laser drains progress while it fires and
 * clears the obstacles of its lane: in mode 1 only gray ones, in mode 2 all. The green button's
 * burst lasts BURST_LENGTH ms: in mode 1 a grab field collects the beats of every lane, in mode 2
 * a sonic wave runs ahead at twice the song speed and clears every beat it passes.
 */
public class RiderController {

	/** The outer lanes' centres, where CollisionChecker places their obstacles. */
	public static final float MAX_LATERAL = 4.8f;
	private static final int BURST_LENGTH = 4000;

	private TrackGenerator track;
	private Object3D root;
	private Object3D laser;
	private Object3D grabField;
	private Object3D sonicWave;
	private SimpleVector position = new SimpleVector();
	private SimpleVector wavePosition = new SimpleVector();

	private int mode;
	private int duration;
	private int progress;
	private float lateral;
	private float steerStart;
	private boolean steering;
	private boolean firing;
	private int time;
	/**
	 * Starts a full burst in the past, so neither boost is active at time 0: 0 - (-4000) is not
	 * below 4000.
	 */
	private int burstStart = -BURST_LENGTH;
	/**
	 * The mode captured by startBurst, so a later setMode doesn't change a running burst.
	 */
	private int burstMode;

	/**
	 * @param ship parent dummy, ship model and laser, as SceneUtil.createShip returns them
	 * @param accelLimit ms of firing a full progress bar holds
	 */
	public RiderController(TrackGenerator track, Object3D[] ship, int mode, int accelLimit,
			Object3D grabField, Object3D sonicWave) {
		this.track = track;
		this.root = ship[0];
		this.laser = ship[2];
		this.mode = mode;
		this.duration = accelLimit;
		this.progress = accelLimit;
		this.grabField = grabField;
		this.sonicWave = sonicWave;
	}

	/** Places the ship and the burst at song time t and drains progress while firing. */
	public void update(int t) {
		if (getSide() != 0) {
			// Uses the previous time, so e.g. progress 3000 fired from 1000 to 1016 ms drops to
			// 2984, and it stops at 0.
			progress = Math.max(0, progress - (t - time));
		}
		time = t;
		laser.setVisibility(getSide() != 0);

		// positionAt fills position in place and returns the heading used for the Y rotation.
		float heading = track.positionAt(position, time, lateral);
		// the laser, 0.8 below the ship, runs level with the diamonds, 0.9 above the track
		position.y -= 0.1f;
		root.clearTranslation();
		root.translate(position);
		root.clearRotation();
		root.rotateX(track.slopeAt(time));
		root.rotateY(heading);

		grabField.setVisibility(isMainBoostActive());
		grabField.clearTranslation();
		grabField.translate(position);

		sonicWave.setVisibility(isSecondaryBoostActive());
		// The wave is placed on the track centre (lateral 0) at its own song time, even while
		// hidden.
		float waveHeading = track.positionAt(wavePosition, getBoostTime(), 0);
		sonicWave.clearTranslation();
		sonicWave.translate(wavePosition);
		sonicWave.clearRotation();
		sonicWave.rotateY(waveHeading);
	}

	/** Steers by a drag's delta, counted from the lateral offset when the drag began. */
	public void setSteer(float delta) {
		if (!steering) {
			// The first call of a drag remembers the start offset; stopSteer ends the drag so the
			// next one starts afresh.
			steerStart = lateral;
			steering = true;
		}
		// e.g. a start of 2 and a delta of 3 give 5, clamped to 4.8.
		lateral = Math.max(-MAX_LATERAL, Math.min(MAX_LATERAL, steerStart + delta));
	}

	public void stopSteer() {
		steering = false;
	}

	public float getLateral() {
		return lateral;
	}

	public void setLateral(float lateral) {
		this.lateral = lateral;
	}

	/** The lateral offset, which CollisionChecker sorts into a lane. */
	public float getTouchX() {
		return lateral;
	}

	/** What the laser clears: 0 when off or drained, else the mode (1 gray only, 2 all). */
	public int getSide() {
		return firing && progress > 0 ? mode : 0;
	}

	public void setFiring(boolean firing) {
		this.firing = firing;
	}

	/** The health bar follows progress while the laser fires. */
	public boolean isRunning() {
		return firing;
	}

	public void startBurst() {
		burstStart = time;
		burstMode = mode;
	}

	public boolean isMainBoostActive() {
		return burstMode == 1 && time - burstStart < BURST_LENGTH;
	}

	public boolean isSecondaryBoostActive() {
		return burstMode == 2 && time - burstStart < BURST_LENGTH;
	}

	/** Song time the sonic wave has reached. */
	public int getBoostTime() {
		// Equals burstStart plus twice the time since the burst, e.g. a burst at 10000 and time
		// 11000 give 12000.
		return 2 * time - burstStart;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getDuration() {
		return duration;
	}

	public SimpleVector getTargetPosition() {
		return position;
	}
}
