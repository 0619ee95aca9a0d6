package com.music.run;

import android.os.SystemClock;
import android.os.Vibrator;

import com.threed.jpct.GLSLShader;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

import game.engine.graphics.scene.ActionListener;
import game.engine.graphics.scene.Scene;
import game.engine.graphics.scene.Sprite;

import java.util.ArrayList;
import java.util.Random;

/**
 * This class does the collision checking. Adds new particle effects and
 * obstacles. The objects and other neccessary models are fetched from the
 * {@link SceneUtil}.
 * 
 */
public class CollisionChecker {

	/** The generator to calculate the torus position */
	private TrackGenerator generator;

	/** The score */
	private int score;

	/** The timing parameters */
	private int beatIndex;
	private int lastTime;

	/** The circular buffers we use to store the last color-combos */
	private int[][] history;
	private int[] historyIndex;

	/** The slotboard in the game */
	private SlotBoard slotBoard;

	/** The obstacle holder */
	private Obstacle[] obstacles;

	/** The SceneUtil */
	private SceneUtil builder;

	/** The beat-flags and time */
	private ArrayList<Byte> flags;
	private ArrayList<Integer> beatTimes;
	private Random random;

	/** Global current rotation to rotate all crystals */
	private float rotation;

	/** The playmode */
	private int mode;

	/** The lane order and the per-lane colors */
	private int[] laneOrder;
	private int[] laneColors;

	/** The current Color of the first level */
	private RGBColor currentColor;

	/** The time of the last lane rotation */
	private int lastRotate;

	/** The time of the last lane color change or tint phase change */
	private int lastChange;

	/** The current phase of the fading between two colors */
	private int phase;

	/** The current color-index for the first level */
	private int colorIndex;

	/** The color of gray obstacles */
	private final RGBColor grayColor = new RGBColor(100, 100, 100);

	/** The time at which the next crystal appears */
	private int nextEvent;

	private RGBColor[] flashColors = { new RGBColor(0x16, 0x9b, 0xd9),
			new RGBColor(0xca, 0x46, 0xe2), new RGBColor(0xd7, 0x33, 0x00) };

	private GameListener listener;
	private Vibrator vibrator;

	/** The 3 game-modes */
	public final static int MODE_WHITE_TW = 0;
	public final static int MODE_COLOR = 1;
	public final static int MODE_DOUBLE = 2;

	public CollisionChecker(TrackGenerator generator, SceneUtil builder,
			BeatMap beatMap, World w, SlotBoard slotBoard, Scene scene,
			Vibrator vibrator, int mode) {
		this.vibrator = vibrator;
		this.generator = generator;
		this.slotBoard = slotBoard;
		this.builder = builder;
		history = new int[3][5];
		historyIndex = new int[3];
		for (int i = 0; i < 3; i++) {
			historyIndex[i] = 0;
			for (int j = 0; j < 5; j++) {
				// -2 matches neither a palette index (0 and up) nor gray (-1), so unfilled slots
				// never count as a same-color stack.
				history[i][j] = -2;
			}
		}

		// A fixed pool of 15 obstacles is recycled through spawnBeat, so at most 15 beats are in
		// flight at once.
		obstacles = new Obstacle[15];
		for (int i = 0; i < obstacles.length; i++) {
			obstacles[i] = new Obstacle();
			Object3D model = builder.getDiamond();
			w.addObject(model);
			obstacles[i].current = model;
			obstacles[i].normalModel = model;
			obstacles[i].shader = builder.getShader("ColorShininess");
			model.setShader(obstacles[i].shader);
			model.build();
			model.compile();

			model = builder.getCrystal();
			w.addObject(model);
			obstacles[i].litModel = model;
			model.setShader(obstacles[i].shader);
			model.build();
			model.compile();
			// Each obstacle owns both a diamond and a crystal model sharing one shader; only the
			// one referenced by current is visible.
			model.setVisibility(false);
		}

		flags = beatMap.getFlags();
		beatTimes = beatMap.getBeatTimes();
		random = new Random(SystemClock.elapsedRealtime());
		laneOrder = new int[3];
		laneOrder[0] = 1;
		laneOrder[1] = 2;
		laneOrder[2] = 0;
		laneColors = new int[3];
		laneColors[0] = random.nextInt(SensitivityTables.palette.length);
		laneColors[1] = random.nextInt(SensitivityTables.palette.length);
		laneColors[2] = random.nextInt(SensitivityTables.palette.length);

		currentColor = new RGBColor();
		currentColor.setTo(SensitivityTables.palette[0].getRed(),
				SensitivityTables.palette[0].getGreen(),
				SensitivityTables.palette[0].getBlue(), 255);
		// palette[0] is already the starting color, so the first fade goes toward palette[1].
		this.colorIndex = 1;
		this.mode = mode;
		builder.addExplosions(w, scene);
		
		// The first crystal is due between 30000 and 49999: nextInt gives -10000 to 9999, plus
		// 40000.
		nextEvent = random.nextInt(20000) - 10000;
		nextEvent += 40000;
	}

