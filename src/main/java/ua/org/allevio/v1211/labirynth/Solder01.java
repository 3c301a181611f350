/*
 * Loads and draws an animated, textured model with lighting. load_direct_Solder01 reads per-frame
 * positions and normals, plus one texture-coordinate set shared by all frames, into direct buffers
 * and then builds the shader program. loadGLTexture_a uploads one texture per variant. draw binds
 * the chosen frame's buffers and the variant's texture, builds the model-view and MVP matrices
 * from the view, projection and light kept in GLSurfaceView, and draws some or all of the
 * triangles. The loading and texture calls need the GL context, so they run before draw; a read
 * error returns before the program is built, leaving mProgramHandle at 0.
 */
package ua.org.allevio.v1211.labirynth;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import ua.org.allevio.v1211.labirynth.common.RawResourceReader;
import ua.org.allevio.v1211.labirynth.common.ShaderHelper;
import ua.org.allevio.v1211.labirynth.common.TextureHelper;

/**
 * Animated soldier, loaded like GreenMonster: per frame its own position and normal buffers, one
 * texture-coordinate buffer for all frames (big-endian float assets bin_sol_pos, bin_sol_norm,
 * bin_sol_text, one entry per triangle corner, frames back to back). One texture per soldier type.
 * The model stands on z 0 and faces +x, so a rotation by the bearing turns it to the player.
 */
public class Solder01 {

	/**
	 * mProgramHandle is set once by load_direct_Solder01; draw looks up every other handle again
	 * on each call.
	 */
	private int mProgramHandle;
	private int mMVPMatrixHandle;
	private int mMVMatrixHandle;
	private int mLightPosHandle;
	private int mPositionHandle;
	private int mNormalHandle;
	private int mTextureUniformHandle;
	private int mTextureCoordinateHandle;

	/**
	 * One texture per soldier type: variant = Logics.type_of_solder - 1, 0..num_variants-1.
	 */
	public final int num_variants = 3;
	/**
	 * Filled by loadGLTexture_a and indexed by variant in draw, so a variant outside 0..2 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] mTextureDataHandle = new int[num_variants];

	private Context context;

	/**
	 * Frames 0..24, the cycle Logics.num_frame_solder counts.
	 */
	public final int num_frames = 25;
	/**
	 * Twelve triangles make 36 vertices per frame: 108 position floats, 108 normal floats and 72
	 * texture-coordinate floats.
	 */
	public final int num_treugs = 12;

	/**
	 * Indexed by frame in draw, so a frame outside 0..24 throws instead of drawing.
	 */
	private FloatBuffer[] mSolderPositions = new FloatBuffer[num_frames];
	private FloatBuffer[] mSolderNormals = new FloatBuffer[num_frames];
	/**
	 * One set for all frames, so every frame's vertices must come in the same order as these
	 * coordinates.
	 */
	private FloatBuffer mSolderTextureCoordinates;

	private final int mBytesPerFloat = 4;
	private final int mPositionDataSize = 3;
	private final int mNormalDataSize = 3;
	private final int mTextureCoordinateDataSize = 2;

	/**
	 * Both arrays are reused on every draw; mMVPMatrix first holds the model-view product and is
	 * then overwritten with the full MVP.
	 */
	private float[] mModelMatrix = new float[16];
	private float[] mMVPMatrix = new float[16];

	public Solder01(Context context) {
		this.context = context;
	}

	protected String getVertexShader() {
		return RawResourceReader.readTextFileFromRawResource(context, R.raw.per_pixel_vertex_shader_tex_and_light);
	}

	protected String getFragmentShader() {
		return RawResourceReader.readTextFileFromRawResource(context, R.raw.per_pixel_fragment_shader_tex_and_light);
	}

	/**
	 * Fills buffers[0..n-1] with num_floats floats each, read in order from the asset; a short
	 * file throws and the caller logs it.
	 */
	private void read_frames(String name_file, FloatBuffer[] buffers, int n, int num_floats) throws Exception {
		// One stream is read straight through, so frame k starts at float k * num_floats;
		// readFloat reads big-endian, and put stores each value in native order.
		DataInputStream ds = new DataInputStream(context.getAssets().open(name_file));
		for (int frame = 0; frame < n; frame++) {
			// A direct buffer in native order, because glVertexAttribPointer reads the memory as
			// it is.
			buffers[frame] = ByteBuffer.allocateDirect(num_floats * mBytesPerFloat)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();
			for (int i = 0; i < num_floats; i++) {
				buffers[frame].put(ds.readFloat());
			}
			// The puts leave the position at the end; it is rewound so GL reads from the first
			// float.
			buffers[frame].position(0);
		}
		ds.close();
	}

