/*
 * Runs the game screen. onCreate resets the transient flags, reads saved progress from
 * SharedPreferences, loads overlay pictures, banner bitmaps and sound players into static fields,
 * then stacks GLSurfaceView and View2dSurface in a FrameLayout. A Timer fires every 20 ms and
 * posts StepRun to the UI thread. StepRun serves the need_* requests that other code sets: saving,
 * rating, banner, ads, exit and redraw. Saved data falls into two groups: saveState writes
 * settings, ammunition and pickups, while saveLevels writes the per-level save slots, and
 * loadState reads both. onPause writes only the first group, and onDestroy stops the timer and
 * releases the players.
 */
package ua.org.allevio.v1211.labirynth;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Timer;
import java.util.TimerTask;

import ads.Interstitial;

/**
 * The game activity. It holds, as static members, everything GLSurfaceView (the renderer, on the
 * GL thread) and View2dSurface (the 2D overlay) read and write: the overlay's pictures, the sound
 * players, the saved progress and the need_* requests that its timer serves on the UI thread.
 */
public class Run extends Activity {

	/**
	 * Filled by loadDrawables before either view is created.
	 */
	public static Drawable mMainMenuExit, mMainMenuBanner, mMainMenuMelody, mMainMenuName, mMainMenuPlay,
			mMainMenuRate, mMainMenuSound, mOffMusic_Sound;
	public static Drawable mSelectLevels, mSelectLevelBack, mKeyLevels, mZamokLevels, mPelenaBrown;
	public static Drawable mRate_1txt, mRate_2txt, mRate_3txt, mRate_4txt, mRate_later, mRate_rate, mRate_stars;
	public static Drawable mPelenaRed, mLoading, mSelectWeapon, mControlPause, mKeySave, mControlFire,
			mControlHealth, mControlPatron, mControlStrLeft;
	public static Drawable mPause, mRoundKeyMenu, mRoundKeyRestart, mRoundKeyNext, mLevelSavadTxt, mKeyOk;
	public static Drawable mLevelCompleteA, mLevelCompleteB, mLevelCompleteC, mLevelFailed,
			mIndicatorRed1, mIndicatorRed2;
	public static Drawable mKeyYellow, mKeyGreen, mKeyBrown, mKeyBlue;
	public static Drawable mFirePistol, mPistol2d, mDrobovik2d, mGranatomet2d;
	/**
	 * Indexed by digit value, 0..9.
	 */
	public static Drawable[] mDigits = new Drawable[10];
	/**
	 * mNumLevels[i] is the picture for level i+1.
	 */
	public static Drawable[] mNumLevels = new Drawable[GLSurfaceView.max_level];

	// Banner pictures (menu button and full overlay); the banner itself is BeginActivity's download.
	public static Bitmap bmImg2;
	public static Drawable bmImg3, full_banner_Img3read;

	public static MediaPlayer mp3Melody, mp3Click, mp3Laser, mp3Holostoy;
	public static MediaPlayer mp3FirePistol1, mp3FirePistol2, mp3FirePistol3, mp3FirePistol4;
	public static MediaPlayer mp3Drobo1, mp3Drobo2, mp3Drobo3, mp3Drobo4;
	public static MediaPlayer mp3Granatomet1, mp3Granatomet2, mp3Granatomet3, mp3Granatomet4;

	/**
	 * Size of a sliding panel in percent, 10 .. 99.
	 */
	public static int vsplyvanie = 10;
	/**
	 * 4 while the banner overlay is open, 3 when it is closed.
	 */
	public static int mode_load_banner = 3;
	/**
	 * Loaded from and saved to preferences. StepRun sets it to 8 after the user chooses to rate.
	 */
	public static int rate_counter = 0;
	/**
	 * Defaults to 1 on first run, so only level 1 is open.
	 */
	public static int open_levels = 1;
	public static int max_type_gun = 0;
	public static int cnt_tim = 0;
	/**
	 * Ammunition of gun types 1, 2 and 3.
	 */
	public static int[] my_patrons = new int[3];

