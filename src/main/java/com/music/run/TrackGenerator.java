/*
 * Turns an audio level curve and a list of beat times into a 3D track. build smooths and
 * normalizes the levels, fits a spline through control points taken from the beats, samples a
 * height every stepSize frames, then lays out textured jPCT meshes as runs of straight segments
 * alternating with curved turns. Each segment spans segmentLength frames in order, so a frame
 * count maps to a segment by division and to a height by indexing samples. positionAt, heightAt,
 * indexAt and slopeAt read that shared state to place things along the track. setTextureName must
 * come before build, and build before any query, since samples and segments hold nothing useful
 * until then.
 */
package com.music.run;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import java.util.ArrayList;
import java.util.Random;

public class TrackGenerator {
    /**
     * Frames covered by each segment; positionAt, indexAt and slopeAt find a segment with count /
     * segmentLength.
     */
    private int segmentLength;
    private int subdivisions;
    /**
     * Frames between consecutive height samples and mesh vertex rings, 1000 / 20 = 50;
     * subdivisions * stepSize equals segmentLength, so each mesh's last ring falls on the next
     * segment's first frame.
     */
    private int stepSize;
    /**
     * Track heights, one per stepSize frames from frame 0, filled by sampleHeights.
     */
    private float[] samples;
    /**
     * Levels after one smoothing pass, exposed by getSmoothed.
     */
    private float[] smoothed;
    private ArrayList<Segment> segments;
    private String textureName;
    /**
     * Mean and maximum of the once-smoothed levels; peak is the divisor normalize uses.
     */
    private float mean;
    private float peak;
    /**
     * Mean of the normalized profile; segment scale and height drift divide by it, so
     * computeProfile must set it before sampleHeights and generateSegments run.
     */
    private float normalizedMean;
    /**
     * Value that a level equal to peak maps to after normalization.
     */
    private float amplitude = 100f;
    /**
     * Temporary vector reused by getCueLength and positionAt instead of allocating one per call.
     */
    private SimpleVector scratch = new SimpleVector();

    public TrackGenerator() {
        segments = new ArrayList<>();
        segmentLength = 1000;
        subdivisions = 20;
        stepSize = segmentLength/subdivisions;
    }

    /**
     * Lane length of one segment at sideways offset halfWidth. Type 4 cues are read as arcs: the
     * radius shrinks by halfWidth when the sweep is positive and grows when it is negative, so
     * radius 100, sweep π/2 and halfWidth 5 give 95 × 1.571 ≈ 149.2. Any other cue uses the
     * straight distance from position to end.
     */
    private float getCueLength(Segment cue, float halfWidth) {
        if (cue.type == 4) {
            ParamCue p = (ParamCue) cue;
            float sweep = p.endAngle - p.startAngle;
            float r = p.radius + (sweep >= 0f ? -halfWidth : halfWidth);
            return Math.abs(sweep) * r;
        } else {
            scratch.set(cue.end);
            scratch.sub(cue.position);
            return scratch.length();
        }
    }

    /**
     * Appends segCount arcs that together sweep from startRad to endRad, each starting at the
     * previous one's end and covering segmentLength frames, and returns where the last ends. All
     * arcs share one scale taken at startFrame, and the radius makes each arc segLen long: with
     * scale 0.025 (segLen 25), four arcs over π/2 give radius 100 / 1.571 ≈ 63.7, and each arc
     * sweeps π/8, which at that radius is 25.
     */
    private SimpleVector makeTurn(float startRad, float endRad, float rx, float ry, float rz,
                        int startFrame, int segCount, float[] heights) {
        float angleSpan = endRad - startRad;

        // A level equal to normalizedMean gives 0.015 + 0.01 = 0.025 distance per frame; louder
        // passages stretch segments and quieter ones shorten them, down to 0.01 at a level of
        // zero.
        float scale = sampleAt(startFrame, heights) / normalizedMean * 0.015f + 0.01f;
        float segLen = segmentLength * scale;
        float radius = segLen * segCount / Math.abs(angleSpan);
        float angleStep = angleSpan / segCount;

        float px = rx;
        float py = ry;
        float pz = rz;
        int frame = startFrame;
        for (int i = 0; i < segCount; i++) {
            float from = startRad + i * angleStep;
            float to = from + angleStep;
            Segment s = createArc(radius, from, to, px, py, pz, frame);
            s.scale = scale;
            // Each arc's start frame advances by a full segment, matching the count /
            // segmentLength lookup in positionAt.
            frame += segmentLength;
            segments.add(s);
            px = s.end.x;
            py = s.end.y;
            pz = s.end.z;
        }
        return new SimpleVector(px, py, pz);
    }

