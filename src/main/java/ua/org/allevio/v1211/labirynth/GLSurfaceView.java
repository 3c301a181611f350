/*
 * Runs a first-person shooter as one OpenGL ES 2.0 view that also implements its Renderer.
 * onSurfaceCreated sets GL state, loads textures and calls level_reloaded; onSurfaceChanged sizes
 * the viewport and frustum; onDrawFrame either runs the main menu (num_level 0) or steps a level
 * through the status_vision state machine and then draws walls, bullets, pickups, enemies and
 * lasers. onTouchEvent runs on the UI thread and only records input: static key flags, joystick
 * offsets mirrored into Run, and a rotation backlog in dx2_accum/dy2_accum, all of which the next
 * onDrawFrame consumes on the render thread. level_reloaded must run before a level is played,
 * since through loadWorldMy it sets the start pose and rebuilds the dead_zone grid that both
 * calculate_coord and bullet flight test against. Most state is static and shared with Run and
 * Logics, which hold the flags, saved slots and per-level tables these methods read and write.
 */
package ua.org.allevio.v1211.labirynth;

import android.content.Context;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ua.org.allevio.v1211.labirynth.common.RawResourceReader;

/**
 * This class implements Open GL ES 2.0 rendering using the Google Android
 * GLSurfaceView class. This class also overrides the onTouchEvent method from
 * GLSurfaceView and responds to screen events.
 * 
 */