	/** The lane-stuff, that changes in every second level */
	private void updateLanes(int time) {
		// Every 2000 the lane mapping rotates, for example [1,2,0] becomes [2,0,1], so the same
		// beat flag lands in a different lane.
		if (time - lastRotate > 2000) {
			int first = laneOrder[0];
			laneOrder[0] = laneOrder[1];
			laneOrder[1] = laneOrder[2];
			laneOrder[2] = first;
			lastRotate = time;
		}

		if (time - lastChange > 3000) {
			laneColors[0] = random.nextInt(SensitivityTables.palette.length);
			laneColors[1] = random.nextInt(SensitivityTables.palette.length);
			laneColors[2] = random.nextInt(SensitivityTables.palette.length);
			this.lastChange = time;
		}
	}

	/** If we've hit an obstacle */
	private void onHit(Obstacle obstacle) {
		// The hit is recorded before historyIndex advances, so the check below sees all five slots
		// filled.
		history[obstacle.lane][historyIndex[obstacle.lane]] = obstacle.colorIndex;

		RGBColor currentColor;
		boolean gray;

		if (obstacle.colorIndex == -1) {
			currentColor = SensitivityTables.neutralColor;
			score += 2;
			gray = true;
		} else {
			currentColor = SensitivityTables.palette[obstacle.colorIndex];
			score += 10;
			gray = false;
		}

		// update slotboard
		switch (mode) {
		case MODE_WHITE_TW:
			slotBoard.lightSlot(obstacle.lane, historyIndex[obstacle.lane],
					gray ? SensitivityTables.neutralColor : this.currentColor, gray);
			break;

		case MODE_COLOR:
			slotBoard.lightSlot(obstacle.lane, historyIndex[obstacle.lane],
					currentColor, gray);
			break;

		case MODE_DOUBLE:
			slotBoard.lightSlot(obstacle.lane, historyIndex[obstacle.lane],
					gray ? SensitivityTables.neutralColor : currentColor, gray);
			break;
		}

		historyIndex[obstacle.lane]++;

		// the history is full, check for a complete stack
		if (historyIndex[obstacle.lane] >= 5) {
			int color = history[obstacle.lane][0];
			boolean sameColor = true;

			boolean noGrays = color == -1;

			// Outside double mode, a differing color ends the scan early; double mode scans all
			// four remaining slots so a gray is still detected.
			if (mode != MODE_DOUBLE) {
				for (int i = 1; i < 5; i++) {
					if (history[obstacle.lane][i] != color) {
						sameColor = false;
						break;
					}
				}
			} else {
				for (int i = 1; i < 5; i++) {
					if (history[obstacle.lane][i] != color) {
						sameColor = false;
					}

					// set when a gray obstacle is found
					if (history[obstacle.lane][i] == -1) {
						noGrays = true;
					}
				}
			}

			// if all of the colors are the same, give more score and an overlay
			// feedback
			switch (mode) {
			// Every non-gray obstacle here has colorIndex 0, so five non-gray hits (or five grays)
			// count as the same color.
			case MODE_WHITE_TW:
				if (sameColor) {
					score += 500;
					slotBoard.showOverlay(1);
				}
				break;

			case MODE_COLOR:
				if (sameColor) {
					score += 1000;
					slotBoard.showOverlay(0);
				}
				break;

			case MODE_DOUBLE:
				if (sameColor) {
					score += 2000;
					slotBoard.showOverlay(3);
				} else if (!noGrays) {
					score += 1000;
					slotBoard.showOverlay(2);
				}
				break;
			}

			historyIndex[obstacle.lane] = 0;
			slotBoard.resetRow(obstacle.lane);
		}
	}