    /**
     * The center is chosen so (rx, rz) lies on the circle at startRad. The returned cue stores
     * its start and end angles, its radius and center X/Z in originX/originY. getCueLength and
     * positionAt read them back from there.
     */
    private Segment createArc(float radius, float startRad, float endRad, float rx, float ry, float rz, int startFrame) {
        ParamCue arc = new ParamCue();
        float frac = 1.0f / subdivisions;
        float ww = 8;

        arc.position.set(rx, ry, rz);
        arc.count = startFrame;

        // Two vertices (inner and outer edge) per ring, subdivisions + 1 rings, three floats each;
        // two triangles per step between rings; two UV pairs per ring.
        float[] verts = new float[6 * (subdivisions + 1)];
        int[] faces = new int[2 * 3 * subdivisions];
        float[] uvMap = new float[(subdivisions + 1) * 4];

        float angleStep = (endRad - startRad) / subdivisions;
        float centerX = rx - (float) Math.sin(startRad) * radius;
        float centerZ = rz - (float) Math.cos(startRad) * radius;

        // ww is half the track width, so the mesh is 16 wide, centered on radius.
        float rInner = radius - ww;
        float rOuter = radius + ww;

        int vIdx = 0;
        int uvIdx = 0;
        float y = 0f;
        int frame = startFrame;

        for (int i = 0; i <= subdivisions; i++) {
            // Each ring takes the sample at its own frame, so ring heights coincide with samples
            // and with heightAt at those frames.
            y = sampleHeight(frame);

            // The last ring uses endRad directly rather than the accumulated steps, so the mesh
            // ends exactly at the angle stored in endAngle.
            float ang = (i == subdivisions) ? endRad : startRad + i * angleStep;

            // Edge order flips with the sweep direction so the triangle winding, and so the side
            // left visible by culling, stays the same for left and right turns.
            if (angleStep > 0) {
                verts[vIdx++] = centerX + (float) Math.sin(ang) * rInner;
                verts[vIdx++] = y;
                verts[vIdx++] = centerZ + (float) Math.cos(ang) * rInner;

                verts[vIdx++] = centerX + (float) Math.sin(ang) * rOuter;
                verts[vIdx++] = y;
                verts[vIdx++] = centerZ + (float) Math.cos(ang) * rOuter;
            } else {
                verts[vIdx++] = centerX + (float) Math.sin(ang) * rOuter;
                verts[vIdx++] = y;
                verts[vIdx++] = centerZ + (float) Math.cos(ang) * rOuter;

                verts[vIdx++] = centerX + (float) Math.sin(ang) * rInner;
                verts[vIdx++] = y;
                verts[vIdx++] = centerZ + (float) Math.cos(ang) * rInner;
            }

            // u runs 0 to 1 across the track and v 0 to 1 along it, so the texture stretches once
            // over each segment.
            uvMap[uvIdx++] = 0.0f;
            uvMap[uvIdx++] = i * frac;
            uvMap[uvIdx++] = 1.0f;
            uvMap[uvIdx++] = i * frac;

            frame += stepSize;
        }

        int fIdx = 0;
        for (int i = 0; i < subdivisions; i++) {
            // Ring i holds vertices 2i and 2i+1; each step joins them to ring i+1 with two
            // triangles.
            int p1 = i * 2;
            faces[fIdx++] = p1;
            faces[fIdx++] = p1 + 2;
            faces[fIdx++] = p1 + 1;
            faces[fIdx++] = p1 + 1;
            faces[fIdx++] = p1 + 2;
            faces[fIdx++] = p1 + 3;
        }

        arc.model = new Object3D(verts, uvMap, faces, 0);
        arc.model.setTexture(textureName);
        arc.model.build();
        arc.model.setCulling(true);

        arc.count = startFrame;
        // The end lies on the centerline radius at endRad, with y from the last ring, that is, the
        // sample at startFrame + segmentLength.
        arc.end.set(centerX + (float) Math.sin(endRad) * radius, y,
                centerZ + (float) Math.cos(endRad) * radius);
        arc.startAngle = startRad;
        arc.endAngle = endRad;
        arc.originX = centerX;
        arc.originY = centerZ;
        arc.radius = radius;

        return arc;
    }

