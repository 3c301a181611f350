/*
 * Loads a textured, lit triangle mesh from asset files and draws it with OpenGL ES 2.0. load_Gun02
 * parses text vertex and triangle-index files and expands them into flat per-corner arrays, while
 * load_direct_Gun02 reads already expanded big-endian float arrays. Either path fills the three
 * direct FloatBuffers and links the shader program, so one of them must run before draw.
 * loadGLTexture must also run first to supply the texture handle. draw reads the static view
 * matrix, projection matrix and light position held by GLSurfaceView.
 */
package ua.org.allevio.v1211.labirynth;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

public class Gun02 {
	/**
	 * Flat per-corner arrays built by load_Gun02: three floats per corner for position and normal,
	 * two for texture, three corners per triangle in triangle order.
	 */
	private float[] vertices;
	private float[] normals;
	private float[] texture;
	/**
	 * Triangle list assembled by load_Gun02 from indexed vertices; used only as an intermediate
	 * step before flattening.
	 */
	private Sector sector_legs;
	/**
	 * Stays 0 until loadGLTexture stores the handle, so draw binds no real texture if called
	 * earlier.
	 */
	private int mTextureDataHandle;	
	/**
	 * Number of vertex data lines parsed from the text file; lines beyond this count are ignored.
	 */
	public final int num_vertices = 1073;
	/**
	 * Triangle count, which fixes every buffer length: 359 * 9 = 3231 position or normal floats,
	 * 359 * 6 = 2154 texture floats, and 1077 drawn vertices.
	 */
	public final int num_treugs = 359;	
	private final int mBytesPerFloat = 4;
	private final int mPositionDataSize = 3;
	private final int mNormalDataSize = 3;
	private final int mTextureCoordinateDataSize = 2;
	
	/**
	 * Public, direct, native-order buffers handed to glVertexAttribPointer; GL reads them from
	 * native memory, which is why heap arrays are not passed.
	 */
	public FloatBuffer mGun02Positions;
	public FloatBuffer mGun02Normals;
	public FloatBuffer mGun02TextureCoordinates;

	/**
	 * Uniform and attribute locations, looked up again on every draw call from the current
	 * program.
	 */
	private int mMVPMatrixHandle;
	private int mMVMatrixHandle;
	private int mLightPosHandle;
	private int mPositionHandle;
	private int mNormalHandle;
	private int mProgramHandle;
	private int mTextureUniformHandle;	
	private int mTextureCoordinateHandle;


	/**
	 * Scratch matrices reused by each draw call, so draw is not reentrant across threads.
	 */
	private float[] mModelMatrix = new float[16];
	private float[] mMVPMatrix = new float[16];
	
	private Context context;
	
	public Gun02(Context context) {
		this.context = context;
	}
	
	protected String getVertexShader() {
		return RawResourceReader.readTextFileFromRawResource(context,
				R.raw.per_pixel_vertex_shader_tex_and_light);
	}

	protected String getFragmentShader() {
		return RawResourceReader.readTextFileFromRawResource(context,
				R.raw.per_pixel_fragment_shader_tex_and_light);
	}
	
