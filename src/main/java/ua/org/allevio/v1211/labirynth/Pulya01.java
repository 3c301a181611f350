/*
 * Loads a bullet model from two asset text files into vertex buffers and draws it with a per-pixel
 * textured, lit shader. load_Pulya01 parses 24 vertices and 12 indexed triangles, expands them
 * into 36 unindexed corners in direct float buffers, and compiles and links the shader program.
 * loadGLTexture stores the texture handle. draw needs both of these to have run first, and also
 * uses the view matrix, projection matrix and eye-space light from GLSurfaceView's static fields.
 * Each draw rebuilds the model matrix from its arguments, so no placement state is kept between
 * calls.
 */
package ua.org.allevio.v1211.labirynth;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.microedition.khronos.opengles.GL10;

import ua.org.allevio.v1211.labirynth.common.RawResourceReader;
import ua.org.allevio.v1211.labirynth.common.ShaderHelper;
import ua.org.allevio.v1211.labirynth.common.TextureHelper;

/**
 * The bullet in flight, read like Bochka01 from pulya01_data.txt (x y z nx ny nz u v) and
 * pulya01_treugs.txt (a number, then three vertex indices). The model points along +y.
 */
public class Pulya01 {

	/**
	 * Used for both the asset files and the raw shader resources.
	 */
	private Context context;

	public Pulya01(Context context) {
		this.context = context;
	}

	/**
	 * Called only from load_Pulya01, which reads the raw resource text again on each load.
	 */
	protected String getVertexShader() {
		return RawResourceReader.readTextFileFromRawResource(context,
				R.raw.per_pixel_vertex_shader_tex_and_light);
	}

	protected String getFragmentShader() {
		return RawResourceReader.readTextFileFromRawResource(context,
				R.raw.per_pixel_fragment_shader_tex_and_light);
	}

	/**
	 * The asset files must hold at least 24 vertex lines and 12 triangle lines after skipping.
	 * Extra lines are ignored, and missing lines make the read fail.
	 */
	public final int num_vertices = 24;
	public final int num_treugs = 12;

	/**
	 * Stays 0 until load_Pulya01 links the program.
	 */
	private int mProgramHandle;

	/**
	 * Filled by a fresh lookup in every draw call, so they always match the current
	 * mProgramHandle.
	 */
	private int mMVPMatrixHandle;
	private int mMVMatrixHandle;
	private int mLightPosHandle;
	private int mPositionHandle;
	private int mNormalHandle;
	private int mTextureUniformHandle;
	private int mTextureCoordinateHandle;

	/**
	 * Floats per attribute. Each attribute has its own tightly packed buffer, which is why draw
	 * passes stride 0.
	 */
	private final int mBytesPerFloat = 4;
	private final int mPositionDataSize = 3;
	private final int mNormalDataSize = 3;
	private final int mTextureCoordinateDataSize = 2;

	/**
	 * Null until load_Pulya01 succeeds. Once loaded they hold 36 corners: 108 position floats, 108
	 * normal floats and 72 texture floats.
	 */
	public FloatBuffer mPulyaPositions;
	public FloatBuffer mPulyaNormals;
	public FloatBuffer mPulyaTextureCoordinates;

	/**
	 * During draw, mMVPMatrix first holds model-view and is then overwritten with
	 * model-view-projection.
	 */
	private float[] mModelMatrix = new float[16];
	private float[] mMVPMatrix = new float[16];

	/**
	 * Set by loadGLTexture; draw binds whatever value is here.
	 */
	private int mTextureDataHandle;

