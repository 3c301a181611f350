package ua.org.allevio.v1211.labirynth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of play, on level 1..4 tables and a grid with no walls unless set. */
@RunWith(RobolectricTestRunner.class)
public class LogicsTest {

	private Logics l;

	/** As loadWorldMy starts each load, here with no walls. */
	private static void load() {
		for (boolean[] row : GLSurfaceView.dead_zone) {
			java.util.Arrays.fill(row, false);
		}
	}

	@Before
	public void setUp() {
		load();
		GLSurfaceView.num_polet_fire = 0;
		Logics.my_health = 100;
		Run.max_type_gun = 0;
		Run.my_patrons = new int[3];
		Run.patrons_on_off = new boolean[8][10];
		Run.draw_enabled_key = new boolean[5];
		l = new Logics(null);
		at(1.0f, 1.0f);
	}

	private static void at(float x, float y) {
		GLSurfaceView.xpos = x;
		GLSurfaceView.ypos = y;
	}

	private void passes(int lv, int n) {
		for (int i = 0; i < n; i++) {
			l.calculate_offset_doors(lv);
		}
	}

	@Test
	public void doorsBlockWhileClosedAndOpenOnlyForAPlayerWhoMayPass() {
		// Level 1: door 0 (17.5, 8.5) needs the orange key, door 1 (9.5, 3.5) needs none.
		passes(1, 1);
		assertTrue(GLSurfaceView.dead_zone[86][42]);
		assertTrue(GLSurfaceView.dead_zone[46][17]);

		at(16.6f, 8.5f);
		passes(1, 40);
		assertTrue(GLSurfaceView.dead_zone[86][42]);
		assertEquals(0.5f, l.offset_door[0], 0.001f);

		at(8.6f, 3.5f);
		passes(1, 10);
		assertTrue(GLSurfaceView.dead_zone[46][17]); // still sliding
		passes(1, 10);
		assertFalse(GLSurfaceView.dead_zone[46][17]);

		l.keys_on_off[1][0] = true;
		at(16.6f, 8.5f);
		passes(1, 20);
		assertFalse(GLSurfaceView.dead_zone[86][42]);
		assertTrue(GLSurfaceView.dead_zone[46][17]); // left behind, closed again

		at(20.0f, 8.5f);
		passes(1, 1);
		assertTrue(GLSurfaceView.dead_zone[86][42]);

		// A load rebuilds the grid: the doors stand closed again.
		load();
		at(16.6f, 8.5f);
		passes(1, 1);
		assertEquals(0.55f, l.offset_door[0], 0.001f);
		assertTrue(GLSurfaceView.dead_zone[86][42]);
	}

	@Test
	public void pickupsAreTakenOnlyWithinHalfAUnit() {
		at(16.5f, 14.05f); // key 0 of level 1 lies at (16.5, 13.5)
		l.vzyatie_key1(1, 0);
		assertFalse(l.keys_on_off[1][0]);
		at(16.5f, 13.9f);
		l.vzyatie_key1(1, 0);
		assertTrue(l.keys_on_off[1][0] && Run.draw_enabled_key[1]);
		assertFalse(l.enable_draw_key1(1, 0));

		at(3.5f, 2.5f); // an ammo box of the pistol: the HUD's three digits cap it
		Run.my_patrons[0] = 990;
		l.vzyatie_patrons(1, 0);
		assertEquals(999, Run.my_patrons[0]);
		assertTrue(Run.patrons_on_off[1][0] && Run.need_save);

		at(12.5f, 13.5f); // a med kit heals up to 100
		Logics.my_health = 70;
		l.vzyatie_meds(1, 0);
		assertEquals(100, Logics.my_health);

		Run.max_type_gun = 3; // the pistol never takes the launcher's place
		at(3.5f, 4.5f);
		l.vzyatie_gun1(1);
		assertEquals(3, Run.max_type_gun);
		assertEquals(1, Logics.current_type_gun);
		l.enable_draw_gun1_procedure(1);
		assertFalse(l.enable_draw_gun1[1]);
	}

