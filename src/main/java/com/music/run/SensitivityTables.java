/*
 * Constant lookup tables read by index: the song arrays share one index per built-in song, the
 * sensitivity arrays map a stored option index to a steering factor, and palette maps an
 * obstacle's colorIndex to its colour.
 */
package com.music.run;

import com.threed.jpct.RGBColor;

/**
 * Fixed tables: the built-in songs (audio, .bit beats and .pwr levels, same order), the steering
 * sensitivities the options store by index, and the obstacle colours.
 */
public class SensitivityTables {

	/**
	 * The four song arrays are parallel: index i names the same song in each, so they must grow
	 * together.
	 */
	public static final int[] songResources = { R.raw.song_1, R.raw.song_2 };
	public static final int[] beatResources = { R.raw.song_1_beats, R.raw.song_2_beats };
	public static final int[] levelResources = { R.raw.song_1_levels, R.raw.song_2_levels };
	public static final String[] songNames = { "Song 1", "Song 2" };

	/** Lateral units per ms per radian of tilt; default index 7. */
	public static final float[] accelerometerSensitivities = { 0.01f, 0.02f, 0.03f, 0.04f, 0.05f,
			0.06f, 0.07f, 0.08f, 0.09f, 0.1f };

	/** Lateral units per pixel of drag; default index 2. */
	public static final float[] touchscreenSensitivities = { 0.008f, 0.012f, 0.016f, 0.024f, 0.032f };

	/** Obstacle colours, indexed by an obstacle's colorIndex. */
	public static final RGBColor[] palette = { new RGBColor(255, 40, 40), new RGBColor(40, 255, 60),
			new RGBColor(40, 120, 255), new RGBColor(255, 230, 30), new RGBColor(220, 60, 255) };

	/** Colour of a hit gray obstacle. */
	public static final RGBColor neutralColor = new RGBColor(200, 200, 200);
}
