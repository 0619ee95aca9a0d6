/*
 * A mutable int cursor a caller keeps between beat lookups.
 */
package com.music.run;

/**
 * Cursor into BeatMap's beat list: nextBeatIndex resumes at index and moves it past each beat
 * it returns.
 */
public class Accumulator {
	public int index;
}
