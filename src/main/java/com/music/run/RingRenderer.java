/*
 * Places one node-and-glow pair per scene box along the track, each pair 10 steps on from the
 * previous one via TrackGenerator.indexAt. Pairs that fall 500 time units behind are recycled.
 * Pairs whose index is a multiple of half the count start as leaders. On each beat the leader flag
 * moves to a neighbouring pair: the new leader's glow fades dark to light over 350 units and the
 * old one's fades light to dark. Every 30000 units the colours and textures flip between two
 * themes. setState must run before update, which reads state.slotCount.
 */
package com.music.run;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.GLSLShader;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

public class RingRenderer implements Renderer {

    private TrackGenerator motion;
    private BeatMap timing;
    private int cursor;

    private boolean reverse = false;

    private RingSegment[] segments;
    private RingState state;
    private Accumulator beatCursor;

    private RGBColor[] lightColors = {
            new RGBColor(182, 209, 255),
            new RGBColor(0xFF, 0x7A, 0x70)
    };

    private RGBColor[] darkColors = {
            new RGBColor(0x00, 0x4C, 0xCB),
            new RGBColor(0x8A, 0x23, 0x1A)
    };

    /**
     * Each entry holds one theme's light-minus-dark channel difference, used for the fades; theme
     * 1 red is 0xFF − 0x8A = 117.
     */
    private SimpleVector[] colorDeltas;

    private String[] textures = {"gg_tx", "gg2_tx"};
    private String[] lineTextures = {"gg_line_tx", "gg_line2_tx"};

    private short colorIndex;
    private int lastTime;

    private SimpleVector offset = new SimpleVector();

    private GLSLShader shader;

    public RingRenderer(TrackGenerator motion, SceneUtil scene, BeatMap beats, World world) {
        this.motion = motion;
        this.timing = beats;
        this.beatCursor = new Accumulator();

        Object3D[] nodes = scene.getBoxes();
        Object3D[] glows = scene.getLines();

        world.addObjects(nodes);
        world.addObjects(glows);

        colorDeltas = new SimpleVector[2];
        colorDeltas[0] = new SimpleVector(
                lightColors[0].getRed() - darkColors[0].getRed(),
                lightColors[0].getGreen() - darkColors[0].getGreen(),
                lightColors[0].getBlue() - darkColors[0].getBlue()
        );
        colorDeltas[1] = new SimpleVector(
                lightColors[1].getRed() - darkColors[1].getRed(),
                lightColors[1].getGreen() - darkColors[1].getGreen(),
                lightColors[1].getBlue() - darkColors[1].getBlue()
        );

        shader = scene.getShader("Color");

        segments = new RingSegment[nodes.length];
        int count = segments.length / 2;

        for (int i = 0; i < segments.length; i++) {
            segments[i] = new RingSegment();
            segments[i].node = nodes[i];
            segments[i].glow = glows[i];
            // The glow is a child of the node, so the node's translation and yaw carry it, and
            // placeSegment only pitches the glow itself.
            segments[i].node.addChild(glows[i]);
            glows[i].setShader(shader);
            // For example, 8 boxes give count 4, so pairs 0 and 4 start as leaders with the
            // brighter 250 grey.
            if (i % count == 0) {
                glows[i].setAdditionalColor(250, 250, 250);
                segments[i].leader = true;
            } else {
                glows[i].setAdditionalColor(150, 150, 150);
                segments[i].leader = false;
            }
            segments[i].node.setVisibility(false);
            segments[i].glow.setVisibility(false);
        }
    }

    private void placeSegment(RingSegment seg, int frame) {
        seg.index = frame;
        // Pairs at or past the duration are hidden, but they are still repositioned below.
        if (frame >= timing.getDuration()) {
            seg.node.setVisibility(false);
            seg.glow.setVisibility(false);
        }

        float yaw = motion.positionAt(offset, frame, 0);
        // The track slope pitches only the glow, while the node gets the translation and yaw.
        float pitch = motion.slopeAt(frame);
        seg.glow.clearRotation();
        seg.glow.rotateX(pitch);

        seg.node.clearTranslation();
        seg.node.clearRotation();
        seg.node.translate(offset);
        seg.node.rotateY(yaw);
    }

    /**
     * Flips colorIndex between the two themes. Segment 0's node gets the main texture and every
     * other node gets the line texture. Every glow drops to the new dark colour, and the fades
     * then run in this theme.
     */
    private void nextTheme() {
        colorIndex++;
        if (colorIndex >= darkColors.length) {
            colorIndex = 0;
        }

        segments[0].node.setTexture(textures[colorIndex]);
        segments[0].glow.setAdditionalColor(darkColors[colorIndex]);

        for (int i = 1; i < segments.length; i++) {
            segments[i].node.setTexture(lineTextures[colorIndex]);
            segments[i].glow.setAdditionalColor(darkColors[colorIndex]);
        }
    }