	/** In mode color, the color depends on the lane */
	private void setLaneColor(Obstacle o, int flag) {
		// flag must be 1 to 3; spawnBeat turns flag 0 into 1.
		o.colorIndex = laneColors[flag - 1];
		o.current.setAdditionalColor(SensitivityTables.palette[o.colorIndex]);
	}

	/** Check incoming sensor-events */
	private boolean checkHits(int time, float touchX, int action,
			RiderController rider) {

		// if the main booster is pressed
		if (rider.isMainBoostActive()) {
			for (Obstacle obstacle : obstacles) {
				// The main boost hits beats 160 to 280 ahead of now. A lit crystal is only
				// respawned, without scoring.
				int delta = obstacle.time - (time + 200);

				// if we hit another beat that is lit
				if (delta < 80 && delta > -40 && obstacle.active) {
					if (!obstacle.lit) {
						onHit(obstacle);
					}
					spawnBeat(obstacle, time);
				}
			}
		}

		// if the secondary booster is pressed
		if (rider.isSecondaryBoostActive()) {
			for (Obstacle obstacle : obstacles) {
				int delta = obstacle.time - rider.getBoostTime();

				// every active beat before the boost time is destroyed
				if (delta < 0 && obstacle.active) {
					score += 10;

					if (!obstacle.lit) {
						spawnEffect(obstacle);
					}
					spawnBeat(obstacle, time);
				}
			}
		}

		// sort the touch in a lane in [0,1,2]
		int lane;
		// touchX within plus or minus 1.7 maps to the middle lane; these lane numbers are the same
		// as o.lane after laneOrder.
		if (touchX < -1.7f) {
			lane = 0;
		} else if (touchX > 1.7f) {
			lane = 2;
		} else {
			lane = 1;
		}

		// check for a side hit
		for (Obstacle obstacle : obstacles) {
			int delta = obstacle.time - time;

			// side 1 only clears gray obstacles, side 2 clears all
			if ((action == 1 && obstacle.colorIndex == -1 || action == 2)
					&& obstacle.lane == lane && obstacle.active && delta < 600) {
				score += 10;

				if (!obstacle.lit) {
					spawnEffect(obstacle);
				}
				spawnBeat(obstacle, time);
			}
		}

		for (Obstacle obstacle : obstacles) {
			int delta = obstacle.time - time;

			// if we hit another beat that is lit
			if (delta < 80 && delta > -40 && obstacle.lane == lane
					&& obstacle.active) {
				if (obstacle.lit && listener != null) {
					listener.onFlash(obstacle.flashIndex);
				} else {
					onHit(obstacle);
				}
				spawnBeat(obstacle, time);
				
				if(vibrator != null) {
					vibrator.vibrate(50);
				}

				// if a hit happened return
				return true;
			}
		}

		// no hit in the current lane
		return false;
	}

