package ua.org.allevio.v1211.labirynth;

import android.content.Context;

/**
 * The game's rules and its seven levels. GLSurfaceView builds one Logics and, on the GL thread,
 * calls its methods once per play pass (see onDrawFrame) and draws what they leave visible.
 *
 * Tables are indexed by level 0..7 (level 0 is the menu scene and holds nothing), runtime arrays
 * of enemies by enemy index (up to 99). Coordinates are plan x, y in wall units; the player's
 * collision grid is GLSurfaceView.dead_zone (0.2-unit cells, coordinate times 5, truncated).
 * Angles: ugol_* and the enemies' rot are bearings from the enemy to the player, degrees counter-
 * clockwise from +x; stone balls travel like the player's heading, along (sin d, cos d); a laser
 * beam runs along (cos o, sin o) from its emitter to the first wall, one unit at most.
 */
public class Logics {

	/** Distance within which things are drawn and enemies act. */
	private static final float VIEW = 12.0f;
	/** Pickups are taken within this distance on each axis. */
	private static final float PICKUP = 0.5f;
	/** An enemy closer than this touches the player. */
	private static final float CONTACT = 0.8f;
	/** Rounds in an ammo box of gun type 1, 2, 3. */
	private static final int[] BOX = {20, 10, 5};

	public static int my_health = 100;
	/** Set to 100 by each level load. */
	public static int my_patrons = 100;
	/** 0 none, 1 pistol, 2 shotgun, 3 launcher. */
	public static int current_type_gun = 0;

	/** 20 whole .. 0 gone: twentieths of the mesh drawn. */
	public static int[] status_green_monster_raspad = new int[100];
	public static int[] status_solder_raspad = new int[100];

	// ------------------------------------------------------------------ level tables

	public static int[] num_cube = {0, 2, 0, 1, 0, 0, 1, 1};
	/** x, y, z, rotZ. */
	public static float[][][] coorditates_cube = {
			{},
			{{1.5f, 1.5f, 0.0f, 0.0f}, {3.5f, 6.5f, 0.0f, 0.0f}},
			{},
			{{1.5f, 11.5f, 0.0f, 0.0f}},
			{},
			{},
			{{1.5f, 1.5f, 0.0f, 0.0f}},
			{{1.5f, 1.5f, 0.0f, 0.0f}}};
	public static int[] num_bochka = {0, 1, 1, 0, 0, 1, 0, 1};
	/** x, y, rotZ. */
	public static float[][][] coorditates_bochka = {
			{},
			{{3.5f, 15.5f, 0.0f}},
			{{1.5f, 1.5f, 0.0f}},
			{},
			{},
			{{1.5f, 1.5f, 0.0f}},
			{},
			{{9.5f, 8.5f, 0.0f}}};
	/** The level's gun pickup: 1 pistol, 2 shotgun, 3 launcher, 0 none. */
	public static int[] type_of_gun_a = {0, 1, 0, 2, 0, 3, 0, 0};
	/** 1 green monster, 2 spider. */
	public static int[][] type_of_monster = {{}, {1}, {2}, {}, {}, {1, 2}, {1, 2}, {2, 1}};
	/** Soldier variant + 1. */
	public static int[][] type_of_solder = {{}, {}, {}, {1}, {2, 3}, {1}, {1}, {1, 2}};
	public int[] num_green_monster = {0, 1, 1, 0, 0, 2, 2, 2};
	public int[] num_solder = {0, 0, 0, 1, 2, 1, 1, 2};
	public int[] num_laser = {0, 0, 1, 0, 1, 0, 2, 1};
	public int[] num_stone_ball = {0, 0, 0, 1, 1, 0, 1, 1};
	public int[] num_keys = {0, 1, 2, 0, 4, 0, 0, 0};
	public int[] num_meds = {0, 1, 1, 1, 2, 1, 2, 1};
	public int[] num_patrons = {0, 2, 2, 2, 2, 2, 3, 2};
	public int[] num_doors = {0, 2, 2, 0, 4, 1, 0, 0};
	/** The exit cell {xmin, xmax, ymin, ymax}, walled on three sides; the level ends strictly inside. */
	public float[][] end_level_xy = {
			{0, 0, 0, 0},
			{28.0f, 29.0f, 1.0f, 2.0f},
			{2.0f, 3.0f, 18.0f, 19.0f},
			{2.0f, 3.0f, 9.0f, 10.0f},
			{28.0f, 29.0f, 19.0f, 20.0f},
			{23.0f, 24.0f, 12.0f, 13.0f},
			{20.0f, 21.0f, 19.0f, 20.0f},
			{13.0f, 14.0f, 20.0f, 21.0f}};
	/** x, y, rot: where each enemy stands now (start_level puts them back). */
	public float[][][] green_monster_x_y_ug = {
			{},
			{{8.5f, 9.5f, 0.0f}},
			{{17.5f, 7.5f, 0.0f}},
			{},
			{},
			{{10.5f, 6.5f, 0.0f}, {16.5f, 6.5f, 0.0f}},
			{{12.5f, 2.5f, 0.0f}, {20.5f, 10.5f, 0.0f}},
			{{10.5f, 2.5f, 0.0f}, {13.5f, 11.5f, 0.0f}}};
	public float[][][] solder_x_y_ug = {
			{},
			{},
			{},
			{{22.5f, 1.5f, 0.0f}},
			{{22.5f, 4.5f, 0.0f}, {27.5f, 6.5f, 0.0f}},
			{{21.5f, 7.5f, 0.0f}},
			{{20.5f, 4.5f, 0.0f}},
			{{13.5f, 8.5f, 0.0f}, {13.5f, 16.5f, 0.0f}}};
	/** Passes a soldier walks between two bursts of fire. */
	public int[] solder_steps_after_fire_const = {0, 150, 150, 150, 150, 150, 150, 150};