    /**
     * Straight segment. type is the heading (0 +z, 1 +x, 2 -z, 3 -x). These
     * meshes have culling off.
     */
    private Segment createLine(int type, float px, float py, float pz,
                               int startFrame, float[] heights) {
        Segment seg = new Segment();
        float frac = 1.0f / subdivisions;
        float ww = 8;

        seg.position.set(px, py, pz);
        seg.count = startFrame;

        float[] verts = new float[6 * (subdivisions + 1)];
        int[] faces = new int[2 * 3 * subdivisions];
        float[] uvMap = new float[(subdivisions + 1) * 4];

        float scale = sampleAt(startFrame, heights) / normalizedMean * 0.015f + 0.01f;
        // scale turns frames into distance: with scale 0.025 the segment is 1000 × 0.025 = 25 long
        // and its rings sit 1.25 apart.
        float segStep = segmentLength * scale / subdivisions;

        float x = px;
        float z = pz;
        float y = 0f;
        int vIdx = 0;
        int uvIdx = 0;
        int frame = startFrame;

        for (int i = 0; i <= subdivisions; i++) {
            y = sampleHeight(frame);

            // Each heading advances one axis by segStep per ring and puts the two edges ww either
            // side of the centerline on the other axis; the axis a heading leaves untouched keeps
            // its start value for the end point.
            switch (type) {
                case 0: // +z
                    z = pz + i * segStep;
                    verts[vIdx++] = px + ww;
                    verts[vIdx++] = y;
                    verts[vIdx++] = z;
                    verts[vIdx++] = px - ww;
                    verts[vIdx++] = y;
                    verts[vIdx++] = z;
                    break;
                case 1: // +x
                    x = px + i * segStep;
                    verts[vIdx++] = x;
                    verts[vIdx++] = y;
                    verts[vIdx++] = pz - ww;
                    verts[vIdx++] = x;
                    verts[vIdx++] = y;
                    verts[vIdx++] = pz + ww;
                    break;
                case 2: // -z
                    z = pz - i * segStep;
                    verts[vIdx++] = px - ww;
                    verts[vIdx++] = y;
                    verts[vIdx++] = z;
                    verts[vIdx++] = px + ww;
                    verts[vIdx++] = y;
                    verts[vIdx++] = z;
                    break;
                case 3: // -x
                    x = px - i * segStep;
                    verts[vIdx++] = x;
                    verts[vIdx++] = y;
                    verts[vIdx++] = pz + ww;
                    verts[vIdx++] = x;
                    verts[vIdx++] = y;
                    verts[vIdx++] = pz - ww;
                    break;
            }

            uvMap[uvIdx++] = 0.0f;
            uvMap[uvIdx++] = i * frac;
            uvMap[uvIdx++] = 1.0f;
            uvMap[uvIdx++] = i * frac;

            frame += stepSize;
        }

        int fIdx = 0;
        for (int i = 0; i < subdivisions; i++) {
            int p1 = i * 2;
            faces[fIdx++] = p1;
            faces[fIdx++] = p1 + 2;
            faces[fIdx++] = p1 + 1;
            faces[fIdx++] = p1 + 1;
            faces[fIdx++] = p1 + 2;
            faces[fIdx++] = p1 + 3;
        }

        seg.model = new Object3D(verts, uvMap, faces, 0);
        seg.model.setTexture(textureName);
        seg.model.build();
        seg.model.setCulling(false);

        seg.count = startFrame;
        // x and z hold the last ring's centerline, so the end is the start moved segmentLength ×
        // scale along the heading.
        seg.end.set(x, y, z);
        seg.type = type;
        seg.scale = scale;

        return seg;
    }

