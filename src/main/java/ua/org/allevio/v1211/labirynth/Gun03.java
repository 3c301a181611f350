/*
 * Loads a 12-triangle mesh from three assets into direct float buffers, builds a textured,
 * per-pixel-lit shader program, and draws the mesh at a given position and spin. The view,
 * projection and light position come from GLSurfaceView statics. load_direct_Gun03 and
 * loadGLTexture both need a current GL context and must run before draw, which binds whatever
 * program and texture handles they have set (0 if they have not run). Each draw looks up its
 * uniform and attribute locations again and rebuilds the model matrix from identity, so nothing
 * carries over between calls.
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
 * The grenade launcher pickup, drawn like Gun01 from unindexed big-endian float assets
 * (bin_gn03_pos, bin_gn03_norm, bin_gn03_text: one entry per triangle corner).
 */
public class Gun03 {

	/**
	 * Every buffer holds num_treugs * 3 corners: 12 * 3 * 3 = 108 position or normal floats and 12
	 * * 3 * 2 = 72 texture floats, and draw submits 36 vertices.
	 */
	public final int num_treugs = 12;

	private Context context;

	public Gun03(Context context) {
		this.context = context;
	}

	protected String getVertexShader() {
		return RawResourceReader.readTextFileFromRawResource(context, R.raw.per_pixel_vertex_shader_tex_and_light);
	}

	protected String getFragmentShader() {
		return RawResourceReader.readTextFileFromRawResource(context, R.raw.per_pixel_fragment_shader_tex_and_light);
	}

	public FloatBuffer mGun03Positions;
	public FloatBuffer mGun03Normals;
	public FloatBuffer mGun03TextureCoordinates;

	private int mProgramHandle;
	private int mTextureDataHandle;

	private int mMVPMatrixHandle;
	private int mMVMatrixHandle;
	private int mLightPosHandle;
	private int mPositionHandle;
	private int mNormalHandle;
	private int mTextureUniformHandle;
	private int mTextureCoordinateHandle;

	/**
	 * Floats per vertex for each attribute; draw passes stride 0, so GL reads each buffer tightly
	 * packed.
	 */
	private final int mBytesPerFloat = 4;
	private final int mPositionDataSize = 3;
	private final int mNormalDataSize = 3;
	private final int mTextureCoordinateDataSize = 2;

	private float[] mModelMatrix = new float[16];
	private float[] mMVPMatrix = new float[16];

	/**
	 * Reads max floats of the asset fn; a short file throws and the caller logs it.
	 */
	private FloatBuffer read_floats(String fn, int max) throws Exception {
		// DataInputStream.readFloat reads big-endian, while the buffer is filled in native order,
		// so the byte order is converted here, float by float.
		DataInputStream dis = new DataInputStream(context.getAssets().open(fn));
		FloatBuffer fb = ByteBuffer.allocateDirect(max * mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
		for (int i = 0; i < max; i++)
			fb.put(dis.readFloat());
		dis.close();
		// Rewinds after the puts so that reading starts at the first float.
		fb.position(0);
		return fb;
	}

	public void load_direct_Gun03() {
		try {
			// A failing read returns before the shaders are compiled; any buffer read before the
			// failing one keeps its new contents.
			mGun03Positions = read_floats("bin_gn03_pos", num_treugs * 3 * mPositionDataSize);
			mGun03Normals = read_floats("bin_gn03_norm", num_treugs * 3 * mNormalDataSize);
			mGun03TextureCoordinates = read_floats("bin_gn03_text", num_treugs * 3 * mTextureCoordinateDataSize);
		} catch (Exception e) {
			Log.e("read", "read error", e);
			return;
		}

		// Compiling and linking need the GL context to be current on the calling thread.
		int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, getVertexShader());
		int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, getFragmentShader());
		mProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle,
				new String[] {"a_Position", "a_Normal", "a_TexCoordinate"});
	}

	public void draw(GL10 gl, float x, float y, float z, float zrot2) {
		GLES20.glUseProgram(mProgramHandle);

		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
		mMVMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVMatrix");
		mLightPosHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_LightPos");
		mTextureUniformHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_Texture");
		mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");
		mNormalHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Normal");
		mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinate");

		// u_Texture is pointed at unit 0, the same unit the texture is bound to just above.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle);
		GLES20.glUniform1i(mTextureUniformHandle, 0);

		// as Gun01: the model (y up) is stood up about X, spun by zrot2 about Z, then placed
		Matrix.setIdentityM(mModelMatrix, 0);
		Matrix.translateM(mModelMatrix, 0, x, y, z);
		// Skipping a zero spin leaves the matrix as a 0-degree rotation would.
		if (zrot2 != 0.0f) Matrix.rotateM(mModelMatrix, 0, zrot2, 0.0f, 0.0f, 1.0f);
		Matrix.rotateM(mModelMatrix, 0, 90.0f, 1.0f, 0.0f, 0.0f);

		mGun03Positions.position(0);
		GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 0, mGun03Positions);
		GLES20.glEnableVertexAttribArray(mPositionHandle);

		mGun03Normals.position(0);
		GLES20.glVertexAttribPointer(mNormalHandle, mNormalDataSize, GLES20.GL_FLOAT, false, 0, mGun03Normals);
		GLES20.glEnableVertexAttribArray(mNormalHandle);

		mGun03TextureCoordinates.position(0);
		GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false,
				0, mGun03TextureCoordinates);
		GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);

		// mMVPMatrix first holds view times model, which is sent as u_MVMatrix; it then becomes
		// projection times that.
		Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mViewMatrix, 0, mModelMatrix, 0);
		GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);
		// The clone gives multiplyMM a right operand that does not share memory with its result,
		// which Matrix.multiplyMM requires.
		Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mProjectionMatrix, 0, mMVPMatrix.clone(), 0);
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);

		GLES20.glUniform3f(mLightPosHandle, GLSurfaceView.mLightPosInEyeSpace[0], GLSurfaceView.mLightPosInEyeSpace[1], GLSurfaceView.mLightPosInEyeSpace[2]);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, num_treugs * 3);
	}

	/**
	 * Needs a current GL context; until this runs, draw binds texture handle 0.
	 */
	public void loadGLTexture(GL10 unused, Context context) {
		mTextureDataHandle = TextureHelper.loadTexture(context, R.drawable.gun03_texture);
	}
}