	/**
	 * The lines of the asset that are data: comments (//), blanks and the header are skipped.
	 */
	private List<String> read_lines(String filename, String header) throws Exception {
		// The "//" test runs on the untrimmed line, so an indented comment counts as data. The
		// header match is by prefix, so any line starting with it is dropped.
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(context.getAssets().open(filename)));
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.startsWith("//") || line.trim().equals("")
					|| line.startsWith(header)) {
				continue;
			}
			lines.add(line);
		}
		reader.close();
		return lines;
	}

	public void load_Pulya01() {
		// Vertex n fills slots 3n..3n+2 of the position and normal arrays and 2n..2n+1 of the
		// texture array. For example, vertex 5 fills 15..17 and 10..11.
		float[] legs_vertic = new float[num_vertices * 3];
		float[] legs_normal = new float[num_vertices * 3];
		float[] legs_textures = new float[num_vertices * 2];
		int[] legs_treugs = new int[num_treugs * 3];

		try {
			List<String> vertexLines = read_lines("pulya01_data.txt", "vertics");
			for (int num_vertic = 0; num_vertic < num_vertices; num_vertic++) {
				// Tokens are split on whitespace, and each line needs eight numbers. A short line
				// throws NoSuchElementException, and a bad number throws NumberFormatException;
				// both are caught below.
				StringTokenizer tokenizer = new StringTokenizer(vertexLines.get(num_vertic));
				for (int i = 0; i < 3; i++)
					legs_vertic[i + num_vertic * 3] = Float.valueOf(tokenizer.nextToken());
				for (int i = 0; i < 3; i++)
					legs_normal[i + num_vertic * 3] = Float.valueOf(tokenizer.nextToken());
				for (int i = 0; i < 2; i++)
					legs_textures[i + num_vertic * 2] = Float.valueOf(tokenizer.nextToken());
			}

			List<String> treugLines = read_lines("pulya01_treugs.txt", "treugs");
			for (int num_treug = 0; num_treug < num_treugs; num_treug++) {
				StringTokenizer tokenizer = new StringTokenizer(treugLines.get(num_treug));
				// leading triangle number is parsed and skipped
				Integer.valueOf(tokenizer.nextToken());
				for (int i = 0; i < 3; i++)
					legs_treugs[i + num_treug * 3] = Integer.valueOf(tokenizer.nextToken());
			}
		} catch (Exception e) {
			// On any read or parse error this returns before the buffers and the program are set,
			// so those fields keep their previous values.
			Log.e("read", "read error", e);
			return;
		}

		// one copy of each corner per triangle, for glDrawArrays
		float[] vertices = new float[num_treugs * 3 * 3];
		float[] normals = new float[num_treugs * 3 * 3];
		float[] texture = new float[num_treugs * 3 * 2];
		// Each corner copies its vertex's data. For example, corner 7 (triangle 2, second corner)
		// with index 9 copies legs_vertic[27..29] into vertices[21..23] and legs_textures[18..19]
		// into texture[14..15].
		for (int corner = 0; corner < num_treugs * 3; corner++) {
			int index_temp = legs_treugs[corner];
			for (int i = 0; i < 3; i++) {
				vertices[corner * 3 + i] = legs_vertic[index_temp * 3 + i];
				normals[corner * 3 + i] = legs_normal[index_temp * 3 + i];
			}
			texture[corner * 2] = legs_textures[index_temp * 2];
			texture[corner * 2 + 1] = legs_textures[index_temp * 2 + 1];
		}

		// GL reads these buffers outside the Java heap, so they are direct buffers in native byte
		// order. Because put advances the position, it is reset to 0 afterwards.
		mPulyaPositions = ByteBuffer.allocateDirect(vertices.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mPulyaPositions.put(vertices).position(0);
		mPulyaNormals = ByteBuffer.allocateDirect(normals.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mPulyaNormals.put(normals).position(0);
		mPulyaTextureCoordinates = ByteBuffer.allocateDirect(texture.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mPulyaTextureCoordinates.put(texture).position(0);

		final int vertexShaderHandle = ShaderHelper.compileShader(
				GLES20.GL_VERTEX_SHADER, getVertexShader());
		final int fragmentShaderHandle = ShaderHelper.compileShader(
				GLES20.GL_FRAGMENT_SHADER, getFragmentShader());
		// The attribute names passed here are the same ones draw looks up.
		mProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle,
				fragmentShaderHandle, new String[] { "a_Position", "a_Normal",
						"a_TexCoordinate" });
	}

	/**
	 * Turned by zrot2 about Z (heading) and pitched by xrot2 about X, scaled, placed at (x, y, z).
	 * Like Bochka01, num_texture is not used: the bullet has one texture.
	 */
	public void draw(GL10 gl, float xpos, float ypos, float zpos, float xrot2,
			float zrot2, float scale, int num_texture) {
		GLES20.glUseProgram(mProgramHandle);

		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
		mMVMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVMatrix");
		mLightPosHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_LightPos");
		mTextureUniformHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_Texture");
		mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");
		mNormalHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Normal");
		mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinate");

		// The texture is bound to unit 0, and the sampler uniform is set to 0 to match.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle);
		GLES20.glUniform1i(mTextureUniformHandle, 0);

		// Android's Matrix calls post-multiply, so a vertex is first scaled, then pitched about X,
		// then turned about Z, then moved to the position. A zero angle skips the call, which
		// gives the same result as rotating by 0.
		Matrix.setIdentityM(mModelMatrix, 0);
		Matrix.translateM(mModelMatrix, 0, xpos, ypos, zpos);
		if (zrot2 != 0)
			Matrix.rotateM(mModelMatrix, 0, zrot2, 0.0f, 0.0f, 1.0f);
		if (xrot2 != 0)
			Matrix.rotateM(mModelMatrix, 0, xrot2, 1.0f, 0.0f, 0.0f);
		Matrix.scaleM(mModelMatrix, 0, scale, scale, scale);

		// glVertexAttribPointer reads from the buffer's current position, so each buffer is
		// rewound first.
		mPulyaPositions.position(0);
		GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize,
				GLES20.GL_FLOAT, false, 0, mPulyaPositions);
		GLES20.glEnableVertexAttribArray(mPositionHandle);

		mPulyaNormals.position(0);
		GLES20.glVertexAttribPointer(mNormalHandle, mNormalDataSize,
				GLES20.GL_FLOAT, false, 0, mPulyaNormals);
		GLES20.glEnableVertexAttribArray(mNormalHandle);

		mPulyaTextureCoordinates.position(0);
		GLES20.glVertexAttribPointer(mTextureCoordinateHandle,
				mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 0,
				mPulyaTextureCoordinates);
		GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);

		// The model-view product is uploaded as u_MVMatrix before it is turned into MVP.
		Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mViewMatrix, 0, mModelMatrix, 0);
		GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);
		// The clone gives multiplyMM separate input and output arrays, because its result is
		// undefined when they overlap.
		Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mProjectionMatrix, 0, mMVPMatrix.clone(), 0);
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);

		// The light is already in eye space, so it matches the positions and normals after the
		// model-view matrix is applied.
		GLES20.glUniform3f(mLightPosHandle,
				GLSurfaceView.mLightPosInEyeSpace[0],
				GLSurfaceView.mLightPosInEyeSpace[1],
				GLSurfaceView.mLightPosInEyeSpace[2]);

		// Draws 12 triangles × 3 = 36 vertices from index 0.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, num_treugs * 3);
	}

	/**
	 * Uses the context argument rather than the stored field.
	 */
	public void loadGLTexture(GL10 gl, Context context) {
		mTextureDataHandle = TextureHelper.loadTexture(context, R.drawable.pulya01_texture);
	}
}