    /**
     * Lays out the track from the origin, alternating a straight run of 3 to 11 segments with a
     * turn, until at least length / 1000 + 1 segments exist; a run or turn is never cut short, so
     * the list can exceed that count. For length 45500 the budget is 46. Headings use createLine's
     * types, starting at 3, and frame advances by segmentLength per segment, so segment k starts
     * at frame k × segmentLength.
     */
    private void generateSegments(int length, float[] heights) {
        int remaining = length / 1000 + 1;
        Random rng = new Random();

        float px = 0;
        float py = 0;
        float pz = 0;
        int frame = 0;

        int dir = 3;
        float angle = 0;
        // alternates between a run of straight segments and a turn
        boolean turning = false;
        while (remaining > 0) {
            if (!turning) {
                int cells = rng.nextInt(8 + 1) + 3;

                for (int i = 0; i < cells; i++) {
                    Segment t = createLine(dir, px, py, pz, frame, heights);
                    segments.add(t);
                    frame += segmentLength;
                    px = t.end.x;
                    py = t.end.y;
                    pz = t.end.z;
                }
                remaining -= cells;
                turning = true;
            } else {
                int cells = rng.nextInt(2) + 1;
                boolean sign = rng.nextBoolean();

                // The start angle is the point on the turn circle whose tangent matches the
                // current heading in the direction sign picks: heading 3 with sign true starts at
                // 0, and decreasing angles first move along -x and after a quarter turn head along
                // -z, type 2.
                switch (dir) {
                    case 3:
                        angle = sign ? 0f : (float) Math.PI;
                        break;
                    case 1:
                        angle = sign ? (float) Math.PI : 0;
                        break;
                    case 0:
                        angle = sign ? (float) Math.PI / 2f : 4.712389f;
                        break;
                    case 2:
                        angle = sign ? 4.712389f : (float) Math.PI / 2f;
                        break;
                }

                // The turn covers cells quarter turns and is split into between 2 × cells and 8 ×
                // cells - 1 arcs.
                float angleStep = (float) Math.PI / 2f * cells;
                float angleEnd = sign ? angle - angleStep : angle + angleStep;

                int segCount = cells * 2 + rng.nextInt(6 * cells);

                SimpleVector end = makeTurn(angle, angleEnd, px, py, pz, frame, segCount, heights);
                px = end.x;
                py = end.y;
                pz = end.z;
                frame += segmentLength * segCount;
                // sign true lowers the heading by cells, otherwise raises it, wrapped into 0 to 3:
                // heading 0 lowered by 2 gives -2, then 2; heading 3 raised by 2 gives 5, then 1.
                dir += (sign ? -cells : +cells);
                if (dir < 0) dir += 4;
                dir = dir % 4;
                remaining -= segCount;
                turning = false;
            }
        }
    }

    /**
     * Builds spline control points from beat times: a first point at the first beat with y 1.0,
     * then for each later beat a midpoint and a point at the beat. The gap lowers the level by gap
     * / 250 at the midpoint, and flags 1, 2 and 3 add 0.8, 0.6 and 0.4 to a slope that raises the
     * level by a fifth of it at the beat. Beats at 0 and 1000, the second flagged 1, give points
     * (500, -2) and (1000, -1.84). peakX must be non-empty.
     */
    private SplineData buildSpline(ArrayList<Integer> peakX, ArrayList<Byte> peakTypes, float[] heights) {
        ArrayList<Float> rx = new ArrayList<>();
        ArrayList<Float> ry = new ArrayList<>();

        float lastEvtX = 0;

        // Overwrites the first flag in the caller's list.
        peakTypes.set(0, (byte)0);
        lastEvtX = peakX.get(0);
        rx.add(lastEvtX);
        ry.add(1.0f);

        float slope = 0.0f;
        float level = 0.0f;

        for (int i = 1; i < peakX.size(); i++) {
            byte type = peakTypes.get(i);

            float slopeWeight = 0.2f;
            switch (type) {
                case 1:
                    slope += 0.8f;
                    break;
                case 2:
                    slope += 0.6f;
                    break;
                case 3:
                    slope += 0.4f;
                    break;
            }

            float gap = (peakX.get(i) - lastEvtX)/2.0f;
            // A beat at or before the previous kept one adds no points, keeping x strictly
            // increasing; the slope its flag added carries into the next kept beat.
            if (gap <= 0.0f) continue;

            rx.add(lastEvtX + gap);
            if (gap > 0.0f) level -= gap / 250.0f;
            ry.add(level);

            if (gap > 0.0f) {
                level += slope * slopeWeight;
                slope = 0.0f;
            }

            rx.add((float)peakX.get(i));
            ry.add(level);
            lastEvtX = peakX.get(i);
        }

        SplineData data = new SplineData();
        float[] x = new float[ry.size()];
        float[] y = new float[ry.size()];
        for(int i=0; i<x.length; i++){
            x[i] = rx.get(i);
            y[i] = ry.get(i);
        }
        SplineUtil.fitSpline(x, y, x.length, data);
        return data;
    }

