/*
 * Checks the models built from the level tables and the asset files: where Level01 puts each wall
 * and the picture in its texture slots, that every triangle winds toward its stored normal, the
 * size and faces of two loaded boxes, and that each level loads and draws in the running game
 * without "read" log entries. The helpers v, sub and dot read vertices from tightly packed xyz
 * buffers and do the vector arithmetic. assertFront takes the cross product of two triangle edges
 * and compares it with the normal stored for the first corner.
 */
package ua.org.allevio.v1211.labirynth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.nio.FloatBuffer;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ModelsTest {

	/**
	 * Vertex i starts at float 3i, so vertex 2 is read from floats 6, 7 and 8.
	 */
	private static float[] v(FloatBuffer b, int i) {
		return new float[] {b.get(i * 3), b.get(i * 3 + 1), b.get(i * 3 + 2)};
	}

	private static float[] sub(float[] a, float[] b) {
		return new float[] {a[0] - b[0], a[1] - b[1], a[2] - b[2]};
	}

	private static float dot(float[] a, float[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}

	/** Triangle t is counter-clockwise seen from the side its normal points to (culling keeps it). */
	private static void assertFront(FloatBuffer pos, FloatBuffer nor, int t) {
		// Both edges start at the first corner, and their cross product on the next line points to
		// the side from which the corners run counter-clockwise.
		float[] a = sub(v(pos, t * 3 + 1), v(pos, t * 3)), b = sub(v(pos, t * 3 + 2), v(pos, t * 3));
		float[] n = {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
		// A positive dot product puts the computed normal and the stored one on the same side.
		assertTrue("triangle " + t + " faces away from its normal", dot(n, v(nor, t * 3)) > 0);
	}

	@Test
	public void level01BuildsEachWallOfBase01RoomsInItsTextureSlot() {
		Level01 level = new Level01(RuntimeEnvironment.getApplication());
		int lv = 3;
		// The level number goes into the shared static before the load, since load_Level01 takes
		// no argument.
		GLSurfaceView.num_level = lv;
		level.load_Level01();
		FloatBuffer pos = level.mLevelPositions, nor = level.mLevelNormals;
		// Counts the walls already met in each slot, so the next wall of a slot starts 12 vertices
		// further on: the third wall of slot 1 starts at first_vertex[1] + 24.
		int[] walls_in_slot = new int[level.max_num_textures];
		for (int w = 0; w < Base01Rooms.num_of_walls[lv]; w++) {
			float[] r = Base01Rooms.base_walls[lv][w];
			// Column 5 of a wall row holds its texture slot, and columns 0 to 3 hold its two plan
			// end points.
			int slot = (int) r[5];
			int first = level.first_vertex[slot] + 12 * walls_in_slot[slot]++;
			Set<String> corners = new HashSet<String>();
			for (int k = 0; k < 12; k++) {
				float[] p = v(pos, first + k);
				// Each of the wall's 12 vertices, four triangles for its two faces, stands over
				// one of the two end points, at height 0 or 1.
				assertTrue("wall " + w, (p[0] == r[0] && p[1] == r[1]) || (p[0] == r[2] && p[1] == r[3]));
				assertTrue("wall " + w, p[2] == 0 || p[2] == 1);
				corners.add(p[0] + " " + p[1] + " " + p[2]);
			}
			assertEquals("wall " + w, 4, corners.size());
			for (int t = 0; t < 4; t++) {
				// Triangle indices count three vertices each.
				assertFront(pos, nor, first / 3 + t);
			}
			// the back face is the front turned round
			assertEquals(-1f, dot(v(nor, first), v(nor, first + 6)), 1e-5f);
		}
		for (int slot = 0; slot < level.max_num_textures; slot++) {
			// A slot holds 12 vertices per wall, and slot 3 holds 12 more for the picture placed
			// after its walls.
			assertEquals("slot " + slot, 12 * walls_in_slot[slot] + (slot == 3 ? 12 : 0), level.num_vertex[slot]);
		}
		// the picture (slot 3, after its walls) stands where World put it: plan x first, height z
		float[] picture = v(pos, level.first_vertex[3] + 12 * walls_in_slot[3]);
		float[] row = Base01Rooms.pictures[lv][0];
		assertEquals(row[0], picture[0], 0f);
		assertEquals(row[2], picture[1], 0f);
		assertEquals(row[1], picture[2], 0f);
	}

	/** A placeholder box: every triangle faces out and reaches the half sizes given. */
	private static void assertBox(FloatBuffer pos, FloatBuffer nor, int triangles, float hx, float hy, float hz) {
		// Nine floats per triangle, so 12 triangles fill 108.
		assertEquals(triangles * 9, pos.capacity());
		float[] max = new float[3];
		for (int t = 0; t < triangles; t++) {
			assertFront(pos, nor, t);
			float[] c = v(pos, t * 3);
			// The box is centred on the origin, so an outward face has its first corner on the
			// same side as its normal.
			assertTrue(dot(v(nor, t * 3), c) > 0);
			for (int i = 0; i < 3; i++) {
				max[i] = Math.max(max[i], Math.abs(c[i]));
			}
		}
		// The largest absolute coordinate on each axis must equal the half size given, such as
		// 0.15 in y for the pulya box.
		assertEquals(hx, max[0], 1e-6f);
		assertEquals(hy, max[1], 1e-6f);
		assertEquals(hz, max[2], 1e-6f);
	}

	@Test
	public void textAndBinaryLoadersFillTheirBuffersFromTheAssets() {
		Context context = RuntimeEnvironment.getApplication();
		Pulya01 pulya = new Pulya01(context);
		pulya.load_Pulya01();
		assertBox(pulya.mPulyaPositions, pulya.mPulyaNormals, 12, 0.05f, 0.15f, 0.05f);
		// 36 vertices times two texture coordinates give 72.
		assertEquals(72, pulya.mPulyaTextureCoordinates.capacity());

		Gun03 gun = new Gun03(context);
		gun.load_direct_Gun03();
		assertBox(gun.mGun03Positions, gun.mGun03Normals, 12, 0.4f, 0.12f, 0.12f);
		assertEquals(72, gun.mGun03TextureCoordinates.capacity());
		assertTrue(ShadowLog.getLogsForTag("read").isEmpty());
	}

	@Test
	public void everyModelLoadsAndDrawsInTheMenuAndInEachLevel() {
		Host.device();
		Run run = Host.start();
		GLSurfaceView g = Host.game(run);
		// open_levels is static and outlives this test, so it is kept here and put back in
		// finally.
		int open_levels = Run.open_levels;
		try {
			ShadowLog.clear();
			Host.surface(g);
			Host.frames(g, 3);
			// All seven levels are opened so that every level button responds.
			Run.open_levels = 7;
			for (int lv = 1; lv <= 7; lv++) {
				Host.tap(run, g, 400, 228);				// Play
				// Level buttons sit 90 px apart from x 127 on the row at y 138, so level 3 is
				// tapped at 307.
				Host.tap(run, g, 127 + 90 * (lv - 1), 138);	// level lv
				assertEquals(lv, GLSurfaceView.num_level);
				Host.frames(g, 5);
				Host.tap(run, g, 38, 38);					// Pause
				Host.frames(g, 25);
				Host.tap(run, g, 330, 365);				// Menu: back to the menu scene
				assertEquals(0, GLSurfaceView.num_level);
			}
			assertEquals("read errors logged", 0, ShadowLog.getLogsForTag("read").size());
		} finally {
			Run.open_levels = open_levels;
			Host.destroy(run);
		}
	}
}
