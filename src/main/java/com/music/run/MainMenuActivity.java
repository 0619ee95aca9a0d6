/*
 * Runs the main menu as a GL renderer: the GL thread builds the scene in onSurfaceChanged and
 * advances and draws it each frame, while the UI thread handles touches, keys and dialogs. Both
 * threads touch the board and carousel, so every access holds the fair renderLock. A tap on an
 * item sets pickedItem and collapses the lane; onCollapsed posts runItem to the UI thread, which
 * either starts an activity or shows a dialog watched by dialogWatch, and showLane clears
 * pickedItem and brings the lane back. Settings chosen in the dialogs go to the default shared
 * preferences.
 */
package com.music.run;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Object3D;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import game.engine.graphics.scene.Lane;
import game.engine.graphics.scene.Scene;

import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The launcher. A lane of menu items (TargetBoard) flies in on the left and the ship carousel
 * (ShipSelector) sits on the right. A tapped item flies the lane out, then its action runs; the
 * lane flies back in once the action's dialog is gone.
 */
public class MainMenuActivity extends FragmentActivity implements GLSurfaceView.Renderer,
		TargetBoard.BoardListener, ShipSelector.Callback, StockSongDlg.StockSongListener,
		CustomSongDlg.CustomSongDlgListener, GameModeFilterDialog.GameModeListener,
		OptionsDlg.OptionsDlgListener, ScoreFilterDialog.ScoreFilterListener,
		RatemeDialog.RatemeListener, YesNoDlg.YesNoListener, MessageDlg.MessageDlgListener {

	// menu items in lane order (the item id is the index): their label textures
	static final String[] ITEM_TEXTURES = {"menu_play_tx", "menu_song_tx", "menu_device_song_tx",
			"menu_mode_tx", "menu_options_tx", "menu_leaderboard_tx", "menu_rate_tx", "menu_privacy_tx"};
	/**
	 * Item ids, matching positions in ITEM_TEXTURES and the cases in runItem.
	 */
	private static final int PLAY = 0, SONG = 1, DEVICE_SONG = 2, MODE = 3, OPTIONS = 4,
			LEADERBOARD = 5, RATE = 6, PRIVACY = 7;

	// the selectable ships (SceneUtil.createShip indices 0..3) and their textures
	private static final String[] SHIP_TEXTURES = {"ship_1_tx", "ship_3_tx", "ship_5_tx", "ship_6_tx"};
	/**
	 * Indexed by the game mode preference (0..2) in onFilterSelected.
	 */
	private static final int[] LEADERBOARDS = {R.string.leaderboard_singlecolor,
			R.string.leaderboard_multicolor, R.string.leaderboard_multicolorgray};
	/**
	 * Depth given to the board and used as the carousel's z, so both sit at one distance.
	 */
	private static final float DEPTH = 20;

	private GLSurfaceView glView;
	private Handler handler;
	private ReentrantLock renderLock;
	private SharedPreferences prefs;
	private World world;
	private FrameBuffer frameBuffer;
	/**
	 * Set for each new GL context so onSurfaceChanged builds the menu once per context rather than
	 * on every resize.
	 */
	private boolean surfaceNeedsInit;
	/**
	 * Uptime of the last frame, from which onDrawFrame derives each time step.
	 */
	private long lastFrameTime;
	private Scene scene;
	TargetBoard board;
	Lane[] items;
	ShipSelector selector;
	/** The tapped item while the lane is away, else -1. */
	private int pickedItem;
	/**
	 * Tag of the dialog dialogWatch waits on.
	 */
	private String dialogTag;
	/**
	 * Last leaderboard filter chosen, handed back to the filter dialog as its preselection.
	 */
	private int scoreFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fair, so the UI thread's touch handling and the GL thread's frames take turns.
		renderLock = new ReentrantLock(true);
		handler = new Handler();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		world = new World();
		glView = new GLSurfaceView(this);
		glView.setEGLContextClientVersion(2);
		glView.setRenderer(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(glView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
		((MusicRideApplication) getApplication()).googleAccount =
				com.google.android.gms.auth.api.signin.a_2.a(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		glView.onPause();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// a new GL context: the menu is built again in onSurfaceChanged
		surfaceNeedsInit = true;
		// Textures and objects of the lost context are dropped before buildMenu adds them again.
		TextureManager.getInstance().flush();
		world.removeAll();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (!surfaceNeedsInit)
			return;
		surfaceNeedsInit = false;
		// Held while building so a touch on the UI thread never sees a half-built board or
		// selector.
		renderLock.lock();
		frameBuffer = new FrameBuffer(width, height);
		buildMenu(width, height);
		// Restarts the clock so the first frame doesn't count the build time as a step.
		lastFrameTime = SystemClock.uptimeMillis();
		renderLock.unlock();
	}

	private void buildMenu(int width, int height) {
		SceneUtil sceneUtil = new SceneUtil(this);
		TextureManager tm = TextureManager.getInstance();
		for (String name : ITEM_TEXTURES)
			tm.addTexture(name, new Texture(SceneUtil.loadAssetBitmapFrom("textures/" + name + ".png", this), true));
		tm.addTexture("gray_tx", new Texture(SceneUtil.loadAssetBitmapFrom("textures/gray_tx.png", this), true));

		// The items stack down the middle of the left half, each label 8 times as wide as high.
		board = new TargetBoard(width, height, world, DEPTH, frameBuffer, renderLock);
		board.setListener(this);
		int lane = board.addLane();
		// Worked: a board span of 16 gives step 2 and label height 1.4 (11.2 wide), and item i
		// centres at startY + 2 * (i + 0.5).
		float step = (board.getEndY() - board.getStartY()) / ITEM_TEXTURES.length;
		float h = step * 0.7f;
		items = new Lane[ITEM_TEXTURES.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = new Lane(SceneUtil.createQuadWithUv(h * 8, h));
			items[i].setTexture(ITEM_TEXTURES[i]);
			items[i].attachTo(world);
			board.addTrackItem(items[i], h * 4, h, board.getStartX() / 2,
					board.getStartY() + step * (i + 0.5f), lane, i);
		}
		board.layoutLanes(600, 0);
		// Cleared before activating so touches reach the new lane.
		pickedItem = -1;
		board.activateLane(lane);

		// One ship per screen width, so only the current one is in view (middle of the right half).
		selector = new ShipSelector(width, height, frameBuffer, world, renderLock);
		selector.setPosition(-board.getStartX() / 2, 0, DEPTH);
		// The first two ships are always available; the others depend on stored unlock flags.
		boolean[] unlocked = {true, true, prefs.getBoolean(getString(R.string.SHIP3_UNLOCKED_PREF), false),
				prefs.getBoolean(getString(R.string.SHIP4_UNLOCKED_PREF), false)};
		for (int i = 0; i < SHIP_TEXTURES.length; i++) {
			Object3D[] ship = sceneUtil.createShip(i, world);
			// the carousel shows a copy of the model; the ride's model and laser stay hidden
			Lane shipLane = new Lane(ship[1].cloneObject());
			ship[1].setVisibility(false);
			ship[2].setVisibility(false);
			shipLane.setTexture(SHIP_TEXTURES[i]);
			shipLane.attachTo(world);
			selector.addEntry(shipLane, -board.getStartX() * 2, i, unlocked[i]);
			selector.setEntryEnabled(i, unlocked[i]);
		}
		selector.setCallback(this);
		selector.setActive(true);
		// Restores the stored ship, 0 when none was saved.
		selector.selectEntry(prefs.getInt(getString(R.string.SELECTED_SHIP_PREF), 0));
		scene = new Scene();
		scene.addSprite(selector);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// A frame is skipped if the clock reads earlier than the last one; steps over 400 ms are
		// capped so a long stall doesn't jump the animations.
		long difMs = SystemClock.uptimeMillis() - lastFrameTime;
		if (difMs < 0)
			return;
		if (difMs > 400)
			difMs = 400;
		lastFrameTime = SystemClock.uptimeMillis();

		// Advances and draws under the lock so UI-thread touches and showLane never change the
		// board mid-frame.
		renderLock.lock();
		board.onProgress((int) difMs);
		scene.advance((int) difMs);
		frameBuffer.clear();
		world.renderScene(frameBuffer);
		world.draw(frameBuffer);
		frameBuffer.display();
		renderLock.unlock();
	}

	/**
	 * Touches go to super while board is null (before the first build) or while pickedItem is set
	 * (the lane is away).
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap on an item flies the lane out; any other touch drags the carousel.
		if (board == null || pickedItem >= 0)
			return super.onTouchEvent(event);
		renderLock.lock();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// findItemAt returns -1 on a miss; a hit stays in pickedItem, so the rest of that
			// gesture skips the carousel through the guard above.
			pickedItem = board.findItemAt((int) event.getX(), (int) event.getY());
			if (pickedItem >= 0)
				board.collapseLane();
			else
				selector.touchDown(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			selector.touchMove(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			// Settles the carousel on the closest entry once the drag ends.
			selector.snapToNearest();
			break;
		}
		renderLock.unlock();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation; onYes(YesNoDlg) finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			YesNoDlg dlg = YesNoDlg.newInstance(this, this);
			dlg.setTitle(getString(R.string.quit));
			dlg.setMessage(getString(R.string.quit_question));
			dlg.show(getSupportFragmentManager(), "quit_dlg");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onReached(TargetBoard b) {
	}

	@Override
	public void onCollapsed(TargetBoard b) {
		// on the GL thread: the action runs on the UI thread
		final int item = pickedItem;
		// pickedItem is read on the GL thread and captured in a final local for the runnable.
		handler.post(new Runnable() {
			@Override
			public void run() {
				runItem(item);
			}
		});
	}

	private void runItem(int item) {
		// PLAY and PRIVACY open another activity and bring the lane back at once; the others show
		// a dialog and wait for it to close.
		switch (item) {
		case PLAY:
			startActivity(new Intent(this, MusicRideGame.class));
			showLane();
			break;
		case SONG:
			showDialog(StockSongDlg.newInstance(this, this), "stock_song_dlg");
			break;
		case DEVICE_SONG:
			showDialog(CustomSongDlg.newInstance(this, this), "custom_song_dlg");
			break;
		case MODE:
			showDialog(GameModeFilterDialog.newInstance(this, this,
					prefs.getInt(getString(R.string.GAME_MODDE_PREF), 0)), "game_mode_dlg");
			break;
		case OPTIONS:
			showDialog(OptionsDlg.newInstance(this, this), "options_dlg");
			break;
		case LEADERBOARD:
			showDialog(ScoreFilterDialog.newInstance(this, this, scoreFilter), "score_filter_dlg");
			break;
		case RATE:
			showDialog(RatemeDialog.newInstance(this, this), "rateme_dlg");
			break;
		case PRIVACY:
			startActivity(new Intent(this, PolicyViewActivity.class));
			showLane();
			break;
		}
	}

	/** Shows the dialog and watches its tag: the lane comes back when it is gone. */
	private void showDialog(DialogFragment dlg, String tag) {
		dialogTag = tag;
		dlg.show(getSupportFragmentManager(), tag);
		// Drops a pending watch so only one poll runs, for the latest tag.
		handler.removeCallbacks(dialogWatch);
		// The first check waits 500 ms, which gives show's fragment transaction time to be applied
		// before the tag is looked up.
		handler.postDelayed(dialogWatch, 500);
	}

	private Runnable dialogWatch = new Runnable() {
		@Override
		public void run() {
			// Polls every 500 ms while a fragment with the tag exists; once it is gone the lane
			// returns.
			if (getSupportFragmentManager().findFragmentByTag(dialogTag) != null)
				handler.postDelayed(this, 500);
			else
				showLane();
		}
	};

	private void showLane() {
		renderLock.lock();
		pickedItem = -1;
		// Under the lock because the GL thread reads the board each frame.
		board.activateLane(0);
		renderLock.unlock();
	}

	@Override
	public void onSelected(ShipSelector s, ShipSelector.Entry entry) {
		// on the GL thread; a locked ship is shown its message and the carousel goes back
		if (entry.enabled) {
			// commit writes synchronously; only unlocked ships are ever stored.
			prefs.edit().putInt(getString(R.string.SELECTED_SHIP_PREF), entry.index).commit();
			return;
		}
		// Moves the carousel back to the stored ship, default 0.
		s.selectEntry(prefs.getInt(getString(R.string.SELECTED_SHIP_PREF), 0));
		// Shown on the UI thread through the handler, since this callback runs on the GL thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				message(R.string.ship_locked_title, getString(R.string.ship_locked)).show(getSupportFragmentManager(), "ship_locked_dlg");
			}
		});
	}

	private MessageDlg message(int title, String text) {
		MessageDlg dlg = MessageDlg.newInstance(this, this);
		dlg.setTitle(getString(title));
		dlg.setMessage(text);
		return dlg;
	}

	@Override
	public void onSongChosen(StockSongDlg dialog, int index) {
		// The stock song's index is stored as text in the same preference that a custom path uses.
		prefs.edit().putString(getString(R.string.SELECTED_SONG_PREF), String.valueOf(index)).commit();
		dialog.dismiss();
	}

	@Override
	public void onCancelled(StockSongDlg dlg) {
	}

	@Override
	public void onSongsSelected(CustomSongDlg dlg, String[] songs) {
		// Only the first ticked path is kept; an empty selection leaves the stored song unchanged.
		if (songs.length > 0)
			prefs.edit().putString(getString(R.string.SELECTED_SONG_PREF), songs[0]).commit();
		dlg.dismiss();
	}

	@Override
	public void onCancelled(CustomSongDlg dlg) {
	}

	@Override
	public void onModeSelected(int mode) {
		prefs.edit().putInt(getString(R.string.GAME_MODDE_PREF), mode).commit();
	}

	@Override
	public void onOptionsClosed(OptionsDlg dlg) {
	}

	@Override
	public void onFilterSelected(int index) {
		scoreFilter = index;
		MusicRideApplication app = (MusicRideApplication) getApplication();
		// Without a signed-in account, set in onResume, no leaderboard dialog appears.
		if (app.googleAccount == null)
			return;
		// the player's score on the current mode's leaderboard: daily for "24h", friends' for
		// "friends", else all time and public
		String leaderboard = getString(LEADERBOARDS[prefs.getInt(getString(R.string.GAME_MODDE_PREF), 0)]);
		com.google.android.gms.games.b_2.a(this, app.googleAccount)
				.a(leaderboard, index == 2 ? 0 : 2, index == 4 ? 1 : 0)
				.a(new b.a.a.a.f.a_2<com.google.android.gms.games.a_2<com.google.android.gms.games.i.c>>() {
					@Override
					public void a(b.a.a.a.f.d<com.google.android.gms.games.a_2<com.google.android.gms.games.i.c>> task) {
						com.google.android.gms.games.i.c score = task.c() ? task.b().a() : null;
						// Shown through showDialog, so the lane waits for this dialog to close
						// too; a failed task shows the no-score text.
						showDialog(message(R.string.menu_leaderboard, score == null ? getString(R.string.no_score)
								: getString(R.string.your_score_is) + " " + score.q1()), "score_dlg");
					}
				});
	}

	@Override
	public void onYes(RatemeDialog dialog) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		dialog.dismiss();
	}

	@Override
	public void onNo(RatemeDialog dialog) {
		dialog.dismiss();
	}

	@Override
	public void onLater(RatemeDialog dialog) {
		dialog.dismiss();
	}

	@Override
	public void onYes(YesNoDlg dialog) {
		dialog.dismiss();
		// Closes the menu after the quit confirmation.
		finish();
	}

	@Override
	public void onNo(YesNoDlg dialog) {
		dialog.dismiss();
	}

	@Override
	public void onOkClicked(MessageDlg dlg) {
		dlg.dismiss();
	}
}
