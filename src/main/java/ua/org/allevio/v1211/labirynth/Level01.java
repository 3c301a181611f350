package ua.org.allevio.v1211.labirynth;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import ua.org.allevio.v1211.labirynth.common.RawResourceReader;
import ua.org.allevio.v1211.labirynth.common.ShaderHelper;
import ua.org.allevio.v1211.labirynth.common.TextureHelper;

/**
 * The walls and the picture of the level GLSurfaceView.num_level, built from Base01Rooms in world
 * coordinates (plan x, y; height z) and drawn grouped by texture slot, with the slot table of
 * World.java. Floor and ceiling are Pol01/Potolok01's.
 */
public class Level01 {

	private Context context;
	private int mProgramHandle;

	/**
	 * Slot n holds the texture that a wall with type index n (base_walls[..][5]) is drawn with;
	 * slot 3 is the picture, 0 and 1 the ceiling and floor images as in World.java.
	 */
	public final int max_num_textures = 12;
	private final int[] texture_ids = {R.drawable.potolok03, R.drawable.pol02, R.drawable.wall02a,
			R.drawable.exit05, R.drawable.wall_mramor01, R.drawable.wall_mramor02, R.drawable.wall_shlakoblock,
			R.drawable.wall_mramor04, R.drawable.exit_wall, R.drawable.metall_wall2, R.drawable.metall_wall3,
			R.drawable.wall02};
	private int[] textures = new int[max_num_textures];

	/**
	 * First vertex and vertex count of each texture slot in the buffers.
	 */
	public int[] first_vertex = new int[max_num_textures];
	public int[] num_vertex = new int[max_num_textures];

	private final int mBytesPerFloat = 4;
	private final int mPositionDataSize = 3;
	private final int mNormalDataSize = 3;
	private final int mTextureCoordinateDataSize = 2;

	private float[] mModelMatrix = new float[16];
	private float[] mMVPMatrix = new float[16];

	private int mMVPMatrixHandle;
	private int mMVMatrixHandle;
	private int mLightPosHandle;
	private int mPositionHandle;
	private int mNormalHandle;
	private int mTextureUniformHandle;
	private int mTextureCoordinateHandle;

	private float[] vertices;
	private float[] normals;
	private float[] texture;
	private int vc, nc, tc;
	public FloatBuffer mLevelPositions;
	public FloatBuffer mLevelNormals;
	public FloatBuffer mLevelTextureCoordinates;

	public Level01(Context context) {
		this.context = context;
	}

	protected String getVertexShader() {
		return RawResourceReader.readTextFileFromRawResource(this.context, R.raw.per_pixel_vertex_shader_tex_and_light);
	}

	protected String getFragmentShader() {
		return RawResourceReader.readTextFileFromRawResource(this.context, R.raw.per_pixel_fragment_shader_tex_and_light);
	}