	public static float dx2, dy2, dxx2, dyy2;
	/**
	 * Look speed: degrees of turn per pixel of drag (on a 160 dpi screen).
	 */
	public static float right_field_kx = 0.3f, right_field_ky = 0.3f;

	// Save slots of levels 1..7, index num_level-1.
	public static float[] x_save_level = new float[GLSurfaceView.max_level];
	public static float[] y_save_level = new float[GLSurfaceView.max_level];
	public static float[] z_save_level = new float[GLSurfaceView.max_level];
	public static float[] rot_h_save_level = new float[GLSurfaceView.max_level];
	public static float[] rot_v_save_level = new float[GLSurfaceView.max_level];
	public static boolean[] key1_save_level = new boolean[GLSurfaceView.max_level];
	public static boolean[] key2_save_level = new boolean[GLSurfaceView.max_level];
	public static boolean[] key3_save_level = new boolean[GLSurfaceView.max_level];
	public static boolean[] key4_save_level = new boolean[GLSurfaceView.max_level];
	public static long[] solder_a_save_level = new long[GLSurfaceView.max_level];
	public static long[] solder_b_save_level = new long[GLSurfaceView.max_level];
	public static long[] monster_a_save_level = new long[GLSurfaceView.max_level];
	public static long[] monster_b_save_level = new long[GLSurfaceView.max_level];

	/**
	 * Each request flag is cleared by StepRun before it acts, so a request is served once per
	 * setting.
	 */
	public static boolean need_draw, need_save, need_save_level, need_rate, need_exit;
	public static boolean need_banner, need_full_banner, need_charboost, need_show_admob_a;
	public static boolean need_draw_key_banner = false;
	public static boolean mask_enable_melody = true, mask_enable_sound = true, mask_enable_timer;
	public static boolean draw_enabled_loading, draw_enabled_game_control, draw_enabled_pause,
			draw_enabled_level_failed, draw_enabled_level_complete, draw_enabled_save,
			draw_enabled_pelena_red, draw_enabled_firepistol, draw_enabled_pistol;
	/**
	 * HUD key slots 1..4; slot 0 is unused.
	 */
	public static boolean[] draw_enabled_key = new boolean[5];
	/**
	 * Ammo boxes taken, per level and box.
	 */
	public static boolean[][] patrons_on_off = new boolean[8][10];

	/**
	 * Name of the private SharedPreferences file that holds both saved groups.
	 */
	private static final String PREFS = "labirynth";

	/**
	 * The Run on screen, for openAdmob().
	 */
	private static Activity activity;

	/**
	 * Created in onCreate and used by onResume and onPause, so both run only after onCreate.
	 */
	private GLSurfaceView glSurfaceView;
	private View2dSurface view2dSurface;
	private Timer t_run;
	private SharedPreferences settings;