	@Test
	public void monstersFollowBiteAndOnceShotBreakUpForGood() {
		// Level 5: monster 0 at (10.5, 6.5), spider 1 at (16.5, 6.5).
		Logics.status_green_monster_raspad[0] = 20;
		Logics.status_green_monster_raspad[1] = 20;
		l.num_fire_green_monster[0] = 8;
		at(12.5f, 6.5f);
		l.enable_draw_green_monster(5, 0);
		assertTrue(l.var_enabled_draw_green_mon[0]);
		for (int i = 0; i < 100; i++) {
			l.green_monster_slegenie(5, 0);
		}
		assertEquals(1, l.status_green_monster[0]);
		assertEquals(0.0f, l.ugol_green_monster[0], 0.1f); // the player lies along +x
		for (int i = 0; i < 8; i++) {
			l.increment_frame_green_monster(5, 0);
		}
		assertEquals(95, Logics.my_health);
		assertTrue(Run.draw_enabled_pelena_red);
		assertEquals(15, l.delay_pelena_red);

		l.status_green_monster[0] = 3; // as popadanie marks a hit
		l.status_green_monster[1] = 3;
		for (int i = 0; i < 10; i++) {
			l.increment_frame_green_monster(5, 0);
			l.increment_frame_green_monster(5, 1);
		}
		assertEquals(5, l.status_green_monster[0]);
		assertEquals(0, Logics.status_green_monster_raspad[0]);
		assertEquals(21, l.num_frame_green_monster[1]); // the spider lies turned over
		l.increment_frame_green_monster(5, 0);
		assertEquals(0, Logics.status_green_monster_raspad[0]);
		assertEquals(95, Logics.my_health);
		l.enable_draw_green_monster(5, 0);
		assertFalse(l.var_enabled_draw_green_mon[0]);
	}

	@Test
	public void soldiersShootAimedBulletsInBurstsAndLeaveASlotFree() {
		// Level 4: soldier 0 at (22.5, 4.5).
		Run.mask_enable_sound = false;
		Logics.status_solder_raspad[0] = 20;
		l.num_fire_solder[0] = 4;
		l.solder_steps_after_fire[0] = 0;
		at(22.5f, 7.5f);
		l.enable_draw_and_fire_solder(4, 0);
		assertTrue(l.var_enabled_fire_solder[0]);
		for (int i = 0; i < 4; i++) {
			l.increment_frame_solder(4, 0);
		}
		assertEquals(4, GLSurfaceView.num_polet_fire);
		assertEquals(0.0f, GLSurfaceView.heading_fire[0], 0.01f); // straight up +y to the player
		assertTrue(GLSurfaceView.l_fire[0] >= 0.57f);
		assertEquals(150, l.solder_steps_after_fire[0]);
		l.increment_frame_solder(4, 0);
		assertEquals(4, GLSurfaceView.num_polet_fire); // walking again

		l.solder_steps_after_fire[0] = 0;
		GLSurfaceView.num_polet_fire = 49;
		l.increment_frame_solder(4, 0);
		assertEquals(49, GLSurfaceView.num_polet_fire);

		GLSurfaceView.dead_zone[112][30] = true; // a wall between: no line of sight
		l.enable_draw_and_fire_solder(4, 0);
		assertFalse(l.var_enabled_fire_solder[0]);
	}

	@Test
	public void stoneBallsTurnBackAtBlockedCellsAndLasersHurtOnlyInTheirBeam() {
		// Level 3: the ball at (4.5, 2.5) rolls along +x.
		GLSurfaceView.dead_zone[26][12] = true;
		float[] b = l.stone_ball_x_y_ug1_ug2[3][0];
		for (int i = 0; i < 5; i++) {
			l.increment_frame_stone_ball(3, 0);
		}
		assertEquals(4.7f, b[0], 0.01f);
		assertEquals(90.0f, b[3], 0.01f);
		for (int i = 0; i < 3; i++) {
			l.increment_frame_stone_ball(3, 0);
		}
		assertEquals(270.0f, b[3], 0.01f);
		assertEquals(4.78f, b[0], 0.01f);
		assertEquals(100, Logics.my_health);

		at(4.2f, 2.5f);
		l.increment_frame_stone_ball(3, 0);
		l.increment_frame_stone_ball(3, 0);
		assertEquals(90, Logics.my_health); // once per red overlay

		// Level 2: the laser at (10.5, 1.35) shines along +y in frames 0, 1, 3, 4 ...
		l.delay_pelena_red = 0;
		Logics.my_health = 3;
		load();
		l.calculate_offset_doors(2);
		at(10.9f, 2.0f);
		l.kill_laser(2, 0, 0);
		assertEquals(3, Logics.my_health);
		at(10.6f, 2.0f);
		l.kill_laser(2, 0, 2);
		assertEquals(3, Logics.my_health);
		l.kill_laser(2, 0, 1);
		assertEquals(0, Logics.my_health);
	}
}
