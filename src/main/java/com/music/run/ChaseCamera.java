/*
 * Follows a TrackGenerator path with the jPCT camera. Each update samples the track at the current
 * time for the look target, and `distance` time units earlier for the eye point. It then places
 * the camera and aims it at the target. Only the y components are smoothed; x and z snap to the
 * path. The lag adjusts itself so that the eye-to-target gap settles between 5.3 and 6.2 units.
 * setMotion must be called before update, because source starts out null.
 */
package com.music.run;

import com.threed.jpct.Camera;
import com.threed.jpct.SimpleVector;

public class ChaseCamera extends Camera {
    private TrackGenerator source;

    private SimpleVector rawCam;
    private SimpleVector rawTarget;

    private SimpleVector lookTarget;
    private SimpleVector camPos;

    private float distance;
    private float smoothing;
    private int lastTime;

    public ChaseCamera() {
        super();
        init();
    }

    private void init() {
        distance = 500;
        rawCam = new SimpleVector();
        camPos = new SimpleVector();
        lookTarget = new SimpleVector();
        smoothing = .8f;
        lastTime = 0;
        rawTarget = new SimpleVector();
    }

    public void setCameraPosition(float x, float y, float z) {
        camPos.set(x, y, z);
    }

    public void update(int time) {
        int dt = time - lastTime;
        // Smoothing drops by 0.01 per unit of frame gap above 20: dt 20 gives 0.8, dt 50 gives
        // 0.5, and dt 90 or more clamps to 0.1, so long frames follow the path more tightly.
        smoothing = .8f - (dt - 20) * .01f;
        if (smoothing < .1) {
            smoothing = .1f;
        }

        source.positionAt(rawTarget, time, 0);

        lookTarget.x = rawTarget.x;
        lookTarget.y = lookTarget.y * smoothing + (1 - smoothing) * rawTarget.y;
        lookTarget.z = rawTarget.z;

        // The int cast truncates the float lag before it is subtracted from time.
        int nearTime = time - (int) distance;
        source.positionAt(rawCam, nearTime, 0);
        rawCam.y -= 2.4f;

        camPos.x = rawCam.x;
        camPos.y = camPos.y * smoothing + (1 - smoothing) * rawCam.y;
        camPos.z = rawCam.z;
        super.setPosition(camPos);

        lookAt(lookTarget);
        float actualDistance = camPos.distance(lookTarget);
        // When too far apart, the lag shrinks by 0.12% per unit of dt; at dt 20 it is scaled by
        // 0.976. Gaps inside 5.3 to 6.2 leave it unchanged.
        if (actualDistance > 6.2f) {
            distance *= (1 - (0.0012f * dt));
            if (distance < 2) {
                distance = 2;
            }
        }

        if (actualDistance < 5.3f) {
            distance *= (1 + (0.0012f * dt));
            if (distance < 2) {
                distance = 2;
            }
        }

        lastTime = time;
    }

    public void setMotion(TrackGenerator motion) {
        source = motion;
    }

    public void reset() {
        distance = 500;
        smoothing = 0.8f;
        lastTime = 0;
    }

    public void setLookTarget(float x, float y, float z) {
        lookTarget.set(x, y, z);
    }
}