	/**
	 * Dumps the three buffers as raw floats with DataOutputStream, which is big-endian, in the
	 * same layout load_direct_Gun02 reads back. It reads from index 0 to capacity with absolute
	 * get(n), so the buffers' current positions do not matter. Each of the three files is written
	 * in its own try block, so a failure on one still lets the others be attempted.
	 */
	private void write_data_to_file_a() {
		final String DIR_SD = "monster";
		final String FILENAME_SD = "bin_file_gun02_positions";
		
		File sdPath = Environment.getExternalStorageDirectory();
		sdPath = new File(sdPath.getAbsolutePath() + "/" + DIR_SD);
		// mkdirs creates the directory on external storage if it is absent; its boolean result is
		// ignored.
		sdPath.mkdirs();
		File sdFile = new File(sdPath, FILENAME_SD);
		DataOutputStream dos = null;

		try {
			dos = new DataOutputStream(new FileOutputStream(sdFile));
			int len = this.mGun02Positions.capacity();
			for (int n = 0; n < len; n++) {
				dos.writeFloat(this.mGun02Positions.get(n));
			}
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		final String FILENAME_SD_norm = "bin_file_gun02_normals";
		File sdFile_norm = new File(sdPath, FILENAME_SD_norm);
		DataOutputStream dos_norm = null;
		try {
			dos_norm = new DataOutputStream(
					new FileOutputStream(sdFile_norm));
			int len = this.mGun02Normals.capacity();
			for (int n = 0; n < len; n++) {
				dos_norm.writeFloat(this.mGun02Normals.get(n));
			}
			dos_norm.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		final String FILENAME_SD_texture = "bin_file_gun02_texture_coord";
		File sdFile_texture = new File(sdPath, FILENAME_SD_texture);
		DataOutputStream dos_texture = null;
		try {
			dos_texture = new DataOutputStream(new FileOutputStream(
					sdFile_texture));
			int len = this.mGun02TextureCoordinates.capacity();
			for (int n = 0; n < len; n++) {
				dos_texture.writeFloat(this.mGun02TextureCoordinates.get(n));
			}
			dos_texture.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
	
	
	/**
	 * Fast path: reads pre-expanded float arrays with DataInputStream.readFloat (big-endian)
	 * straight into direct buffers, skipping text parsing and triangle assembly. A missing or
	 * short asset throws, is logged, and returns before the shader program is built, leaving
	 * mProgramHandle unset.
	 */
	public void load_direct_Gun02() {
		String file_load = "bin_gn02_pos";
		try {
			InputStream ims = context.getAssets().open(file_load);
			DataInputStream dis = new DataInputStream(ims);

			// Each triangle contributes 3 corners of 3 floats; with 359 triangles that is 3231
			// floats, or 12924 bytes.
			int len = num_treugs * 3 * 3;

			this.mGun02Positions = ByteBuffer
					.allocateDirect(len * this.mBytesPerFloat)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();

			this.mGun02Positions.position(0);
			for (int n = 0; n < len; n++) {
				// Relative put advances the buffer position to the end; the position is not reset
				// here, and draw relies on its own position(0) calls.
				this.mGun02Positions.put(dis.readFloat());
			}
			dis.close();

		} catch (Exception e) {
			Log.e("read", "read error", e);
			return;
		}
		// загрузка нормалей
		file_load = "bin_gn02_norm";
		try {
			InputStream ims = context.getAssets().open(file_load);
			DataInputStream dis = new DataInputStream(ims);

			int len = num_treugs * 3 * 3;

			this.mGun02Normals = ByteBuffer
					.allocateDirect(len * this.mBytesPerFloat)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();

			this.mGun02Normals.position(0);
			for (int n = 0; n < len; n++) {
				this.mGun02Normals.put(dis.readFloat());
			}
			dis.close();

		} catch (Exception e) {
			Log.e("read", "read error", e);
			return;
		}
		// загрузка текстурных координат
		file_load = "bin_gn02_text";
		try {
			InputStream ims = context.getAssets().open(file_load);
			DataInputStream dis = new DataInputStream(ims);

			// Texture coordinates have two floats per corner: 359 * 3 * 2 = 2154.
			int len = num_treugs * 3 * 2;


			this.mGun02TextureCoordinates = ByteBuffer
					.allocateDirect(len * this.mBytesPerFloat)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();

			this.mGun02TextureCoordinates.position(0);
			for (int n = 0; n < len; n++) {
				this.mGun02TextureCoordinates.put(dis.readFloat());
			}
			dis.close();

		} catch (Exception e) {
			Log.e("read", "read error", e);
			return;
		}

		final String vertexShader = getVertexShader();
		final String fragmentShader = getFragmentShader();

		final int vertexShaderHandle = ShaderHelper.compileShader( GLES20.GL_VERTEX_SHADER, vertexShader);
		final int fragmentShaderHandle = ShaderHelper.compileShader( GLES20.GL_FRAGMENT_SHADER, fragmentShader);

		mProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, new String[] {"a_Position", "a_Normal", "a_TexCoordinate"});		
		
		
		
	}	
	
	/**
	 * Slow path: parses the text vertex table and triangle index table, builds a Sector of
	 * Triangles, then flattens it into the same buffer layout the fast path loads. Parse errors
	 * inside the two try blocks are logged and end the method early, leaving the buffers and
	 * program as they were.
	 */
	public void load_Gun02() {
		sector_legs = new Sector();
		float[] legs_vertic = new float[num_vertices * 3];
		float[] legs_normal = new float[num_vertices * 3];
		float[] legs_textures = new float[num_vertices * 2];
		int[] legs_treugs = new int[num_treugs * 3];

		List<String> legs_vertices = null;
		try {
			String file_vertic = "gun02_data.txt";
			BufferedReader reader;
			reader = new BufferedReader(new InputStreamReader(context
					.getAssets().open(file_vertic)));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines beginning with "//", blank lines and a "vertics" header are skipped; every
				// other line counts as a vertex record.
				boolean wasComment = (line.startsWith("//"))
						|| (line.trim().equals(""))
						|| (line.startsWith("vertics"));
				if (!wasComment) {
					if (legs_vertices == null) {
						legs_vertices = new ArrayList<String>();
					}
					legs_vertices.add(line);
				}
			}
			reader.close();
			for (int n = 0; n < num_vertices; n++) {
				// If the file has no data lines, legs_vertices is still null and this throws;
				// fewer than num_vertices lines throws IndexOutOfBoundsException. Both are caught
				// below.
				String file_vertic_line = legs_vertices.get(n);
				StringTokenizer tokenizer = new StringTokenizer(
						file_vertic_line);
				// Each record holds eight whitespace-separated numbers: position x y z, normal x y
				// z, then texture u v. A record with fewer tokens throws NoSuchElementException.
				legs_vertic[n * 3 + 0] = Float.valueOf(tokenizer.nextToken());
				legs_vertic[n * 3 + 1] = Float.valueOf(tokenizer.nextToken());
				legs_vertic[n * 3 + 2] = Float.valueOf(tokenizer.nextToken());

				legs_normal[n * 3 + 0] = Float.valueOf(tokenizer.nextToken());
				legs_normal[n * 3 + 1] = Float.valueOf(tokenizer.nextToken());
				legs_normal[n * 3 + 2] = Float.valueOf(tokenizer.nextToken());

				legs_textures[n * 2 + 0] = Float.valueOf(tokenizer.nextToken());
				legs_textures[n * 2 + 1] = Float.valueOf(tokenizer.nextToken());
			}

			// Releases the line list, since only the parsed float arrays are needed from here on.
			legs_vertices = null;

		} catch (Exception e) {
			Log.e("read", "read error", e);
			return;
		}

		List<String> legs_treugs_list = null;
		try {
			String file_treugs = "gun02_treugs.txt";
			BufferedReader reader;
			reader = new BufferedReader(new InputStreamReader(context
					.getAssets().open(file_treugs)));
			String line;
			while ((line = reader.readLine()) != null) {
				boolean wasComment = (line.startsWith("//"))
						|| (line.trim().equals(""))
						|| (line.startsWith("treugs"));
				if (!wasComment) {
					if (legs_treugs_list == null) {
						legs_treugs_list = new ArrayList<String>();
					}
					legs_treugs_list.add(line);
				}
			}
			reader.close();

			for (int n = 0; n < num_treugs; n++) {
				// Each triangle line holds a leading number followed by three zero-based indices
				// into the vertex table.
				String file_treugs_lines = legs_treugs_list.get(n);
				StringTokenizer tokenizer = new StringTokenizer(
						file_treugs_lines);

				// the first token is the triangle number and is skipped
				Integer.valueOf(tokenizer.nextToken());
				legs_treugs[n * 3 + 0] = Integer
						.valueOf(tokenizer.nextToken());
				legs_treugs[n * 3 + 1] = Integer
						.valueOf(tokenizer.nextToken());
				legs_treugs[n * 3 + 2] = Integer
						.valueOf(tokenizer.nextToken());
			}
		} catch (Exception e) {
			Log.e("read", "read error", e);
			return;
		}

		sector_legs.numtriangles = num_treugs;
		sector_legs.triangle = new Triangle[sector_legs.numtriangles];

		int counter = 0;
		// Each index selects one vertex record; for index 5, position comes from
		// legs_vertic[15..17] and texture from legs_textures[10..11]. An index outside 0..1072
		// throws ArrayIndexOutOfBoundsException here, outside any try, so the exception reaches
		// the caller.
		for (int n = 0; n < num_treugs; n++) {
			Triangle triangle = new Triangle();
			triangle.vertex[0] = new Vertex();
			int index_temp = legs_treugs[n * 3 + 0];
			triangle.vertex[0].x = legs_vertic[index_temp * 3 + 0];
			triangle.vertex[0].y = legs_vertic[index_temp * 3 + 1];
			triangle.vertex[0].z = legs_vertic[index_temp * 3 + 2];
			triangle.vertex[0].xn = legs_normal[index_temp * 3 + 0];
			triangle.vertex[0].yn = legs_normal[index_temp * 3 + 1];
			triangle.vertex[0].zn = legs_normal[index_temp * 3 + 2];
			triangle.vertex[0].u = legs_textures[index_temp * 2 + 0];
			triangle.vertex[0].v = legs_textures[index_temp * 2 + 1];

			triangle.vertex[1] = new Vertex();
			index_temp = legs_treugs[n * 3 + 1];
			triangle.vertex[1].x = legs_vertic[index_temp * 3 + 0];
			triangle.vertex[1].y = legs_vertic[index_temp * 3 + 1];
			triangle.vertex[1].z = legs_vertic[index_temp * 3 + 2];
			triangle.vertex[1].xn = legs_normal[index_temp * 3 + 0];
			triangle.vertex[1].yn = legs_normal[index_temp * 3 + 1];
			triangle.vertex[1].zn = legs_normal[index_temp * 3 + 2];
			triangle.vertex[1].u = legs_textures[index_temp * 2 + 0];
			triangle.vertex[1].v = legs_textures[index_temp * 2 + 1];

			triangle.vertex[2] = new Vertex();
			index_temp = legs_treugs[n * 3 + 2];
			triangle.vertex[2].x = legs_vertic[index_temp * 3 + 0];
			triangle.vertex[2].y = legs_vertic[index_temp * 3 + 1];
			triangle.vertex[2].z = legs_vertic[index_temp * 3 + 2];
			triangle.vertex[2].xn = legs_normal[index_temp * 3 + 0];
			triangle.vertex[2].yn = legs_normal[index_temp * 3 + 1];
			triangle.vertex[2].zn = legs_normal[index_temp * 3 + 2];
			triangle.vertex[2].u = legs_textures[index_temp * 2 + 0];
			triangle.vertex[2].v = legs_textures[index_temp * 2 + 1];

			// counter always equals n, so triangles keep file order.
			sector_legs.triangle[counter++] = triangle;
		}

		// De-indexes the mesh so draw can use glDrawArrays: corner k of triangle n lands at
		// vertices[(n*3+k)*3]; for example, triangle 2, corner 1 starts at float 21.
		vertices = new float[sector_legs.numtriangles * 3 * 3];
		normals = new float[sector_legs.numtriangles * 3 * 3];
		texture = new float[sector_legs.numtriangles * 3 * 2];

		int vertIndex = 0;
		int normIndex = 0;
		int texIndex = 0;

		for (Triangle triangle : this.sector_legs.triangle) {
			for (Vertex vertex : triangle.vertex) {
				vertices[vertIndex++] = vertex.x;
				vertices[vertIndex++] = vertex.y;
				vertices[vertIndex++] = vertex.z;
				normals[normIndex++] = vertex.xn;
				normals[normIndex++] = vertex.yn;
				normals[normIndex++] = vertex.zn;
				texture[texIndex++] = vertex.u;
				texture[texIndex++] = vertex.v;
			}
		}

		// stuff it into a direct byte buffer
		this.mGun02Positions = ByteBuffer
				.allocateDirect(vertices.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		// position(0) after put rewinds so the buffer reads from the start.
		mGun02Positions.put(vertices).position(0);
		this.mGun02Normals = ByteBuffer
				.allocateDirect(normals.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mGun02Normals.put(normals).position(0);
		this.mGun02TextureCoordinates = ByteBuffer
				.allocateDirect(texture.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mGun02TextureCoordinates.put(texture).position(0);

		final String vertexShader = getVertexShader();
		final String fragmentShader = getFragmentShader();

		final int vertexShaderHandle = ShaderHelper.compileShader(
				GLES20.GL_VERTEX_SHADER, vertexShader);
		final int fragmentShaderHandle = ShaderHelper.compileShader(
				GLES20.GL_FRAGMENT_SHADER, fragmentShader);

		mProgramHandle = ShaderHelper.createAndLinkProgram(
				vertexShaderHandle, fragmentShaderHandle, new String[] {
						"a_Position", "a_Normal", "a_TexCoordinate" });
		
		
	}
	
	
	/**
	 * Renders the mesh at the given position with an optional rotation about Z in degrees, using
	 * the buffers, program and texture prepared earlier. The gl argument is not used.
	 */
	public void draw(GL10 gl, float posX, float posY, float posZ, float zrot2) {
	
		// Set our per-vertex lighting program.
		GLES20.glUseProgram(mProgramHandle);

		// Set program handles for drawing.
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

		// Set the active texture unit to texture unit 0.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

		// Bind the texture to this unit.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle);

		// Tell the texture uniform sampler to use this texture in the shader by
		// binding to texture unit 0.
		GLES20.glUniform1i(mTextureUniformHandle, 0);

		// The model matrix is rebuilt from identity each call, so no transform carries over
		// between frames.
		Matrix.setIdentityM(mModelMatrix, 0);
	
		Matrix.translateM(mModelMatrix, 0, posX, posY, posZ);
	
		// Skipping the rotation for zero gives the same matrix as rotating by zero degrees.
		if (zrot2 != 0) {
			Matrix.rotateM(mModelMatrix, 0, zrot2, 0.0f, 0.0f, 1.0f);
		}
		// Calls post-multiply, so vertices are scaled by 0.4 first, then rotated, then translated.
		Matrix.scaleM(mModelMatrix, 0, 0.4f, 0.4f, 0.4f);
	
		// Pass in the position information
		mGun02Positions.position(0);
		// Stride 0 means tightly packed: 3 floats per position and normal, 2 per texture
		// coordinate, matching the flattened layout.
		GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize,
				GLES20.GL_FLOAT, false, 0, mGun02Positions);
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		// Pass in the normal information
		mGun02Normals.position(0);
		GLES20.glVertexAttribPointer(mNormalHandle, mNormalDataSize,
				GLES20.GL_FLOAT, false, 0, mGun02Normals);
		GLES20.glEnableVertexAttribArray(mNormalHandle);
		// Pass in the texture coordinate information
		mGun02TextureCoordinates.position(0);
		GLES20.glVertexAttribPointer(mTextureCoordinateHandle,
				mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 0,
				mGun02TextureCoordinates);
		GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);

		// This multiplies the view matrix by the model matrix, and stores the
		// result in the MVP matrix
		// (which currently contains model * view).
		Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mViewMatrix, 0,
				mModelMatrix, 0);
		// Pass in the modelview matrix.
		GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);

		// This multiplies the modelview matrix by the projection matrix, and
		// stores the result in the MVP matrix
		// (which now contains model * view * projection).
		Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mProjectionMatrix, 0,
				mMVPMatrix.clone(), 0);
		// clone() is passed above because Matrix.multiplyMM gives undefined results when the
		// result array overlaps an input.
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);

		// Pass in the light position in eye space.
		GLES20.glUniform3f(mLightPosHandle, GLSurfaceView.mLightPosInEyeSpace[0],
				GLSurfaceView.mLightPosInEyeSpace[1],
				GLSurfaceView.mLightPosInEyeSpace[2]);

		// Draw the triangles
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, num_treugs * 3);
	
	}
	
	
	/**
	 * Stores the texture handle used by draw. It uses the context argument rather than the field,
	 * and gl is not used.
	 */
	public void loadGLTexture(final GL10 gl, Context context) {
		mTextureDataHandle = TextureHelper.loadTexture(context,
				R.drawable.drobovik);
	}	
	
	/**
	 * Holder for the assembled triangle list; numtriangles is set to match the array length.
	 */
	public class Sector {
		public int numtriangles;
		public Triangle triangle[];
	}

	/**
	 * Three corners, each filled by load_Gun02 in the order the triangle file lists its indices.
	 */
	public class Triangle {
		public Vertex vertex[] = new Vertex[3];
	}

	/**
	 * One mesh corner: position, normal and texture coordinate, copied by value from the parsed
	 * tables.
	 */
	public class Vertex {
		public float x, y, z;
		public float xn, yn, zn;
		public float u, v;
	}
	

}
