/*
 * Drives the start chain from BeginActivity through LoadingGame to Run, and then Run's menus, by
 * touches at screen coordinates on an 800x480 landscape mdpi screen. Each test checks drawable
 * bounds, menu modes, music and sound state, the store intent, and what Run writes to and reads
 * back from the "labirynth" preferences. Every test except the first two builds the menu through
 * menu(), and tearDown destroys that Run. Many fields of Run and GLSurfaceView are static, so the
 * tests assert on them directly, and newRunFindsTheSavedState sets them back by hand to act as a
 * new process.
 */
package ua.org.allevio.v1211.labirynth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The start chain and Run's menus, driven by touches at the menu's rectangles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RunTest {

	private Run run;
	private GLSurfaceView g;

	@Before
	public void setUp() {
		Host.device();
	}

	@After
	public void tearDown() {
		// run stays null in tests that never call menu(), so only a started Run is destroyed.
		if (run != null) {
			Host.destroy(run);
		}
	}

	/**
	 * Three frames after the surface is attached let the menu draw, so its drawables carry bounds
	 * before any tap or assertion.
	 */
	private void menu() {
		run = Host.start();
		g = Host.game(run);
		Host.surface(g);
		Host.frames(g, 3);
	}

	/**
	 * Each round trip through level select counts one visit toward the rate prompt: four trips
	 * leave rate_counter at 4.
	 */
	private void backFromLevelSelect() {
		Host.tap(run, g, 400, 228); // Play
		Host.tap(run, g, 710, 435); // Back
		Host.frames(g, 3);
	}

	/**
	 * Five frames give a start asked for from the menu time to happen; the result is null when
	 * nothing was started.
	 */
	private Intent started() {
		Host.frames(g, 5);
		return shadowOf(run).getNextStartedActivity();
	}

	private static void assertStore(Intent i) {
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://details?id=ua.org.allevio.v1211.labirynth", i.getDataString());
	}

	@Test
	public void logoScreenOpensLoadingGameAfterItsTicks() throws Exception {
		// The time is taken before setup, so the elapsed check covers all of the logo's ticks.
		long t0 = System.currentTimeMillis();
		ActivityController<BeginActivity> c = Robolectric.buildActivity(BeginActivity.class).setup();
		BeginActivity begin = c.get();
		// A second logo screen is torn down at once, and at the end it must have started nothing.
		ActivityController<BeginActivity> gone = Robolectric.buildActivity(BeginActivity.class).setup();
		gone.pause().stop().destroy(); // left before its ticks ran out
		long goneAt = System.currentTimeMillis();
		assertEquals(1, ((ViewGroup) begin.findViewById(android.R.id.content)).getChildCount());
		assertTrue((begin.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// Back is ignored while the logo shows.
		begin.onBackPressed();
		assertFalse(begin.isFinishing());

		Intent next = Host.started(begin, 15000);
		assertTrue(System.currentTimeMillis() - t0 >= 4000); // 40 ticks of 100 ms
		assertEquals(LoadingGame.class.getName(), next.getComponent().getClassName());
		for (int i = 0; i < 50 && !begin.isFinishing(); i++) {
			Thread.sleep(20); // its timer thread finishes it right after the start
		}
		assertTrue(begin.isFinishing());
		c.pause().stop().destroy();
		Thread.sleep(Math.max(0, goneAt + 5000 - System.currentTimeMillis())); // its 50 ticks
		// Running the main looper's queued work makes any late start from the torn-down screen
		// visible before the null check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(gone.get()).getNextStartedActivity());
	}

	@Test
	public void loadingGameOpensRunAndFinishes() {
		ActivityController<LoadingGame> c = Robolectric.buildActivity(LoadingGame.class).setup();
		assertEquals(1, ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildCount());
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(Run.class.getName(), next.getComponent().getClassName());
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
	}

	@Test
	public void menuIsDrawnOverTheGameWithTheMelody() {
		menu();
		// The view is its own renderer and asks for an OpenGL ES 2 context; both are read from
		// private fields by reflection.
		assertSame(g, ReflectionHelpers.getField(g, "mRenderer"));
		assertEquals(2, (int) ReflectionHelpers.getField(g, "mEGLContextClientVersion"));
		ViewGroup frame = (ViewGroup) g.getParent();
		// The last child of the parent frame is drawn on top, so the 2D menu overlay lies over the
		// GL view.
		View top = frame.getChildAt(frame.getChildCount() - 1);
		assertTrue(top instanceof View2dSurface);
		assertFalse(top.isClickable());
		assertEquals(800, top.getWidth());
		assertEquals(480, top.getHeight());
		assertEquals(new Rect(0, 0, 800, 480), new Rect(g.getLeft(), g.getTop(), g.getRight(), g.getBottom()));

		// At mdpi one dp is one pixel, so these bounds are screen pixels.
		assertEquals(new Rect(286, 198, 515, 260), Run.mMainMenuPlay.getBounds());
		assertEquals(new Rect(313, 287, 488, 348), Run.mMainMenuExit.getBounds());
		assertEquals(new Rect(98, 41, 705, 93), Run.mMainMenuName.getBounds());
		assertTrue(Run.mp3Melody.isPlaying());
	}

	@Test
	public void musicAndSoundFlipOnceAndShowTheirOffMarks() {
		menu();
		// The press is held over 15 frames with small moves before release, and music must still
		// flip only once.
		Host.down(run, 280, 140); // Music, held
		for (int i = 0; i < 15; i++) {
			Host.frames(g, 1);
			Host.move(run, 281, 140);
		}
		Host.up(run, 281, 140);
		Host.frames(g, 1);
		assertFalse(Run.mask_enable_melody);
		assertFalse(Run.mp3Melody.isPlaying());
		// The off mark is placed over whichever toggle is off: x 264 to 299 over Music, 493 to 528
		// over Sound.
		assertEquals(new Rect(264, 111, 299, 165), Run.mOffMusic_Sound.getBounds());

		Host.frames(g, 60); // the toggles' lockout runs out
		Host.tap(run, g, 517, 140); // Sound
		assertFalse(Run.mask_enable_sound);
		Host.frames(g, 1);
		assertEquals(new Rect(493, 111, 528, 165), Run.mOffMusic_Sound.getBounds());

		Host.frames(g, 60);
		Host.tap(run, g, 280, 140); // Music on again: the melody plays, the click is muted
		assertTrue(Run.mask_enable_melody);
		assertTrue(Run.mp3Melody.isPlaying());
		// Sound is still off, so the toggle's click does not play.
		assertFalse(Run.mp3Click.isPlaying());
	}

	@Test
	public void exitSavesAndFinishes() {
		menu();
		SharedPreferences prefs = run.getSharedPreferences("labirynth", Context.MODE_PRIVATE);
		// A fresh install has no saved open_levels until Exit writes them.
		assertFalse(prefs.contains("open_levels"));
		Host.tap(run, g, 400, 315); // Exit
		Host.frames(g, 5);
		assertTrue(run.isFinishing());
		assertEquals(1, prefs.getInt("open_levels", 0));
		// Per-level save keys end in the level index, so level 1 is stored under index 0.
		assertTrue(prefs.contains("x_save_level0"));
	}

	@Test
	public void rateOpensTheStoreAndThePromptComesAfterFourVisits() {
		menu();
		// The prompt comes only on the visit made while the counter already stands at 4, so these
		// four visits stay in mode 0.
		for (int i = 0; i < 4; i++) {
			backFromLevelSelect();
			assertEquals(0, GLSurfaceView.mode_main_menu);
		}
		assertEquals(4, Run.rate_counter);
		backFromLevelSelect();
		assertEquals(2, GLSurfaceView.mode_main_menu); // the rate prompt
		Host.tap(run, g, 569, 365); // Later
		assertEquals(0, GLSurfaceView.mode_main_menu);
		// Later sets the counter back to 0, so five more visits bring the prompt again.
		assertEquals(0, Run.rate_counter);
		assertNull(started());

		for (int i = 0; i < 5; i++) {
			backFromLevelSelect();
		}
		assertEquals(2, GLSurfaceView.mode_main_menu);
		Host.tap(run, g, 235, 365); // Rate
		assertStore(started());
		// After Rate, the saved counter is 8, and the next visit shows no prompt.
		assertEquals(8, run.getSharedPreferences("labirynth", Context.MODE_PRIVATE).getInt("rate_counter", 0));
		backFromLevelSelect();
		assertEquals(0, GLSurfaceView.mode_main_menu); // no prompt after rating

		Host.tap(run, g, 397, 140); // the menu's Rate
		assertStore(started());
	}

	@Test
	public void levelSelectShowsLevelOneOpenAndIgnoresALockedLevel() {
		menu();
		Host.tap(run, g, 400, 228); // Play
		Host.frames(g, 2);
		assertEquals(1, GLSurfaceView.mode_main_menu);
		// With only level 1 open, only its number has bounds, and the numbers of the other six are
		// empty.
		assertFalse(Run.mNumLevels[0].getBounds().isEmpty());
		for (int i = 1; i < 7; i++) {
			assertTrue(Run.mNumLevels[i].getBounds().isEmpty());
		}
		// The centre of 637 to 697 is 667 = 127 + 6 × 90, the slot of level 7.
		assertEquals(new Rect(637, 108, 697, 168), Run.mZamokLevels.getBounds()); // last lock: level 7

		// 217 = 127 + 90, the slot of level 2.
		Host.tap(run, g, 217, 138); // level 2, locked
		Host.frames(g, 3);
		assertEquals(0, GLSurfaceView.num_level);
		assertEquals(1, GLSurfaceView.mode_main_menu);

		Host.tap(run, g, 127, 138); // level 1, open
		assertEquals(1, GLSurfaceView.num_level);
		assertFalse(Run.mp3Melody.isPlaying());
		assertTrue(Run.draw_enabled_game_control);
		Host.frames(g, 2);
		assertEquals(new Rect(4, 2, 71, 73), Run.mControlPause.getBounds()); // the level's HUD
	}

	@Test
	public void newRunFindsTheSavedState() {
		menu();
		Host.tap(run, g, 280, 140); // Music off
		Host.frames(g, 60);
		Host.tap(run, g, 517, 140); // Sound off
		backFromLevelSelect(); // rate count 1
		Host.tap(run, g, 400, 228); // Play
		Host.tap(run, g, 127, 138); // level 1
		Host.tap(run, g, 608, 38); // Save
		Host.frames(g, 20);
		// Saving in level 1 stores the player's position at index 0.
		float x = Run.x_save_level[0], y = Run.y_save_level[0];
		assertTrue(x > 0 && y > 0);
		Host.tap(run, g, 400, 350); // OK
		Host.tap(run, g, 38, 38); // Pause
		Host.frames(g, 20);
		Host.tap(run, g, 330, 365); // Menu
		Host.frames(g, 3);
		assertEquals(0, GLSurfaceView.num_level);
		// What the game writes into Run as it is played (GLSurfaceView, Logics).
		Run.open_levels = 3;
		Run.max_type_gun = 2;
		Run.my_patrons[1] = 37;
		Run.patrons_on_off[2][4] = true;
		Run.key3_save_level[1] = true;
		Run.monster_b_save_level[1] = 5L;
		Host.tap(run, g, 400, 315); // Exit
		Host.frames(g, 5);
		assertTrue(run.isFinishing());
		Host.destroy(run);

		// A new process: Run's statics start from their first values.
		Run.open_levels = 1;
		Run.rate_counter = 0;
		Run.max_type_gun = 0;
		Run.my_patrons = new int[3];
		Run.patrons_on_off = new boolean[8][10];
		Run.x_save_level = new float[7];
		Run.y_save_level = new float[7];
		Run.key3_save_level = new boolean[7];
		Run.monster_b_save_level = new long[7];
		Run.mask_enable_melody = true;
		Run.mask_enable_sound = true;

		// The new Run must read each value back from the preferences, including the rate count of
		// 1 from the single visit and both music and sound turned off.
		menu();
		assertEquals(3, Run.open_levels);
		assertEquals(1, Run.rate_counter);
		assertEquals(2, Run.max_type_gun);
		assertEquals(37, Run.my_patrons[1]);
		assertTrue(Run.patrons_on_off[2][4]);
		assertEquals(x, Run.x_save_level[0], 0.0f);
		assertEquals(y, Run.y_save_level[0], 0.0f);
		assertTrue(Run.key3_save_level[1]);
		assertEquals(5L, Run.monster_b_save_level[1]);
		assertFalse(Run.mask_enable_melody);
		assertFalse(Run.mask_enable_sound);
		assertFalse(Run.mp3Melody.isPlaying());
	}
}
