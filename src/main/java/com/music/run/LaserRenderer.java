/*
 * Moves eight mirrored emitter pairs along the track. The two emitters of a pair are sampled with
 * positionAt offsets -8 and 8 and both are lowered 7 units. setState must run first: it assigns
 * params, which update reads, and lays the pairs out params.distance frames apart from slotIndex.
 * Each update moves any pair whose start frame is more than 500 time units behind to the next slot
 * ahead. It also swings a shared roll angle between random targets timed to the beat map, and
 * cycles the four textures every 10000 time units. render draws a preview from slot 0 and then
 * hides every pair again.
 */
package com.music.run;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

import java.util.Random;

public class LaserRenderer implements Renderer {

    private BeatMap timing;
    private TrackGenerator motion;
    private int lastFrame;
    private ArcSegmentDefaults params;
    /**
     * The cursor is handed to every nextBeatIndex call; updatePeriod reads its index after a hit.
     */
    private Accumulator beatCursor;
    private int lastSwitch;

    private float angle;

    /**
     * These are the endpoints of the current swing; angle moves linearly from fromAngle to toAngle
     * over one period.
     */
    private float fromAngle;
    private float toAngle;

    private int transitionStart;
    /**
     * idle is true while no swing is running, and starts true so that the first beat can begin
     * one.
     */
    private boolean idle;

    private int textureIndex;

    private String[] textures = {
            "laser_blue_tx",
            "laser_green_tx",
            "laser_red_tx",
            "laser_purple_tx"
    };

    /**
     * Time between distinct beats, used both as the swing duration and as the pause before the
     * next swing; it stays 1000 until a beat sets it.
     */
    private float period = 1000f;
    SimpleVector offset = new SimpleVector();
    private Random random = new Random();
    private LaserSegment[] segments = new LaserSegment[8];

    public LaserRenderer(SceneUtil scene, BeatMap beats, TrackGenerator motion, World world) {
        this.timing = beats;
        this.motion = motion;

        beatCursor = new Accumulator();
        idle = true;

        ObjectTriple shape = scene.getEmitter();
        for (int i = 0; i < segments.length; i++) {
            segments[i] = new LaserSegment();

            segments[i].left = shape.copy();
            segments[i].left.addTo(world);

            segments[i].right = shape.copy();
            segments[i].right.addTo(world);

            segments[i].left.setVisible(false);
            segments[i].right.setVisible(false);
        }
    }

    private void placeSegment(LaserSegment segment, int frame) {
        segment.startFrame = frame;
        // Past the end, both emitters are hidden. The pair keeps its old transforms.
        if (frame >= timing.getDuration()) {
            segment.left.setVisible(false);
            segment.right.setVisible(false);
            return;
        }

        // positionAt fills offset and returns the yaw used for both emitters; the return value
        // from the right emitter's call is ignored.
        float yaw = motion.positionAt(offset, frame, -8.0f);
        offset.y -= 7.0f;
        segment.yaw = yaw;

        segment.left.root.clearTranslation();
        segment.left.root.clearRotation();
        segment.left.root.translate(offset);
        // Roll is applied before yaw, the same order updateSwing uses when it reapplies rotation.
        segment.left.root.rotateZ(segment.roll);
        segment.left.root.rotateY(segment.yaw);

        motion.positionAt(offset, frame, 8.0f);
        offset.y -= 7.0f;

        segment.right.root.clearTranslation();
        segment.right.root.clearRotation();
        segment.right.root.translate(offset);
        segment.right.root.rotateZ(segment.rollMirror);
        segment.right.root.rotateY(segment.yaw);
    }

    /**
     * Sets period to the gap from this beat to the next beat with a different time, skipping
     * duplicates; for example, beats 1000, 1000, 1500 from index 0 give 500. If no later distinct
     * beat exists, period keeps its old value.
     */
    private void updatePeriod(int index) {
        if (index >= timing.getBeatTimes().size()) {
            return;
        }

        int from = timing.getBeatTimes().get(index);
        do {
            index += 1;
            if (index >= timing.getBeatTimes().size()) {
                return;
            }

            int to = timing.getBeatTimes().get(index);
            if (from != to) {
                period = to - from;
                break;
            }
        } while (true);
    }

