package ua.org.allevio.v1211.labirynth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Playing the levels from the program's start, with touches as a player makes them:
 * the left stick walks (x 80, y 200 full forward; y 470 backward), a drag in the bottom-right
 * quarter turns (300 px = 90 degrees). A level's save slot, written to the saved state before the
 * start, places the player near the thing tested.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameTest {

	private Run run;
	private GLSurfaceView g;

	@Before
	public void setUp() {
		Host.device();
	}

	@After
	public void tearDown() {
		if (run != null) {
			Host.destroy(run);
		}
	}

	private SharedPreferences.Editor saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("labirynth", Context.MODE_PRIVATE).edit();
	}

	/** A save slot of level lv at (x, y) with heading h, as the game writes it. */
	private void slot(int lv, float x, float y, float h) {
		saved().putInt("open_levels", Math.max(lv, 1)).putFloat("x_save_level" + (lv - 1), x)
				.putFloat("y_save_level" + (lv - 1), y).putFloat("rot_h_save_level" + (lv - 1), h).commit();
	}

	private void armed() {
		saved().putInt("max_type_gun", 1).putInt("my_patrons0", 20).commit();
	}

	/** Start, main menu, Play, the level's button. */
	private void play(int lv) {
		run = Host.start();
		g = Host.game(run);
		Host.surface(g);
		Host.frames(g, 3);
		Host.tap(run, g, 400, 228);
		Host.tap(run, g, 127 + 90 * (lv - 1), 138);
		Host.frames(g, 3);
		assertEquals(lv, GLSurfaceView.num_level);
	}

	private Logics logics() {
		return ReflectionHelpers.getField(g, "logics");
	}

	private void walk(int frames) {
		Host.down(run, 80, 200);
		Host.frames(g, frames);
		Host.up(run, 80, 200);
		Host.frames(g, 1);
	}

	private void turn(float px) {
		float from = px > 0 ? 450 : 750;
		Host.down(run, from, 400);
		Host.move(run, from, 400);
		Host.move(run, from + px, 400);
		Host.up(run, from + px, 400);
		Host.frames(g, 25);
	}

	/** Holds the fire button for n frames of 20 ms, the finger moving on it as a held one does. */
	private void holdFire(int n) {
		Host.down(run, 755, 280);
		for (int i = 0; i < n; i++) {
			Host.move(run, 755, 280);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			g.onDrawFrame(null);
		}
		Host.up(run, 755, 280);
	}

	private float heading() {
		return GLSurfaceView.zrot;
	}

	@Test
	public void walkAndLookWithWallsAndCubesBlocking() {
		play(1);
		assertEquals(2.0f, GLSurfaceView.xpos, 0.01f);
		walk(60); // east, into the start room's wall
		float x = GLSurfaceView.xpos;
		assertTrue(x > 4.4f && x < 5.0f);
		assertEquals(1.2f, GLSurfaceView.ypos, 0.01f);
		walk(10);
		assertEquals(x, GLSurfaceView.xpos, 0.001f);
		Host.down(run, 80, 470); // backward, against the cube at (1.5, 1.5)
		Host.frames(g, 60);
		Host.up(run, 80, 470);
		assertTrue(GLSurfaceView.xpos >= 2.0f && GLSurfaceView.xpos < 2.3f);
		turn(-300);
		assertEquals(0.0f, heading() > 180 ? heading() - 360 : heading(), 0.5f);
		walk(15);
		assertEquals(2.2f, GLSurfaceView.ypos, 0.05f);
	}

	@Test
	public void pistolIsTakenFiredAndReloadedFromAnAmmoBox() {
		play(1);
		assertEquals(0, Run.max_type_gun);
		walk(24);
		turn(-300);
		walk(55); // north past the ammo box (3.5, 2.5) to the pistol (3.5, 4.5)
		assertTrue(Run.patrons_on_off[1][0]);
		assertEquals(20, Run.my_patrons[0]);
		assertEquals(1, Run.max_type_gun);
		assertEquals(1, Logics.current_type_gun);
		turn(-300);
		turn(-300); // back down the corridor, so the bullet has room to fly
		Host.down(run, 755, 280);
		Host.frames(g, 1);
		assertEquals(19, Run.my_patrons[0]);
		assertTrue(Run.draw_enabled_firepistol);
		assertTrue(GLSurfaceView.num_polet_fire > 0);
		Host.up(run, 755, 280);
		Host.frames(g, 15);
		assertFalse(Run.draw_enabled_firepistol);
	}

	@Test
	public void heldFireAtAWallKeepsShootingAndNoShotPassesTheWall() {
		saved().putInt("max_type_gun", 1).putInt("my_patrons0", 60).commit();
		slot(7, 20.5f, 2.5f, 270.0f); // west at the wall x 11, a monster behind it at (10.5, 2.5)
		play(7);
		holdFire(700); // a shot every 240 ms, each flying 290 ms to the wall: one always flies
		assertTrue(Run.my_patrons[0] < 9); // over 50 shots
		assertEquals(0, logics().status_green_monster[0]);
		assertTrue(logics().var_enabled_draw_green_mon[0]);
	}

	@Test
	public void medKitHealsOnlyOnceHurt() {
		slot(1, 8.5f, 11.0f, 0.0f);
		play(1);
		Host.frames(g, 110); // the monster comes from (8.5, 9.5) and bites
		assertTrue(Logics.my_health < 100);
		walk(40); // north into the passage y 13.6 .. 13.8
		turn(300);
		walk(65); // east over the med kit (12.5, 13.5)
		assertTrue(logics().meds_on_off[1][0]);
		assertEquals(100, Logics.my_health);
	}

	@Test
	public void keyOpensItsDoorThatBlockedBefore() {
		slot(1, 16.5f, 8.5f, 90.0f);
		play(1);
		walk(40);
		assertTrue(GLSurfaceView.xpos < 17.2f); // the orange door at (17.5, 8.5)
		Host.down(run, 80, 470);
		Host.frames(g, 10);
		Host.up(run, 80, 470);
		turn(-300);
		walk(75); // north over the key (16.5, 13.5)
		assertTrue(logics().keys_on_off[1][0]);
		assertTrue(Run.draw_enabled_key[1]);
		turn(-300);
		turn(-300);
		walk(75);
		turn(-300); // east again, with the key
		walk(60);
		assertTrue(GLSurfaceView.xpos > 18.0f);
	}

	@Test
	public void monsterComesHurtsBreaksUpWhenShotAndStaysDead() {
		armed();
		slot(1, 8.5f, 12.0f, 180.0f);
		play(1);
		Logics l = logics();
		Host.frames(g, 130);
		assertEquals(1, l.status_green_monster[0]);
		assertTrue(Logics.my_health < 100 && Run.draw_enabled_pelena_red);
		Host.tap(run, g, 755, 280);
		assertTrue(l.status_green_monster[0] >= 3);
		Host.frames(g, 60);
		assertEquals(5, l.status_green_monster[0]);
		assertEquals(0, Logics.status_green_monster_raspad[0]);
		int health = Logics.my_health;
		Host.frames(g, 60);
		assertEquals(5, l.status_green_monster[0]);
		assertEquals(health, Logics.my_health);
	}

	@Test
	public void exitCompletesTheLevelAndOpensTheNext() {
		slot(1, 27.3f, 1.5f, 90.0f);
		play(1);
		walk(20);
		assertTrue(Run.draw_enabled_level_complete);
		assertEquals(2, Run.open_levels);
		Host.frames(g, 20);
		assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("labirynth", Context.MODE_PRIVATE)
				.getInt("open_levels", 1));
		Host.tap(run, g, 540, 365); // Next
		assertEquals(2, GLSurfaceView.num_level);
		assertTrue(Run.draw_enabled_game_control);
	}

	@Test
	public void laserSoldierAndStoneBallHurt() {
		slot(2, 9.5f, 1.8f, 90.0f);
		play(2);
		walk(15); // into the beam of the laser at (10.5, 1.35)
		assertTrue(Logics.my_health < 100 && Run.draw_enabled_pelena_red);
		Host.destroy(run);

		slot(3, 20.5f, 1.5f, 90.0f);
		play(3);
		Host.frames(g, 200); // the soldier at (22.5, 1.5) walks, then fires a burst
		assertTrue(Logics.my_health < 100);
		Host.destroy(run);

		slot(3, 6.5f, 2.5f, 270.0f);
		play(3);
		Host.frames(g, 45); // the ball at (4.5, 2.5) rolls east into the player
		assertTrue(Logics.my_health <= 90);
	}

	@Test
	public void healthZeroShowsFailedPanelAndRestartReloads() {
		slot(2, 9.5f, 1.8f, 90.0f);
		play(2);
		Logics.my_health = 5; // one laser hit left
		walk(15);
		assertEquals(0, Logics.my_health);
		assertTrue(Run.draw_enabled_level_failed);
		Host.frames(g, 16);
		Host.tap(run, g, 470, 365); // Restart
		assertEquals(100, Logics.my_health);
		assertEquals(9.5f, GLSurfaceView.xpos, 0.01f);
		assertFalse(Run.draw_enabled_level_failed);
	}

	@Test
	public void pauseRestartResumesAndMenuLeaves() {
		play(1);
		walk(10);
		float x = GLSurfaceView.xpos;
		Host.tap(run, g, 38, 38);
		assertTrue(Run.draw_enabled_pause);
		Host.frames(g, 16);
		Host.tap(run, g, 470, 365); // Restart: play goes on where it stood
		assertFalse(Run.draw_enabled_pause);
		assertEquals(x, GLSurfaceView.xpos, 0.001f);
		Host.tap(run, g, 38, 38);
		Host.frames(g, 16);
		Host.tap(run, g, 330, 365); // Menu
		assertEquals(0, GLSurfaceView.num_level);
		assertEquals(0, GLSurfaceView.mode_main_menu);
	}

	@Test
	public void saveKeepsPlaceKeysAndDeadEnemiesForTheNextLoad() {
		armed();
		slot(2, 13.5f, 2.5f, 90.0f);
		play(2);
		walk(60); // east over the orange key (14.5, 2.5)
		turn(-300);
		Host.tap(run, g, 755, 280); // at the spider up the corridor
		Host.frames(g, 60);
		Logics l = logics();
		assertEquals(5, l.status_green_monster[0]);
		float y = GLSurfaceView.ypos;
		Host.tap(run, g, 608, 38); // Save
		assertTrue(Run.draw_enabled_save);
		Host.frames(g, 16);
		Host.tap(run, g, 400, 350); // OK
		assertFalse(Run.draw_enabled_save);
		assertEquals(0, GLSurfaceView.status_vision);
		Host.tap(run, g, 38, 38);
		Host.frames(g, 16);
		Host.tap(run, g, 330, 365); // Menu
		Host.tap(run, g, 400, 228);
		Host.tap(run, g, 217, 138); // level 2 again
		Host.frames(g, 3);
		assertEquals(17.5f, GLSurfaceView.xpos, 0.1f);
		assertEquals(y, GLSurfaceView.ypos, 0.01f);
		assertTrue(l.keys_on_off[2][0] && Run.draw_enabled_key[1]);
		assertEquals(5, l.status_green_monster[0]);
		assertFalse(l.var_enabled_draw_green_mon[0]);
	}
}
