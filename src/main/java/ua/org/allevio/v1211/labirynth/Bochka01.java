/*
 * Builds a textured, lit triangle mesh from two asset text files and draws it with an OpenGL ES
 * 2.0 shader program. load_Bochka01 reads 72 vertex lines (position, normal, texture coordinate)
 * and 44 triangle lines of vertex indices. It expands each triangle into its three vertices, packs
 * them into native-order direct FloatBuffers, and compiles and links the per-pixel shaders.
 * loadGLTexture sets the texture handle. draw binds program, texture and buffers and builds a
 * model matrix, combining it with the view, projection and light values held statically in
 * GLSurfaceView. Both loaders must have run, with a current GL context, before draw.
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

public class Bochka01 {

	private Context context;

	public Bochka01(Context context) {
		this.context = context;
	}

	/**
	 * Shader sources are read from raw resources each time load_Bochka01 calls these.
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
	 * Exactly this many data lines are used from each file; extra lines are ignored, and fewer
	 * make loading stop in the catch with an error log.
	 */
	public final int num_vertices = 72;
	public final int num_treugs = 44;

	/**
	 * Flattened, non-indexed per-vertex arrays: for 44 triangles, 396 position floats, 396 normal
	 * floats and 264 texture floats.
	 */
	private float vertices[];
	private float normals[];
	private float texture[];

	/**
	 * Holds the expanded triangles; it is only read while building the flat arrays.
	 */
	private Sector sector_legs;

	public class Vertex {
		public float x, y, z, xn, yn, zn, u, v;
	}

	public class Triangle {
		public Vertex[] vertex = new Vertex[3];
	}

	public class Sector {
		public int numtriangles;
		public Triangle[] triangle;
	}

	private int mProgramHandle;

	private int mMVPMatrixHandle;
	private int mMVMatrixHandle;
	private int mLightPosHandle;
	private int mPositionHandle;
	private int mNormalHandle;
	private int mTextureUniformHandle;
	private int mTextureCoordinateHandle;

	/**
	 * Sizes used for buffer allocation and attribute layout: floats are 4 bytes, positions and
	 * normals have 3 components, texture coordinates 2.
	 */
	private final int mBytesPerFloat = 4;
	private final int mPositionDataSize = 3;
	private final int mNormalDataSize = 3;
	private final int mTextureCoordinateDataSize = 2;

	/**
	 * Direct buffers in native byte order, as glVertexAttribPointer needs; their position is reset
	 * to 0 before each use.
	 */
	public FloatBuffer mBochkaPositions;
	public FloatBuffer mBochkaNormals;
	public FloatBuffer mBochkaTextureCoordinates;

	private float[] mModelMatrix = new float[16];
	private float[] mMVPMatrix = new float[16];

	/**
	 * Set by loadGLTexture; it stays 0 until then.
	 */
	private int mTextureDataHandle;

	/**
	 * Parses both files, then expands and uploads the data; any read or parse failure logs and
	 * returns early, leaving the buffers and program unset.
	 */
	public void load_Bochka01() {

		sector_legs = new Sector();
		
		float[] legs_vertic = new float[num_vertices * 3];
		float[] legs_normal = new float[num_vertices * 3];
		float[] legs_textures = new float[num_vertices * 2];

		int[] legs_treugs = new int[num_treugs * 3];

		String line = null;

		List<String> vertexLines = null;

		try {

			String filename = "bochka01_data.txt";

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(context.getAssets().open(filename)));

			while ((line = reader.readLine()) != null) {
				// Comment lines, blank lines and the vertics header line are skipped; every other
				// line is kept as one vertex record.
				if (line.startsWith("//") || line.trim().equals("")
						|| line.startsWith("vertics")) {
					continue;
				}

				// The list is created lazily, so a file with no data lines leaves it null and the
				// get below throws into the catch.
				if (vertexLines == null) {
					vertexLines = new ArrayList<String>();
				}
				vertexLines.add(line);

			}

			reader.close();

			String line1 = null;

			for (int num_vertic = 0; num_vertic < num_vertices; num_vertic++) {
				line1 = vertexLines.get(num_vertic);
				// Each vertex line needs at least 8 whitespace-separated numbers: x y z, then
				// normal x y z, then u v; further tokens are ignored.
				StringTokenizer tokenizer = new StringTokenizer(line1);
				legs_vertic[0 + num_vertic * 3] = Float.valueOf(tokenizer
						.nextToken());
				legs_vertic[1 + num_vertic * 3] = Float.valueOf(tokenizer
						.nextToken());
				legs_vertic[2 + num_vertic * 3] = Float.valueOf(tokenizer
						.nextToken());

				legs_normal[0 + num_vertic * 3] = Float.valueOf(tokenizer
						.nextToken());
				legs_normal[1 + num_vertic * 3] = Float.valueOf(tokenizer
						.nextToken());
				legs_normal[2 + num_vertic * 3] = Float.valueOf(tokenizer
						.nextToken());

				legs_textures[0 + num_vertic * 2] = Float.valueOf(tokenizer
						.nextToken());
				legs_textures[1 + num_vertic * 2] = Float.valueOf(tokenizer
						.nextToken());
			}

		} catch (Exception e) {
			Log.e("read", "read error", e);
			return;
		}

		List<String> treugLines = null;

		try {
			String filename = "bochka01_treugs.txt";
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(context.getAssets().open(filename)));

			while ((line = reader.readLine()) != null) {
				// Same skip rules as the vertex file, with treugs as the header word.
				if (line.startsWith("//") || line.trim().equals("")
						|| line.startsWith("treugs")) {
					continue;
				}

				if (treugLines == null) {
					treugLines = new ArrayList<String>();
				}
				treugLines.add(line);

			}

			reader.close();

			String line1 = null;

			for (int num_treug = 0; num_treug < num_treugs; num_treug++) {
				line1 = treugLines.get(num_treug);
				StringTokenizer tokenizer = new StringTokenizer(line1);
				// leading triangle number is parsed and skipped
				Integer.valueOf(tokenizer.nextToken());
				// The three indices are zero-based vertex record numbers and must be below 72,
				// since they are multiplied into offsets in the vertex arrays below.
				legs_treugs[0 + num_treug * 3] = Integer.valueOf(tokenizer
						.nextToken());
				legs_treugs[1 + num_treug * 3] = Integer.valueOf(tokenizer
						.nextToken());
				legs_treugs[2 + num_treug * 3] = Integer.valueOf(tokenizer
						.nextToken());
			}

		} catch (Exception e) {
			Log.e("read", "read error", e);
			return;
		}

		sector_legs.numtriangles = num_treugs;
		sector_legs.triangle = new Triangle[sector_legs.numtriangles];
		int num_triang = 0;

		int index_temp;

		// Expands indices into full vertices; for example, index 5 reads position and normal from
		// elements 15 to 17 and u, v from elements 10 and 11.
		for (int num_treug = 0; num_treug < num_treugs; num_treug++) {
			Triangle triangle = new Triangle();
			triangle.vertex[0] = new Vertex();
			index_temp = legs_treugs[0 + num_treug * 3];
			triangle.vertex[0].x = legs_vertic[0 + index_temp * 3];
			triangle.vertex[0].y = legs_vertic[1 + index_temp * 3];
			triangle.vertex[0].z = legs_vertic[2 + index_temp * 3];
			triangle.vertex[0].xn = legs_normal[0 + index_temp * 3];
			triangle.vertex[0].yn = legs_normal[1 + index_temp * 3];
			triangle.vertex[0].zn = legs_normal[2 + index_temp * 3];
			triangle.vertex[0].u = legs_textures[0 + index_temp * 2];
			triangle.vertex[0].v = legs_textures[1 + index_temp * 2];

			triangle.vertex[1] = new Vertex();
			index_temp = legs_treugs[1 + num_treug * 3];
			triangle.vertex[1].x = legs_vertic[0 + index_temp * 3];
			triangle.vertex[1].y = legs_vertic[1 + index_temp * 3];
			triangle.vertex[1].z = legs_vertic[2 + index_temp * 3];
			triangle.vertex[1].xn = legs_normal[0 + index_temp * 3];
			triangle.vertex[1].yn = legs_normal[1 + index_temp * 3];
			triangle.vertex[1].zn = legs_normal[2 + index_temp * 3];
			triangle.vertex[1].u = legs_textures[0 + index_temp * 2];
			triangle.vertex[1].v = legs_textures[1 + index_temp * 2];

			triangle.vertex[2] = new Vertex();
			index_temp = legs_treugs[2 + num_treug * 3];
			triangle.vertex[2].x = legs_vertic[0 + index_temp * 3];
			triangle.vertex[2].y = legs_vertic[1 + index_temp * 3];
			triangle.vertex[2].z = legs_vertic[2 + index_temp * 3];
			triangle.vertex[2].xn = legs_normal[0 + index_temp * 3];
			triangle.vertex[2].yn = legs_normal[1 + index_temp * 3];
			triangle.vertex[2].zn = legs_normal[2 + index_temp * 3];
			triangle.vertex[2].u = legs_textures[0 + index_temp * 2];
			triangle.vertex[2].v = legs_textures[1 + index_temp * 2];

			sector_legs.triangle[num_triang++] = triangle;

		}

		// Each of the 44 triangles contributes 3 vertices, so positions and normals take 44 * 3 *
		// 3 = 396 floats and texture coordinates 44 * 3 * 2 = 264.
		vertices = new float[sector_legs.numtriangles * 3 * 3]; // 3 - vertices;
		// 3 - coords
		normals = new float[sector_legs.numtriangles * 3 * 3];
		texture = new float[sector_legs.numtriangles * 3 * 2]; // 3 - vertices; 2 -
		// coords

		int vc = 0, nc = 0, tc = 0;

		// Vertices are written in triangle order so that GL_TRIANGLES in glDrawArrays reads every
		// three consecutive vertices as one triangle.
		for (final Triangle triangle : sector_legs.triangle) {
			for (final Vertex vertex : triangle.vertex) {
				vertices[vc++] = vertex.x;
				vertices[vc++] = vertex.y;
				vertices[vc++] = vertex.z;

				normals[nc++] = vertex.xn;
				normals[nc++] = vertex.yn;
				normals[nc++] = vertex.zn;

				texture[tc++] = vertex.u;
				texture[tc++] = vertex.v;
			}
		}

		mBochkaPositions = ByteBuffer
				.allocateDirect(vertices.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Position is reset after put so GL reads from the start of the buffer.
		mBochkaPositions.put(vertices).position(0);

		mBochkaNormals = ByteBuffer
				.allocateDirect(normals.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mBochkaNormals.put(normals).position(0);

		mBochkaTextureCoordinates = ByteBuffer
				.allocateDirect(texture.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mBochkaTextureCoordinates.put(texture).position(0);

		final String vertexShader = getVertexShader();
		final String fragmentShader = getFragmentShader();
		final int vertexShaderHandle = ShaderHelper.compileShader(
				GLES20.GL_VERTEX_SHADER, vertexShader);
		final int fragmentShaderHandle = ShaderHelper.compileShader(
				GLES20.GL_FRAGMENT_SHADER, fragmentShader);

		// Attribute names go to the helper in the order position, normal, texture coordinate,
		// matching the names looked up in draw.
		mProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle,
				fragmentShaderHandle, new String[] { "a_Position", "a_Normal",
						"a_TexCoordinate" });

	}

	/**
	 * Uniform and attribute locations are looked up on every call. The model matrix is T * Rx *
	 * Rz, so a vertex is turned about z first, then about x, then moved, with 0.2 always added to
	 * z.
	 */
	public void draw(GL10 gl, float xpos, float ypos, float zpos, float xrot2,
			float zrot2, float scale, int num_texture) {

		GLES20.glUseProgram(mProgramHandle);

		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle,
				"u_MVPMatrix");
		mMVMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle,
				"u_MVMatrix");
		mLightPosHandle = GLES20
				.glGetUniformLocation(mProgramHandle, "u_LightPos");
		mTextureUniformHandle = GLES20.glGetUniformLocation(mProgramHandle,
				"u_Texture");

		mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle,
				"a_Position");
		mNormalHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Normal");
		mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle,
				"a_TexCoordinate");

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle);
		GLES20.glUniform1i(mTextureUniformHandle, 0);

		Matrix.setIdentityM(mModelMatrix, 0);

		Matrix.translateM(mModelMatrix, 0, xpos, ypos, zpos + 0.2f);

		// A zero angle skips the call, which gives the same matrix as rotating by 0.
		if (xrot2 != 0)
			Matrix.rotateM(mModelMatrix, 0, xrot2, 1.0f, 0.0f, 0.0f);

		if (zrot2 != 0) {
			Matrix.rotateM(mModelMatrix, 0, zrot2, 0.0f, 0.0f, 1.0f);
		}

		mBochkaPositions.position(0);
		GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize,
				GLES20.GL_FLOAT, false, 0, mBochkaPositions);
		GLES20.glEnableVertexAttribArray(mPositionHandle);

		mBochkaNormals.position(0);
		GLES20.glVertexAttribPointer(mNormalHandle, mNormalDataSize,
				GLES20.GL_FLOAT, false, 0, mBochkaNormals);
		GLES20.glEnableVertexAttribArray(mNormalHandle);

		mBochkaTextureCoordinates.position(0);
		GLES20.glVertexAttribPointer(mTextureCoordinateHandle,
				mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 0,
				mBochkaTextureCoordinates);
		GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);

		// The first product is view * model, uploaded as u_MVMatrix so lighting can be done in eye
		// space.
		Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mViewMatrix, 0,
				mModelMatrix, 0);
		GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);

		// The clone keeps mMVPMatrix from being both input and result of multiplyMM, whose result
		// is undefined when they overlap; the product is projection * view * model.
		Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mProjectionMatrix, 0,
				mMVPMatrix.clone(), 0);
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);

		GLES20.glUniform3f(mLightPosHandle,
				GLSurfaceView.mLightPosInEyeSpace[0],
				GLSurfaceView.mLightPosInEyeSpace[1],
				GLSurfaceView.mLightPosInEyeSpace[2]);

		// Draws 44 * 3 = 132 vertices, the whole flattened mesh.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES,
				0, num_treugs * 3);

	}

	/**
	 * Loads texture_bak02 and keeps its handle for draw; it needs a current GL context.
	 */
	public void loadGLTexture(GL10 gl, Context context) {
		mTextureDataHandle = TextureHelper.loadTexture(context,
				R.drawable.texture_bak02);
	}

}