	/** Change the color of the first mode */
	private void updateColorCycle(int time) {
		if (phase == 0) {
			if (time - lastChange > 10000) {
				phase = 1;
				lastChange = time;
			}
		} else {
			if (time - lastChange > 1500) {
				this.phase = 0;
				lastChange = time;
				currentColor.setTo(SensitivityTables.palette[colorIndex].getRed(),
						SensitivityTables.palette[colorIndex].getGreen(),
						SensitivityTables.palette[colorIndex].getBlue(), 255);
				this.colorIndex++;
				if (colorIndex >= SensitivityTables.palette.length) {
					colorIndex = 0;
				}
			} else {
				// Worked: 750 into the 1500 fade gives percent 0.5, so each channel is half the
				// previous palette color plus half the next.
				float percent = (time - lastChange) / 1500f;
				// The previous color wraps to the last palette entry when colorIndex is 0.
				int index = (colorIndex - 1) < 0 ? SensitivityTables.palette.length - 1
						: colorIndex - 1;
				int red = (int) ((1f - percent) * SensitivityTables.palette[index]
						.getRed())
						+ (int) (percent * SensitivityTables.palette[colorIndex]
								.getRed());
				int green = (int) ((1f - percent) * SensitivityTables.palette[index]
						.getGreen())
						+ (int) (percent * SensitivityTables.palette[colorIndex]
								.getGreen());
				int blue = (int) ((1f - percent) * SensitivityTables.palette[index]
						.getBlue())
						+ (int) (percent * SensitivityTables.palette[colorIndex]
								.getBlue());
				currentColor.setTo(red, green, blue, 255);
				slotBoard.tintUnlocked(red, green,blue);
			}

			// Tint the currently active diamonds
			for (Obstacle o : obstacles) {
				// Gray and crystal obstacles keep their own colors.
				if (o.colorIndex > -1 && !o.lit) {
					o.current.setAdditionalColor(currentColor);
				}
			}
		}
	}

	/** The random color-thing of the first mode, one in four is gray */
	private void randomTint(Obstacle obstacle) {
		if (random.nextInt(4) != 0) {
			obstacle.colorIndex = 0;
			obstacle.current.setAdditionalColor(currentColor);
		} else {
			obstacle.colorIndex = -1;
			obstacle.current.setAdditionalColor(grayColor);
		}
	}

	/** Choose a color if we're in double mode */
	private void chooseColor(Obstacle obstacle, int flag) {
		if (random.nextInt(3) != 0) {
			obstacle.colorIndex = laneColors[flag - 1];
			obstacle.current.setAdditionalColor(SensitivityTables.palette[obstacle.colorIndex]);
		} else {
			obstacle.colorIndex = -1;
			obstacle.current.setAdditionalColor(grayColor);
		}
	}

	/** Spawn a particle effect */
	private void spawnEffect(Obstacle obstacle) {
		Sprite explosion = builder.nextExplosion();
		explosion.reset();

		SimpleVector v = obstacle.position;
		explosion.setPosition(v.x, v.y - 0.2f, v.z);
		explosion.setRotation(obstacle.angle, 0, 1, 0);
		explosion.setVisible(true);
		explosion.setActive(true);
		explosion.setListener(new ActionListener() {
			@Override
			public void onAction(Sprite sprite) {
				sprite.setVisible(false);
				sprite.setActive(false);
			}
		});

		if (obstacle.colorIndex == -1) {
			explosion.setColor(SensitivityTables.neutralColor.getRed(),
					SensitivityTables.neutralColor.getGreen(),
					SensitivityTables.neutralColor.getBlue(), 16f);

		} else {
			switch (mode) {
			case MODE_WHITE_TW:
				explosion.setColor(currentColor.getRed(),
						currentColor.getGreen(), currentColor.getBlue(), 16f);
				break;

			default:
				explosion.setColor(SensitivityTables.palette[obstacle.colorIndex]
						.getRed(),
						SensitivityTables.palette[obstacle.colorIndex].getGreen(),
						SensitivityTables.palette[obstacle.colorIndex].getBlue(), 16f);
				break;
			}
		}
	}

