package com.music.run;

import android.content.Context;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * BeatMap is the runtime representation of a song's beat file. It decodes a
 * binary beat file into a list of beat timestamps and types, and reads a
 * parallel array of level values.
 *
 * <p>The class supports two loading paths: files on the device and built-in
 * raw resources. Beats less than 200 ms after the last accepted beat are
 * skipped.</p>
 */
public class BeatMap {
	/** Accepted beat trigger timestamps (ms). */
	private ArrayList<Integer> beatTimes;
	/** Beat type per entry in beatTimes: 1, 2 or 3. */
	private ArrayList<Byte> beatFlags;
	/** Level values read from the .pwr data. */
	private float[] levels;
	/** Song length in milliseconds, read from the end of the beat data. */
	private int duration;

	/**
	 * Loads a beat map from either a raw resource or a file path.
	 *
	 * @param resourceOrPath If isResource is true, a decimal string containing
	 * the integer index into the resource tables. If false, the file path.
	 */
	public BeatMap(String resourceOrPath, boolean isResource, Context context) {
		// Decide whether to load from raw resources or file system.
		InputStream in=null, levelIn=null;
		if (isResource){
			// The same decimal index selects both the beat resource and the level resource.
			int index = Integer.parseInt(resourceOrPath);
			in = context.getResources().openRawResource(SensitivityTables.beatResources[index]);
			levelIn = context.getResources().openRawResource(SensitivityTables.levelResources[index]);
		} else {
			String pwr;
			try {
				// The level file path swaps the last three characters for pwr, so track.abc reads
				// track.pwr.
				pwr = resourceOrPath.substring(0, resourceOrPath.length() - 3) + "pwr";
				in = new FileInputStream(resourceOrPath);
			} catch (Exception e) {
				readBeats(in);
				readLevels(levelIn);
				return;
			}
			try {
				// If the level file cannot be opened, levelIn stays null and readLevels fails inside
				// its catch, leaving levels null.
				levelIn = new FileInputStream(pwr);
			} catch (Exception e) {
			}
		}
		readBeats(in);
		readLevels(levelIn);
	}

	/**
	 * Reads the raw beat data from the input stream, then hands off to
	 * detectBeats().
	 */
	private void readBeats(InputStream in) {
		byte[] flags = new byte[0];
		int[] times = new int[0];
		try {
			// Read beat array: count, then each (timestamp, flag) pair.
			DataInputStream data = new DataInputStream(in);
			// The file is little-endian while DataInputStream reads big-endian, hence
			// reverseBytes.
			int size = Integer.reverseBytes(data.readInt());
			// Capacity starts at no more than 4096 and doubles as entries arrive, so a bad count
			// cannot force one huge allocation. A count of 10000 grows through 4096, 8192 and
			// 10000.
			int capacity = Math.min(size, 4096);
			flags= new byte[capacity];
			times = new int[capacity];
			for (int i=0; i<size; i++) {
				if (i == flags.length) {
					// Doubling in long avoids int overflow before the result is capped to size.
					int grown = (int) Math.min((long) size, flags.length * 2L);
					flags = Arrays.copyOf(flags, grown);
					times = Arrays.copyOf(times, grown);
				}
				times[i] = Integer.reverseBytes(data.readInt());
				flags[i] = data.readByte();
			}
			// Final int is the song duration in milliseconds.
			duration = Integer.reverseBytes(data.readInt());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		// If reading stops early, the unread tail entries stay at time 0. The 200 ms check skips
		// them once any beat has been accepted.
		detectBeats(flags,times);
	}

	/**
	 * Filters the raw flags into distinct beat events with a minimum interval
	 * of 200 ms after the last accepted beat.
	 */
	private void detectBeats(byte[] flags, int[] times) {
		beatTimes = new ArrayList<Integer>();
		beatFlags= new ArrayList<Byte>();

		// Starting at -1 also skips any entry earlier than 199 ms.
		int lastTime = -1;
		for (int i = 0; i < flags.length; i++) {
			if ((times[i] - lastTime) < 200) continue;
			byte type = 0;
			// One raw entry can add up to three beats, all with the same timestamp.
			if ((flags[i] & 1) == 1 || (flags[i] == 127)) {
				type |= 1;
				beatFlags.add((byte)1);
				beatTimes.add(times[i]);
			}
			if ((flags[i] & 64) == 64) {
				type |= 2;
				beatFlags.add((byte)2);
				beatTimes.add(times[i]);
			}
			
			// Bits 32, 16 and 8 all set mark a type 3 beat.
			if ((flags[i] & 32) == 32 && (flags[i] & 16) == 16&&(flags[i] & 8) == 8) {
				type |= 4;
				beatFlags.add((byte)3);
				beatTimes.add(times[i]);
			}
			// Bits 8, 4 and 2 also mark a type 3 beat, unless one was already added.
			if ((flags[i] & 8) == 8 && (flags[i] & 4) == 4&&(flags[i] & 2) == 2 && (type & 4) != 4) {
				type |= 4;
				beatFlags.add((byte)3);
				beatTimes.add(times[i]);
			}
			// Only an entry that produced a beat moves the 200 ms window.
			if (type != 0) {
				lastTime = times[i];
			}
		}
	}

	private int absolute(int x) {
		return x <= 0 ? -x : x;
	}

	/**
	 * Reads the level array. Each value is a float stored as 4 little-endian
	 * bytes and converted with intBitsToFloat().
	 */
	private void readLevels(InputStream in) {
		try {
			DataInputStream data = new DataInputStream(in);
			int count = Integer.reverseBytes(data.readInt());
			levels = new float[Math.min(count, 4096)];
			for (int i=0; i<count; i++){
				if (i == levels.length) {
					levels = Arrays.copyOf(levels, (int) Math.min((long) count, levels.length * 2L));
				}
				levels[i] = Float.intBitsToFloat(Integer.reverseBytes(data.readInt()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	/** Returns the index of the beat time nearest to the given timestamp. */
	public int nearestBeatIndex(int time) {
		// Needs at least one beat. Walks forward only while the distance shrinks, which finds the
		// nearest beat when times are ascending.
		int nearest = absolute(time - beatTimes.get(0));
		int i = 1;
		while (i < beatTimes.size()) {
			int diff = absolute(time - beatTimes.get(i));
			if (diff < nearest) {
				nearest = diff;
				i++;
			} else {
				break;
			}
		}
		return i - 1;
	}

	/**
	 * Walks forward through beatTimes starting from the accumulator's last
	 * found index, looking for the next beat within the given time delta.
	 */
	public int nextBeatIndex(int time, int delta, Accumulator acc) {
		// Resumes at acc.index and stops at the first beat beyond time + delta, relying on
		// ascending times. A returned beat moves the cursor past it, so each beat is returned only
		// once. Beats before time - delta are passed over without moving the cursor.
		for (int i = acc.index; i < beatTimes.size(); i++) {
			if (beatTimes.get(i) > time + delta) {
				return -1;
			}
			if (absolute(beatTimes.get(i) - time) <= delta) {
				acc.index = i+1;
				return i;
			}
		}
		return -1;
	}

	/** Returns the type list aligned with getBeatTimes(). */
	public ArrayList<Byte> getFlags() {
		return beatFlags;
	}

	/** Returns the list of trigger timestamps. */
	public ArrayList<Integer> getBeatTimes() {
		return beatTimes;
	}

	/** Returns the level array. */
	public float[] getLevels() {
		return levels;
	}

	/** Returns total song duration in milliseconds. */
	public int getDuration() {
		return duration;
	}
}