	public float[][][] coordinates_laser = {
			{},
			{},
			{{10.5f, 1.35f}},
			{},
			{{15.5f, 1.3f}},
			{},
			{{10.5f, 1.35f}, {21.65f, 14.5f}},
			{{11.5f, 5.3f}}};
	/** Degrees counter-clockwise from +x. */
	public float[][] orientation_laser = {{}, {}, {90.0f}, {}, {90.0f}, {}, {90.0f, 180.0f}, {90.0f}};
	/** Row 0: frames that play the laser sound; row l + 1: frames in which beam l is drawn and hurts. */
	public int[][][] laser_rfame = {
			{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
			{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
			{{1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0}, {1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0}},
			{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
			{{1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0}, {1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0}},
			{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
			{{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0}, {0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1}},
			{{1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0}, {1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0}}};
	/** x, y, roll angle, travel direction. */
	public float[][][] stone_ball_x_y_ug1_ug2 = {
			{},
			{},
			{},
			{{4.5f, 2.5f, 0.0f, 90.0f}},
			{{22.5f, 14.5f, 0.0f, 0.0f}},
			{},
			{{18.5f, 2.5f, 0.0f, 90.0f}},
			{{13.5f, 18.5f, 0.0f, 90.0f}}};
	public int[][] texture_cube = {{}, {0, 0}, {}, {0}, {}, {}, {0}, {0}};
	/** Centre of the 1-unit gap a door closes. */
	public float[][][] coorditate_doors = {
			{},
			{{17.5f, 8.5f}, {9.5f, 3.5f}},
			{{15.5f, 14.5f}, {11.5f, 17.5f}},
			{},
			{{6.5f, 4.5f}, {7.5f, 5.5f}, {10.5f, 1.5f}, {18.5f, 1.5f}},
			{{22.5f, 12.5f}},
			{},
			{}};
	/** 0: the door lies and slides along x, 1: along y. */
	public int[][] direction_doors = {{}, {1, 1}, {0, 1}, {}, {0, 1, 1, 1}, {1}, {}, {}};
	/** 0: opens for everyone; 1..4: needs the key whose textures_keys is that value. */
	public int[][] type_doors = {{}, {1, 0}, {1, 2}, {}, {1, 2, 3, 4}, {0}, {}, {}};
	public boolean[] has_gun1 = {false, true, false, true, false, true, false, false};
	public float[][] coorditates_gun01 = {
			{0, 0},
			{3.5f, 4.5f},
			{0, 0},
			{15.5f, 6.5f},
			{0, 0},
			{2.5f, 5.5f},
			{0, 0},
			{0, 0}};
	public float[][][] coorditates_keys = {
			{{0, 0}, {0, 0}, {0, 0}, {0, 0}},
			{{16.5f, 13.5f}, {0, 0}, {0, 0}, {0, 0}},
			{{14.5f, 2.5f}, {17.5f, 12.5f}, {0, 0}, {0, 0}},
			{{0, 0}, {0, 0}, {0, 0}, {0, 0}},
			{{6.5f, 2.5f}, {6.5f, 5.5f}, {9.5f, 3.5f}, {12.5f, 1.5f}},
			{{0, 0}, {0, 0}, {0, 0}, {0, 0}},
			{{0, 0}, {0, 0}, {0, 0}, {0, 0}},
			{{0, 0}, {0, 0}, {0, 0}, {0, 0}}};
	/** 1 orange, 2 green, 3 red, 4 blue; textures_keys[lv][k] == k + 1. */
	public int[][] textures_keys = {{1, 2, 3, 4}, {1, 2, 3, 4}, {1, 2, 3, 4}, {1, 2, 3, 4}, {1, 2, 3, 4},
			{1, 2, 3, 4}, {1, 2, 3, 4}, {1, 2, 3, 4}};
	public float[][][] coorditates_meds = {
			{},
			{{12.5f, 13.5f}},
			{{6.5f, 17.5f}},
			{{3.5f, 2.5f}},
			{{20.5f, 1.5f}, {27.5f, 1.5f}},
			{{13.5f, 6.5f}},
			{{14.5f, 2.5f}, {20.5f, 12.5f}},
			{{10.5f, 4.5f}}};
	public float[][][] coorditates_patrons = {
			{},
			{{3.5f, 2.5f}, {15.5f, 4.5f}},
			{{15.5f, 15.5f}, {3.5f, 15.5f}},
			{{16.5f, 7.5f}, {5.5f, 2.5f}},
			{{9.5f, 5.5f}, {22.5f, 19.5f}},
			{{3.5f, 6.5f}, {18.5f, 6.5f}},
			{{6.5f, 2.5f}, {16.5f, 2.5f}, {20.5f, 8.5f}},
			{{7.5f, 2.5f}, {13.5f, 6.5f}}};
	/** 1..3: the gun type whose ammo the box holds. */
	public int[][] type_patron_box = {{}, {1, 1}, {1, 2}, {2, 1}, {1, 2}, {3, 1}, {1, 2, 3}, {3, 2}};

	// ------------------------------------------------------------------ runtime state

	public int delay_pelena_red;

	/** 0 alive, 1 touching the player, 2 following the player, 3 hit and breaking up, 5 dead. */
	public int[] status_green_monster = new int[100];
	public int[] status_solder = new int[100];
	/** 1 while a soldier touches the player. */
	public int[] status_solder_pomeha = new int[100];
	public float[] ugol_green_monster = new float[100];
	public float[] ugol_solder = new float[100];
	public boolean[] var_enabled_draw_green_mon = new boolean[100];
	public boolean[] var_enabled_draw_solder = new boolean[100];
	public boolean[] var_enabled_fire_solder = new boolean[100];
	public int[] num_frame_green_monster = new int[100];
	public int[] num_frame_solder = new int[100];
	/** Animation ticks in contact until a monster's next bite. */
	public int[] num_fire_green_monster = new int[100];
	/** Shots left in a soldier's burst. */
	public int[] num_fire_solder = new int[100];
	/** Passes a soldier still walks before its next burst. */
	public int[] solder_steps_after_fire = new int[100];

	public boolean[] var_enabled_draw_laser_gun = new boolean[100];
	public boolean[] var_enabled_draw_laser_light = new boolean[100];
	public boolean[] var_enabled_draw_stone_ball = new boolean[20];
	public boolean[] var_enabled_draw_cube = new boolean[20];
	public boolean[] var_enabled_draw_bochka = new boolean[20];
	public boolean[] var_enabled_draw_door = new boolean[20];
	/** 0.5 closed (drawn on its gap), 1.5 open (slid one unit along its direction). */
	public float[] offset_door = new float[20];

	public boolean[][] keys_on_off = new boolean[8][4];
	public boolean[][] meds_on_off = new boolean[8][10];
	public boolean[] enable_draw_gun1 = new boolean[8];

	// Start tables of what moves, copied back on each load.
	private float[][][] start_green_monster, start_solder, start_stone_ball;
	/** Grid cells of each door that are free when no door stands there. */
	private int[][][] door_cells = new int[20][][];
	/** Length of each laser's beam: emitter to the first wall, one unit at most. */
	private float[] laser_length = new float[100];

	public Logics(Context context) {
		start_green_monster = copy(green_monster_x_y_ug);
		start_solder = copy(solder_x_y_ug);
		start_stone_ball = copy(stone_ball_x_y_ug1_ug2);
	}

	private static float[][][] copy(float[][][] a) {
		float[][][] b = new float[a.length][][];
		for (int l = 0; l < a.length; l++) {
			b[l] = new float[a[l].length][];
			for (int n = 0; n < a[l].length; n++) {
				b[l][n] = a[l][n].clone();
			}
		}
		return b;
	}

	// ------------------------------------------------------------------ helpers

	private static float dist(float x, float y) {
		float dx = GLSurfaceView.xpos - x;
		float dy = GLSurfaceView.ypos - y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	private static boolean near(float x, float y) {
		return Math.abs(GLSurfaceView.xpos - x) < PICKUP && Math.abs(GLSurfaceView.ypos - y) < PICKUP;
	}

	private static boolean blocked(float x, float y) {
		if (x <= 0.0f || y <= 0.0f) {
			return true;
		}
		return GLSurfaceView.dead_zone[(int) (x * 5)][(int) (y * 5)];
	}

	/** True when no blocked cell lies on the line from (x, y) to the player. */
	private static boolean sees(float x, float y) {
		float d = dist(x, y);
		int steps = (int) (d / 0.1f);
		for (int i = 1; i < steps; i++) {
			float t = i * 0.1f / d;
			if (blocked(x + (GLSurfaceView.xpos - x) * t, y + (GLSurfaceView.ypos - y) * t)) {
				return false;
			}
		}
		return true;
	}

	/** Bearing from (x, y) to the player, degrees in [0, 360) counter-clockwise from +x. */
	private static float bearing(float x, float y) {
		float a = (float) Math.toDegrees(Math.atan2(GLSurfaceView.ypos - y, GLSurfaceView.xpos - x));
		if (a < 0) {
			a = a + 360.0f;
		}
		if (a >= 360.0f) {
			a = a - 360.0f;
		}
		return a;
	}

	/** The player loses health as popadanie does: clamped at 0, red overlay. */
	private void hurt(int damage) {
		if (my_health >= damage) {
			my_health = my_health - damage;
		} else {
			my_health = 0;
		}
		Run.draw_enabled_pelena_red = true;
		delay_pelena_red = 15;
		Run.need_draw = true;
	}

	/** Moves an enemy one step toward the player, sliding along blocked cells as the player does. */
	private static void step_to_player(float[] e, float step) {
		float d = dist(e[0], e[1]);
		if (d < 0.001f) {
			return;
		}
		float nx = e[0] + (GLSurfaceView.xpos - e[0]) / d * step;
		float ny = e[1] + (GLSurfaceView.ypos - e[1]) / d * step;
		if (!blocked(nx, ny)) {
			e[0] = nx;
			e[1] = ny;
		} else if (!blocked(nx, e[1])) {
			e[0] = nx;
		} else if (!blocked(e[0], ny)) {
			e[1] = ny;
		}
	}

	/**
	 * loadWorldMy rebuilds the grid on every load and never marks cell (0, 0), which lies outside
	 * all levels; Logics marks it once it has set the level up. An unmarked cell therefore means a
	 * new load: what moves goes back to its start and the doors close again.
	 */
	private void start_level(int lv) {
		if (GLSurfaceView.dead_zone[0][0]) {
			return;
		}
		GLSurfaceView.dead_zone[0][0] = true;

		for (int n = 0; n < green_monster_x_y_ug[lv].length; n++) {
			System.arraycopy(start_green_monster[lv][n], 0, green_monster_x_y_ug[lv][n], 0, 3);
		}
		for (int n = 0; n < solder_x_y_ug[lv].length; n++) {
			System.arraycopy(start_solder[lv][n], 0, solder_x_y_ug[lv][n], 0, 3);
		}
		for (int n = 0; n < stone_ball_x_y_ug1_ug2[lv].length; n++) {
			System.arraycopy(start_stone_ball[lv][n], 0, stone_ball_x_y_ug1_ug2[lv][n], 0, 4);
		}

		for (int d = 0; d < num_doors[lv]; d++) {
			offset_door[d] = 0.5f;
			float x = coorditate_doors[lv][d][0];
			float y = coorditate_doors[lv][d][1];
			// The door stands where a wall across the gap would: two cell rows on its line.
			int a, b, c;
			if (direction_doors[lv][d] == 0) {
				a = (int) (5.0f * (x - 0.5f));
				b = (int) (5.0f * (x + 0.5f));
				c = (int) (5.0f * y);
			} else {
				a = (int) (5.0f * (y - 0.5f));
				b = (int) (5.0f * (y + 0.5f));
				c = (int) (5.0f * x);
			}
			int[][] cells = new int[2 * (b - a + 1)][];
			int count = 0;
			for (int k = a; k <= b; k++) {
				for (int r = c - 1; r <= c; r++) {
					int cx = direction_doors[lv][d] == 0 ? k : r;
					int cy = direction_doors[lv][d] == 0 ? r : k;
					if (!GLSurfaceView.dead_zone[cx][cy]) {
						cells[count++] = new int[] {cx, cy};
					}
				}
			}
			door_cells[d] = new int[count][];
			System.arraycopy(cells, 0, door_cells[d], 0, count);
		}

		for (int l = 0; l < num_laser[lv]; l++) {
			double o = Math.toRadians(orientation_laser[lv][l]);
			float len = 0.0f;
			// The beam model (Laser02) is one unit long: it hurts no farther than it is drawn.
			while (len < 1.0f && !blocked(coordinates_laser[lv][l][0] + (float) (len * Math.cos(o)),
					coordinates_laser[lv][l][1] + (float) (len * Math.sin(o)))) {
				len = len + 0.1f;
			}
			laser_length[l] = len;
		}
	}

	// ------------------------------------------------------------------ doors

	/**
	 * Each play pass: a door opens (slides toward offset 1.5) while a player who may pass it stands
	 * within 1.5 of it, and closes again otherwise. Until it is fully open its cells block.
	 */
	public void calculate_offset_doors(int lv) {
		start_level(lv);

		for (int d = 0; d < num_doors[lv]; d++) {
			float x = coorditate_doors[lv][d][0];
			float y = coorditate_doors[lv][d][1];
			float r = dist(x, y);
			var_enabled_draw_door[d] = r < VIEW;

			int key = type_doors[lv][d];
			boolean may_pass = key == 0 || keys_on_off[lv][key - 1];

			if (may_pass && r < 1.5f) {
				offset_door[d] = Math.min(1.5f, offset_door[d] + 0.05f);
			} else if (r >= 1.5f) {
				offset_door[d] = Math.max(0.5f, offset_door[d] - 0.05f);
			}

			// Steps of 0.05 sum to just under 1.5.
			boolean closed = offset_door[d] < 1.49f;
			for (int[] cell : door_cells[d]) {
				GLSurfaceView.dead_zone[cell[0]][cell[1]] = closed;
			}
		}
	}

	// ------------------------------------------------------------------ pickups

	/** The gun pickup shows until the player owns that gun. */
	public void enable_draw_gun1_procedure(int lv) {
		enable_draw_gun1[lv] = Run.max_type_gun < type_of_gun_a[lv];
	}

	/** Taking the gun: it becomes the best one owned (never lower) and is selected. */
	public void vzyatie_gun1(int lv) {
		if (near(coorditates_gun01[lv][0], coorditates_gun01[lv][1])) {
			if (Run.max_type_gun < type_of_gun_a[lv]) {
				Run.max_type_gun = type_of_gun_a[lv];
			}
			current_type_gun = type_of_gun_a[lv];
			enable_draw_gun1[lv] = false;
			Run.need_save = true;
			Run.need_draw = true;
		}
	}

	public boolean enable_draw_key1(int lv, int k) {
		return !keys_on_off[lv][k] && dist(coorditates_keys[lv][k][0], coorditates_keys[lv][k][1]) < VIEW;
	}

	public void vzyatie_key1(int lv, int k) {
		if (near(coorditates_keys[lv][k][0], coorditates_keys[lv][k][1])) {
			keys_on_off[lv][k] = true;
			Run.draw_enabled_key[textures_keys[lv][k]] = true;
			Run.need_draw = true;
		}
	}

	public boolean enable_draw_med(int lv, int m) {
		return !meds_on_off[lv][m] && dist(coorditates_meds[lv][m][0], coorditates_meds[lv][m][1]) < VIEW;
	}

	/** A med kit heals 50, up to 100. */
	public void vzyatie_meds(int lv, int m) {
		if (near(coorditates_meds[lv][m][0], coorditates_meds[lv][m][1])) {
			meds_on_off[lv][m] = true;
			my_health = Math.min(100, my_health + 50);
			Run.need_draw = true;
		}
	}

	public boolean enable_draw_patron(int lv, int p) {
		return !Run.patrons_on_off[lv][p] && dist(coorditates_patrons[lv][p][0], coorditates_patrons[lv][p][1]) < VIEW;
	}

	/** An ammo box holds 20 pistol, 10 shotgun or 5 launcher rounds; the HUD shows up to 999. */
	public void vzyatie_patrons(int lv, int p) {
		if (near(coorditates_patrons[lv][p][0], coorditates_patrons[lv][p][1])) {
			int type = type_patron_box[lv][p];
			Run.my_patrons[type - 1] = Math.min(999, Run.my_patrons[type - 1] + BOX[type - 1]);
			Run.patrons_on_off[lv][p] = true;
			Run.need_save = true;
			Run.need_draw = true;
		}
	}

	// ------------------------------------------------------------------ lasers

	public void enable_draw_laser(int lv, int l) {
		boolean seen = dist(coordinates_laser[lv][l][0], coordinates_laser[lv][l][1]) < VIEW;
		var_enabled_draw_laser_gun[l] = seen;
		var_enabled_draw_laser_light[l] = seen;
	}

	/** Called while beam l is drawn: a player within 0.3 of it loses 5 health, once per red overlay. */
	public void kill_laser(int lv, int l, int frame) {
		if (laser_rfame[lv][l + 1][frame] != 1 || delay_pelena_red > 0) {
			return;
		}
		double o = Math.toRadians(orientation_laser[lv][l]);
		float px = GLSurfaceView.xpos - coordinates_laser[lv][l][0];
		float py = GLSurfaceView.ypos - coordinates_laser[lv][l][1];
		float along = (float) (px * Math.cos(o) + py * Math.sin(o));
		float across = (float) (-px * Math.sin(o) + py * Math.cos(o));
		if (along > 0.0f && along < laser_length[l] && Math.abs(across) < 0.3f) {
			hurt(5);
		}
	}

	// ------------------------------------------------------------------ stone balls

	public void enable_draw_stone_ball(int lv, int n) {
		var_enabled_draw_stone_ball[n] = dist(stone_ball_x_y_ug1_ug2[lv][n][0], stone_ball_x_y_ug1_ug2[lv][n][1]) < VIEW;
	}

	/**
	 * The ball (radius 0.4) rolls 0.04 a pass along its direction and turns back when the cell its
	 * front would enter is blocked; it hurts a player it touches (10, once per red overlay).
	 */
	public void increment_frame_stone_ball(int lv, int n) {
		float[] b = stone_ball_x_y_ug1_ug2[lv][n];
		double d = Math.toRadians(b[3]);
		float sx = (float) Math.sin(d);
		float sy = (float) Math.cos(d);
		if (blocked(b[0] + sx * 0.44f, b[1] + sy * 0.44f)) {
			b[3] = (b[3] + 180.0f) % 360.0f;
		} else {
			b[0] = b[0] + sx * 0.04f;
			b[1] = b[1] + sy * 0.04f;
			// Arc 0.04 on radius 0.4 is 0.1 rad.
			b[2] = (b[2] + 5.73f) % 360.0f;
		}
		if (dist(b[0], b[1]) < 0.7f && delay_pelena_red == 0) {
			hurt(10);
		}
	}

	// ------------------------------------------------------------------ cubes, barrels

	public void proc_enable_draw_cube(int lv, int n) {
		var_enabled_draw_cube[n] = dist(coorditates_cube[lv][n][0], coorditates_cube[lv][n][1]) < VIEW;
	}

	public void proc_enable_draw_bochka(int lv, int n) {
		var_enabled_draw_bochka[n] = dist(coorditates_bochka[lv][n][0], coorditates_bochka[lv][n][1]) < VIEW;
	}

	// ------------------------------------------------------------------ monsters and spiders

	/** Drawn (and hittable) while not wholly broken up and within sight distance. */
	public void enable_draw_green_monster(int lv, int n) {
		var_enabled_draw_green_mon[n] = status_green_monster_raspad[n] > 0
				&& dist(green_monster_x_y_ug[lv][n][0], green_monster_x_y_ug[lv][n][1]) < VIEW;
		if (!var_enabled_draw_green_mon[n] && status_green_monster[n] < 3) {
			status_green_monster[n] = 0;
		}
	}

	/**
	 * A monster that sees the player walks to it (a spider faster); touching it, it blocks the
	 * player's way (status 1).
	 */
	public void green_monster_slegenie(int lv, int n) {
		float[] e = green_monster_x_y_ug[lv][n];
		ugol_green_monster[n] = bearing(e[0], e[1]);
		e[2] = ugol_green_monster[n];
		if (dist(e[0], e[1]) < CONTACT) {
			status_green_monster[n] = 1;
		} else if (sees(e[0], e[1])) {
			status_green_monster[n] = 2;
			step_to_player(e, type_of_monster[lv][n] == 2 ? 0.03f : 0.02f);
		} else {
			status_green_monster[n] = 0;
		}
	}

	/**
	 * Animation tick. A moving monster steps through its walk (monster frames 0..21, spider 0..7)
	 * and bites every 8 ticks in contact (5 health). A hit one breaks up: raspad falls by 2 a tick
	 * (a spider turns over, frames 15..21) and at 0 it is dead (status 5).
	 */
	public void increment_frame_green_monster(int lv, int n) {
		int spider = type_of_monster[lv][n] == 2 ? 1 : 0;
		if (status_green_monster[n] == 3) {
			status_green_monster_raspad[n] = Math.max(0, status_green_monster_raspad[n] - 2);
			if (status_green_monster_raspad[n] == 0) {
				status_green_monster[n] = 5;
			}
			if (spider == 1 && num_frame_green_monster[n] < 21) {
				num_frame_green_monster[n] = Math.max(15, num_frame_green_monster[n] + 1);
			}
			return;
		}
		if (status_green_monster[n] == 1 || status_green_monster[n] == 2) {
			num_frame_green_monster[n]++;
			if (num_frame_green_monster[n] >= (spider == 1 ? 8 : 22)) {
				num_frame_green_monster[n] = 0;
			}
		}
		if (status_green_monster[n] == 1) {
			num_fire_green_monster[n]--;
			if (num_fire_green_monster[n] <= 0) {
				num_fire_green_monster[n] = 8;
				hurt(5);
			}
		}
	}

	// ------------------------------------------------------------------ soldiers

	/** Drawn while not wholly broken up and near; fires while alive, within 8 and in sight. */
	public void enable_draw_and_fire_solder(int lv, int s) {
		float d = dist(solder_x_y_ug[lv][s][0], solder_x_y_ug[lv][s][1]);
		var_enabled_draw_solder[s] = status_solder_raspad[s] > 0 && d < VIEW;
		var_enabled_fire_solder[s] = var_enabled_draw_solder[s] && status_solder[s] < 3 && d < 8.0f
				&& sees(solder_x_y_ug[lv][s][0], solder_x_y_ug[lv][s][1]);
		if (status_solder[s] >= 3) {
			status_solder_pomeha[s] = 0;
		}
	}

	/** A soldier turns to the player and, between bursts, walks toward it up to 2 units. */
	public void solder_slegenie(int lv, int s) {
		float[] e = solder_x_y_ug[lv][s];
		ugol_solder[s] = bearing(e[0], e[1]);
		e[2] = ugol_solder[s];
		float d = dist(e[0], e[1]);
		status_solder_pomeha[s] = d < CONTACT ? 1 : 0;
		if (solder_steps_after_fire[s] > 0) {
			solder_steps_after_fire[s]--;
			if (d > 2.0f && sees(e[0], e[1])) {
				step_to_player(e, 0.015f);
			}
		}
	}

	/**
	 * Animation tick (frames 0..24). With its steps done and the player in sight a soldier shoots
	 * one bullet a tick through GLSurfaceView's bullet arrays; after 4 it walks again. A hit one
	 * breaks up like a monster.
	 */
	public void increment_frame_solder(int lv, int s) {
		if (status_solder[s] == 3) {
			status_solder_raspad[s] = Math.max(0, status_solder_raspad[s] - 2);
			if (status_solder_raspad[s] == 0) {
				status_solder[s] = 5;
			}
			return;
		}
		if (status_solder[s] == 5) {
			return;
		}
		num_frame_solder[s]++;
		if (num_frame_solder[s] > 24) {
			num_frame_solder[s] = 0;
		}
		// One slot stays free for the player's own shot.
		if (solder_steps_after_fire[s] == 0 && var_enabled_fire_solder[s] && GLSurfaceView.num_polet_fire < 49) {
			float[] e = solder_x_y_ug[lv][s];
			int i = GLSurfaceView.num_polet_fire;
			GLSurfaceView.num_polet_fire++;
			GLSurfaceView.type_polet_fire[i] = 0;
			GLSurfaceView.x_begin_fire[i] = e[0];
			GLSurfaceView.y_begin_fire[i] = e[1];
			GLSurfaceView.z_begin_fire[i] = 0.5f;
			GLSurfaceView.heading_fire[i] = (float) Math.toDegrees(
					Math.atan2(GLSurfaceView.xpos - e[0], GLSurfaceView.ypos - e[1]));
			GLSurfaceView.lookupdown_fire[i] = 0.0f;
			// Starts outside the soldier's own +-0.4 hit box at any heading.
			GLSurfaceView.l_fire[i] = 0.57f;
			if (Run.mask_enable_sound) {
				Run.mp3FirePistol1.start();
			}
			num_fire_solder[s]--;
			if (num_fire_solder[s] <= 0) {
				num_fire_solder[s] = 4;
				solder_steps_after_fire[s] = solder_steps_after_fire_const[lv];
			}
		}
	}
}