	/**
	 * State is loaded before the players because loadPlayers reads mask_enable_melody. The static
	 * pictures are loaded before the views are built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A new Run in the same process starts from the saved state, not from the last one's flags.
		need_draw = false;
		need_save = false;
		need_save_level = false;
		need_rate = false;
		need_exit = false;
		need_banner = false;
		need_full_banner = false;
		need_charboost = false;
		need_show_admob_a = false;
		draw_enabled_loading = false;
		draw_enabled_game_control = false;
		draw_enabled_pause = false;
		draw_enabled_level_failed = false;
		draw_enabled_level_complete = false;
		draw_enabled_save = false;
		draw_enabled_pelena_red = false;
		draw_enabled_firepistol = false;
		draw_enabled_pistol = false;
		vsplyvanie = 10;
		dx2 = 0.0f;
		dy2 = 0.0f;
		dxx2 = 0.0f;
		dyy2 = 0.0f;

		// openAdmob is static, so it reaches the Activity through this field. A newer Run replaces
		// the value.
		activity = this;
		settings = getSharedPreferences(PREFS, MODE_PRIVATE);
		loadState();
		loadDrawables();
		loadBanner();
		loadPlayers();

		glSurfaceView = new GLSurfaceView(this);
		// The models draw with GLES20, so the context is asked for version 2. The view is passed
		// as its own renderer.
		glSurfaceView.setEGLContextClientVersion(2);
		glSurfaceView.setRenderer(glSurfaceView);

		// The overlay lies over the game, same size and origin; it takes no touches, so they
		// reach GLSurfaceView.onTouchEvent.
		view2dSurface = new View2dSurface(this);
		// Made non-clickable; per the comment above, this lets touches reach the game view
		// underneath.
		view2dSurface.setClickable(false);

		// A FrameLayout draws children in the order they are added, so the overlay, added second,
		// is drawn over the game.
		FrameLayout frame = new FrameLayout(this);
		frame.addView(glSurfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		frame.addView(view2dSurface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(frame);

		// Runs with no delay, then every 20 ms (50 times a second) on a Timer thread.
		// runOnUiThread moves StepRun to the UI thread, which invalidate and startActivity
		// require.
		t_run = new Timer();
		t_run.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						StepRun();
					}
				});
			}
		}, 0, 20);
	}

	@Override
	protected void onResume() {
		super.onResume();
		glSurfaceView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passes pause on to the game view before the state is written.
		glSurfaceView.onPause();
		// The menu's toggles ask for no save: leaving keeps them.
		saveState();
	}

	@Override
	protected void onDestroy() {
		// Stops further ticks. A tick that was already posted can still run, and isFinishing in
		// StepRun covers it.
		t_run.cancel();
		t_run.purge();
		// MediaPlayer.create returns null when it fails, so each player is checked before release.
		MediaPlayer[] players = { mp3Melody, mp3Click, mp3Laser, mp3Holostoy, mp3FirePistol1, mp3FirePistol2,
				mp3FirePistol3, mp3FirePistol4, mp3Drobo1, mp3Drobo2, mp3Drobo3, mp3Drobo4, mp3Granatomet1,
				mp3Granatomet2, mp3Granatomet3, mp3Granatomet4 };
		for (MediaPlayer mp : players) {
			if (mp != null) {
				mp.release();
			}
		}
		super.onDestroy();
	}

	/**
	 * Serves the requests the game and the overlay leave in the need_* flags (UI thread).
	 */
	public void StepRun() {
		// After finish(), ticks that were already posted return here and do nothing.
		if (isFinishing()) {
			return;
		}

		// Each block clears its flag before working. If the same request is set again during the
		// work, it is served on a later tick.
		if (need_save) {
			need_save = false;
			saveState();
		}

		if (need_save_level) {
			need_save_level = false;
			saveLevels();
		}

		if (need_rate) {
			need_rate = false;
			// Rated: the prompt in level select does not come back.
			rate_counter = 8;
			saveState();
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		}

		if (need_banner) {
			need_banner = false;
			// Mode 4 opens the banner overlay, and vsplyvanie is reset to 10 so the panel slides
			// open from its smallest size. need_draw is served further down in this same tick.
			mode_load_banner = 4;
			vsplyvanie = 10;
			need_draw = true;
		}

		if (need_full_banner) {
			need_full_banner = false;
			// The target comes from BeginActivity; nothing is opened when it is null or blank, and
			// it is trimmed before parsing.
			if (BeginActivity.datastring2 != null && BeginActivity.datastring2.trim().length() > 0) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BeginActivity.datastring2.trim())));
			}
		}

		if (need_charboost) {
			need_charboost = false;
			// Passes this Activity and a tag to Interstitial.show.
			Interstitial.show(this, "level saved");
		}

		if (need_exit) {
			need_exit = false;
			// Both saved groups are written before finish. The return skips the redraw for a
			// screen that is closing.
			saveState();
			saveLevels();
			finish();
			return;
		}

		// Checked last, so a redraw asked for by any block above in this tick is done in the same
		// tick.
		if (need_draw) {
			need_draw = false;
			// Queues a call to the overlay's onDraw on the UI thread.
			view2dSurface.invalidate();
		}
	}

	/**
	 * Shows an interstitial ad; called by View2dSurface.onDraw (UI thread) on a return to the menu.
	 */
	static void openAdmob() {
		Interstitial.show(activity, "menu");
	}

	/**
	 * When nothing was downloaded, a 1×1 bitmap stands in so both drawables still wrap a bitmap.
	 * need_draw_key_banner records whether a real one exists. Mode 3 starts the overlay closed.
	 */
	private void loadBanner() {
		// The menu's Banner button shows only when BeginActivity downloaded a banner.
		bmImg2 = BeginActivity.bmImg2 != null ? BeginActivity.bmImg2 : Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		bmImg3 = new BitmapDrawable(getResources(), bmImg2);
		full_banner_Img3read = new BitmapDrawable(getResources(), bmImg2);
		mode_load_banner = 3;
		need_draw_key_banner = BeginActivity.bmImg2 != null;
	}

	private void loadDrawables() {
		mMainMenuExit = getResources().getDrawable(R.drawable.ui_exit);
		mMainMenuBanner = getResources().getDrawable(R.drawable.ui_banner);
		mMainMenuMelody = getResources().getDrawable(R.drawable.ui_music);
		mMainMenuName = getResources().getDrawable(R.drawable.ui_name);
		mMainMenuPlay = getResources().getDrawable(R.drawable.ui_play);
		mMainMenuRate = getResources().getDrawable(R.drawable.ui_rate);
		mMainMenuSound = getResources().getDrawable(R.drawable.ui_sound);
		mOffMusic_Sound = getResources().getDrawable(R.drawable.ui_off);
		mSelectLevels = getResources().getDrawable(R.drawable.ui_select_level);
		mSelectLevelBack = getResources().getDrawable(R.drawable.ui_back);
		mKeyLevels = getResources().getDrawable(R.drawable.ui_level_cell);
		mZamokLevels = getResources().getDrawable(R.drawable.ui_lock);
		mPelenaBrown = getResources().getDrawable(R.drawable.ui_panel_brown);
		mRate_1txt = getResources().getDrawable(R.drawable.ui_rate_txt1);
		mRate_2txt = getResources().getDrawable(R.drawable.ui_rate_txt2);
		mRate_3txt = getResources().getDrawable(R.drawable.ui_rate_txt3);
		mRate_4txt = getResources().getDrawable(R.drawable.ui_rate_txt4);
		mRate_later = getResources().getDrawable(R.drawable.ui_later);
		mRate_rate = getResources().getDrawable(R.drawable.ui_rate_rate);
		mRate_stars = getResources().getDrawable(R.drawable.ui_stars);
		mPelenaRed = getResources().getDrawable(R.drawable.ui_pelena_red);
		mLoading = getResources().getDrawable(R.drawable.ui_loading);
		mSelectWeapon = getResources().getDrawable(R.drawable.ui_weapon);
		mControlPause = getResources().getDrawable(R.drawable.ui_pause_key);
		mKeySave = getResources().getDrawable(R.drawable.ui_save);
		mControlFire = getResources().getDrawable(R.drawable.ui_fire);
		mControlHealth = getResources().getDrawable(R.drawable.ui_health);
		mControlPatron = getResources().getDrawable(R.drawable.ui_patron);
		mControlStrLeft = getResources().getDrawable(R.drawable.ui_stick);
		mPause = getResources().getDrawable(R.drawable.ui_pause_txt);
		mRoundKeyMenu = getResources().getDrawable(R.drawable.ui_menu);
		mRoundKeyRestart = getResources().getDrawable(R.drawable.ui_restart);
		mRoundKeyNext = getResources().getDrawable(R.drawable.ui_next);
		mLevelSavadTxt = getResources().getDrawable(R.drawable.ui_level_saved);
		mKeyOk = getResources().getDrawable(R.drawable.ui_ok);
		mLevelCompleteA = getResources().getDrawable(R.drawable.ui_mission);
		mLevelCompleteB = getResources().getDrawable(R.drawable.ui_level_complete);
		mLevelCompleteC = getResources().getDrawable(R.drawable.ui_star);
		mLevelFailed = getResources().getDrawable(R.drawable.ui_level_failed);
		mIndicatorRed1 = getResources().getDrawable(R.drawable.ui_health_bar);
		mIndicatorRed2 = getResources().getDrawable(R.drawable.ui_health_top);
		mKeyYellow = getResources().getDrawable(R.drawable.ui_key_yellow);
		mKeyGreen = getResources().getDrawable(R.drawable.ui_key_green);
		mKeyBrown = getResources().getDrawable(R.drawable.ui_key_brown);
		mKeyBlue = getResources().getDrawable(R.drawable.ui_key_blue);
		mFirePistol = getResources().getDrawable(R.drawable.ui_flash);
		mPistol2d = getResources().getDrawable(R.drawable.ui_pistol);
		mDrobovik2d = getResources().getDrawable(R.drawable.ui_shotgun);
		mGranatomet2d = getResources().getDrawable(R.drawable.ui_launcher);

		int[] digits = { R.drawable.ui_digit0, R.drawable.ui_digit1, R.drawable.ui_digit2, R.drawable.ui_digit3,
				R.drawable.ui_digit4, R.drawable.ui_digit5, R.drawable.ui_digit6, R.drawable.ui_digit7,
				R.drawable.ui_digit8, R.drawable.ui_digit9 };
		for (int i = 0; i < 10; i++) {
			mDigits[i] = getResources().getDrawable(digits[i]);
		}
		int[] levels = { R.drawable.ui_level1, R.drawable.ui_level2, R.drawable.ui_level3, R.drawable.ui_level4,
				R.drawable.ui_level5, R.drawable.ui_level6, R.drawable.ui_level7 };
		// The levels table has seven entries, so GLSurfaceView.max_level must not exceed 7.
		for (int i = 0; i < GLSurfaceView.max_level; i++) {
			mNumLevels[i] = getResources().getDrawable(levels[i]);
		}
	}

	/**
	 * Each gun sound gets four separate MediaPlayer instances, and each can play independently of
	 * the others.
	 */
	private void loadPlayers() {
		mp3Click = MediaPlayer.create(this, R.raw.click);
		mp3Laser = MediaPlayer.create(this, R.raw.laser);
		mp3Holostoy = MediaPlayer.create(this, R.raw.holostoy);
		mp3FirePistol1 = MediaPlayer.create(this, R.raw.fire_pistol);
		mp3FirePistol2 = MediaPlayer.create(this, R.raw.fire_pistol);
		mp3FirePistol3 = MediaPlayer.create(this, R.raw.fire_pistol);
		mp3FirePistol4 = MediaPlayer.create(this, R.raw.fire_pistol);
		mp3Drobo1 = MediaPlayer.create(this, R.raw.drobo);
		mp3Drobo2 = MediaPlayer.create(this, R.raw.drobo);
		mp3Drobo3 = MediaPlayer.create(this, R.raw.drobo);
		mp3Drobo4 = MediaPlayer.create(this, R.raw.drobo);
		mp3Granatomet1 = MediaPlayer.create(this, R.raw.granatomet);
		mp3Granatomet2 = MediaPlayer.create(this, R.raw.granatomet);
		mp3Granatomet3 = MediaPlayer.create(this, R.raw.granatomet);
		mp3Granatomet4 = MediaPlayer.create(this, R.raw.granatomet);

		// Started and, with the music off, paused at once: pause() is legal from the first frame.
		mp3Melody = MediaPlayer.create(this, R.raw.melody);
		// Loops until paused or released.
		mp3Melody.setLooping(true);
		mp3Melody.start();
		if (!mask_enable_melody) {
			mp3Melody.pause();
		}
	}

	private void loadState() {
		// The defaults set up a first run: level 1 open, no rating, no ammunition, no saved slots,
		// and music and sound on.
		open_levels = settings.getInt("open_levels", 1);
		rate_counter = settings.getInt("rate_counter", 0);
		max_type_gun = settings.getInt("max_type_gun", 0);
		mask_enable_melody = settings.getBoolean("mask_enable_melody", true);
		mask_enable_sound = settings.getBoolean("mask_enable_sound", true);
		for (int i = 0; i < 3; i++) {
			my_patrons[i] = settings.getInt("my_patrons" + i, 0);
		}
		// Keys join the name and indices, for example "patrons_on_off3_7" for level index 3, box
		// 7. The 8×10 loops match the array's size.
		for (int l = 0; l < 8; l++) {
			for (int p = 0; p < 10; p++) {
				patrons_on_off[l][p] = settings.getBoolean("patrons_on_off" + l + "_" + p, false);
			}
		}
		// Slot i belongs to level i+1, so level 1 uses keys such as "x_save_level0". The key names
		// must match saveLevels.
		for (int i = 0; i < GLSurfaceView.max_level; i++) {
			x_save_level[i] = settings.getFloat("x_save_level" + i, 0.0f);
			y_save_level[i] = settings.getFloat("y_save_level" + i, 0.0f);
			z_save_level[i] = settings.getFloat("z_save_level" + i, 0.0f);
			rot_h_save_level[i] = settings.getFloat("rot_h_save_level" + i, 0.0f);
			rot_v_save_level[i] = settings.getFloat("rot_v_save_level" + i, 0.0f);
			key1_save_level[i] = settings.getBoolean("key1_save_level" + i, false);
			key2_save_level[i] = settings.getBoolean("key2_save_level" + i, false);
			key3_save_level[i] = settings.getBoolean("key3_save_level" + i, false);
			key4_save_level[i] = settings.getBoolean("key4_save_level" + i, false);
			solder_a_save_level[i] = settings.getLong("solder_a_save_level" + i, 0);
			solder_b_save_level[i] = settings.getLong("solder_b_save_level" + i, 0);
			monster_a_save_level[i] = settings.getLong("monster_a_save_level" + i, 0);
			monster_b_save_level[i] = settings.getLong("monster_b_save_level" + i, 0);
		}
	}

	private void saveState() {
		// Writes only settings, ammunition and pickups; the level slots are left to saveLevels.
		SharedPreferences.Editor ed = settings.edit();
		ed.putInt("open_levels", open_levels);
		ed.putInt("rate_counter", rate_counter);
		ed.putInt("max_type_gun", max_type_gun);
		ed.putBoolean("mask_enable_melody", mask_enable_melody);
		ed.putBoolean("mask_enable_sound", mask_enable_sound);
		for (int i = 0; i < 3; i++) {
			ed.putInt("my_patrons" + i, my_patrons[i]);
		}
		for (int l = 0; l < 8; l++) {
			for (int p = 0; p < 10; p++) {
				ed.putBoolean("patrons_on_off" + l + "_" + p, patrons_on_off[l][p]);
			}
		}
		// commit writes synchronously on the calling thread, which here is the UI thread.
		ed.commit();
	}

	private void saveLevels() {
		// Writes every level's slot under the same key names loadState reads back.
		SharedPreferences.Editor ed = settings.edit();
		for (int i = 0; i < GLSurfaceView.max_level; i++) {
			ed.putFloat("x_save_level" + i, x_save_level[i]);
			ed.putFloat("y_save_level" + i, y_save_level[i]);
			ed.putFloat("z_save_level" + i, z_save_level[i]);
			ed.putFloat("rot_h_save_level" + i, rot_h_save_level[i]);
			ed.putFloat("rot_v_save_level" + i, rot_v_save_level[i]);
			ed.putBoolean("key1_save_level" + i, key1_save_level[i]);
			ed.putBoolean("key2_save_level" + i, key2_save_level[i]);
			ed.putBoolean("key3_save_level" + i, key3_save_level[i]);
			ed.putBoolean("key4_save_level" + i, key4_save_level[i]);
			ed.putLong("solder_a_save_level" + i, solder_a_save_level[i]);
			ed.putLong("solder_b_save_level" + i, solder_b_save_level[i]);
			ed.putLong("monster_a_save_level" + i, monster_a_save_level[i]);
			ed.putLong("monster_b_save_level" + i, monster_b_save_level[i]);
		}
		// Written synchronously, like saveState.
		ed.commit();
	}
}
