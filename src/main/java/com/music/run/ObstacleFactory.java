/*
 * Splits the song into back-to-back sections and builds one effect per section from the loudness
 * curve and the beat list. create walks forward from 0: sectionEnd finds each end, pick draws a
 * free effect id from the group matching the loudness at the section start, and newEvent builds
 * the effect state, sizing the beat-driven ones from the section's beat spacing. lastEnd tracks
 * each id's last end so an id is reused only once REUSE_GAP has passed.
 */
package com.music.run;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Plans the song's effects. The song is cut into sections of 10 to about 25 s that end where the
 * loudness crosses its mean, snapped to a beat, and each section gets one effect: loud sections
 * one of LOUD, quiet ones one of QUIET. CueScheduler hands an event over 10000 ms before its start
 * and hides the last one 500 ms after its end, so a handler is reused only REUSE_GAP after its
 * last event ended.
 */
public class ObstacleFactory {

	private static final int MIN_SECTION = 10000;
	private static final int MAX_SECTION = 25000;
	private static final int REUSE_GAP = 11500;
	/** Tunnel, lasers, ring run, chasing ship, walls. */
	private static final int[] LOUD = { 9, 4, 0, 8, 1 };
	/** Windows, grid waves, ring segments, panel sphere. */
	private static final int[] QUIET = { 5, 3, 6, 2 };

	private TrackGenerator track;
	private BeatMap beatMap;
	private Random random = new Random();

	public ObstacleFactory(TrackGenerator track, BeatMap beatMap) {
		this.track = track;
		this.beatMap = beatMap;
	}

	/** The events in start order, back to back from 0 to the song's end. */
	public ArrayList<AbstractSlot> create() {
		ArrayList<AbstractSlot> events = new ArrayList<AbstractSlot>();
		int duration = beatMap.getDuration();
		// Indexed by effect id (0..9); starting at -REUSE_GAP makes every id free at time 0, since
		// -11500 + 11500 <= 0.
		int[] lastEnd = new int[10];
		Arrays.fill(lastEnd, -REUSE_GAP);
		int start = 0;
		while (start < duration) {
			int end = sectionEnd(start, duration);
			int id = pick(isLoud(start) ? LOUD : QUIET, lastEnd, start);
			AbstractSlot event = newEvent(id, start, end);
			// slotIndex holds the start and slotCount the end, both in ms.
			event.slotIndex = start;
			event.slotCount = end;
			events.add(event);
			lastEnd[id] = end;
			start = end;
		}
		return events;
	}

	private boolean isLoud(int time) {
		float[] levels = track.getSmoothed();
		// Levels are sampled every 100 ms; times past the curve read its last sample.
		return levels[Math.min(time / 100, levels.length - 1)] >= track.getAverage();
	}

	private int sectionEnd(int start, int duration) {
		boolean loud = isLoud(start);
		int end = start + MIN_SECTION;
		// Worked: a loud section from 0 grows by 100 ms from 10000 until the level turns quiet or
		// 25000 is reached.
		while (end < start + MAX_SECTION && isLoud(end) == loud) {
			end += 100;
		}
		int beat = beatMap.getBeatTimes().get(beatMap.nearestBeatIndex(end));
		// The beat is taken only if it keeps the section at least MIN_SECTION long; it may land a
		// little past MAX_SECTION.
		if (beat >= start + MIN_SECTION) {
			end = beat;
		}
		// A remainder shorter than a section joins this one.
		return duration - end < MIN_SECTION ? duration : end;
	}

	/**
	 * Sections last at least MIN_SECTION, so at most two handlers of a group are still busy and
	 * one is always free.
	 */
	private int pick(int[] kinds, int[] lastEnd, int start) {
		int[] free = new int[kinds.length];
		int count = 0;
		for (int id : kinds) {
			if (lastEnd[id] + REUSE_GAP <= start) {
				free[count++] = id;
			}
		}
		return free[random.nextInt(count)];
	}

	/** Mean time between the section's distinct beat times, 500 without two of them. */
	private int beatGap(int start, int end) {
		int count = 0;
		int first = 0;
		int last = -1;
		for (int time : beatMap.getBeatTimes()) {
			// Skips a time equal to the previous accepted one, so repeated beats count once; e.g.
			// 1000, 1500, 1500, 2000 gives (2000 - 1000) / 2 = 500.
			if (time >= start && time < end && time != last) {
				if (count++ == 0) {
					first = time;
				}
				last = time;
			}
		}
		return count > 1 ? (last - first) / (count - 1) : 500;
	}

	private AbstractSlot newEvent(int id, int start, int end) {
		switch (id) {
		case 0:
			// one ring per beat
			LinearRunState run = new LinearRunState();
			run.stepSize = Math.max(100, Math.min(500, beatGap(start, end)));
			return run;
		case 1:
			return new WallState();
		case 2:
			return new SceneStartEvent();
		case 3:
			return new GridWaveState();
		case 4:
			// one emitter pair per two beats
			ArcSegmentDefaults lasers = new ArcSegmentDefaults();
			lasers.distance = Math.max(250, Math.min(1000, 2 * beatGap(start, end)));
			return lasers;
		case 5:
			return new WindowState();
		case 6:
			return new RingState();
		case 8:
			return new ChaseState();
		default:
			return new SceneEndEvent();
		}
	}
}