    /**
     * Fills samples with one height per stepSize frames: the spline value plus a running drift,
     * then one smoothing pass. For length 45500 that is 1 + 20 × 46 = 921 samples, matching the
     * segment budget generateSegments starts from.
     */
    private void sampleHeights(SplineData spline, float[] heights, int length) {
        float lastY = 0.0f;
        float drift = 0.0f;
        float current = 0.0f;
        int frame = 0;
        samples = new float[1 + subdivisions * (1 + length/segmentLength)];

        for (int i = 0; i < samples.length; i++, frame+= stepSize) {
            float y = SplineUtil.evaluate(spline, frame);
            // Where evaluate returns NaN the last valid value is kept, or 0 before any.
            if(!Float.isNaN(y)) {
                lastY = y;
            }

            current = sampleAt(frame, heights);
            // Drift moves by current / normalizedMean × 0.3 each step, down while the level is
            // below the mean and up otherwise: a level at half the mean lowers it by 0.15, one at
            // twice the mean raises it by 0.6.
            float diff = current / normalizedMean * 0.3f;

            if (current < normalizedMean) {
                drift -= diff;
            } else {
                drift += diff;
            }
            samples[i] = lastY + drift;
        }

        samples = smooth(samples);
    }

    /**
     * Applies the same filter as smooth but into dst, which must be a different array of the same
     * length, so computeProfile can repeat passes without allocating. Needs at least four values.
     */
    private void smoothPass(float[] src, float[] dst) {
        int n = src.length;
        dst[0] = (src[0]*3.0f + src[1]*2.0f + src[2] - src[3])/5.0f;
        dst[1] = (src[0]*4.0f + src[1]*3.0f + src[2]*2.0f + src[3])/10.0f;
        dst[n - 2] = (src[n - 1]*4.0f + src[n - 2]*3.0f + src[n - 3]*2 + src[n - 4])/10.0f;
        dst[n - 1] = (src[n - 1]*3.0f + src[n - 2]*2.0f + src[n - 3] - src[n - 4])/5.0f;

        for (int i = 2; i < n - 2; i++) {
            float p = src[i - 2] + src[i - 1] + src[i] + src[i + 1] + src[i + 2];
            dst[i] = p/5.0f;
        }
    }

    /**
     * Five-point moving average; the two values at each end, lacking neighbours, use weighted
     * blends of the four nearest values instead. Input needs at least four values.
     */
    private float[] smooth(float[] src) {
        float[] dst = new float[src.length];
        int n = src.length;
        dst[0] = (src[0]*3.0f + src[1]*2.0f + src[2] - src[3])/5.0f;
        dst[1] = (src[0]*4.0f + src[1]*3.0f + src[2]*2.0f + src[3])/10.0f;
        dst[n - 2] = (src[n - 1]*4.0f + src[n - 2]*3.0f + src[n - 3]*2 + src[n - 4])/10.0f;
        dst[n - 1] = (src[n - 1]*3.0f + src[n - 2]*2.0f + src[n - 3] - src[n - 4])/5.0f;

        for (int i = 2; i < n - 2; i++) {
            float p = src[i - 2] + src[i - 1] + src[i] + src[i + 1] + src[i + 2];
            dst[i] = p/5.0f;
        }

        return dst;
    }

    /**
     * Reads the level profile at one entry per 100 frames, holding the last entry past the end:
     * offset 2350 reads index 23.
     */
    private float sampleAt(int offset, float[] heights) {
        int index = (offset/100);
        if(index >= heights.length) {
            index = heights.length - 1;
        }
        return heights[index];
    }