    /**
     * When a beat is found within 100 units, each leader hands its flag to its neighbour: forward
     * when reverse is set, backward otherwise, wrapping at the ends. Skipping the new leader stops
     * a flag moving twice in one pass. For example, with 8 pairs and leaders 0 and 4 moving
     * backward, 4 passes to 3, 3 is skipped, and then 0 passes to 7.
     */
    private void passLeaders(int time) {
        int next = timing.nextBeatIndex(time, 100, beatCursor);
        if (next <= 0) {
            return;
        }

        if (reverse) {
            for (int i = 0; i < segments.length; i++) {
                if (segments[i].leader) {
                    segments[i].leader = false;
                    segments[i].phase = 1;
                    segments[i].startTime = time;

                    int target = i + 1 >= segments.length ? 0 : i + 1;
                    segments[target].leader = true;
                    segments[target].phase = 0;
                    segments[target].startTime = time;
                    // skip the segment that was just made leader
                    i++;
                }
            }
        } else {
            for (int i = segments.length - 1; i >= 0; i--) {
                if (segments[i].leader) {
                    segments[i].leader = false;
                    segments[i].phase = 1;
                    segments[i].startTime = time;

                    int target = i - 1 < 0 ? segments.length - 1 : i - 1;
                    segments[target].leader = true;
                    segments[target].phase = 0;
                    segments[target].startTime = time;
                    // skip the segment that was just made leader
                    i--;
                }
            }
        }
    }

    @Override
    public void hide() {
        for (int i = 0; i < segments.length; i++) {
            segments[i].node.setVisibility(false);
            segments[i].glow.setVisibility(false);
        }
    }

    @Override
    public void update(int time) {
        passLeaders(time);

        if (time - lastTime > 30000) {
            nextTheme();
            lastTime = time;
        }

        for (RingSegment segment : segments) {
            // A pair more than 500 units behind moves to the cursor position 10 steps on. The
            // cursor stops advancing once it reaches state.slotCount.
            if (segment.index + 500 < time) {
                if (cursor < state.slotCount) {
                    cursor = motion.indexAt(cursor, 10, 0);
                    placeSegment(segment, cursor);
                }
            }

            switch (segment.phase) {
                case 0: {
                    // For example, theme 0 red at t 0.5 is 0 + (int)(182 × 0.5) = 91.
                    float t = (time - segment.startTime) / 350f;
                    if (t >= 1) {
                        segment.glow.setAdditionalColor(lightColors[colorIndex]);
                        segment.phase = 2;
                    } else {
                        int r = darkColors[colorIndex].getRed() + (int) (colorDeltas[colorIndex].x * t);
                        int g = darkColors[colorIndex].getGreen() + (int) (colorDeltas[colorIndex].y * t);
                        int b = darkColors[colorIndex].getBlue() + (int) (colorDeltas[colorIndex].z * t);
                        segment.glow.setAdditionalColor(r, g, b);
                    }
                    break;
                }
                case 1: {
                    float t = (time - segment.startTime) / 350f;
                    if (t >= 1) {
                        segment.glow.setAdditionalColor(darkColors[colorIndex]);
                        segment.phase = 2;
                    } else {
                        int r = lightColors[colorIndex].getRed() - (int) (colorDeltas[colorIndex].x * t);
                        int g = lightColors[colorIndex].getGreen() - (int) (colorDeltas[colorIndex].y * t);
                        int b = lightColors[colorIndex].getBlue() - (int) (colorDeltas[colorIndex].z * t);
                        segment.glow.setAdditionalColor(r, g, b);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void render(FrameBuffer frameBuffer, World scene) {
        frameBuffer.clear();

        // The preview state is slot 0 with 30000 slots; it stays stored after render returns.
        RingState params = new RingState();
        params.slotIndex = 0;
        params.slotCount = 30000;

        setState(params);

        scene.renderScene(frameBuffer);
        scene.draw(frameBuffer);

        hide();
    }

    @Override
    public void setState(AbstractSlot parameters) {
        // Throws ClassCastException unless given a RingState. Each pair is placed one 10-step move
        // past the previous one, starting one step after slotIndex, with no check against
        // slotCount.
        this.state = (RingState) parameters;
        cursor = state.slotIndex;

        for (int i = 0; i < segments.length; i++) {
            cursor = motion.indexAt(cursor, 10, 0);

            placeSegment(segments[i], cursor);
            segments[i].node.setVisibility(true);
            segments[i].glow.setVisibility(true);
        }
    }

    /**
     * index is the track position last placed at and is compared with time for recycling. phase 0
     * fades up, phase 1 fades down, and any other value holds the colour. Because phase starts at
     * 0 with startTime 0, every glow fades up from time 0 until beats change it.
     */
    private class RingSegment {
        public Object3D node;
        public Object3D glow;
        public int index;
        public boolean leader;
        public int startTime;
        public int phase;
    }
}