	/**
	 * Runs on every level load. Each wall is a quad one unit high over its plan segment, u running
	 * 0 to the wall's length (base_walls[..][4]) so the texture repeats once per unit; the picture
	 * is pictures[level][0] with its height (the middle float of each vertex) put on z. Both are
	 * two-sided (4 triangles), since culling is on and the player sees walls from either side.
	 */
	public void load_Level01() {
		int lv = GLSurfaceView.num_level;
		int num_walls = Base01Rooms.num_of_walls[lv];
		vertices = new float[(num_walls + 1) * 12 * 3];
		normals = new float[(num_walls + 1) * 12 * 3];
		texture = new float[(num_walls + 1) * 12 * 2];
		vc = 0; nc = 0; tc = 0;

		for (int slot = 0; slot < max_num_textures; slot++) {
			first_vertex[slot] = vc / 3;
			for (int cnt = 0; cnt < num_walls; cnt++) {
				float[] w = Base01Rooms.base_walls[lv][cnt];
				if ((int) w[5] != slot) continue;
				// corners: start bottom, end bottom, end top, start top
				add_quad(new float[] {w[0], w[1], 0, w[2], w[3], 0, w[2], w[3], 1, w[0], w[1], 1},
						new float[] {0, 0, w[4], 0, w[4], 1, 0, 1});
			}
			if (slot == 3) {
				// World's picture rows are two triangles (v0 v1 v2) (v0 v4 v2) of x, height, y, u, v
				float[] p = Base01Rooms.pictures[lv][0];
				add_quad(new float[] {p[0], p[2], p[1], p[5], p[7], p[6], p[10], p[12], p[11], p[20], p[22], p[21]},
						new float[] {p[3], p[4], p[8], p[9], p[13], p[14], p[23], p[24]});
			}
			num_vertex[slot] = vc / 3 - first_vertex[slot];
		}

		mLevelPositions = ByteBuffer.allocateDirect(vertices.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mLevelPositions.put(vertices).position(0);
		mLevelNormals = ByteBuffer.allocateDirect(normals.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mLevelNormals.put(normals).position(0);
		mLevelTextureCoordinates = ByteBuffer.allocateDirect(texture.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mLevelTextureCoordinates.put(texture).position(0);
	}

	/**
	 * Adds the quad c0 c1 c2 c3 (corners in order around it, x y z each; uv: u v each) as two
	 * triangles with its own normal, then again reversed with the opposite normal.
	 */
	private void add_quad(float[] c, float[] uv) {
		float ax = c[3] - c[0], ay = c[4] - c[1], az = c[5] - c[2];
		float bx = c[6] - c[0], by = c[7] - c[1], bz = c[8] - c[2];
		float nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx;
		float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
		if (len > 0) {
			nx /= len; ny /= len; nz /= len;
		}
		int[] front = {0, 1, 2, 0, 2, 3};
		int[] back = {0, 2, 1, 0, 3, 2};
		for (int i : front) add_vertex(c, uv, i, nx, ny, nz);
		for (int i : back) add_vertex(c, uv, i, -nx, -ny, -nz);
	}

	private void add_vertex(float[] c, float[] uv, int i, float nx, float ny, float nz) {
		vertices[vc++] = c[i * 3];
		vertices[vc++] = c[i * 3 + 1];
		vertices[vc++] = c[i * 3 + 2];
		normals[nc++] = nx;
		normals[nc++] = ny;
		normals[nc++] = nz;
		texture[tc++] = uv[i * 2];
		texture[tc++] = uv[i * 2 + 1];
	}

	public void draw(GL10 gl) {
		GLES20.glUseProgram(mProgramHandle);

		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
		mMVMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVMatrix");
		mLightPosHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_LightPos");
		mTextureUniformHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_Texture");
		mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");
		mNormalHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Normal");
		mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinate");

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glUniform1i(mTextureUniformHandle, 0);

		// The level is in world coordinates: the model matrix stays identity.
		Matrix.setIdentityM(mModelMatrix, 0);

		mLevelPositions.position(0);
		GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 0, mLevelPositions);
		GLES20.glEnableVertexAttribArray(mPositionHandle);

		mLevelNormals.position(0);
		GLES20.glVertexAttribPointer(mNormalHandle, mNormalDataSize, GLES20.GL_FLOAT, false, 0, mLevelNormals);
		GLES20.glEnableVertexAttribArray(mNormalHandle);

		mLevelTextureCoordinates.position(0);
		GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false,
				0, mLevelTextureCoordinates);
		GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);

		Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mViewMatrix, 0, mModelMatrix, 0);
		GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mProjectionMatrix, 0, mMVPMatrix.clone(), 0);
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);

		GLES20.glUniform3f(mLightPosHandle, GLSurfaceView.mLightPosInEyeSpace[0], GLSurfaceView.mLightPosInEyeSpace[1], GLSurfaceView.mLightPosInEyeSpace[2]);

		// one bind per texture slot in use
		for (int slot = 0; slot < max_num_textures; slot++) {
			if (num_vertex[slot] > 0) {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[slot]);
				GLES20.glDrawArrays(GLES20.GL_TRIANGLES, first_vertex[slot], num_vertex[slot]);
			}
		}
	}

	/**
	 * Runs once per surface, before the first load: the shader program and the textures of the
	 * menu scene (level 0); the handles of an earlier surface are dropped.
	 */
	public void loadGLTexture_level00(GL10 gl, Context context) {
		textures = new int[max_num_textures];
		load_textures_of_level(context, 0);

		int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, getVertexShader());
		int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, getFragmentShader());
		mProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle,
				new String[] {"a_Position", "a_Normal", "a_TexCoordinate"});
	}

	/**
	 * The textures that levels 1 to 7 use and the menu scene has not loaded.
	 */
	public void loadGLTexture_level01_07(Context context) {
		for (int lv = 1; lv <= GLSurfaceView.max_level; lv++) {
			load_textures_of_level(context, lv);
		}
	}

	private void load_textures_of_level(Context context, int lv) {
		for (int cnt = 0; cnt <= Base01Rooms.num_of_walls[lv]; cnt++) {
			// the extra pass is the picture
			int slot = cnt < Base01Rooms.num_of_walls[lv] ? (int) Base01Rooms.base_walls[lv][cnt][5] : 3;
			if (textures[slot] == 0) {
				textures[slot] = TextureHelper.loadTexture(context, texture_ids[slot]);
			}
		}
	}
}