	public void load_direct_Solder01() {
		try {
			// 12 * 3 * 3 = 108 floats per frame; for 25 frames that is 2700 floats, or 10800 bytes
			// of the asset.
			read_frames("bin_sol_pos", mSolderPositions, num_frames, num_treugs * 3 * mPositionDataSize);
			read_frames("bin_sol_norm", mSolderNormals, num_frames, num_treugs * 3 * mNormalDataSize);
			FloatBuffer[] text = new FloatBuffer[1];
			read_frames("bin_sol_text", text, 1, num_treugs * 3 * mTextureCoordinateDataSize);
			mSolderTextureCoordinates = text[0];
		} catch (Exception e) {
			Log.e("read", "read error", e);
			// Returning here skips shader compilation, so no program exists for draw.
			return;
		}

		final int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, getVertexShader());
		final int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, getFragmentShader());
		// Binds the names to locations 0, 1 and 2; draw still asks for the locations by name.
		mProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle,
				new String[] {"a_Position", "a_Normal", "a_TexCoordinate"});
	}

	public void draw(GL10 gl, float pos_x, float pos_y, float pos_z, float xrot, float zrot, float scale,
			int frame, int variant, int numSolder) {
		GLES20.glUseProgram(mProgramHandle);

		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
		mMVMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVMatrix");
		mLightPosHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_LightPos");
		mTextureUniformHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_Texture");
		mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");
		mNormalHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Normal");
		mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinate");

		// Texture unit 0 gets the variant's texture, and the sampler uniform is set to unit 0 to
		// match.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle[variant]);
		GLES20.glUniform1i(mTextureUniformHandle, 0);

		// vertices are scaled, tilted about X, turned about Z, then placed
		Matrix.setIdentityM(mModelMatrix, 0);
		Matrix.translateM(mModelMatrix, 0, pos_x, pos_y, pos_z);
		// A zero angle would give an identity rotation, so skipping it only saves work.
		if (zrot != 0) Matrix.rotateM(mModelMatrix, 0, zrot, 0.0f, 0.0f, 1.0f);
		if (xrot != 0) Matrix.rotateM(mModelMatrix, 0, xrot, 1.0f, 0.0f, 0.0f);
		Matrix.scaleM(mModelMatrix, 0, scale, scale, scale);

		// GL starts reading at the buffer's current position, so it is reset before each pointer
		// call.
		mSolderPositions[frame].position(0);
		GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false,
				0, mSolderPositions[frame]);
		GLES20.glEnableVertexAttribArray(mPositionHandle);

		mSolderNormals[frame].position(0);
		GLES20.glVertexAttribPointer(mNormalHandle, mNormalDataSize, GLES20.GL_FLOAT, false,
				0, mSolderNormals[frame]);
		GLES20.glEnableVertexAttribArray(mNormalHandle);

		mSolderTextureCoordinates.position(0);
		GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false,
				0, mSolderTextureCoordinates);
		GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);

		// View times model is the model-view matrix, which the shader uses to light in eye space.
		Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mViewMatrix, 0, mModelMatrix, 0);
		GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);
		// The clone keeps the input apart from the result array, because multiplyMM does not allow
		// them to overlap.
		Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mProjectionMatrix, 0, mMVPMatrix.clone(), 0);
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);

		// The light is already in eye space, matching the model-view matrix uploaded above.
		GLES20.glUniform3f(mLightPosHandle, GLSurfaceView.mLightPosInEyeSpace[0], GLSurfaceView.mLightPosInEyeSpace[1], GLSurfaceView.mLightPosInEyeSpace[2]);

		// draw only the part of the triangles given by the soldier's status (in twentieths), as
		// GreenMonster does
		int temp_vertex = Logics.status_solder_raspad[numSolder] * num_treugs / 20 * 3;
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, temp_vertex);
	}

	public void loadGLTexture_a(Context context) {
		// The order of these calls sets the variant indices 0, 1 and 2 that draw uses.
		mTextureDataHandle[0] = TextureHelper.loadTexture(context, R.drawable.texture_solder01);
		mTextureDataHandle[1] = TextureHelper.loadTexture(context, R.drawable.texture_solder02);
		mTextureDataHandle[2] = TextureHelper.loadTexture(context, R.drawable.texture_solder03);
	}
}