public class GLSurfaceView extends android.opengl.GLSurfaceView implements
		android.opengl.GLSurfaceView.Renderer {
	/**
	 * Kept for the texture loads in level_reloaded and for reading the shader resources in
	 * getVertexShader and getFragmentShader.
	 */
	private Context context;

	/**
	 * Counts shots from 0 to 3 and wraps, choosing which of the four fire sounds of the current
	 * gun type plays. It is incremented before the sound is picked, so the first shot after a
	 * reset plays the second sound.
	 */
	private int num_fire_pistol=0;
	private float test_dx=0.04f;
	/**
	 * Wall-clock base for the 500 ms menu tick that counts enable_change_off down; reset in
	 * onSurfaceCreated and after each tick.
	 */
	private long startTime;
	/**
	 * Elapsed-realtime base for time_temp in the level branch of onDrawFrame. It moves forward
	 * only when at least 1 ms has passed, so no elapsed time is lost on frames that skip the
	 * logic.
	 */
	private long startTime_a;
	
	/**
	 * Joystick offsets in pixels from the left-half touch pad, written by onTouchEvent. Movement
	 * itself reads their copies Run.dxx2 and Run.dyy2, which calculate_coord may zero, while dyy
	 * alone drives the head bob, so the bob continues while movement is blocked.
	 */
	private float dxx,dyy;

	private int temp_frame_solder=0;

	/**
	 * Milliseconds since the laser pattern last advanced; once past 2000 it resets and
	 * current_frame_laser steps forward through a 30-entry pattern, wrapping back to 0.
	 */
	private long delay_frame_laser;
	long delay_frame_solder;
	/**
	 * Weapon-switch cooldown in ms, counted up to a cap of 500. While below 500 any
	 * select_weapon_key press is discarded, and a switch is accepted only at exactly 500, which
	 * the cap guarantees is reached.
	 */
	private long delay_weapon_select;

	/**
	 * Remembers whether a finger was already seen in the lower-right quadrant, and where, so each
	 * MOVE event can turn the view by the distance moved since the previous event rather than
	 * since the first touch.
	 */
	private boolean has_down_right_field=false;
	private float start_poind_x_right_field, start_poind_y_right_field;

	/**
	 * Collision grid of 0.2-unit cells: a world coordinate maps to a cell by multiplying by 5, so
	 * 500 cells cover 0 to 100 units on each axis. true marks a cell that the player may not enter
	 * and that stops bullets.
	 */
	public static int max_size_matrix_dead_zone = 500;
	public static boolean[][] dead_zone = new boolean[max_size_matrix_dead_zone][max_size_matrix_dead_zone];
	/**
	 * Rotation backlog added by onTouchEvent on the UI thread and drained by calculate_coord on
	 * the render thread, both under the class lock; each frame applies half of what is left.
	 */
	public static float dx2_accum = 0.0f, dy2_accum = 0.0f;

	/**
	 * density_dpi is the screen density scaled to dots per inch (density 2.0 gives 320). l_str is
	 * set equal to it and serves as a pixel size for the joystick and fire button and as the
	 * divisor that turns joystick pixels into movement speed.
	 */
	public static int density_dpi, l_str;

	/**
	 * Last drag step in the right quadrant after scaling by Run.right_field_kx and
	 * Run.right_field_ky; the x step is negated before scaling.
	 */
	public float dx, dy;
	/**
	 * Grows by 1 every frame without bound and is passed as the last argument to the draw calls of
	 * guns, keys and medical or ammunition boxes.
	 */
	private float rtri;

	/**
	 * Number of bullet slots in use in the parallel *_fire arrays below, at most 50. It drops back
	 * to 0 only on a frame in which every slot has ended.
	 */
	public static byte num_polet_fire;

	/**
	 * Player pose: xpos and ypos are on the floor plane, with z pointing up. zrot mirrors heading
	 * in degrees, walkbias is the head-bob height offset, and lookupdown is pitch in degrees,
	 * clamped to ±25 in calculate_coord.
	 */
	public static float xpos = 2.0f, ypos = 1.2f, zpos = 0.0f, zrot = 0.0f,
			walkbias = 0.0f, lookupdown = 0.0f;

	/**
	 * Position before the latest movement step; test_dead_zone restores one or both coordinates
	 * from it when the step ends in a blocked cell.
	 */
	public static float old_xpos, old_ypos, old_zpos;

	// viewer location
	public static float eyeX = 2.0f;
	public static float eyeY = 1.2f;
	public static float eyeZ = 0.7f;
	// look position
	public static float lookX = 2.0f;
	public static float lookY = 2.2f;
	public static float lookZ = 0.7f;

	/**
	 * Degrees-to-radians factor; every angle in this class is kept in degrees and converted only
	 * for sin, cos and tan.
	 */
	private final float piover180 = 0.0174532925f;
	/**
	 * Yaw in degrees, kept in [0, 360) by calculate_coord. Since x uses sin and y uses cos, a
	 * heading of 0 looks along +y and 90 along +x.
	 */
	private float heading;

	/**
	 * Phase in degrees of the head bob; calculate_coord advances it while moving forward and
	 * rewinds it while moving back.
	 */
	private float walkbiasangle = 0;
	// orientation vector
	final float upX = 0;
	final float upY = 0;
	/**
	 * With +z as up, everything walks and flies in the x/y plane, and heights such as eye level
	 * 0.7 are z values.
	 */
	final float upZ = 1;

	// view and projection matrices
	public static float[] mViewMatrix = new float[16];
	public static float[] mProjectionMatrix = new float[16];

	/**
	 * Places the light each frame at the player's x/y, 0.8 above the floor, so the lighting
	 * travels with the viewer.
	 */
	private float[] mLightModelMatrix = new float[16];

	// Store the light position in model space, world space, and in eye space.

	public final static float[] mLightPosInModelSpace = new float[] { 0.0f,
			0.0f, 0.0f, 1.0f };
	/**
	 * Recomputed every frame from mLightPosInModelSpace: first into world space through
	 * mLightModelMatrix, then into eye space through the current mViewMatrix.
	 */
	public final static float[] mLightPosInWorldSpace = new float[4];
	public final static float[] mLightPosInEyeSpace = new float[4];

	public static int count_enter_digits = 0;

	public static int[] enter_digits = new int[15];

	/**
	 * Touch results are kept as flags because onTouchEvent and onDrawFrame run on different
	 * threads. onTouchEvent clears every flag in this group at the start of each touch event,
	 * except key_ok, so a press lasts until onDrawFrame consumes it or the next touch event
	 * arrives.
	 */
	public static boolean fire = false, pause_key = false,
			select_weapon_key = false, key_ok = false, save_key = false,
			menu_key = false, restart_key = false, next_key = false,
			main_menu_play_key = false, main_menu_exit_key = false,
			main_menu_rate_key = false, main_menu_sound_key = false,
			main_menu_music_key = false, main_menu_banner_key = false,
			rate_win_rate = false, rate_win_later = false,
			select_levels_back_key = false;

	/**
	 * One flag per cell of the 7 by 3 level grid on the selection screen; onDrawFrame only checks
	 * the first Run.open_levels entries, so cells for locked levels do nothing.
	 */
	public static boolean select_level_key[] = new boolean[21];

	/**
	 * Phase of a running level, as onDrawFrame uses it: 0 is play; 1 rises into 2 after my_health
	 * reaches 0; 4 rises into 5 after the end rectangle is reached; 3 is the pause window and 6
	 * the save window. Phases 2, 3 and 5 wait for their buttons, and 6 waits for key_ok.
	 */
	public static int status_vision = 0;

	/**
	 * Parallel per-bullet arrays indexed by slot. They hold the start point, heading, pitch and
	 * gun type at firing time, plus l_fire, the distance flown so far; an l_fire of 20 or more
	 * means the slot has ended and may be reused.
	 */
	public static byte[] type_polet_fire = new byte[50];
	public static float[] x_begin_fire = new float[50];
	public static float[] y_begin_fire = new float[50];
	public static float[] z_begin_fire = new float[50];
	public static float[] heading_fire = new float[50];
	public static float[] lookupdown_fire = new float[50];
	public static float[] l_fire = new float[50];

	public static int mode_main_menu = 0; // 0 -начальный режим главного меню //
											// 1 - меню выбора уровней //2 -
											// режим запроса рейта

	public static int num_level = 0; // текущий номер уровня
	
	public static int next_level;

	/**
	 * Highest level number. next_key only advances while num_level is below it, and
	 * Run.open_levels is never raised past it.
	 */
	public static final int max_level=7;

	/**
	 * Debounce for the menu sound and music toggles. A toggle sets it to 2, and each 500 ms menu
	 * tick lowers it by one and clears both toggle flags, so the next toggle is accepted after at
	 * least about 0.5 s.
	 */
	private int enable_change_off = 0;

	/**
	 * Recomputed on every play frame: true when at least one laser light is enabled. It gates the
	 * laser sound when the pattern advances.
	 */
	private boolean enable_sound_laser;

	/**
	 * Loop indexes kept as fields and reused across methods. popadanie overwrites
	 * current_green_monster and current_solder, so they hold no meaning between calls.
	 */
	private int current_stone_ball, current_green_monster, current_solder, current_laser, current_frame_laser;

	private float offset_door = 0.05f;

	private int num_frame_spider_legs;

	@SuppressWarnings("unused")
	private int delay_for_frame_stone_ball;
	// One delay per monster and per soldier, so that each steps its animation every fifth frame.
	private int[] delay_for_frame = new int[100], delay_for_frame_solder = new int[100];

	/**
	 * Models are built in the constructor, but their geometry is loaded lazily in level_reloaded
	 * under the *_load_done flags, and their textures either in onSurfaceCreated or beside that
	 * geometry load.
	 */
	private Spiderbody01 spider01;
	private GreenMonster greenmonster;
	private Solder01 solder01;

	private Laser01 laser01;
	private Laser02 laser02;
	private Gun01 gun01;
	private Gun02 gun02;
	private Gun03 gun03;

	private Key01 key01;
	private Door01 door01;
	private Cube01 cube01;
	private Bochka01 bochka01;
	private Pulya01 pulya01;
	private Level01 level01;
	private Logics logics;
	private Medbox01 medbox01;
	private StoneBall01 stoneball01;
	private Pol01 pol01;
	private Pol06 pol06;
	private Potolok01 potolok01;
	private Potolok06 potolok06;

	private View2dSurface surf;
	private Canvas c;
	
	/**
	 * Together with marker_fire this forms the shot lockout: after a shot, delay_fire gathers
	 * milliseconds until it passes 200 ms, and only then can fire start another shot.
	 */
	private long delay_fire;
	private boolean marker_fire;
	
	/**
	 * All these flags are cleared in onSurfaceCreated, so after the surface is created or
	 * recreated, level_reloaded loads every model again instead of keeping what was loaded for an
	 * earlier surface.
	 */
	private boolean gun01_load_done, gun02_load_done, gun03_load_done;
	private boolean laser01_load_done, laser02_load_done, medbox01_load_done, spider01_load_done,
			greenmonster_load_done;
	private boolean solder01_load_done;

	private boolean levels_texture_load_done;
	@SuppressWarnings("unused")
	private boolean gem01_load_done;

	private boolean key01_load_done, door01_load_done, cube01_load_done, bochka01_load_done, pulya01_load_done,
			level01_load_done, stoneball01_load_done, pol01_load_done, pol06_load_done, potolok01_load_done,
			potolok06_load_done;

	private int filter;

	/**
	 * Only creates the model objects and takes focus for touch input. The GL calls wait for
	 * onSurfaceCreated, which runs on the render thread once a GL context exists.
	 */
	public GLSurfaceView(Context context) {
		
		super(context);

		requestFocus();
		setFocusableInTouchMode(true);

		this.context = context;

		spider01 = new Spiderbody01(this.context);
		greenmonster = new GreenMonster(this.context);
		solder01 = new Solder01(this.context);

		laser01 = new Laser01(this.context);
		laser02 = new Laser02(this.context);
		gun01 = new Gun01(this.context);
		gun02 = new Gun02(this.context);
		gun03 = new Gun03(this.context);

		key01 = new Key01(this.context);
		door01 = new Door01(this.context);
		cube01 = new Cube01(this.context);
		bochka01 = new Bochka01(this.context);
		pulya01 = new Pulya01(this.context);

		level01 = new Level01(this.context);

		logics = new Logics(this.context);

		medbox01 = new Medbox01(this.context);

		stoneball01 = new StoneBall01(this.context);

		pol01 = new Pol01(this.context);
		pol06 = new Pol06(this.context);

		potolok01 = new Potolok01(this.context);
		potolok06 = new Potolok06(this.context);

		surf = new View2dSurface(this.context);
		c = new Canvas();

	}

	// Called when the surface is created or recreated.

	@Override
	public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {

		// All three timers start from surface creation, so the first menu tick, the first level
		// time step and the first calculate_coord step are measured from here rather than from an
		// earlier surface.
		startTime = System.currentTimeMillis();
		startTime_a = SystemClock.elapsedRealtime();
		startTime_b = SystemClock.elapsedRealtime();
		
		// Set the background clear color to black.

		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

		// Use culling to remove back faces.

		GLES20.glEnable(GLES20.GL_CULL_FACE);

		// Depth testing is enabled because walls, enemies and pickups are drawn in a fixed order
		// rather than sorted back to front.
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);

		// Only a hint; the textures loaded next are free to ignore it.
		GLES20.glHint(GLES20.GL_GENERATE_MIPMAP_HINT, GLES20.GL_NICEST);

		levels_texture_load_done = false;

		gun01_load_done = false;
		gun02_load_done = false;
		gun03_load_done = false;
		laser01_load_done = false;
		laser02_load_done = false;
		medbox01_load_done = false;
		spider01_load_done = false;
		greenmonster_load_done = false;
		solder01_load_done = false;
		gem01_load_done = false;
		key01_load_done = false;
		door01_load_done = false;
		cube01_load_done = false;
		bochka01_load_done = false;
		pulya01_load_done = false;
		level01_load_done = false;

		stoneball01_load_done = false;

		pol01_load_done = false;
		pol06_load_done = false;

		potolok01_load_done = false;
		potolok06_load_done = false;

		marker_fire = false;

		current_green_monster = 0;

		current_solder = 0;

		// Recreating the surface always returns to the start of the main menu, whatever level was
		// being played.
		num_level = 0;
		mode_main_menu = 0;

		offset_door = 0.05f;

		num_frame_spider_legs = 0;

		// Fresh arrays restart every enemy's five-frame animation delay from zero.
		delay_for_frame = new int[100];
		delay_for_frame_solder = new int[100];

		// загружаем текстуры
		gun01.loadGLTexture(glUnused, context);
		gun02.loadGLTexture(glUnused, context);
		gun03.loadGLTexture(glUnused, context);

		// These texture loads receive the render thread's GL10 and must come before
		// level_reloaded, whose level-0 scene draws the floor, ceiling, walls and two guns on the
		// menu.
		level01.loadGLTexture_level00(glUnused, context);

		pol01.loadGLTexture(glUnused, context);
		pol06.loadGLTexture(glUnused, context);

		potolok01.loadGLTexture(glUnused, context);
		potolok06.loadGLTexture(glUnused, context);

		cube01.loadGLTexture(glUnused, context);
		bochka01.loadGLTexture(glUnused, context);
		pulya01.loadGLTexture(glUnused, context);

		// With num_level already 0, this builds the menu world and one-time geometry but skips the
		// per-level reset block, which would index save slot num_level - 1.
		level_reloaded();

		// Starts looking straight along +y at eye height 0.7, the same pose level_reloaded sets,
		// before any heading is applied.
		eyeX = xpos;
		eyeY = ypos;
		eyeZ = 0.0f + 0.7f + walkbias;

		// look position
		lookX = xpos;
		lookY = ypos + 1.0f;
		lookZ = 0.0f + 0.7f + walkbias;

		Matrix.setLookAtM(mViewMatrix, 0, eyeX, eyeY, eyeZ, lookX, lookY,
				lookZ, upX, upY, upZ);

	}

	// Called whenever the surface changes. This occurs during the
	// transition from portrait to landscape and vice-versa.
	@Override
	public void onSurfaceChanged(GL10 glUnused, int width, int height) {

		// Set the viewport (display area) to the entire GLSurfaceView view.

		if (0 == height) {
			// A zero height would make the aspect ratio below divide by zero.
			height = 1;
		}

		win_height = height;
		win_width = width;

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// DENSITY_DEFAULT is 160, so density 1.5 gives 240; l_str then becomes 240 pixels, the
		// size of the movement pad.
		density_dpi = (int) (dm.density * DisplayMetrics.DENSITY_DEFAULT);

		l_str = (int) (1.0f * density_dpi);

		GLES20.glViewport(0, 0, width, height);

		// The near plane is 0.1 away and spans ±0.05 vertically, so the vertical view angle is
		// about 2·atan(0.5), near 53°. For 800x480 the ratio is 1.667 and the horizontal span is
		// ±0.0833.
		float ratio =  (float) width / height;

		float near=0.1f;
		float far=100.0f;
		final float left = -0.05f * ratio;
		final float bottom = -0.05f;
		final float right = 0.05f * ratio;
		final float top = 0.05f;

		
		Matrix.frustumM(mProjectionMatrix, 0, left, right, bottom, top, near,
				far);

	
	}

	/**
	 * Window size in pixels as set by onSurfaceChanged. onTouchEvent scales every button from an
	 * 800 by 480 layout to these values.
	 */
	public static int win_width, win_height, win_height_old, win_width_old;

	// Called for each redraw of the view.
	@Override
	public void onDrawFrame(GL10 glUnused) {

		// While Run.mode_load_banner is 4, Run.vsplyvanie climbs by 6 per frame and is clamped at
		// 99. This runs whether the menu or a level is shown.
		if (Run.mode_load_banner == 4) {
			if (Run.vsplyvanie < 99) {
				Run.vsplyvanie = Run.vsplyvanie + 6;
				Run.need_draw = true;
			}

			if (Run.vsplyvanie > 99) {
				Run.vsplyvanie = 99;
				Run.need_draw = true;
			}

			if (Run.vsplyvanie == 99) {
				Run.need_draw = true;
			}

		}

		// Advances once per rendered frame, not per millisecond, so anything drawn with it turns
		// faster on faster devices.
		rtri = rtri + 1.0f;

		// Menu branch: draws the level-0 scene and handles menu flags; no game logic or movement
		// runs here.
		if (num_level == 0) {

			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
					| GLES20.GL_DEPTH_BUFFER_BIT);

			// In this branch the light's eye-space position uses the mViewMatrix left from the
			// previous frame, because the view is rebuilt only after this.
			Matrix.setIdentityM(mLightModelMatrix, 0);
			Matrix.translateM(mLightModelMatrix, 0, xpos, ypos, 0.8f);

			Matrix.multiplyMV(mLightPosInWorldSpace, 0, mLightModelMatrix, 0,
					mLightPosInModelSpace, 0);
			Matrix.multiplyMV(mLightPosInEyeSpace, 0, mViewMatrix, 0,
					mLightPosInWorldSpace, 0);

			
			eyeX = xpos;
			eyeY = ypos;
			eyeZ = 0.0f + 0.7f + walkbias;

			// The look point lies 10 units ahead along heading and is raised by 10·tan(pitch). For
			// example, heading 90 and pitch 0 look from (x, y) toward (x+10, y) at eye height.
			lookX = xpos + (float) (10 * Math.sin(heading * piover180));
			lookY = ypos + (float) (10 * Math.cos(heading * piover180));
			lookZ = (float) (10 * Math.tan(lookupdown * piover180))
					+ walkbias + 0.7f;

			Matrix.setLookAtM(mViewMatrix, 0, eyeX, eyeY, eyeZ, lookX, lookY,
					lookZ, upX, upY, upZ);

			pol01.draw(glUnused);
			potolok01.draw(glUnused);
			level01.draw(glUnused);

			// mode_main_menu 0 is the start screen with toggles, play, rate, banner and exit; 1 is
			// level selection; 2 is the rate prompt. Every flag below is cleared as it is
			// consumed, so one press acts once.
			if (mode_main_menu == 0) {

				gun01.draw(glUnused, 1.5f, 2.5f, 0.5f, rtri);
				gun02.draw(glUnused, 3.5f, 2.5f, 0.5f, rtri);

				// Music toggles only when the debounce is idle. It flips Run.mask_enable_melody
				// and pauses or starts Run.mp3Melody to match.
				if (main_menu_music_key && enable_change_off == 0) {
					main_menu_music_key = false;

					if (Run.mask_enable_melody) {
						Run.mask_enable_melody = false;
						Run.mp3Melody.pause();
					} else if (!Run.mask_enable_melody) {
						Run.mask_enable_melody = true;

						if (Run.mask_enable_melody) {
							Run.mp3Melody.start();
						}
					}
					Run.need_draw = true;
					enable_change_off = 2;
					if (Run.mask_enable_sound) {
						Run.mp3Click.start();
					}
				}

				// The click after a sound toggle plays only if sound is now on, so turning sound
				// off is silent.
				if (main_menu_sound_key && enable_change_off == 0) {
					main_menu_sound_key = false;
					if (Run.mask_enable_sound) {
						Run.mask_enable_sound = false;
					} else if (!Run.mask_enable_sound) {
						Run.mask_enable_sound = true;
					}
					Run.need_draw = true;
					enable_change_off = 2;
					if (Run.mask_enable_sound) {
						Run.mp3Click.start();
					}
				}

				// Play only switches to level selection; a level starts when one of its cells is
				// pressed there.
				if (main_menu_play_key) {
					main_menu_play_key = false;
					mode_main_menu = 1;
					Run.need_draw = true;
					if (Run.mask_enable_sound) {
						Run.mp3Click.start();
					}
				}

				// Rate, banner and exit act only by raising Run flags.
				if (main_menu_rate_key) {
					main_menu_rate_key = false;
					Run.need_rate = true;
					if (Run.mask_enable_sound) {
						Run.mp3Click.start();
					}
				}

				if (main_menu_banner_key) {
					main_menu_banner_key = false;
					Run.need_banner = true;
					if (Run.mask_enable_sound) {
						Run.mp3Click.start();
					}
				}

				if (main_menu_exit_key) {
					main_menu_exit_key = false;
					if (Run.mask_enable_sound) {
						Run.mp3Click.start();
					}
					Run.need_exit = true;
				}

			}

			// "Rate" returns to the start screen and raises Run.need_rate; "later" also returns,
			// and resets Run.rate_counter to 0 and asks for a save.
			if (mode_main_menu == 2) {

				if (rate_win_rate) {
					rate_win_rate = false;
					mode_main_menu = 0;
					Run.need_rate = true;
					Run.need_draw = true;

					if (Run.mask_enable_sound) {
						Run.mp3Click.start();
					}
				}

				if (rate_win_later) {
					rate_win_later = false;
					mode_main_menu = 0;
					Run.rate_counter = 0;
					Run.need_save = true;
					Run.need_draw = true;

					if (Run.mask_enable_sound) {
						Run.mp3Click.start();
					}
				}
			}

			// Back on level selection counts visits through Run.rate_counter. Below 4 the counter
			// rises and the start screen returns; from 4 to 6 the rate prompt opens; above 7 the
			// start screen returns without counting. For example, counters 0 to 3 take four backs
			// before the prompt appears.
			if (mode_main_menu == 1) {

				if (select_levels_back_key) {
					select_levels_back_key = false;

					if (Run.rate_counter > 7) {
						mode_main_menu = 0;
						Run.need_draw = true;
						if (Run.mask_enable_sound) {
							Run.mp3Click.start();
						}
					}
					if (Run.rate_counter >= 4 && Run.rate_counter < 7) {
						mode_main_menu = 2;
						Run.need_draw = true;
						if (Run.mask_enable_sound) {
							Run.mp3Click.start();
						}
					}

					if (Run.rate_counter < 4) {
						Run.rate_counter++;
						Run.need_save = true;
						mode_main_menu = 0;
						Run.need_draw = true;
						if (Run.mask_enable_sound) {
							Run.mp3Click.start();
						}
					}

				}

				// Cell i starts level i + 1. level_reloaded runs inside this frame, and
				// Run.draw_enabled_loading is raised before it and lowered after it.
				for (int i = 0; i < Run.open_levels; i++) {
					if (select_level_key[i]) {
						next_level = i + 1;
						select_level_key[i] = false;

						num_level = i + 1;
						status_vision = 0;
						Run.mp3Melody.pause();

						Run.draw_enabled_loading=true;
						
						Run.draw_enabled_game_control = false;
						Run.draw_enabled_pause = false;
						Run.draw_enabled_level_failed = false;
						Run.draw_enabled_level_complete = false;
						Run.need_draw = true;
						if (Run.mask_enable_sound) {
							Run.mp3Click.start();
						}

						level_reloaded();

						Run.draw_enabled_loading=false;
						
						Run.need_draw = true;

					}
				}
			}

			// Every 500 ms the toggle debounce steps down and a redraw is requested, even when
			// nothing changed.
			if (System.currentTimeMillis() - startTime > 500) {

				startTime = System.currentTimeMillis();

				if (enable_change_off > 0) {
					enable_change_off--;

					main_menu_sound_key = false;
					main_menu_music_key = false;
				}

				Run.need_draw = true;

			}

		}

		// Level branch: the logic runs first and only on frames with a positive time step; the
		// drawing after it runs on every frame.
		if (num_level > 0) {

			// time_temp is the milliseconds since the previous level frame. When it is 0, the
			// logic block is skipped, and bullets drawn later advance by 0 on that frame.
			long time_temp = SystemClock.elapsedRealtime() - startTime_a;
			if (time_temp > 0) {
				startTime_a = SystemClock.elapsedRealtime();
				

				// Any switch press during the cooldown is discarded, so a press made while the
				// cooldown is running never takes effect later.
				if (delay_weapon_select < 500) {
					select_weapon_key=false;
					delay_weapon_select += time_temp;
					if (delay_weapon_select > 500) {
						delay_weapon_select = 500;
					}
				}

				delay_frame_solder = delay_frame_solder + time_temp;
				if (delay_frame_solder >= 200) {
					delay_frame_solder = 0;
					temp_frame_solder++;
					if (temp_frame_solder == 25) {
						temp_frame_solder = 0;
					}
				}

				
				// Every 2000 ms or more, the laser pattern steps by one of 30 entries. Row 0 of
				// laser_rfame decides when the laser sound plays, while rows 1 and up decide when
				// each laser's light shows during drawing.
				if (logics.num_laser[num_level]>0) {
					
					delay_frame_laser = delay_frame_laser + time_temp;
					if (delay_frame_laser > 2000) {
						delay_frame_laser = 0;
						current_frame_laser++;
	
						if (current_frame_laser == 30) {
							current_frame_laser = 0;
						}
	
						if (enable_sound_laser) {
							if (logics.laser_rfame[num_level][0][current_frame_laser] == 1) {
								if (Run.mask_enable_sound) {
									Run.mp3Laser.start();
								}
							}
						}
	
					}
				}
				
				
				// Counted in logic frames, not milliseconds: a hit sets it to 15, so the red
				// overlay clears after 15 frames with a positive time step.
				if (logics.delay_pelena_red > 0) {
					logics.delay_pelena_red--;
					if (logics.delay_pelena_red == 0) {
						Run.draw_enabled_pelena_red = false;
						Run.need_draw = true;
					}
				}

				// Phase 5 waits for three buttons. Restart reloads the same level, next loads
				// num_level + 1 only below max_level, and menu returns to level selection with
				// num_level 0, reloads the menu world and resumes the melody.
				if (status_vision == 5) {
					if (restart_key) {
						restart_key = false;
						if (Run.mask_enable_sound) {
							Run.mp3Click.start();
						}
						level_reloaded();
						status_vision = 0;
						Run.draw_enabled_game_control = true;

						Run.draw_enabled_pause = false;
						Run.draw_enabled_level_failed = false;
						Run.draw_enabled_level_complete = false;
						Run.need_draw = true;

					}

					if (next_key) {
						if (num_level < max_level) {
							if (Run.mask_enable_sound) {
								Run.mp3Click.start();
							}
							next_key = false;

							num_level++;
							level_reloaded();
							status_vision = 0;
							Run.draw_enabled_game_control = true;

							Run.draw_enabled_pause = false;
							Run.draw_enabled_level_failed = false;
							Run.draw_enabled_level_complete = false;
							Run.need_draw = true;
						}
					}

					if (menu_key) {
						menu_key = false;
						if (Run.mask_enable_sound) {
							Run.mp3Click.start();
						}
						mode_main_menu = 1;
						num_level = 0;
						level_reloaded();
						Run.draw_enabled_game_control = false;
						Run.draw_enabled_pause = false;
						Run.draw_enabled_level_failed = false;
						Run.draw_enabled_level_complete = false;

						if (Run.mask_enable_melody) {
							Run.mp3Melody.start();
						}
						Run.need_draw = true;
						Run.need_show_admob_a=true;
					}
				}

				// Run.vsplyvanie starts at 10 when phase 4 is entered, so after 15 frames of +6 it
				// passes 99, is clamped to 99, and the phase becomes 5 on that same frame.
				if (status_vision == 4) {

					if (Run.vsplyvanie < 99) {
						Run.vsplyvanie = Run.vsplyvanie + 6;
						Run.need_draw = true;
					}
					if (Run.vsplyvanie >= 99) {
						Run.vsplyvanie = 99;
						status_vision = 5;
						Run.need_draw = true;
					}

				}

				// Pause and save windows have their own procedures because they wait for the rise
				// to end before taking any button.
				if (status_vision == 3) {
					status_vision3_procedure();
				}

				if (status_vision == 6) {
					status_vision6_procedure();
				}

				// Same as phase 5 without the next-level button.
				if (status_vision == 2) {
					if (restart_key) {
						restart_key = false;
						if (Run.mask_enable_sound) {
							Run.mp3Click.start();
						}
						level_reloaded();
						status_vision = 0;
						Run.draw_enabled_game_control = true;

						Run.draw_enabled_pause = false;
						Run.draw_enabled_level_failed = false;
						Run.draw_enabled_level_complete = false;
						Run.need_draw = true;
					}

					if (menu_key) {
						menu_key = false;
						if (Run.mask_enable_sound) {
							Run.mp3Click.start();
						}
						mode_main_menu = 1;
						num_level = 0;
						level_reloaded();
						Run.draw_enabled_game_control = false;
						Run.draw_enabled_pause = false;
						Run.draw_enabled_level_failed = false;
						Run.draw_enabled_level_complete = false;

						if (Run.mask_enable_melody) {
							Run.mp3Melody.start();
						}
						Run.need_draw = true;
						Run.need_show_admob_a=true;
					}
				}

				// Rises like phase 4, then hands over to phase 2.
				if (status_vision == 1) {

					if (Run.vsplyvanie < 99) {
						Run.vsplyvanie = Run.vsplyvanie + 6;
						Run.need_draw = true;
					}
					if (Run.vsplyvanie >= 99) {
						Run.vsplyvanie = 99;
						status_vision = 2;
						Run.need_draw = true;
					}

				}

				// Play phase. The exit checks below run in order and each may overwrite
				// status_vision, so when two happen on one frame the later one wins; reaching the
				// end rectangle on the frame health hits 0 leaves phase 4.
				if (status_vision == 0) {

					// Cycles through gun types 1 to Run.max_type_gun and wraps: with a maximum of
					// 3, type 3 goes to 1. The cooldown restarts at 0 even when Run.max_type_gun
					// is 0 and nothing switches.
					if (select_weapon_key && delay_weapon_select==500) {
						if (Run.mask_enable_sound) {
							Run.mp3Holostoy.start();
						}
						
						delay_weapon_select = 0;
						select_weapon_key=false;
						if (Run.max_type_gun>0) {
							Logics.current_type_gun++;
							if (Logics.current_type_gun>Run.max_type_gun) {
								Logics.current_type_gun=1;
							}
							Run.need_draw = true;
						}
					}
					

					if (pause_key) {
						if (Run.mask_enable_sound) {
							Run.mp3Click.start();
						}
						status_vision = 3;
						Run.draw_enabled_game_control = false;
						Run.draw_enabled_pause = true;

						Run.vsplyvanie = 10;
						Run.need_draw = true;
					}

					// The level state is copied into Run's save slot before Run.need_save_level is
					// raised, so whatever writes the slot out sees the pose and kills as of this
					// frame.
					if (save_key) {
						if (Run.mask_enable_sound) {
							Run.mp3Click.start();
						}
						status_vision = 6;
						Run.draw_enabled_game_control = false;

						Run.draw_enabled_save = true;

						Run.vsplyvanie = 10;
						prepareSaveLevel();
						Run.need_save_level = true;
						Run.need_draw = true;
					}

					if (Logics.my_health == 0) {
						status_vision = 1;
						Run.draw_enabled_game_control = false;
						Run.draw_enabled_level_failed = true;

						Run.vsplyvanie = 10;
						Run.need_draw = true;
					}

					// The end rectangle is exclusive on all four sides. Open levels grow only when
					// the finished level is the highest open one: with 3 open, finishing level 3
					// opens 4, while finishing level 2 leaves 3.
					if (xpos > logics.end_level_xy[num_level][0]
							&& xpos < logics.end_level_xy[num_level][1]
							&& ypos > logics.end_level_xy[num_level][2]
							&& ypos < logics.end_level_xy[num_level][3]) {
						// Run.need_save is raised even when no new level opened.
						if (Run.open_levels < max_level) {
							if (Run.open_levels < (num_level + 1)) {
								Run.open_levels++;
							}
						}

						Run.need_save = true;
						status_vision = 4;
						Run.draw_enabled_game_control = false;

						Run.draw_enabled_level_complete = true;

						Run.vsplyvanie = 10;
						Run.need_draw = true;
					}

					// These four flags later stop joystick movement toward an engaged enemy. Each
					// enemy in status 1, or soldier with status_solder_pomeha 1, is compared
					// against the player's facing in four directions 90° apart, each within ±44°
					// of the enemy's angle.
					boolean pomeha = false;
					boolean pomeha_back = false;
					boolean pomeha_left = false;
					boolean pomeha_right = false;

					if (logics.num_green_monster[num_level] > 0) {
						for (current_green_monster = 0; current_green_monster < logics.num_green_monster[num_level]; current_green_monster++) {
							if (logics.status_green_monster[current_green_monster] == 1) {

								// The facing is first turned into the enemy-angle frame as 270 −
								// zrot, wrapped into [0, 360). For example, zrot 0 gives 270,
								// which matches an enemy angle of 270 ahead; the following steps
								// of −90 then test 180 on the right, 90 behind and 0 on the left.
								float temp_zrot = 360.0f - zrot - 90.0f;
								if (temp_zrot < 0) {
									temp_zrot = 360.0f + temp_zrot;
								}

								float left_ugol = logics.ugol_green_monster[current_green_monster] - 44.0f;
								float right_ugol = logics.ugol_green_monster[current_green_monster] + 44.0f;

								if (temp_zrot > left_ugol
										&& temp_zrot < right_ugol) {
									pomeha = true;
								}

								temp_zrot = temp_zrot - 90.0f;
								if (temp_zrot < 0) {
									temp_zrot = 360.0f + temp_zrot;
								}

								if (temp_zrot > left_ugol
										&& temp_zrot < right_ugol) {
									pomeha_right = true;
								}

								temp_zrot = temp_zrot - 90.0f;
								if (temp_zrot < 0) {
									temp_zrot = 360.0f + temp_zrot;
								}

								if (temp_zrot > left_ugol
										&& temp_zrot < right_ugol) {
									pomeha_back = true;
								}

								temp_zrot = temp_zrot - 90.0f;
								if (temp_zrot < 0) {
									temp_zrot = 360.0f + temp_zrot;
								}

								if (temp_zrot > left_ugol
										&& temp_zrot < right_ugol) {
									pomeha_left = true;
								}

							}

						}

					}

					// Same four-direction test for soldiers, keyed on status_solder_pomeha instead
					// of the soldier's main status.
					if (logics.num_solder[num_level] > 0) {
						for (current_solder = 0; current_solder < logics.num_solder[num_level]; current_solder++) {
							if (logics.status_solder_pomeha[current_solder] == 1) {

								float temp_zrot = 360.0f - zrot - 90.0f;
								if (temp_zrot < 0) {
									temp_zrot = 360.0f + temp_zrot;
								}

								float left_ugol = logics.ugol_solder[current_solder] - 44.0f;
								float right_ugol = logics.ugol_solder[current_solder] + 44.0f;

								if (temp_zrot > left_ugol
										&& temp_zrot < right_ugol) {
									pomeha = true;
								}

								temp_zrot = temp_zrot - 90.0f;
								if (temp_zrot < 0) {
									temp_zrot = 360.0f + temp_zrot;
								}

								if (temp_zrot > left_ugol
										&& temp_zrot < right_ugol) {
									pomeha_right = true;
								}

								temp_zrot = temp_zrot - 90.0f;
								if (temp_zrot < 0) {
									temp_zrot = 360.0f + temp_zrot;
								}

								if (temp_zrot > left_ugol
										&& temp_zrot < right_ugol) {
									pomeha_back = true;
								}

								temp_zrot = temp_zrot - 90.0f;
								if (temp_zrot < 0) {
									temp_zrot = 360.0f + temp_zrot;
								}

								if (temp_zrot > left_ugol
										&& temp_zrot < right_ugol) {
									pomeha_left = true;
								}

							}

						}

					}

					// Movement runs after the blocking flags are built and before the Logics
					// updates, so the enemy updates on this frame already see the new xpos and
					// ypos.
					calculate_coord(pomeha, pomeha_back, pomeha_left,
							pomeha_right);

					logics.calculate_offset_doors(num_level);

					if (logics.has_gun1[num_level]) {
						logics.enable_draw_gun1_procedure(num_level);
					}

					// Starts false each frame and turns true if any laser's light is enabled after
					// its update.
					if (logics.num_laser[num_level]>0) {
						enable_sound_laser=false;
						for (current_laser = 0; current_laser < logics.num_laser[num_level]; current_laser++) {
							logics.enable_draw_laser(num_level, current_laser);
							if (logics.var_enabled_draw_laser_light[current_laser]) {
								enable_sound_laser=true;
							}
						}
					}
					
					if (logics.num_stone_ball[num_level] > 0) {
						for (current_stone_ball = 0; current_stone_ball < logics.num_stone_ball[num_level]; current_stone_ball++) {
							logics.enable_draw_stone_ball(num_level, current_stone_ball);
						}

					}

					if (Logics.num_cube[num_level] > 0) {
						for (int num_cube = 0; num_cube < Logics.num_cube[num_level]; num_cube++) {
							logics.proc_enable_draw_cube(num_level, num_cube);
						}
					}

					if (Logics.num_bochka[num_level] > 0) {

						for (int n = 0; n < Logics.num_bochka[num_level]; n++) {
							logics.proc_enable_draw_bochka(num_level, n);
						}
					}

					if (logics.num_solder[num_level] > 0) {
						for (current_solder = 0; current_solder<logics.num_solder[num_level]; current_solder++) {
							logics.enable_draw_and_fire_solder(num_level, current_solder);
						}
					}

					if (logics.num_green_monster[num_level] > 0) {
						for (current_green_monster = 0; current_green_monster < logics.num_green_monster[num_level]; current_green_monster++) {
							logics.enable_draw_green_monster(num_level, current_green_monster);
						}
					}

					// 200 ms after a shot, the muzzle flash flag is dropped and fire is cleared.
					// Holding a finger on the button re-arms fire with each MOVE event, so the
					// result is about one shot per 200 ms.
					if (marker_fire){
						delay_fire=delay_fire+time_temp;
						
						if (delay_fire>200){
							if (Run.draw_enabled_firepistol){
								Run.draw_enabled_firepistol=false;
								Run.need_draw=true;
							}
						}
						
						if (delay_fire > 200) {
							fire=false;
							delay_fire=0;
							marker_fire=false;
							
						}
					}
					
					
					// Gun type 0 means no gun, and a type t uses ammunition counter t − 1 in
					// Run.my_patrons.
					if (Logics.current_type_gun>0){
						if (!marker_fire && fire){ // вначале получаем возможность выстрелить
							
							// Firing with an empty counter still starts the 200 ms lockout, plays
							// the empty sound and steps down one gun type if possible. Because
							// marker_fire is now set, the live-fire branch below is skipped on
							// this frame.
							if (Run.my_patrons[Logics.current_type_gun-1]==0){
								delay_fire=0;
								marker_fire=true;
								if (Run.mask_enable_sound) {
									Run.mp3Holostoy.start();
								}
								if (Logics.current_type_gun>1){
									Logics.current_type_gun--;
								}
								Run.need_draw=true;
							}
						}
					
					
						if (!marker_fire && fire) { // вначале получаем возможность выстрелить
	
							// Reached only when the current gun has ammunition; with 1 round left,
							// the counter goes to exactly 0.
							if (Run.my_patrons[Logics.current_type_gun-1] > 0){
								delay_fire=0;
								marker_fire=true;
								Run.draw_enabled_firepistol=true;
								
								// The bullet takes the first ended slot (l_fire at 20), or a new one
								// after the others. The 0.5 start distance keeps a new bullet outside
								// the shooter's own ±0.3 hit box at any heading, since at least one
								// axis offset is 0.5 * 0.707 ≈ 0.35.
								int slot = 0;
								while (slot < num_polet_fire && l_fire[slot] < 20.0f) {
									slot++;
								}
								if (slot == num_polet_fire) {
									num_polet_fire++;
								}
								type_polet_fire[slot] = (byte)(Logics.current_type_gun-1);
								x_begin_fire[slot] = xpos;
								y_begin_fire[slot] = ypos;
								z_begin_fire[slot] = 0.0f + zpos
										+ 0.5f;
								heading_fire[slot] = heading;
								lookupdown_fire[slot] = lookupdown;
								l_fire[slot] = 0.5f;
								
								
								if (Run.my_patrons[Logics.current_type_gun-1]>1) {
									Run.my_patrons[Logics.current_type_gun-1]=Run.my_patrons[Logics.current_type_gun-1]-1;
								} else {
									Run.my_patrons[Logics.current_type_gun-1]=0;
								}
								Run.need_save=true;
								Run.need_draw=true;
								
								// Gun types 1, 2 and 3 each have four sounds chosen by this
								// counter; other types fire without sound.
								num_fire_pistol++;
								if (num_fire_pistol>3) {
									num_fire_pistol=0;
								}
								
								
								if (Logics.current_type_gun==1 && Run.mask_enable_sound) {

									if (num_fire_pistol==0) {
										Run.mp3FirePistol1.start();
									}
									
									if (num_fire_pistol==1) {
										Run.mp3FirePistol2.start();
									}
									
									if (num_fire_pistol==2) {
										Run.mp3FirePistol3.start();
									}

									if (num_fire_pistol==3) {
										Run.mp3FirePistol4.start();
									}
								}
								
								
								if (Logics.current_type_gun==2 && Run.mask_enable_sound) {

									if (num_fire_pistol==0) {
										Run.mp3Drobo1.start();
									}
									
									if (num_fire_pistol==1) {
										Run.mp3Drobo2.start();
									}
									
									if (num_fire_pistol==2) {
										Run.mp3Drobo3.start();
									}

									if (num_fire_pistol==3) {
										Run.mp3Drobo4.start();
									}
								}

								
								if (Logics.current_type_gun==3 && Run.mask_enable_sound) {

									if (num_fire_pistol==0) {
										Run.mp3Granatomet1.start();
									}
									
									if (num_fire_pistol==1) {
										Run.mp3Granatomet2.start();
									}
									
									if (num_fire_pistol==2) {
										Run.mp3Granatomet3.start();
									}

									if (num_fire_pistol==3) {
										Run.mp3Granatomet4.start();
									}
								}
								
							}
						}
					}

					// Tracking runs only for drawn monsters below status 3; popadanie sets 3 on a
					// hit, which stops tracking. Animation still advances whether the monster is
					// drawn or not.
					if (logics.num_green_monster[num_level] > 0) {
						for (int current_green_monster_a=0;current_green_monster_a<logics.num_green_monster[num_level];current_green_monster_a++) {
							if (logics.var_enabled_draw_green_mon[current_green_monster_a]) {
								if (logics.status_green_monster[current_green_monster_a]<3){
									logics.green_monster_slegenie(num_level, current_green_monster_a);
								}
							}
							
							delay_for_frame[current_green_monster_a]++;
							if (delay_for_frame[current_green_monster_a] == 5) {
								delay_for_frame[current_green_monster_a] = 0;
								logics.increment_frame_green_monster(num_level, current_green_monster_a);
							}
						}
					}
					
					if (logics.num_solder[num_level] > 0) {
						for (int current_solder_a=0;current_solder_a<logics.num_solder[num_level];current_solder_a++) {
							if (logics.var_enabled_draw_solder[current_solder_a]) {
								if (logics.status_solder[current_solder_a]<3){
									logics.solder_slegenie(num_level, current_solder_a);
								}
							}

							delay_for_frame_solder[current_solder_a]++;
							if (delay_for_frame_solder[current_solder_a] == 5) {
								delay_for_frame_solder[current_solder_a] = 0;
								logics.increment_frame_solder(num_level,current_solder_a);
							}
						}
					}
					
					// Only stone balls enabled for drawing advance their animation.
					if (logics.num_stone_ball[num_level] > 0) {

						for (current_stone_ball = 0; current_stone_ball < logics.num_stone_ball[num_level]; current_stone_ball++) {
							if (logics.var_enabled_draw_stone_ball[current_stone_ball]) {
								logics.increment_frame_stone_ball(num_level, current_stone_ball);
							}

						}

					}

				}

			}

			// Drawing runs on every level frame, including phases other than play and frames with
			// a zero time step, so the last pose stays on screen.
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
					| GLES20.GL_DEPTH_BUFFER_BIT);

			// On a play frame calculate_coord has already rebuilt mViewMatrix, so this light
			// position matches the current view.
			Matrix.setIdentityM(mLightModelMatrix, 0);
			Matrix.translateM(mLightModelMatrix, 0, xpos, ypos, 0.8f);

			Matrix.multiplyMV(mLightPosInWorldSpace, 0, mLightModelMatrix, 0,
					mLightPosInModelSpace, 0);
			Matrix.multiplyMV(mLightPosInEyeSpace, 0, mViewMatrix, 0,
					mLightPosInWorldSpace, 0);

			level01.draw(glUnused);

			// Level 6 uses its own floor and ceiling models; every other level shares the first
			// pair.
			if (num_level == 6) {
				pol06.draw(glUnused);
				potolok06.draw(glUnused);
			} else {
				pol01.draw(glUnused);
				potolok01.draw(glUnused);
			}

			// разборки с полетом пульки

			if (num_polet_fire > 0) {

				// Bullets fly 30 units per second along their saved heading and pitch: a 16 ms
				// frame adds 0.48 to l_fire. A bullet ends at 20 units, at x or y ≤ 0, or in a
				// dead_zone cell found by rounding 5·x and 5·y.
				boolean[] end_polet = new boolean[50];

				float x=0.0f,y=0.0f,z=0.0f;
				for (int num = 0; num < num_polet_fire; num++) {
					end_polet[num] = false;

					l_fire[num] = l_fire[num] + 30.0f * time_temp / 1000.0f;

					if (l_fire[num] < 20.0f) {

						x = x_begin_fire[num]
								+ (float) (l_fire[num] * Math
										.sin(heading_fire[num] * piover180));
						y = y_begin_fire[num]
								+ (float) (l_fire[num] * Math
										.cos(heading_fire[num] * piover180));
						z = z_begin_fire[num]
								+ (float) (l_fire[num] * Math
										.tan(lookupdown_fire[num] * piover180));

						// системные ограничения
						if (x <= 0.0f) {
							end_polet[num] = true;
						}
						if (y <= 0.0f) {
							end_polet[num] = true;
						}

						// Rounding here differs from the truncation used for the player: at x =
						// 1.95 a bullet checks cell 10, while a player at the same x stands in
						// cell 9.
						if (x > 0.0f && y > 0.0f) {
							int x_int = Math.round(5.0f * x);
							int y_int = Math.round(5.0f * y);
							if (dead_zone[x_int][y_int]) {
								end_polet[num] = true;
							}
						}

					} else {
						end_polet[num] = true;
					}

					if (end_polet[num] == false) {
						pulya01.draw(glUnused, x, y, z,
								lookupdown_fire[num], 360.0f
										- heading_fire[num], 0.4f, 2);
						
						// popadanie runs only for a bullet that is still flying and drawn. Besides
						// enemies it also tests the player's own box, which the 0.5 start distance
						// keeps a fresh bullet out of.
						end_polet[num] = popadanie(x, y, z);
					}
					if (end_polet[num]) {
						l_fire[num] = 20.0f; // an ended bullet stays ended in later frames
					}
				}

				// Starts true and turns false if any slot is still flying; num_polet_fire being
				// positive means at least one slot is checked.
				boolean new_end_polet = true;

				for (int num = 0; num < num_polet_fire; num++) {
					if (end_polet[num] == false) {
						new_end_polet = false;
					}
				}

				// Slots are cleared only when every bullet has ended; until then a new bullet takes
				// an ended one's slot.
				if (new_end_polet) {
					num_polet_fire = 0;
				}
			}

			// The level's gun pickup is shown only while Run.max_type_gun is below the level
			// number; types 2 and 3 are also hidden once that type is owned. vzyatie_gun1 is
			// called on every frame the pickup is enabled.
			if (logics.has_gun1[num_level] && Run.max_type_gun<num_level) {
				if (logics.enable_draw_gun1[num_level]) {

					if (Logics.type_of_gun_a[num_level]==1) {
						gun01.draw(glUnused, logics.coorditates_gun01[num_level][0],
								logics.coorditates_gun01[num_level][1], 0.5f, rtri);
					} 
					
					if (Logics.type_of_gun_a[num_level]==2 && Run.max_type_gun<2) {
						gun02.draw(glUnused, logics.coorditates_gun01[num_level][0],
								logics.coorditates_gun01[num_level][1], 0.5f, rtri);
					} 

					if (Logics.type_of_gun_a[num_level]==3 && Run.max_type_gun<3) {
						gun03.draw(glUnused, logics.coorditates_gun01[num_level][0],
								logics.coorditates_gun01[num_level][1], 0.5f, rtri);
					} 
					
					
					logics.vzyatie_gun1(num_level);

				}
			}

			// A key whose keys_on_off entry is true is no longer drawn. The texture argument is
			// textures_keys minus 1, so the table stores textures starting at 1.
			if (logics.num_keys[num_level] > 0) {
				for (int num_key=0;num_key<logics.num_keys[num_level];num_key++){
				
					if (logics.keys_on_off[num_level][num_key] == false) {
						if (logics.enable_draw_key1(num_level, num_key)) {
							key01.draw(glUnused, logics.coorditates_keys[num_level][num_key][0],
									logics.coorditates_keys[num_level][num_key][1], 0.5f, rtri,
									logics.textures_keys[num_level][num_key]-1);
		
							logics.vzyatie_key1(num_level,num_key);
		
						}
					}

				}	
			}

			if (logics.num_meds[num_level] > 0) {
				
				for (int num_med=0;num_med<logics.num_meds[num_level];num_med++){
		
					if (logics.meds_on_off[num_level][num_med] == false) {
						if (logics.enable_draw_med(num_level, num_med)) {
							medbox01.draw(glUnused, logics.coorditates_meds[num_level][num_med][0],
									logics.coorditates_meds[num_level][num_med][1], 0.5f, rtri, 0);
		
							// A medical box is drawn even at full health, but can only be taken
							// while my_health is below 100.
							if (Logics.my_health < 100) {
								logics.vzyatie_meds(num_level,num_med);
							}
						}
					}
					
				}
			}

			// Ammunition boxes reuse the medical box model, with type_patron_box as its last draw
			// argument, and their taken state lives in Run.patrons_on_off.
			if (logics.num_patrons[num_level] > 0) {
				for (int num_patron=0;num_patron<logics.num_patrons[num_level];num_patron++){
		
					if (Run.patrons_on_off[num_level][num_patron] == false) {
						if (logics.enable_draw_patron(num_level, num_patron)) {
							medbox01.draw(glUnused, logics.coorditates_patrons[num_level][num_patron][0],
									logics.coorditates_patrons[num_level][num_patron][1], 0.5f, rtri, logics.type_patron_box[num_level][num_patron]);
		
							logics.vzyatie_patrons(num_level, num_patron);
						}
					}
				}
			}
			
			// status_solder_raspad is 20 for a soldier that level_reloaded reset; a save restore
			// sets 0, which hides the soldier.
			if (logics.num_solder[num_level] > 0) {
				for (current_solder = 0; current_solder < logics.num_solder[num_level]; current_solder++) {
					if (logics.var_enabled_draw_solder[current_solder]) {
						if (Logics.status_solder_raspad[current_solder] > 0) {
							solder01.draw(glUnused,
									logics.solder_x_y_ug[num_level][current_solder][0],
									logics.solder_x_y_ug[num_level][current_solder][1], 0.0f, 0.0f,
									logics.solder_x_y_ug[num_level][current_solder][2], 1.0f,
									logics.num_frame_solder[current_solder], Logics.type_of_solder[num_level][current_solder]-1,
									current_solder);
						}
					}
				}
			}

			// Type 1 monsters are drawn while their status_green_monster_raspad is above 0; type 2
			// is drawn with the spider model whatever that value is.
			if (logics.num_green_monster[num_level] > 0) {
				for (current_green_monster = 0; current_green_monster < logics.num_green_monster[num_level]; current_green_monster++) {
					if (logics.var_enabled_draw_green_mon[current_green_monster]) {

						if (Logics.type_of_monster[num_level][current_green_monster] == 1) {
							if (Logics.status_green_monster_raspad[current_green_monster] > 0) {
								greenmonster.draw(
										glUnused,
										logics.green_monster_x_y_ug[num_level][current_green_monster][0],
										logics.green_monster_x_y_ug[num_level][current_green_monster][1],
										0.0f,
										logics.green_monster_x_y_ug[num_level][current_green_monster][2],
										logics.num_frame_green_monster[current_green_monster],
										current_green_monster);
							}
						}

						// Maps the shared frame counter onto the spider's pose. Frames 0 to 7 pick
						// leg frame 3·n with height mass[n]; frames 15 to 21 tilt it by 0 to 180°
						// in 30° steps with height mass2[n − 15]. Any other frame uses leg frame
						// 0, no tilt and height 0.2. For example, frame 17 gives tilt 60 and
						// height 0.35.
						if (Logics.type_of_monster[num_level][current_green_monster] == 2) {

							float[] mass = {0.2f, 0.22f, 0.2f, 0.18f, 0.2f, 0.22f, 0.2f, 0.18f, 0.2f};
							float[] mass2 ={0.20f, 0.27f, 0.35f, 0.27f, 0.22f, 0.15f, 0.1f};
							int temp_frame=0;
							float temp_x_ugol=0.0f;
							float temp_z=0.2f;
							
							if (logics.num_frame_green_monster[current_green_monster]<8) {
								temp_frame=logics.num_frame_green_monster[current_green_monster]*3;
								temp_z=mass[logics.num_frame_green_monster[current_green_monster]];
							}

							
							if (logics.num_frame_green_monster[current_green_monster]>=15 && logics.num_frame_green_monster[current_green_monster]<=21) {
								temp_x_ugol=(logics.num_frame_green_monster[current_green_monster]-15)*30; // 0;30;60;90;120;150;180
								temp_z=mass2[logics.num_frame_green_monster[current_green_monster]-15];
							}
							
							spider01.draw(
									glUnused,
									logics.green_monster_x_y_ug[num_level][current_green_monster][0],
									logics.green_monster_x_y_ug[num_level][current_green_monster][1],
									temp_z,
									temp_x_ugol,
									logics.green_monster_x_y_ug[num_level][current_green_monster][2],
									temp_frame,
									current_green_monster);
						}

					}
				}
			}

			if (logics.num_stone_ball[num_level]>0) {
				for (int num_stone_ball=0;num_stone_ball<logics.num_stone_ball[num_level];num_stone_ball++){
					
					if (logics.var_enabled_draw_stone_ball[num_stone_ball]) {
				
						stoneball01.draw(
							glUnused,
							logics.stone_ball_x_y_ug1_ug2[num_level][num_stone_ball][0],
							logics.stone_ball_x_y_ug1_ug2[num_level][num_stone_ball][1],
							0.4f,
							logics.stone_ball_x_y_ug1_ug2[num_level][num_stone_ball][2],
							logics.stone_ball_x_y_ug1_ug2[num_level][num_stone_ball][3]);
					}

				}
			}
			
			if (Logics.num_cube[num_level] > 0) {
				for (int num_cube=0;num_cube<Logics.num_cube[num_level];num_cube++){
					
					if (logics.var_enabled_draw_cube[num_cube]) {
		
						cube01.draw(glUnused, Logics.coorditates_cube[num_level][num_cube][0],
										Logics.coorditates_cube[num_level][num_cube][1],
										Logics.coorditates_cube[num_level][num_cube][2], 0.0f,
										Logics.coorditates_cube[num_level][num_cube][3], 1.0f,
										logics.texture_cube[num_level][num_cube]);
					}
				}
			}

			if (Logics.num_bochka[num_level] > 0) {
				for (int num_bochka=0;num_bochka<Logics.num_bochka[num_level];num_bochka++){
					
					if (logics.var_enabled_draw_bochka[num_bochka]) {
		
						bochka01.draw(glUnused, Logics.coorditates_bochka[num_level][num_bochka][0],
										Logics.coorditates_bochka[num_level][num_bochka][1],
										0.0f, 0.0f,
										Logics.coorditates_bochka[num_level][num_bochka][2],
										1.0f, 0);
					}
					
				}
			}

			// Doors are drawn with the per-door offsets that calculate_offset_doors updated on the
			// last play frame.
			if (logics.num_doors[num_level] > 0) {
				
				for (int num_door=0;num_door<logics.num_doors[num_level];num_door++){
					if (logics.var_enabled_draw_door[num_door]) {
		
						float x=logics.coorditate_doors[num_level][num_door][0];
						float y=logics.coorditate_doors[num_level][num_door][1];
		
						door01.draw(glUnused, x, y, 0.5f,
								logics.direction_doors[num_level][num_door],
								logics.offset_door[num_door],
								logics.type_doors[num_level][num_door]);
					}
				}
			}

			if (logics.num_laser[num_level] > 0) {
				for (current_laser = 0; current_laser < logics.num_laser[num_level]; current_laser++) {

					if (logics.var_enabled_draw_laser_gun[current_laser]) {
						laser01.draw(glUnused, logics.coordinates_laser[num_level][current_laser][0],
								logics.coordinates_laser[num_level][current_laser][1], 0.5f,
								logics.orientation_laser[num_level][current_laser]);
					}

					if (logics.var_enabled_draw_laser_light[current_laser]) {
						// A laser's light shows, and kill_laser is called, only on pattern entries
						// where its own row (laser index + 1) holds 1; row 0 is kept for the
						// sound.
						if (logics.laser_rfame[num_level][current_laser + 1][current_frame_laser] == 1) {

							laser02.draw(glUnused, logics.coordinates_laser[num_level][current_laser][0],
									logics.coordinates_laser[num_level][current_laser][1], 0.5f,
									logics.orientation_laser[num_level][current_laser]);

							logics.kill_laser(num_level,current_laser, current_frame_laser);
						}
					}
				}
			}

		}
	}

	/**
	 * Records which on-screen buttons the pointers cover and turns pointer positions into movement
	 * and turning. Every rectangle is given in an 800 by 480 layout and scaled to the window; at
	 * 1600x960 the play button spans x 580–1020 and y 380–530. Returns true for every event, so
	 * the view keeps receiving the rest of the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Room for up to ten pointers, read from the event in pointer order.
		float[] x = new float[10];
		float[] y = new float[10];

		// все кнопки сбрасываются при каждом событии касания
		pause_key = false;
		save_key = false;
		select_weapon_key = false;
		menu_key = false;
		restart_key = false;
		next_key = false;
		main_menu_play_key = false;
		main_menu_exit_key = false;
		main_menu_rate_key = false;
		main_menu_sound_key = false;
		main_menu_music_key = false;
		main_menu_banner_key = false;
		rate_win_rate = false;
		rate_win_later = false;
		select_levels_back_key = false;

		int i;
		for (i = 0; i < 21; i++) {
			select_level_key[i] = false;
		}

		int pointerCount = event.getPointerCount();
		for (i = 0; i < pointerCount; i++) {
			x[i] = event.getX(i);
			y[i] = event.getY(i);
		}

		boolean handled = true;
		int actionMask = event.getActionMasked();

		int x1, y1, x2, y2;

		// DOWN and MOVE events both recheck every pointer, so a finger that stays on a button
		// keeps setting its flag after the reset at the top of each event.
		if (actionMask == MotionEvent.ACTION_POINTER_DOWN || actionMask == MotionEvent.ACTION_DOWN
				|| actionMask == MotionEvent.ACTION_MOVE) {

			// While the banner is shown, only its two buttons respond. The banner is a square
			// 460/480 of the window height, centred horizontally; at 800x480 its close button
			// spans x 573–630 and y 10–67. Both buttons lower mode_load_banner to 3, and only the
			// lower button also raises Run.need_full_banner.
			if (Run.mode_load_banner == 4) {
				// окно баннера: кнопка закрытия справа вверху и кнопка загрузки внизу
				int y11 = win_height * 10 / 480;
				int dy = win_height * 460 / 480;
				int dx = dy;
				int x11 = (win_width - dx) / 2;

				int y1_exit = y11;
				int y2_exit = y1_exit + dy / 8;
				int x2_exit = x11 + dx;
				int x1_exit = x2_exit - dx / 8;
				for (i = 0; i < pointerCount; i++) {
					if (x[i] > x1_exit && x[i] < x2_exit && y[i] > y1_exit && y[i] < y2_exit) {
						Run.mode_load_banner = 3;
						Run.need_draw = true;
					}
				}

				int x1_load = x11 + dx * 270 / 800;
				int x2_load = x11 + dx * 550 / 800;
				int y2_load = y11 + dy;
				int y1_load = y11 + dy * 620 / 800;
				for (i = 0; i < pointerCount; i++) {
					if (x[i] > x1_load && x[i] < x2_load && y[i] > y1_load && y[i] < y2_load) {
						Run.mode_load_banner = 3;
						Run.need_draw = true;
						Run.need_full_banner = true;
					}
				}
			} else {

				// Start-screen buttons; the banner button is tested only while
				// Run.need_draw_key_banner is set.
				if (num_level == 0 && mode_main_menu == 0) {
					x1 = win_width * 240 / 800;
					y1 = win_height * 100 / 480;
					x2 = win_width * 320 / 800;
					y2 = win_height * 175 / 480;
					for (i = 0; i < pointerCount; i++) {
						if (x[i] > x1 && x[i] < x2 && y[i] > y1 && y[i] < y2) {
							main_menu_music_key = true;
						}
					}

					x1 = win_width * 340 / 800;
					x2 = win_width * 455 / 800;
					for (i = 0; i < pointerCount; i++) {
						if (x[i] > x1 && x[i] < x2 && y[i] > y1 && y[i] < y2) {
							main_menu_rate_key = true;
						}
					}

					x1 = win_width * 475 / 800;
					x2 = win_width * 560 / 800;
					for (i = 0; i < pointerCount; i++) {
						if (x[i] > x1 && x[i] < x2 && y[i] > y1 && y[i] < y2) {
							main_menu_sound_key = true;
						}
					}

					x1 = win_width * 290 / 800;
					y1 = win_height * 190 / 480;
					x2 = win_width * 510 / 800;
					y2 = win_height * 265 / 480;
					for (i = 0; i < pointerCount; i++) {
						if (x[i] > x1 && x[i] < x2 && y[i] > y1 && y[i] < y2) {
							main_menu_play_key = true;
						}
					}

					if (Run.need_draw_key_banner) {
						x1 = win_width * 315 / 800;
						y1 = win_height * 375 / 480;
						x2 = win_width * 490 / 800;
						y2 = win_height * 445 / 480;
						for (i = 0; i < pointerCount; i++) {
							if (x[i] > x1 && x[i] < x2 && y[i] > y1 && y[i] < y2) {
								main_menu_banner_key = true;
							}
						}
					}

					x1 = win_width * 315 / 800;
					y1 = win_height * 280 / 480;
					x2 = win_width * 490 / 800;
					y2 = win_height * 350 / 480;
					for (i = 0; i < pointerCount; i++) {
						if (x[i] > x1 && x[i] < x2 && y[i] > y1 && y[i] < y2) {
							main_menu_exit_key = true;
						}
					}
				}

				if (mode_main_menu == 2) {
					x1 = win_width * 125 / 800;
					y1 = win_height * 315 / 480;
					x2 = win_width * 345 / 800;
					y2 = win_height * 415 / 480;
					for (i = 0; i < pointerCount; i++) {
						if (x[i] > x1 && x[i] < x2 && y[i] > y1 && y[i] < y2) {
							rate_win_rate = true;
						}
					}

					x1 = win_width * 458 / 800;
					x2 = win_width * 680 / 800;
					for (i = 0; i < pointerCount; i++) {
						if (x[i] > x1 && x[i] < x2 && y[i] > y1 && y[i] < y2) {
							rate_win_later = true;
						}
					}
				}

				// Back button in the lower-right corner, then the level grid.
				if (mode_main_menu == 1) {
					x1 = win_width * 630 / 800;
					y1 = win_height * 400 / 480;
					x2 = win_width * 790 / 800;
					y2 = win_height * 470 / 480;
					for (i = 0; i < pointerCount; i++) {
						if (x[i] > x1 && x[i] < x2 && y[i] > y1 && y[i] < y2) {
							select_levels_back_key = true;
						}
					}

					// сетка кнопок уровней 7 x 3
					x1 = win_width * 87 / 800;
					// Cells are 80 units square with a 10-unit gap, counted from (87, 98), and a
					// cell's number is row·7 + column. At 800x480 a touch at (180, 120) falls in
					// column 1 (177–257) of row 0, so flag 1 is set and level 2 starts.
					y1 = win_height * 98 / 480;
					int dx = win_width * 80 / 800;
					int dy = win_height * 80 / 480;
					int zazor_x = win_width * 10 / 800;
					int zazor_y = win_height * 10 / 480;
					for (int xi = 0; xi < 7; xi++) {
						for (int j = 0; j < 3; j++) {
							int num = j * 7 + xi;
							for (i = 0; i < pointerCount; i++) {
								if (x[i] > (dx + zazor_x) * xi + x1 && x[i] < x1 + dx + (dx + zazor_x) * xi
										&& y[i] > (dy + zazor_y) * j + y1 && y[i] < y1 + dy + (dy + zazor_y) * j) {
									select_level_key[num] = true;
								}
							}
						}
					}
				}

				if (num_level > 0) {

					// key_ok is not among the flags cleared at the top, so an OK press stays set
					// until status_vision6_procedure consumes it once the save window has fully
					// risen.
					if (status_vision == 6) {
						x1 = win_width * 337 / 800;
						x2 = win_width * 462 / 800;
						y1 = win_height * 300 / 480;
						y2 = win_height * 400 / 480;
						for (i = 0; i < pointerCount; i++) {
							if (x[i] > x1 && x[i] < x2 && y[i] > y1 && y[i] < y2) {
								key_ok = true;
							}
						}
					}

					// Two round buttons centred about the middle, menu left and restart right. At
					// 800x480 the diameter is 100 and the gap 40, so menu spans x 280–380 and
					// restart 420–520.
					if (status_vision == 2 || status_vision == 3) {
						y1 = win_height * 315 / 480;
						y2 = win_height * 415 / 480;
						int diametr = y2 - y1;
						int zazor = win_width * 40 / 800;
						int seredina = win_width * 400 / 800;

						x1 = seredina - zazor / 2 - diametr;
						x2 = x1 + diametr;
						for (i = 0; i < pointerCount; i++) {
							if (x[i] > x1 && x[i] < x2 && y[i] > y1 && y[i] < y2) {
								menu_key = true;
							}
						}

						x1 = x2 + zazor;
						x2 = x1 + diametr;
						for (i = 0; i < pointerCount; i++) {
							if (x[i] > x1 && x[i] < x2 && y[i] > y1 && y[i] < y2) {
								restart_key = true;
							}
						}
					}

					// Three buttons centred the same way: at 800x480, menu spans 210–310, restart
					// 350–450 and next 490–590.
					if (status_vision == 5) {
						y1 = win_height * 315 / 480;
						y2 = win_height * 415 / 480;
						int diametr = y2 - y1;
						int zazor = win_width * 40 / 800;
						int seredina = win_width * 400 / 800;

						x1 = seredina - zazor - diametr - diametr / 2;
						x2 = x1 + diametr;
						for (i = 0; i < pointerCount; i++) {
							if (x[i] > x1 && x[i] < x2 && y[i] > y1 && y[i] < y2) {
								menu_key = true;
							}
						}

						x1 = x2 + zazor;
						x2 = x1 + diametr;
						for (i = 0; i < pointerCount; i++) {
							if (x[i] > x1 && x[i] < x2 && y[i] > y1 && y[i] < y2) {
								restart_key = true;
							}
						}

						x1 = x2 + zazor;
						x2 = x1 + diametr;
						for (i = 0; i < pointerCount; i++) {
							if (x[i] > x1 && x[i] < x2 && y[i] > y1 && y[i] < y2) {
								next_key = true;
							}
						}
					}
				}
			}
		}

		// игровые кнопки: огонь, пауза, сохранение, смена оружия
		if ((actionMask == MotionEvent.ACTION_POINTER_DOWN || actionMask == MotionEvent.ACTION_DOWN
				|| actionMask == MotionEvent.ACTION_MOVE) && status_vision == 0 && num_level > 0) {

			// The fire button is a square l_str/2 wide, right-aligned 5 pixels from the edge, with
			// its bottom l_str above the bottom edge. With l_str 240 on 800x480 it spans x 675–795
			// and y 120–240.
			y2 = win_height - l_str;
			y1 = y2 - l_str / 2;
			x2 = win_width - 5;
			x1 = x2 - l_str / 2;
			for (i = 0; i < pointerCount; i++) {
				if (x[i] > x1 && x[i] < x2 && y[i] > y1 && y[i] < y2) {
					fire = true;
				}
			}

			x1 = win_width * 1 / 800;
			y1 = win_height * 1 / 480;
			x2 = win_width * 75 / 800;
			y2 = win_height * 75 / 480;
			for (i = 0; i < pointerCount; i++) {
				if (x[i] > x1 && x[i] < x2 && y[i] > y1 && y[i] < y2) {
					pause_key = true;
				}
			}

			x1 = win_width * 564 / 800;
			y1 = win_height * 1 / 480;
			x2 = win_width * 653 / 800;
			y2 = win_height * 75 / 480;
			for (i = 0; i < pointerCount; i++) {
				if (x[i] > x1 && x[i] < x2 && y[i] > y1 && y[i] < y2) {
					save_key = true;
				}
			}

			x1 = win_width * 663 / 800;
			y1 = win_height * 1 / 480;
			x2 = win_width * 800 / 800;
			y2 = win_height * 75 / 480;
			for (i = 0; i < pointerCount; i++) {
				if (x[i] > x1 && x[i] < x2 && y[i] > y1 && y[i] < y2) {
					select_weapon_key = true;
				}
			}
		}

		// джойстик движения в левой половине экрана
		if ((actionMask == MotionEvent.ACTION_POINTER_DOWN || actionMask == MotionEvent.ACTION_DOWN
				|| actionMask == MotionEvent.ACTION_MOVE) && status_vision == 0 && num_level > 0) {

			// The pad values are rebuilt from scratch on every event, so lifting the finger off
			// the pad while others stay down stops movement. When several pointers qualify, the
			// last one decides.
			dyy = 0.0f;
			dxx = 0.0f;
			Run.dyy2 = 0.0f;
			Run.dxx2 = 0.0f;

			// The pad is l_str pixels square at the bottom-left, but any pointer in the left half
			// below the top bar counts. Outside the square each axis saturates at l_str/2: forward
			// above the square, and strafing right to its right.
			int size_control = l_str;
			int top_y = win_height * 80 / 480;
			int right_x = win_width * 400 / 800;

			for (i = 0; i < pointerCount; i++) {
				if (y[i] > top_y && x[i] < right_x) {

					// dyy is the pointer's height above the pad centre. With l_str 240 and height
					// 480, a touch at y = 420 gives 480 − 120 − 420 = −60 (backward), while y =
					// 300 lies above the square and gives the full forward value, 120.
					if (y[i] > win_height - size_control) {
						dyy = win_height - size_control / 2 - y[i];
					}
					if (y[i] <= win_height - size_control) {
						dyy = size_control / 2;
					}
					Run.dyy2 = dyy;

					if (x[i] < size_control) {
						dxx = x[i] - size_control / 2;
					}
					if (x[i] >= size_control) {
						dxx = size_control / 2;
					}
					Run.dxx2 = dxx;
				}
			}
		}

		// поворот обзора перемещением пальца в правой нижней четверти экрана
		if (actionMask == MotionEvent.ACTION_MOVE && status_vision == 0 && num_level > 0) {

			// Turning uses the lower-right quadrant and only MOVE events; two or more fingers in
			// the quadrant at once are ignored.
			int x11 = win_width / 2;
			int x21 = win_width;
			int y11 = win_height / 2;
			int y21 = win_height;

			int count_point_right = 0;
			for (i = 0; i < pointerCount; i++) {
				if (x[i] > x11 && x[i] < x21 && y[i] > y11 && y[i] < y21) {
					count_point_right++;
				}
			}

			// Lifting the finger from the quadrant drops the anchor, so the next touch there
			// starts a fresh drag and the view does not jump.
			if (count_point_right == 0) {
				has_down_right_field = false;
				Run.dx2 = 0.0f;
				Run.dy2 = 0.0f;
			}

			// The first MOVE only records the anchor. Each later MOVE adds the scaled step since
			// the previous event to the backlog and moves the anchor to the current point, so the
			// turn follows the finger by increments.
			if (count_point_right == 1) {
				if (!has_down_right_field) {
					for (i = 0; i < pointerCount; i++) {
						if (x[i] > x11 && x[i] < x21 && y[i] > y11 && y[i] < y21) {
							has_down_right_field = true;
							start_poind_x_right_field = x[i];
							start_poind_y_right_field = y[i];
						}
					}
				} else {
					// Dividing by density_dpi/160 makes the same physical drag turn by the same
					// amount on any screen. With a positive Run.right_field_kx, dragging right
					// raises heading, because the x step is negated and calculate_coord subtracts
					// the backlog.
					this.dx = 0.0f;
					this.dy = 0.0f;
					has_down_right_field = false;
					for (i = 0; i < pointerCount; i++) {
						if (x[i] > x11 && x[i] < x21 && y[i] > y11 && y[i] < y21) {
							this.dx = x[i] - start_poind_x_right_field;
							this.dx = -this.dx * Run.right_field_kx;
							this.dy = y[i] - start_poind_y_right_field;
							this.dy *= Run.right_field_ky;

							synchronized (GLSurfaceView.class) { // calculate_coord spends them
								dx2_accum += this.dx * DisplayMetrics.DENSITY_DEFAULT / density_dpi;
								dy2_accum += this.dy * DisplayMetrics.DENSITY_DEFAULT / density_dpi;
							}

							has_down_right_field = true;
							start_poind_x_right_field = x[i];
							start_poind_y_right_field = y[i];
						}
					}
				}
			}
		}

		// When one finger of several lifts, its x position decides whether the turning state
		// (right half) or the movement pad (left half) is reset.
		if (actionMask == MotionEvent.ACTION_POINTER_UP) {
			int actionPointerIndex = event.getActionIndex();
			float x_up = event.getX(actionPointerIndex);

			if (x_up > win_width / 2) {
				this.dx = 0.0f;
				this.dy = 0.0f;
				Run.dx2 = 0.0f;
				Run.dy2 = 0.0f;
				has_down_right_field = false;
			} else {
				dxx = 0.0f;
				dyy = 0.0f;
				Run.dyy2 = 0.0f;
				Run.dxx2 = 0.0f;
			}
		}

		// The last finger lifting clears both the turning and movement state, and sets
		// Run.mask_enable_timer and resets Run.cnt_tim.
		if (actionMask == MotionEvent.ACTION_UP) {
			Run.mask_enable_timer = true;
			Run.cnt_tim = 0;

			this.dx = 0.0f;
			this.dy = 0.0f;
			Run.dx2 = 0.0f;
			Run.dy2 = 0.0f;
			has_down_right_field = false;

			dxx = 0.0f;
			dyy = 0.0f;
			Run.dyy2 = 0.0f;
			Run.dxx2 = 0.0f;
		}

		return handled;
	}

	/**
	 * Writes the level's snapshot into save slot num_level − 1, so it may only run while a level
	 * is playing. level_reloaded later treats a slot whose x and y are both positive as holding a
	 * save.
	 */
	private void prepareSaveLevel() {

		Run.x_save_level[num_level - 1] = xpos;
		Run.y_save_level[num_level - 1] = ypos;
		Run.z_save_level[num_level - 1] = zpos;
		Run.rot_h_save_level[num_level - 1] = zrot;
		Run.rot_v_save_level[num_level - 1] = lookupdown;

		// Only the first four keys are kept; the restore writes them back and mirrors them into
		// Run.draw_enabled_key 1 to 4.
		Run.key1_save_level[num_level - 1] = logics.keys_on_off[num_level][0];
		Run.key2_save_level[num_level - 1] = logics.keys_on_off[num_level][1];
		Run.key3_save_level[num_level - 1] = logics.keys_on_off[num_level][2];
		Run.key4_save_level[num_level - 1] = logics.keys_on_off[num_level][3];

		// Each mask starts at 0 so the 50 shifts below fully define it.
		Run.solder_a_save_level[num_level - 1] = 0;
		Run.monster_a_save_level[num_level - 1] = 0;
		Run.solder_b_save_level[num_level - 1] = 0;
		Run.monster_b_save_level[num_level - 1] = 0;
		// Packs 100 soldiers and 100 monsters into two 50-bit masks each, with 1 meaning raspad is
		// not 20. Each value is shifted left before its bit is added, so entry 0 ends in bit 49
		// and entry 49 in bit 0; for example, only soldier 2 down gives 1 shifted left by 47.
		for (int i = 0; i < 50; i++) {
			int temp;

			if (Logics.status_solder_raspad[i] == 20) {
				temp = 0;
			} else {
				temp = 1;
			}
			Run.solder_a_save_level[num_level - 1] = (Run.solder_a_save_level[num_level - 1] << 1)
					+ temp;

			if (Logics.status_solder_raspad[i + 50] == 20) {
				temp = 0;
			} else {
				temp = 1;
			}
			Run.solder_b_save_level[num_level - 1] = (Run.solder_b_save_level[num_level - 1] << 1)
					+ temp;

			if (Logics.status_green_monster_raspad[i] == 20) {
				temp = 0;
			} else {
				temp = 1;
			}
			Run.monster_a_save_level[num_level - 1] = (Run.monster_a_save_level[num_level - 1] << 1)
					+ temp;

			if (Logics.status_green_monster_raspad[i + 50] == 20) {
				temp = 0;
			} else {
				temp = 1;
			}
			Run.monster_b_save_level[num_level - 1] = (Run.monster_b_save_level[num_level - 1] << 1)
					+ temp;
		}
	}

	/**
	 * Tests one bullet point against every box and reports whether anything was hit. Enemies are
	 * drawn, below status 3, with boxes ±0.4 in x and y and z between 0 and 0.8; the player's box
	 * is ±0.3 with z above zpos and under zpos + 0.7. All tests run, so one point can hit several
	 * targets.
	 */
	private boolean popadanie(float x, float y, float z) {
		boolean result = false;

		if (logics.num_green_monster[num_level]>0) {
			for (current_green_monster = 0; current_green_monster<logics.num_green_monster[num_level]; current_green_monster++) {
				if (logics.var_enabled_draw_green_mon[current_green_monster]) {
					if (logics.status_green_monster[current_green_monster]<3){
						if (x>logics.green_monster_x_y_ug[num_level][current_green_monster][0]-0.4f) {
							if (x<logics.green_monster_x_y_ug[num_level][current_green_monster][0]+0.4f) {
								if (y>logics.green_monster_x_y_ug[num_level][current_green_monster][1]-0.4f) {
									if (y<logics.green_monster_x_y_ug[num_level][current_green_monster][1]+0.4f) {
										if (z>0.0f) {
											if (z<0.8f) {
												logics.status_green_monster[current_green_monster] = 3;
												result = true;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		

		if (logics.num_solder[num_level]>0) {
			for (current_solder = 0; current_solder<logics.num_solder[num_level]; current_solder++) {
				if (logics.var_enabled_draw_solder[current_solder]) {
					if (logics.status_solder[current_solder]<3){
						if (x>logics.solder_x_y_ug[num_level][current_solder][0]-0.4f) {
							if (x<logics.solder_x_y_ug[num_level][current_solder][0]+0.4f) {
								if (y>logics.solder_x_y_ug[num_level][current_solder][1]-0.4f) {
									if (y<logics.solder_x_y_ug[num_level][current_solder][1]+0.4f) {
										if (z>0.0f) {
											if (z<0.8f) {
												logics.status_solder[current_solder] = 3;
												result = true;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		// A player hit costs 5 health, never going below 0, and shows the red overlay for 15 logic
		// frames.
		if (x>xpos-0.3f){
			if (x<xpos+0.3f){
				if (y>ypos-0.3f){
					if (y<ypos+0.3f){
						if (z>zpos){
							if (z<zpos+0.7f){
								if (Logics.my_health>=5) {
									Logics.my_health=Logics.my_health-5;
								} else {
									Logics.my_health=0;	
								}
								Run.draw_enabled_pelena_red=true;
								logics.delay_pelena_red=15;
								Run.need_draw=true;
								result=true;	
							}
						}
					}
				}	
			}
		}

		return result;
	}

	private long decoder(long input_data) {

		long l, temp;

		byte[] mass_bit = new byte[40];
		long[] mass_koeff = new long[40];

		mass_koeff[0] = 1;

		mass_bit[0] = 0;

		int i;

		for (i = 1; i < 40; i++) {
			mass_bit[i] = 0;
			mass_koeff[i] = 2 * mass_koeff[i - 1];
		}

		for (i = 0; i < 40; i++) {
			if ((mass_koeff[i] & input_data) == mass_koeff[i]) {
				mass_bit[i] = 1;
			}
		}

		l = 0;
		if (mass_bit[39] == 1) {
			l = l + mass_koeff[4];
		}
		if (mass_bit[38] == 1) {
			l = l + mass_koeff[10];
		}
		if (mass_bit[37] == 1) {
			l = l + mass_koeff[19];
		}
		if (mass_bit[36] == 1) {
			l = l + mass_koeff[26];
		}
		if (mass_bit[35] == 1) {
			l = l + mass_koeff[33];
		}
		if (mass_bit[34] == 1) {
			l = l + mass_koeff[1];
		}
		if (mass_bit[33] == 1) {
			l = l + mass_koeff[9];
		}
		if (mass_bit[32] == 1) {
			l = l + mass_koeff[25];
		}
		if (mass_bit[31] == 1) {
			l = l + mass_koeff[0];
		}
		if (mass_bit[30] == 1) {
			l = l + mass_koeff[13];
		}
		if (mass_bit[29] == 1) {
			l = l + mass_koeff[16];
		}
		if (mass_bit[28] == 1) {
			l = l + mass_koeff[30];
		}
		if (mass_bit[27] == 1) {
			l = l + mass_koeff[36];
		}
		if (mass_bit[26] == 1) {
			l = l + mass_koeff[7];
		}
		if (mass_bit[25] == 1) {
			l = l + mass_koeff[22];
		}
		if (mass_bit[24] == 1) {
			l = l + mass_koeff[27];
		}
		if (mass_bit[23] == 1) {
			l = l + mass_koeff[2];
		}
		if (mass_bit[22] == 1) {
			l = l + mass_koeff[8];
		}
		if (mass_bit[21] == 1) {
			l = l + mass_koeff[21];
		}
		if (mass_bit[20] == 1) {
			l = l + mass_koeff[28];
		}
		if (mass_bit[19] == 1) {
			l = l + mass_koeff[38];
		}
		if (mass_bit[18] == 1) {
			l = l + mass_koeff[5];
		}
		if (mass_bit[17] == 1) {
			l = l + mass_koeff[18];
		}
		if (mass_bit[16] == 1) {
			l = l + mass_koeff[35];
		}
		if (mass_bit[15] == 1) {
			l = l + mass_koeff[6];
		}
		if (mass_bit[14] == 1) {
			l = l + mass_koeff[12];
		}
		if (mass_bit[13] == 1) {
			l = l + mass_koeff[23];
		}
		if (mass_bit[12] == 1) {
			l = l + mass_koeff[24];
		}
		if (mass_bit[11] == 1) {
			l = l + mass_koeff[34];
		}
		if (mass_bit[10] == 1) {
			l = l + mass_koeff[11];
		}
		if (mass_bit[9] == 1) {
			l = l + mass_koeff[20];
		}
		if (mass_bit[8] == 1) {
			l = l + mass_koeff[32];
		}
		if (mass_bit[7] == 1) {
			l = l + mass_koeff[3];
		}
		if (mass_bit[6] == 1) {
			l = l + mass_koeff[15];
		}
		if (mass_bit[5] == 1) {
			l = l + mass_koeff[17];
		}
		if (mass_bit[4] == 1) {
			l = l + mass_koeff[29];
		}
		if (mass_bit[3] == 1) {
			l = l + mass_koeff[39];
		}
		if (mass_bit[2] == 1) {
			l = l + mass_koeff[14];
		}
		if (mass_bit[1] == 1) {
			l = l + mass_koeff[31];
		}
		if (mass_bit[0] == 1) {
			l = l + mass_koeff[37];
		}

		temp = l / 179;

		// значение действительно только если делится на 179 без остатка
		if (179 * temp == l) {

			mass_koeff[0] = 1;

			mass_bit[0] = 0;

			for (i = 1; i < 40; i++) {
				mass_bit[i] = 0;
				mass_koeff[i] = 2 * mass_koeff[i - 1];
			}

			for (i = 0; i < 32; i++) {
				if ((mass_koeff[i] & temp) == mass_koeff[i]) {
					mass_bit[i] = 1;
				}
			}

			l = 0;
			if (mass_bit[31] == 1) {
				l = l + mass_koeff[3];
			}
			if (mass_bit[30] == 1) {
				l = l + mass_koeff[9];
			}
			if (mass_bit[29] == 1) {
				l = l + mass_koeff[17];
			}
			if (mass_bit[28] == 1) {
				l = l + mass_koeff[26];
			}
			if (mass_bit[27] == 1) {
				l = l + mass_koeff[1];
			}
			if (mass_bit[26] == 1) {
				l = l + mass_koeff[13];
			}
			if (mass_bit[25] == 1) {
				l = l + mass_koeff[16];
			}
			if (mass_bit[24] == 1) {
				l = l + mass_koeff[25];
			}
			if (mass_bit[23] == 1) {
				l = l + mass_koeff[0];
			}
			if (mass_bit[22] == 1) {
				l = l + mass_koeff[12];
			}
			if (mass_bit[21] == 1) {
				l = l + mass_koeff[22];
			}
			if (mass_bit[20] == 1) {
				l = l + mass_koeff[24];
			}
			if (mass_bit[19] == 1) {
				l = l + mass_koeff[7];
			}
			if (mass_bit[18] == 1) {
				l = l + mass_koeff[10];
			}
			if (mass_bit[17] == 1) {
				l = l + mass_koeff[19];
			}
			if (mass_bit[16] == 1) {
				l = l + mass_koeff[28];
			}
			if (mass_bit[15] == 1) {
				l = l + mass_koeff[6];
			}
			if (mass_bit[14] == 1) {
				l = l + mass_koeff[14];
			}
			if (mass_bit[13] == 1) {
				l = l + mass_koeff[18];
			}
			if (mass_bit[12] == 1) {
				l = l + mass_koeff[30];
			}
			if (mass_bit[11] == 1) {
				l = l + mass_koeff[4];
			}
			if (mass_bit[10] == 1) {
				l = l + mass_koeff[15];
			}
			if (mass_bit[9] == 1) {
				l = l + mass_koeff[23];
			}
			if (mass_bit[8] == 1) {
				l = l + mass_koeff[31];
			}
			if (mass_bit[7] == 1) {
				l = l + mass_koeff[2];
			}
			if (mass_bit[6] == 1) {
				l = l + mass_koeff[8];
			}
			if (mass_bit[5] == 1) {
				l = l + mass_koeff[20];
			}
			if (mass_bit[4] == 1) {
				l = l + mass_koeff[27];
			}
			if (mass_bit[3] == 1) {
				l = l + mass_koeff[5];
			}
			if (mass_bit[2] == 1) {
				l = l + mass_koeff[11];
			}
			if (mass_bit[1] == 1) {
				l = l + mass_koeff[21];
			}
			if (mass_bit[0] == 1) {
				l = l + mass_koeff[29];
			}

		} else {
			l = 0;
		}

		return l;
	}

	/**
	 * The save window rises like the others. Once it is fully up, OK returns to play, closes every
	 * window, and raises Run.need_charboost.
	 */
	private void status_vision6_procedure() {

		if (Run.vsplyvanie < 99) {
			Run.vsplyvanie = Run.vsplyvanie + 6;
			Run.need_draw = true;
		}

		if (Run.vsplyvanie > 99) {
			Run.vsplyvanie = 99;
			Run.need_draw = true;
		}

		if (Run.vsplyvanie == 99) {

			if (key_ok) {
				Run.need_charboost=true;
				key_ok = false;
				status_vision = 0;
				Run.draw_enabled_game_control = true;
				Run.draw_enabled_pause = false;
				Run.draw_enabled_save = false;
				Run.draw_enabled_level_failed = false;
				Run.draw_enabled_level_complete = false;
				Run.need_draw = true;
				if (Run.mask_enable_sound) {
					Run.mp3Click.start();
				}
			}
		}

	}

	/**
	 * Pause window. Once it is fully up, its restart button only resumes play without reloading
	 * the level, while menu goes to the start screen (mode 0) rather than level selection.
	 */
	private void status_vision3_procedure() {

		if (Run.vsplyvanie < 99) {
			Run.vsplyvanie = Run.vsplyvanie + 6;
			Run.need_draw = true;
		}

		if (Run.vsplyvanie > 99) {
			Run.vsplyvanie = 99;
			Run.need_draw = true;
		}

		if (Run.vsplyvanie == 99) {

			if (restart_key) {
				restart_key = false;
				status_vision = 0;
				Run.draw_enabled_game_control = true;
				Run.draw_enabled_pause = false;

				Run.draw_enabled_level_failed = false;
				Run.draw_enabled_level_complete = false;
				Run.need_draw = true;
				if (Run.mask_enable_sound) {
					Run.mp3Click.start();
				}
			}

			if (menu_key) {
				menu_key = false;
				status_vision = 0;
				num_level = 0;
				mode_main_menu = 0;
				if (Run.mask_enable_melody) {
					Run.mp3Melody.start();
				}
				level_reloaded();
				Run.draw_enabled_game_control = false;

				Run.draw_enabled_pause = false;

				Run.draw_enabled_level_failed = false;
				Run.draw_enabled_level_complete = false;
				Run.need_draw = true;
				if (Run.mask_enable_sound) {
					Run.mp3Click.start();
				}
				Run.need_show_admob_a=true;
			}

		}

	}

	/**
	 * Prepares num_level for play. loadWorldMy sets the start pose and collision grid; the camera
	 * is reset; level geometry and one-time models load; and for a real level, health, pickups,
	 * keys and enemies are reset, then the save slot, if any, overrides pose, keys and kills.
	 */
	private void level_reloaded() {

		// Runs first because the camera set up below reads the start position it writes.
		loadWorldMy(num_level);

		eyeX = xpos;
		eyeY = ypos;
		eyeZ = 0.0f + 0.7f + walkbias;

		// look position
		lookX = xpos;
		lookY = ypos + 1.0f;
		lookZ = 0.0f + 0.7f + walkbias;

		Matrix.setLookAtM(mViewMatrix, 0, eyeX, eyeY, eyeZ, lookX, lookY,
				lookZ, upX, upY, upZ);

		// Level geometry is reloaded on every call, unlike the models below, which load only once
		// per surface.
		level01.load_Level01();

		// One texture set serves every level, so it is loaded a single time per surface.
		if (levels_texture_load_done == false) {
			level01.loadGLTexture_level01_07(context); // загружаем текстуру
			levels_texture_load_done = true;
		}

		if (gun01_load_done == false) {
			gun01.load_direct_Gun01();
			this.gun01_load_done = true;
		}

		if (gun02_load_done == false) {
			gun02.load_Gun02();
			gun02_load_done = true;
		}

		if (gun03_load_done == false) {
			gun03.load_direct_Gun03();
			this.gun03_load_done = true;
		}

		if (pol01_load_done == false) {
			pol01.load_Pol01();
			pol01_load_done = true;
		}

		if (pol06_load_done == false) {
			pol06.load_Pol06();
			pol06_load_done = true;
		}

		if (potolok01_load_done == false) {
			potolok01.load_Potolok01();
			potolok01_load_done = true;
		}

		if (potolok06_load_done == false) {
			potolok06.load_Potolok06();
			potolok06_load_done = true;
		}

		//загрузка 3д объектов и 3д текстур
		if (num_level > 0) {

			// Models used only inside levels are loaded the first time a level starts, not while
			// the menu is shown.
			if (cube01_load_done == false) {
				cube01.load_Cube01();
				cube01_load_done = true;
			}
			if (bochka01_load_done == false) {
				bochka01.load_Bochka01();
				bochka01_load_done = true;
			}
			if (pulya01_load_done == false) {
				pulya01.load_Pulya01();
				pulya01_load_done = true;
			}

			if (medbox01_load_done == false) {
				medbox01.load_Medbox01();
				medbox01.loadGLTexture_a(context); // загружаем текстуру
				medbox01_load_done = true;
				
			}

			if (laser01_load_done == false) {
				laser01.load_Laser01();
				laser01.loadGLTexture_a(context); // загружаем текстуру
				laser01_load_done = true;
			}

			if (laser02_load_done == false) {
				laser02.load_Laser02();
				laser02.loadGLTexture_a(context); // загружаем текстуру
				laser02_load_done = true;
			}

			if (stoneball01_load_done == false) {
				stoneball01.load_Stoneball01();
				stoneball01.loadGLTexture_a(context); // загружаем текстуру
				stoneball01_load_done = true;
			}

			if (spider01_load_done == false) {
				spider01.load_direct_Spider01();
				spider01.loadGLTexture_a(context); // загружаем текстуру
				spider01_load_done = true;
			}

			if (solder01_load_done == false) {
				solder01.load_direct_Solder01();
				solder01.loadGLTexture_a(context); // загружаем текстуру
				solder01_load_done = true;
			}

			if (greenmonster_load_done == false) {
				greenmonster.load_direct_GreenMonster();
				greenmonster.loadGLTexture_a(context); // загружаем текстуру

				greenmonster_load_done = true;
			}

			if (key01_load_done == false) {
				key01.load_Key01();
				key01.loadGLTexture_a(context); // загружаем текстуру
				key01_load_done = true;
			}

			if (door01_load_done == false) {
				door01.load_Door01();
				door01.loadGLTexture_a(context); // загружаем текстуру
				door01_load_done = true;
			}

			// Drops any turning left over from before the reload, so the new level starts facing
			// its saved or start heading.
			dx2_accum = 0.0f;
			dy2_accum = 0.0f;

			// Each level start restores health to 100; guns and ammunition in Run are left as they
			// are.
			Logics.my_health = 100;
			Logics.my_patrons = 100;
			
			logics.delay_pelena_red = 0;
			
			if (logics.num_meds[num_level]>0) {
				for (int num_med=0;num_med<logics.num_meds[num_level];num_med++) {
					logics.meds_on_off[num_level][num_med] = false;
				}
				
			}

			logics.enable_draw_gun1[num_level] = false;

			if (logics.num_keys[num_level]>0) {
				for (int num_key=0;num_key<logics.num_keys[num_level];num_key++) {
					logics.keys_on_off[num_level][num_key] = false;
				}
			}
					
			// Every enemy used by the level is reset, including its frame, status and fire counts,
			// before the save restore may mark some of them as dead.
			if (logics.num_solder[num_level]>0) {
				for (current_solder=0;current_solder<logics.num_solder[num_level];current_solder++) {
					Logics.status_solder_raspad[current_solder] = 20; // 20 - жив

					logics.ugol_solder[current_solder] = 0.0f;
					logics.var_enabled_draw_solder[current_solder] = false;
					logics.var_enabled_fire_solder[current_solder] = false;
					logics.num_frame_solder[current_solder]=0;
					logics.status_solder[current_solder] = 0;
					logics.status_solder_pomeha[current_solder]=0;
					logics.solder_steps_after_fire[current_solder]=logics.solder_steps_after_fire_const[num_level];
					logics.num_fire_solder[current_solder]=4;
				}			
			}
				
			
			if (logics.num_green_monster[num_level]>0) {
				for (current_green_monster=0;current_green_monster<logics.num_green_monster[num_level];current_green_monster++) {
					Logics.status_green_monster_raspad[current_green_monster] = 20; // 20 - жив

					logics.ugol_green_monster[current_green_monster] = 0;
					logics.var_enabled_draw_green_mon[current_green_monster] = false;
					logics.var_enabled_draw_laser_gun[current_green_monster] = false;
					logics.var_enabled_draw_laser_light[current_green_monster] = false;
					logics.num_frame_green_monster[current_green_monster] = 0;
					logics.status_green_monster[current_green_monster] = 0;
					logics.num_fire_green_monster[current_green_monster] = 8;

				}			
			}
			
			
			// Clears all five key icons; a restore re-enables icons 1 to 4 only.
			for (int i = 0; i < 5; i++) {
				Run.draw_enabled_key[i] = false;
			}

			Run.draw_enabled_pistol = false;
			Run.draw_enabled_firepistol = false;
			Run.draw_enabled_pelena_red = false;
			
			Run.draw_enabled_game_control = true;
			Run.draw_enabled_pause = false;
			Run.draw_enabled_level_complete = false;
			Run.draw_enabled_level_failed = false;
			Run.draw_enabled_loading = false;

			// восстановление сохраненного состояния уровня
			if (Run.x_save_level[num_level - 1] > 0.0f
					&& Run.y_save_level[num_level - 1] > 0.0f) {
				// A restored pose replaces the start pose that loadWorldMy set, and heading and
				// zrot are kept equal as calculate_coord expects.
				xpos = Run.x_save_level[num_level - 1];
				ypos = Run.y_save_level[num_level - 1];
				zpos = Run.z_save_level[num_level - 1];
				heading = Run.rot_h_save_level[num_level - 1];
				zrot = heading;
				lookupdown = Run.rot_v_save_level[num_level - 1];

				logics.keys_on_off[num_level][0] = Run.key1_save_level[num_level - 1];
				logics.keys_on_off[num_level][1] = Run.key2_save_level[num_level - 1];
				logics.keys_on_off[num_level][2] = Run.key3_save_level[num_level - 1];
				logics.keys_on_off[num_level][3] = Run.key4_save_level[num_level - 1];

				Run.draw_enabled_key[1] = logics.keys_on_off[num_level][0];
				Run.draw_enabled_key[2] = logics.keys_on_off[num_level][1];
				Run.draw_enabled_key[3] = logics.keys_on_off[num_level][2];
				Run.draw_enabled_key[4] = logics.keys_on_off[num_level][3];

				long temp_save1, temp_save2, temp_save3, temp_save4;
				temp_save1 = Run.solder_a_save_level[num_level - 1];
				temp_save2 = Run.solder_b_save_level[num_level - 1];
				temp_save3 = Run.monster_a_save_level[num_level - 1];
				temp_save4 = Run.monster_b_save_level[num_level - 1];

				// Unpacks the masks in reverse: bit 0 is read first and belongs to entry 49,
				// matching the packing in prepareSaveLevel. A set bit marks an enemy as down, with
				// raspad 0 and status 5; a clear bit marks it as reset, with raspad 20.
				for (int i = 0; i < 50; i++) {

					if ((1L & temp_save1) == 0) {
						Logics.status_solder_raspad[49 - i] = 20;
					} else {
						Logics.status_solder_raspad[49 - i] = 0;
						logics.status_solder[49 - i] = 5;
					}
					temp_save1 = temp_save1 >> 1;

					if ((1L & temp_save2) == 0) {
						Logics.status_solder_raspad[99 - i] = 20;
					} else {
						Logics.status_solder_raspad[99 - i] = 0;
						logics.status_solder[99 - i] = 5;
					}
					temp_save2 = temp_save2 >> 1;

					if ((1L & temp_save3) == 0) {
						Logics.status_green_monster_raspad[49 - i] = 20;
					} else {
						Logics.status_green_monster_raspad[49 - i] = 0;
						logics.status_green_monster[49 - i] = 5;
					}
					temp_save3 = temp_save3 >> 1;

					if ((1L & temp_save4) == 0) {
						Logics.status_green_monster_raspad[99 - i] = 20;
					} else {
						Logics.status_green_monster_raspad[99 - i] = 0;
						logics.status_green_monster[99 - i] = 5;
					}
					temp_save4 = temp_save4 >> 1;
				}
			}
			// Starts each level holding the best gun owned, or 0 when none is.
			Logics.current_type_gun=Run.max_type_gun;

		}
	}
	
	/**
	 * Shader source is read from raw resources; neither getter is called here.
	 */
	protected String getVertexShader()
	{
		return RawResourceReader.readTextFileFromRawResource(context, R.raw.per_pixel_vertex_shader_tex_and_light);
	}
	
	protected String getFragmentShader()
	{		
		return RawResourceReader.readTextFileFromRawResource(context, R.raw.per_pixel_fragment_shader_tex_and_light);
	}	

	/**
	 * Sets the start pose from Base01Rooms and rebuilds dead_zone for the level: first every cell
	 * is cleared, then walls, barrels and cubes are marked.
	 */
	private void loadWorldMy(int number_level) {

		heading = Base01Rooms.start_ugol[number_level];
		zrot = heading;
		xpos = Base01Rooms.start_x[number_level];
		ypos = Base01Rooms.start_y[number_level];

		for (int i = 0; i < max_size_matrix_dead_zone; i++) {
			for (int j = 0; j < max_size_matrix_dead_zone; j++) {
				dead_zone[i][j] = false;
			}
		}

		// стены: отмечаем ячейки сетки с шагом 0.2 по обе стороны линии стены
		for (int i = 0; i < Base01Rooms.num_of_walls[number_level]; i++) {

			// Only axis-aligned walls are marked, and each becomes a band two cells thick on both
			// sides of its line; a wall with neither x nor y equal marks nothing. The loops run
			// from the first end to the second, so the first coordinate must be the smaller.
			float xa = Base01Rooms.base_walls[number_level][i][0];
			float ya = Base01Rooms.base_walls[number_level][i][1];
			float xb = Base01Rooms.base_walls[number_level][i][2];
			float yb = Base01Rooms.base_walls[number_level][i][3];

			// A wall at x = 2.0 from y = 1.0 to 3.0 gives column 10; cells 9 and 10 are marked for
			// rows 4 to 15, one row past the lower end.
			if (xa == xb) {
				int x_int = (int) (5.0f * xa);
				int ya_int = (int) (5.0f * ya);
				ya_int--;
				int yb_int = (int) (5.0f * yb);

				for (int k = ya_int; k <= yb_int; k++) {
					dead_zone[x_int][k] = true;
					dead_zone[x_int - 1][k] = true;
				}
			}

			if (ya == yb) {
				int y_int = (int) (5.0f * ya);
				int xa_int = (int) (5.0f * xa);
				xa_int--;
				int xb_int = (int) (5.0f * xb);

				for (int k = xa_int; k <= xb_int; k++) {
					dead_zone[k][y_int] = true;
					dead_zone[k][y_int - 1] = true;
				}
			}
		}

		// A barrel blocks from 0.3 before to 0.2 past its centre on each axis, truncated to cells:
		// at x = 3.25 that is 2.95·5 = 14.75 up to 3.45·5 = 17.25, so columns 14 to 17.
		if (Logics.num_bochka[number_level] > 0) {
			int xa_int, xb_int, ya_int, yb_int;
			for (int b = 0; b < Logics.num_bochka[number_level]; b++) {

				xa_int = (int) ((Logics.coorditates_bochka[number_level][b][0] - 0.3) * 5.0);
				xb_int = (int) ((Logics.coorditates_bochka[number_level][b][0] + 0.2) * 5.0);

				ya_int = (int) ((Logics.coorditates_bochka[number_level][b][1] - 0.3) * 5.0);
				yb_int = (int) ((Logics.coorditates_bochka[number_level][b][1] + 0.2) * 5.0);

				for (int x_int = xa_int; x_int <= xb_int; x_int++) {

					for (int y_int = ya_int; y_int <= yb_int; y_int++) {
						dead_zone[x_int][y_int] = true;
					}
				}

			}
		}

		// A cube blocks from 0.4 before to 0.35 past its centre: at x = 3.125 that is columns 13
		// to 17.
		if (Logics.num_cube[number_level] > 0) {
			int xa_int, xb_int, ya_int, yb_int;

			for (int c = 0; c < Logics.num_cube[number_level]; c++) {

				xa_int = (int) ((Logics.coorditates_cube[number_level][c][0] - 0.4) * 5.0);
				xb_int = (int) ((Logics.coorditates_cube[number_level][c][0] + 0.35) * 5.0);

				ya_int = (int) ((Logics.coorditates_cube[number_level][c][1] - 0.4) * 5.0);
				yb_int = (int) ((Logics.coorditates_cube[number_level][c][1] + 0.35) * 5.0);

				for (int x_int = xa_int; x_int <= xb_int; x_int++) {

					for (int y_int = ya_int; y_int <= yb_int; y_int++) {
						dead_zone[x_int][y_int] = true;
					}
				}

			}
		}

	}

	/**
	 * Undoes the last movement step when it lands in a blocked cell, keeping whichever axis can
	 * still move so the player slides along walls.
	 */
	private void test_dead_zone() {

		int x_int = (int) (xpos * 5);
		int y_int = (int) (ypos * 5);

		int old_x_int = (int) (old_xpos * 5);
		int old_y_int = (int) (old_ypos * 5);

		// Cells come from truncating 5·x and 5·y. If the new cell is free, nothing changes.
		if (dead_zone[x_int][y_int]) {
			boolean is_d_zone = true;

			// скольжение вдоль препятствия по свободной оси
			if (!dead_zone[old_x_int][y_int]) {
				// If the cell with the old x and new y is free, the x move is undone and the y
				// move is kept. If the new x with the old y is also free, the y move is undone
				// too, so a blocked diagonal corner step stops both axes.
				xpos = old_xpos;
				is_d_zone = false;
			}

			if (!dead_zone[x_int][old_y_int]) {
				ypos = old_ypos;
				is_d_zone = false;
			}

			// With both single-axis cells blocked, the whole step is undone.
			if (is_d_zone) {
				xpos = old_xpos;
				ypos = old_ypos;
			}
		}
	}

	/**
	 * Base for calculate_coord's own time step, kept separate from startTime_a.
	 */
	private long startTime_b;

	/**
	 * Applies one frame of turning and joystick movement, checks the result against dead_zone,
	 * updates the head bob and rebuilds mViewMatrix. It runs only in the play phase.
	 */
	private void calculate_coord(boolean pomeha, boolean pomeha_back,
			boolean pomeha_left, boolean pomeha_right) {

		long time_temp;

		time_temp = SystemClock.elapsedRealtime() - startTime_b;

		startTime_b = SystemClock.elapsedRealtime();

		synchronized (GLSurfaceView.class) { // onTouchEvent adds to them on the UI thread
			// накопленный поворот расходуется по половине за кадр
			heading = heading - dx2_accum / 2.0f;
			// Half the remaining backlog is applied each frame: a backlog of 8 turns 4, then 2,
			// then 1, adding up to 8 over several frames.
			lookupdown = lookupdown - dy2_accum / 2.0f;

			dx2_accum = dx2_accum - dx2_accum / 2.0f;
			dy2_accum = dy2_accum - dy2_accum / 2.0f;
		}

		// Pitch stays within ±25°, so lookZ's tan stays far from its 90° pole.
		if (lookupdown > 25) {
			lookupdown = 25.0f;
		}
		if (lookupdown < -25) {
			lookupdown = -25.0f;
		}

		// A single wrap is enough as long as one frame turns by less than 360°.
		if (heading < 0) {
			heading = heading + 360.0f;
		}

		if (heading >= 360) {
			heading = heading - 360.0f;
		}

		zrot = heading;

		
		// Each blocking flag removes only the movement component toward its enemy, so the player
		// can still back away or strafe from an enemy in front.
		if (pomeha) {
			if (Run.dyy2 > 0.0f) {
				Run.dyy2 = 0;
			}
		}

		if (pomeha_back) {
			if (Run.dyy2 < 0.0f) {
				Run.dyy2 = 0;
			}
		}

		if (pomeha_left) {
			if (Run.dxx2 < 0.0f) {
				Run.dxx2 = 0;
			}
		}

		if (pomeha_right) {
			if (Run.dxx2 > 0.0f) {
				Run.dxx2 = 0;
			}
		}

		// Speed is proportional to the pad offset and to elapsed time, scaled by l_str. At full
		// forward (l_str/2) a 16 ms frame moves 0.5·16/150 ≈ 0.053 units, and the 0.2 limit is
		// reached only for frames of 60 ms or more.
		float temp_dy=Run.dyy2* time_temp / 150.0f / l_str;
		float temp_dxx=Run.dxx2* time_temp / 150.0f / l_str;
		
		// Only forward and backward steps are limited; strafing has no limit.
		if (Run.dyy2 > 0.0f) {
			if (temp_dy>0.20f){
				temp_dy=0.20f;
			}
		} else if (Run.dyy2 < 0.0f) {
			if (temp_dy<-0.20f){
				temp_dy=-0.20f;
			}
		}
		
			// Saved before the step so test_dead_zone can undo it.
			old_xpos = xpos;
			old_ypos = ypos;

			// heading + 90 is the right-hand direction: facing +y, a positive dxx strafes toward
			// +x.
			float heading_x = heading + 90.0f;
			if (heading_x >= 360) {
				heading_x = heading_x - 360.0f;
			}

			xpos = xpos + (float) (Math.sin(heading * piover180) * temp_dy
					+ Math.sin(heading_x * piover180) * temp_dxx);
			ypos = ypos + (float) (Math.cos(heading * piover180) * temp_dy
					+ Math.cos(heading_x * piover180) * temp_dxx);

			// Collision is checked only at the end position of the step, so a step longer than a
			// two-cell band could cross a wall.
			test_dead_zone();

			// The bob phase advances by half the elapsed ms times dyy, so the bob runs faster with
			// more pad offset. Moving backward runs the phase in reverse, and the bob's height is
			// at most 1/40 = 0.025.
			if (dyy > 0.0f) {
				walkbiasangle = walkbiasangle + (time_temp / 2.0f) * dyy;
				if (walkbiasangle >= 360.0f) {
					walkbiasangle = walkbiasangle - 360;
				}
				walkbias = (float) Math.sin(walkbiasangle * piover180) / 40.0f;

			} else if (dyy < 0.0f) {
				walkbiasangle = walkbiasangle + (time_temp / 2.0f) * dyy;
				if (walkbiasangle < 0.0f) {
					walkbiasangle = walkbiasangle + 360.0f;
				}
				walkbias = (float) Math.sin(walkbiasangle * piover180) / 40.0f;
			}
			
			// Same camera as in the menu branch, but built from the pose this step produced.
			eyeX = xpos;
			eyeY = ypos;
			eyeZ = 0.0f + 0.7f + walkbias;

			lookX = xpos + (float) (10 * Math.sin(heading * piover180));
			lookY = ypos + (float) (10 * Math.cos(heading * piover180));
			lookZ = (float) (10 * Math.tan(lookupdown * piover180))
					+ walkbias + 0.7f;

			Matrix.setLookAtM(mViewMatrix, 0, eyeX, eyeY, eyeZ, lookX, lookY,
					lookZ, upX, upY, upZ);

		}

}