    /**
     * A new swing starts only when idle, when a beat is reported within 100 units, and when more
     * than one period has passed since the last swing began or ended. While swinging, the angle is
     * pushed to every pair as roll and negated roll.
     */
    private void updateSwing(int time) {
        int found = 0;
        if (idle) {
            found = timing.nextBeatIndex(time, 100, beatCursor);
            if (found > 0) {
                updatePeriod(beatCursor.index);
            }
        }

        if (idle && time - transitionStart > (int) period) {
            // The start is shifted back by the same 100 passed to nextBeatIndex; the shifted time
            // is also used for this call's interpolation below.
            time -= 100;

            if (found > 0) {
                fromAngle = angle;
                // The target is uniform in [-π, π).
                toAngle = random.nextFloat() * (float) Math.PI * 2f - ((float) Math.PI);
                idle = false;
                transitionStart = time;
            }
        }

        if (!idle) {
            // For example, a swing from 0 to 1.2 with period 500, 250 units in, gives 0.6.
            angle = fromAngle + (toAngle - fromAngle) * ((float) (time - transitionStart) / period);
            // The swing ends once angle reaches or passes toAngle in its direction of travel.
            // angle is then snapped to toAngle and transitionStart marks the end, so the next
            // swing waits a period from here.
            if (toAngle > fromAngle && angle >= toAngle) {
                idle = true;
                angle = toAngle;
                transitionStart = time;
            } else if (toAngle < fromAngle && angle <= toAngle) {
                idle = true;
                angle = toAngle;
                transitionStart = time;
            }

            for (LaserSegment segment : segments) {
                segment.roll = angle;
                segment.left.root.clearRotation();
                segment.left.root.rotateZ(segment.roll);
                segment.left.root.rotateY(segment.yaw);

                segment.rollMirror = -angle;
                segment.right.root.clearRotation();
                segment.right.root.rotateZ(segment.rollMirror);
                segment.right.root.rotateY(segment.yaw);
            }
        }
    }

    @Override
    public void hide() {
        for (LaserSegment segment : segments) {
            segment.left.setVisible(false);
            segment.right.setVisible(false);
        }
    }

    @Override
    public void update(int time) {
        for (LaserSegment segment : segments) {
            // A pair is recycled to params.distance past the last slot placed. Recycling stops
            // once that slot would reach slotCount.
            if (segment.startFrame + 500 < time) {
                if (lastFrame + params.distance < params.slotCount) {
                    lastFrame += params.distance;
                    placeSegment(segment, lastFrame);
                }
            }
        }

        updateSwing(time);

        // Every 10000 units the texture index advances, wrapping over the four names, and is
        // applied to both emitters of every pair.
        if (time - lastSwitch > 10000) {
            textureIndex++;
            if (textureIndex >= textures.length) {
                textureIndex = 0;
            }
            for (LaserSegment segment : segments) {
                segment.left.body.setTexture(textures[textureIndex]);
                segment.right.body.setTexture(textures[textureIndex]);
            }
            lastSwitch = time;
        }
    }

    @Override
    public void render(FrameBuffer frameBuffer, World scene) {
        frameBuffer.clear();

        // The preview state is slot 0, 30000 slots, 50 frames apart; setState keeps it in params
        // after render returns.
        ArcSegmentDefaults params = new ArcSegmentDefaults();
        params.slotIndex = 0;
        params.slotCount = 30000;
        params.distance = 50;

        setState(params);

        scene.renderScene(frameBuffer);
        scene.draw(frameBuffer);

        hide();
    }

    @Override
    public void setState(AbstractSlot parameters) {
        // Throws ClassCastException unless given ArcSegmentDefaults. Stops after the segment whose
        // next frame would reach slotCount. Later segments are not shown.
        this.params = (ArcSegmentDefaults) parameters;
        int frame = params.slotIndex;

        for (LaserSegment segment : segments) {
            segment.left.setVisible(true);
            segment.right.setVisible(true);

            placeSegment(segment, frame);
            // lastFrame records the furthest slot placed, so that update continues from there.
            lastFrame = frame;
            frame += params.distance;
            if (frame >= params.slotCount) {
                break;
            }
        }
    }

    /**
     * One mirrored pair: yaw comes from the track at startFrame, and roll and rollMirror hold the
     * current swing angle and its negation.
     */
    private class LaserSegment {
        public ObjectTriple left;
        public ObjectTriple right;
        public float yaw;
        public float roll;
        public float rollMirror;
        public int startFrame;
    }
}