    /**
     * Smooths the raw levels once, records peak and mean from that result, then smooths four more
     * times using two alternating buffers and normalizes. The final data is divided by the peak of
     * the once-smoothed data, not by its own maximum.
     */
    private float[] computeProfile(float[] heights) {
        smoothed = smooth(heights);
        peak = 0.0f;
        mean = 0.0f;
        for(float s : smoothed) {
            if(s > peak) peak = s;
            mean += s;
        }
        mean /= smoothed.length;
        float[] src = smooth(smoothed);
        float[] dst = new float[smoothed.length];
        // After each pass the swap leaves the newest output in src, which is why src, not dst, is
        // normalized.
        for(int i=0; i<3; i++){
            smoothPass(src, dst);
            float[] tmp = dst;
            dst = src;
            src = tmp;
        }
        return normalize(src);
    }

    /**
     * Scales so a value equal to peak becomes amplitude: with peak 40, a value of 10 becomes 25.
     * Also sets normalizedMean.
     */
    private float[] normalize(float[] src) {
        float[] normalized = new float[src.length];
        normalizedMean = 0f;
        for(int i=0; i<src.length; i++){
            normalized[i] = (src[i] / peak) * amplitude;
            normalizedMean += normalized[i];
        }
        normalizedMean /= src.length;
        return normalized;
    }

    /**
     * Interpolates linearly between the two samples around count: count 1075 gives index 21 and t
     * = 25 / 50 = 0.5, the midpoint of samples 21 and 22. Counts at or past the second-to-last
     * sample return the last sample.
     */
    public float heightAt(int count) {
        int index = count / stepSize;
        if (index < 0) {
            return samples[0];
        } else if (index >= samples.length - 1) {
            return samples[samples.length - 1];
        } else {
            float t = (count % stepSize) / (float)stepSize;
            return samples[index] + (samples[index + 1] - samples[index])*t;
        }
    }

    /**
     * Places position on the lane halfWidth to the side of the centerline at frame count and
     * returns the heading in radians, using the meshes' angle convention (x from sin, z from cos).
     * The segment comes from count / segmentLength, clamped to the list, and the height from
     * heightAt rather than from the segment.
     */
    public float positionAt(SimpleVector position, int count, float halfWidth) {
        int segIndex = count / segmentLength;
        if(segIndex >= segments.size()) {
            segIndex = segments.size() - 1;
        }
        if(segIndex < 0) {
            segIndex = 0;
        }


        Segment seg = segments.get(segIndex);
        float dir = 0;

        if(seg.type == 4){
            ParamCue cue = (ParamCue) seg;
            float sweep = cue.endAngle - cue.startAngle;
            float r = cue.radius + (sweep>=0f?-halfWidth:halfWidth);
            // The angle advances linearly with frames through the arc; the heading is
            // perpendicular to the radius, a quarter turn ahead in the sweep direction.
            float t = cue.startAngle + sweep * ((count%segmentLength)/(float)segmentLength);
            position.x = cue.originX + r * (float)Math.sin(t);
            position.z = cue.originY + r*(float)Math.cos(t);
            dir = (sweep >= 0f ? (float) Math.PI / 2f : -((float) Math.PI / 2f)) + t;
        } else {
            scratch.set(seg.end);
            scratch.sub(seg.position);
            // On a straight segment from (0, 0, 0) to (25, y, 0) heading +x, 400 frames in gives t
            // = 0.4 and x = 10, then the lane offset moves z to -halfWidth.
            float t = (count % segmentLength) / (float) segmentLength;
            position.x = seg.position.x + scratch.x * t;
            position.z = seg.position.z + scratch.z * t;
            switch (seg.type) {
                case 0:
                    dir = 0;
                    position.x += halfWidth;
                    break;
                case 1:
                    dir = (float) Math.PI / 2f;
                    position.z -= halfWidth;
                    break;
                case 2:
                    dir = (float) Math.PI;
                    position.x -= halfWidth;
                    break;
                case 3:
                    dir = 4.712389f;
                    position.z += halfWidth;
                    break;
            }
        }

        position.y = heightAt(count);
        return dir;
    }