	/** Spawn a beat or a crystal */
	private void spawnBeat(Obstacle o, int time) {
		// Once all beats are used, the obstacle is hidden and no longer takes part in hit checks.
		if (beatIndex >= beatTimes.size()) {
			o.current.setVisibility(false);
			o.active = false;
			return;
		}

		int nextTime = beatTimes.get(beatIndex);
		byte lane = flags.get(beatIndex);
		// Beats are consumed in order, one per respawn, whichever obstacle asks.
		beatIndex++;
		if (lane == 0) {
			lane = 1;
		}

		// The mode color goes on the diamond; a crystal chosen below takes a flash color.
		o.current = o.normalModel;
		// mode stuff
		switch (mode) {
		case MODE_WHITE_TW:
			// Random Tint
			randomTint(o);
			break;

		case MODE_COLOR:
			// Lane based coloring
			setLaneColor(o, lane);
			break;

		case MODE_DOUBLE:
			// one in three gray, the rest colorful
			chooseColor(o, lane);
			break;
		}

		// Flags 1 to 3 pick a logical lane; laneOrder maps it to the drawn lane 0, 1 or 2.
		o.lane = laneOrder[lane - 1];

		// the lane to axis
		float pos = 0;
		switch (o.lane) {
		case 0:
			pos = -4.8f;
			break;

		case 1:
			pos = 0;
			break;

		case 2:
			pos = 4.8f;
			break;
		}

		// every 30 to 50 seconds a crystal replaces the diamond
		if (nextEvent < time) {
			nextEvent = time + 40000;
			nextEvent += (random.nextInt(20000) - 10000);
			o.normalModel.setVisibility(false);
			o.litModel.setVisibility(true);
			o.current = o.litModel;
			o.lit = true;
			o.flashIndex = random.nextInt(flashColors.length);
			o.current.setAdditionalColor(flashColors[o.flashIndex]);
		} else {
			o.normalModel.setVisibility(true);
			o.litModel.setVisibility(false);
			o.current = o.normalModel;
			o.lit = false;
		}

		// positionAt fills o.position in place and returns the facing angle; it is then lowered by
		// 0.9.
		o.angle = generator.positionAt(o.position, nextTime, pos);
		o.position.y -= 0.9f;
		o.current.clearTranslation();
		o.current.translate(o.position);
		o.time = nextTime;
		o.active = true;
	}

	/** Retrieve the score */
	public int getScore() {
		return score;
	}

	/** Set the listener for game events */
	public void setListener(GameListener listener) {
		this.listener = listener;
	}

	/** Check the collisions */
	public boolean update(int time, RiderController controller) {
		// Obstacles more than 500 past their beat time count as missed and are respawned without
		// score.
		int window = time - 500;
		boolean flashed = checkHits(time, controller.getTouchX(), controller.getSide(), controller);

		for (Obstacle o : obstacles) {
			if (o.time < window) {
				spawnBeat(o, time);
			}
		}

		switch (mode) {
		case MODE_WHITE_TW:// An update of the colored slot color
			updateColorCycle(time);
			break;

		case MODE_COLOR:
		case MODE_DOUBLE:
			// Lane order and lane colors change over time
			updateLanes(time);
			break;
		}

		// All obstacles share one spin angle, advancing 0.003 radians per time unit.
		rotation += (time - lastTime) * 0.003f;
		for (Obstacle o : obstacles) {
			o.current.clearRotation();
			o.current.rotateY(rotation);
		}

		lastTime = time;
		return flashed;
	}

	public void reset() {
		for (int i = 0; i < obstacles.length; i++) {
			// Fills the whole pool from the first 15 beats; time 0 means a crystal can appear only
			// if nextEvent is already below 0, which its 30000 minimum rules out.
			spawnBeat(obstacles[i], 0);
		}
	}

	/**
	 * The listener that is notified when an obstacle of type crystal is hit
	 * 
	 */
	public interface GameListener {
		public void onFlash(int color);
	}

	/** An inner class that holds information about an obstacle */
	private class Obstacle {
		
		public Object3D current;
		public Object3D normalModel;
		public Object3D litModel;
		public GLSLShader shader;
		public int lane;
		public SimpleVector position;
		public int colorIndex;
		public float angle;
		public int time;
		public boolean active;
		public boolean lit;
		public int flashIndex;

		public Obstacle() {
			position = new SimpleVector();
		}
	}
}