    /**
     * Returns the frame count reached after travelling distance units along the lane from count. If
     * the track ends first it returns count. With cueLen 25 at 40% through, cueRest is 15; distance
     * 10 gives cueCount + (10 + 10) / 25 * 1000 = cueCount + 800.
     */
    public int indexAt(int count, float distance, float halfWidth) {
        int segIndex = count / segmentLength;
        if(segIndex >= segments.size()) {
            segIndex = segments.size() - 1;
        }
        if(segIndex < 0) {
            segIndex = 0;
        }
        Segment seg = segments.get(segIndex);
        float cueLen = getCueLength(seg, halfWidth);
        int cueCount = seg.count;
        // Length left in the current segment, with frames mapped evenly onto its length.
        float cueRest = cueLen * (1.0f - (count - cueCount) / (float) segmentLength);
        if(cueRest > distance) {
            float neededLen = cueLen - cueRest;
            return cueCount + (int)((neededLen + distance) /cueLen * segmentLength);
        } else {
            float neededLen = cueRest;
            // Adds whole following segments until they cover distance, then maps the overshoot
            // back into frames of the last one: with 15 left, a next segment of 25 and distance
            // 30, the overshoot is 10 and the result is that segment's count + 15 / 25 × 1000 =
            // count + 600.
            while (neededLen < distance) {
                segIndex++;
                if (segIndex >= segments.size()) {
                    return count;
                }
                seg = segments.get(segIndex);
                cueLen = getCueLength(seg, halfWidth);
                neededLen += cueLen;
            }
            return seg.count + (int) ((cueLen - (neededLen - distance)) / cueLen * segmentLength);
        }
    }

    public void setTextureName(String textureName) {
        this.textureName = textureName;
    }

    /**
     * Rebuilds everything; the order matters because computeProfile sets peak and normalizedMean,
     * which sampleHeights and generateSegments divide by, and generateSegments needs samples for
     * mesh heights. levels are read at one entry per 100 frames and length is in frames.
     */
    public void build(ArrayList<Integer> beatTimes, ArrayList<Byte> beatFlags, float[] levels, int length) {
        segments.clear();
        float[] heights = computeProfile(levels);
        SplineData data = buildSpline(beatTimes, beatFlags, heights);
        sampleHeights(data, heights, length);
        generateSegments(length, heights);
    }

    public float[] getSmoothed() {
        return smoothed;
    }

    /**
     * Returns the sample at or before frame without interpolation, clamped to the ends; the meshes
     * use it so their rings, stepSize frames apart, sit exactly on samples.
     */
    public float sampleHeight(int frame) {
        float y = 0f;
        int index = frame / stepSize;
        if(index < 0) {
            y = samples[0];
        } else if(index >= samples.length) {
            y = samples[samples.length - 1];
        }else {
            y = samples[index];
        }
        return y;
    }

    public int getSegmentLength() {
        return segmentLength;
    }

    /**
     * Gives the incline in radians from the height change over the next 10 samples (500 frames)
     * against the distance covered, 10 × 50 × scale: a rise of 2 with scale 0.025 gives atan(2 /
     * 12.5) ≈ 0.159. Near the end the window shrinks to the last two samples.
     */
    public float slopeAt(int count) {
        float endHeight = 0;
        float startHeight = 0;

        int startIndex = 0;
        int endIndex = 0;

        startIndex = count / stepSize;
        if(startIndex < 0) {
            startIndex = 0;
        }
        if(startIndex >= samples.length) {
            startIndex = samples.length - 2;
        }
        endIndex = 10 + startIndex;
        if(endIndex >= samples.length) {
            endIndex = samples.length - 1;
            startIndex = endIndex - 1;
        }
        endHeight = samples[endIndex];
        startHeight = samples[startIndex];
        float rise = endHeight - startHeight;
        int segIndex = count/segmentLength;
        if(segIndex >= segments.size()){
            segIndex = segments.size() - 1;
        }
        Segment segment = segments.get(segIndex);
        return (float)Math.atan(rise / ((endIndex - startIndex) * stepSize * segment.scale));
    }

    /**
     * Returns the live list, so changes made by callers change what positionAt and indexAt see.
     */
    public ArrayList<Segment> getSegments() {
        return segments;
    }

    /**
     * Mean of the once-smoothed raw levels, before normalization.
     */
    public float getAverage() {
        return mean;
    }
}
