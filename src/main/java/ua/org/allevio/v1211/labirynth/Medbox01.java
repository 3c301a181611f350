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
 * Loads one medbox mesh from two asset text files, expands its indexed triangles into flat
 * position, normal and texture-coordinate buffers, and draws them as GL_TRIANGLES with a textured,
 * lit shader program.
 */
public class Medbox01 {

	// ------------------------------------------------------------------------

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

	// ------------------------------------------------------------------------

	public final int num_vertices = 393;
	/**
	 * 216 triangles are expanded to 648 drawn vertices; draw uses num_treugs * 3 as its vertex
	 * count.
	 */
	public final int num_treugs = 216;

	public FloatBuffer mMedboxPositions;
	public FloatBuffer mMedboxNormals;
	public FloatBuffer mMedboxTextureCoordinates;

	private Sector sector_legs;

	private float[] texture;
	private float[] vertices;
	private float[] normals;

	/** This is a handle to our texture data. */
	private int[] mTextureDataHandle = new int[20];

	private float[] mModelMatrix = new float[16];

	/** This will be used to pass in the combined matrix. */
	private float[] mMVPMatrix = new float[16];

	/** This will be used to pass in the model position information. */
	private int mPositionHandle;
	/** This will be used to pass in the model normal information. */
	private int mNormalHandle;
	/** This will be used to pass in the model texture coordinate information. */
	private int mTextureCoordinateHandle;

	/** How many bytes per float. */
	private final int mBytesPerFloat = 4;
	/** Size of the position data in elements. */
	private final int mPositionDataSize = 3;
	/** Size of the normal data in elements. */
	private final int mNormalDataSize = 3;
	/**
	 * Size of the texture coordinate data in elements.
	 */
	private final int mTextureCoordinateDataSize = 2;

	/** This will be used to pass in the transformation matrix. */
	private int mMVPMatrixHandle;

	/** This will be used to pass in the modelview matrix. */
	private int mMVMatrixHandle;

	/** This will be used to pass in the light position. */
	private int mLightPosHandle;

	/**
	 * This will be used to pass in the texture.
	 */
	private int mTextureUniformHandle;

	/** This is a handle to our medbox shading program. */
	private int mProgramHandle;

	private Context context;

	public Medbox01(Context context) {
		this.context = context;
	}

	// ------------------------------------------------------------------------

	protected String getVertexShader() {
		return RawResourceReader.readTextFileFromRawResource(context,
				R.raw.per_pixel_vertex_shader_tex_and_light);
	}

	protected String getFragmentShader() {
		return RawResourceReader.readTextFileFromRawResource(context,
				R.raw.per_pixel_fragment_shader_tex_and_light);
	}

	// ------------------------------------------------------------------------

	public void load_Medbox01() {
		sector_legs = new Sector();

		String tempstring;

		// The arrays are sized from the constants, not from the files, so each file must hold at
		// least this many data lines; extra lines are ignored.
		float []legs_vertic = new float[num_vertices*3]; 
		float []legs_normal = new float[num_vertices*3];
		float []legs_textures = new float[num_vertices*2];
		int []legs_treugs = new int[num_treugs*3];

	    List<String> lines_vertics = null;
	    
		// ----------------------------read vertex and normals and texture
		try {
		      BufferedReader br = new BufferedReader(new InputStreamReader(
		    		  context.getAssets().open("medbox01_data.txt")));
		      String line;
		      while ((line = br.readLine()) != null) {
		        // Обрабатываем строку
		    	  if (line.startsWith("//"));
		    	  else if (line.trim().equals(""));
		    	  else if (line.startsWith("vertics")); 
		    	  else 
		    	  {
		    		  // The list is created only when a data line is seen. If a file has none,
		    		  // get() throws, the catch logs it, and the method returns.
		    		  if (lines_vertics == null) lines_vertics = new ArrayList<String>();
		    		  lines_vertics.add(line);
		    	  }
		      }
		      br.close();
			
			    
			// Each data line holds eight whitespace-separated numbers: x y z, then normal xn yn
			// zn, then u v. A short or non-numeric line throws and aborts the load.
			for (int i = 0; i < num_vertices; i++) {
		    	tempstring = lines_vertics.get(i);

				StringTokenizer st = new StringTokenizer(tempstring);       // Парсим строку строку через разделитель пробел

                legs_vertic[i*3 + 0] = Float.valueOf(st.nextToken()).floatValue();
                legs_vertic[i*3 + 1] = Float.valueOf(st.nextToken()).floatValue();
                legs_vertic[i*3 + 2] = Float.valueOf(st.nextToken()).floatValue();
                legs_normal[i*3 + 0] = Float.valueOf(st.nextToken()).floatValue();
                legs_normal[i*3 + 1] = Float.valueOf(st.nextToken()).floatValue();
                legs_normal[i*3 + 2] = Float.valueOf(st.nextToken()).floatValue();
                legs_textures[i*2 + 0] = Float.valueOf(st.nextToken()).floatValue();
                legs_textures[i*2 + 1] = Float.valueOf(st.nextToken()).floatValue();
			}
		} catch (Exception e) {
			// On any read or parse error the method returns before the buffers and the shader
			// program are created, so draw must not be called after a failed load.
			Log.e("read", "read error", e);
			return;
		}

		lines_vertics = null;
		// -----------------------------------------------------

    	
	    List<String> lines = null;
	    // ----------------------------read triangles
		try {
		      BufferedReader br = new BufferedReader(new InputStreamReader(
		    		  context.getAssets().open("medbox01_treugs.txt")));
		      String line;
		      while ((line = br.readLine()) != null) {
		        // Обрабатываем строку
		    	  if (line.startsWith("//"));
		    	  else if (line.trim().equals(""));
		    	  else if (line.startsWith("treugs"));
		    	  else 
		    	  {
		    		  if (lines == null) lines = new ArrayList<String>();
		    		  lines.add(line);
		    	  }
		      }
		      br.close();
    		
		      for (int i = 0; i < num_treugs; i++) {
		    	tempstring = lines.get(i);

				StringTokenizer st = new StringTokenizer(tempstring);       // Парсим строку строку через разделитель пробел
                // The first token is a sequence number. It must still parse as an integer, but its
                // value is discarded.
                Integer.valueOf(st.nextToken()).intValue();     // order

                // Indices are zero-based rows of the vertex data and must be below num_vertices.
                // The expansion below runs outside the try, so an out-of-range index throws out of
                // this method.
                legs_treugs[i*3 + 0] = Integer.valueOf(st.nextToken()).intValue();
                legs_treugs[i*3 + 1] = Integer.valueOf(st.nextToken()).intValue();
                legs_treugs[i*3 + 2] = Integer.valueOf(st.nextToken()).intValue();
			}
		} catch (Exception e) {
			Log.e("read", "read error", e);
			return;
		}
	    
		lines = null;
	    // -----------------------------------------------------
	    
	    
	    

		sector_legs.numtriangles = num_treugs;

		sector_legs.triangle = new Triangle[sector_legs.numtriangles];

		int  vert = 0, index_temp = 0;

		for (int i = 0; i < num_treugs; i++) {
			Triangle tr = new Triangle();

			// vertex 0
			vert = 0;
			tr.vertex[vert] = new Vertex();
			// For example, index 5 reads its position from legs_vertic[15..17] and its u, v from
			// legs_textures[10..11].
			index_temp = legs_treugs[i*3 + 0];
				
			tr.vertex[vert].x = legs_vertic[index_temp*3 + 0];
			tr.vertex[vert].y = legs_vertic[index_temp*3 + 1];
			tr.vertex[vert].z = legs_vertic[index_temp*3 + 2];

			tr.vertex[vert].xn = legs_normal[index_temp*3 + 0];
			tr.vertex[vert].yn = legs_normal[index_temp*3 + 1];
			tr.vertex[vert].zn = legs_normal[index_temp*3 + 2];
			
			tr.vertex[vert].u = legs_textures[index_temp*2 + 0];
			tr.vertex[vert].v = legs_textures[index_temp*2 + 1];

			// vertex 1
			vert = 1;
			tr.vertex[vert] = new Vertex();
			index_temp = legs_treugs[i*3 + 1];
				
			tr.vertex[vert].x = legs_vertic[index_temp*3 + 0];
			tr.vertex[vert].y = legs_vertic[index_temp*3 + 1];
			tr.vertex[vert].z = legs_vertic[index_temp*3 + 2];

			tr.vertex[vert].xn = legs_normal[index_temp*3 + 0];
			tr.vertex[vert].yn = legs_normal[index_temp*3 + 1];
			tr.vertex[vert].zn = legs_normal[index_temp*3 + 2];
			
			tr.vertex[vert].u = legs_textures[index_temp*2 + 0];
			tr.vertex[vert].v = legs_textures[index_temp*2 + 1];

			// vertex 2
			vert = 2;
			tr.vertex[vert] = new Vertex();
			index_temp = legs_treugs[i*3 + 2];
				
			tr.vertex[vert].x = legs_vertic[index_temp*3 + 0];
			tr.vertex[vert].y = legs_vertic[index_temp*3 + 1];
			tr.vertex[vert].z = legs_vertic[index_temp*3 + 2];

			tr.vertex[vert].xn = legs_normal[index_temp*3 + 0];
			tr.vertex[vert].yn = legs_normal[index_temp*3 + 1];
			tr.vertex[vert].zn = legs_normal[index_temp*3 + 2];
			
			tr.vertex[vert].u = legs_textures[index_temp*2 + 0];
			tr.vertex[vert].v = legs_textures[index_temp*2 + 1];

			sector_legs.triangle[i] = tr;
		}

		// 216 * 3 vertices give 1944 position floats, 1944 normal floats and 1296 texture floats.
		vertices = new float[sector_legs.numtriangles * 3 * 3];
		normals = new float[sector_legs.numtriangles * 3 * 3];
		texture = new float[sector_legs.numtriangles * 3 * 2];

		// flatten triangles into vertex, normal and texture arrays
		int v = 0;
		int n = 0;
		int t = 0;

		// Writes triangle by triangle, corners 0, 1, 2, tightly packed, which matches the stride
		// of 0 passed to glVertexAttribPointer in draw.
		for (Triangle triangle : sector_legs.triangle) {
			for (Vertex vertex : triangle.vertex) {

				vertices[v++] = vertex.x;
				vertices[v++] = vertex.y;
				vertices[v++] = vertex.z;

				normals[n++] = vertex.xn;
				normals[n++] = vertex.yn;
				normals[n++] = vertex.zn;

				texture[t++] = vertex.u;
				texture[t++] = vertex.v;
			}

		}

		// Initialize the buffers.
		mMedboxPositions = ByteBuffer
				.allocateDirect(vertices.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();

		// Direct, native-order buffers are needed for GL to read the data; position(0) rewinds
		// after put so reading starts at the first vertex.
		mMedboxPositions.put(vertices).position(0);

		mMedboxNormals = ByteBuffer
				.allocateDirect(normals.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();

		mMedboxNormals.put(normals).position(0);

		mMedboxTextureCoordinates = ByteBuffer
				.allocateDirect(texture.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();

		mMedboxTextureCoordinates.put(texture).position(0);
		
		// Load in the vertex shader.
		final String vertexShader = getVertexShader();
		// Load in the fragment shader.
		final String fragmentShader = getFragmentShader();

		// The shaders are compiled here, so load_Medbox01 must run on the thread that holds the
		// current GL context.
		final int vertexShaderHandle = ShaderHelper.compileShader(
				GLES20.GL_VERTEX_SHADER, vertexShader);
		final int fragmentShaderHandle = ShaderHelper.compileShader(
				GLES20.GL_FRAGMENT_SHADER, fragmentShader);
		// Create a program object and store the handle to it.
		mProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle,
				fragmentShaderHandle, new String[] { "a_Position", "a_Normal",
						"a_TexCoordinate" });

	}

	// --------------------------------------------------------

	public void draw(final GL10 unused, float xt, float yt, float zt, float weapon_r_final, int num_texture) {
		{
			// Set our per-vertex lighting program.
			GLES20.glUseProgram(mProgramHandle);
			
			// Set program handles for medbox drawing.
			mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle,
					"u_MVPMatrix");
			// Uniform and attribute locations are looked up again on every draw call.
			mMVMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle,
					"u_MVMatrix");
			mLightPosHandle = GLES20.glGetUniformLocation(mProgramHandle,
					"u_LightPos");
			mTextureUniformHandle = GLES20.glGetUniformLocation(mProgramHandle,
					"u_Texture");
			mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle,
					"a_Position");
			mNormalHandle = GLES20
					.glGetAttribLocation(mProgramHandle, "a_Normal");
			mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle,
					"a_TexCoordinate");
			

			// Set the active texture unit to texture unit 0.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

			// Bind the texture to this unit.
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle[num_texture]);

			// Tell the texture uniform sampler to use this texture in the
			// shader by binding to texture unit 0.
			GLES20.glUniform1i(mTextureUniformHandle, 0);

			// The model matrix is rebuilt each call. Because each call post-multiplies, vertices
			// are first rotated 90 degrees about X, then by weapon_r_final degrees about Z, then
			// translated to (xt, yt, zt).
			Matrix.setIdentityM(mModelMatrix, 0);

			Matrix.translateM(mModelMatrix, 0, xt,
					yt, zt);

			// Skipping a zero angle gives the same matrix as rotating by 0.
			if (weapon_r_final != 0) Matrix.rotateM(mModelMatrix, 0, weapon_r_final, 0, 0, 1);

			Matrix.rotateM(mModelMatrix, 0, 90.0f, 1, 0, 0);

			// Pass in the position information
			mMedboxPositions.position(0);
			GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize,
					GLES20.GL_FLOAT, false, 0, mMedboxPositions);

			GLES20.glEnableVertexAttribArray(mPositionHandle);

			// Pass in the normal information
			mMedboxNormals.position(0);
			GLES20.glVertexAttribPointer(mNormalHandle, mNormalDataSize,
					GLES20.GL_FLOAT, false, 0, mMedboxNormals);

			GLES20.glEnableVertexAttribArray(mNormalHandle);

			// Pass in the texture coordinate information
			mMedboxTextureCoordinates.position(0);
			GLES20.glVertexAttribPointer(mTextureCoordinateHandle,
					mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 0,
					mMedboxTextureCoordinates);
			
			GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);


			// This multiplies the view matrix by the model matrix, and stores
			// the result in the MVP matrix
			// (which currently contains model * view).
			Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mViewMatrix, 0, mModelMatrix, 0);
			// The modelview matrix must be uploaded before the next multiply, because mMVPMatrix
			// is overwritten with projection * modelview.
			GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);

			// This multiplies the modelview matrix by the projection matrix, and
			// stores the result in the MVP matrix
			// (which now contains model * view * projection).
			Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mProjectionMatrix, 0, mMVPMatrix.clone(), 0);
			GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);

			// Pass in the light position in eye space.
			GLES20.glUniform3f(mLightPosHandle, GLSurfaceView.mLightPosInEyeSpace[0],
					GLSurfaceView.mLightPosInEyeSpace[1], GLSurfaceView.mLightPosInEyeSpace[2]);

			// Draw the medbox.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, num_treugs * 3);
		}

	}

	// --------------------------------------------------------

	public void loadGLTexture_a(Context context) {

		// Slots 0 to 3 are the only num_texture values draw can use with a loaded texture. Slots 4
		// to 19 stay 0, and this must also run on the GL thread.
		mTextureDataHandle[0] = TextureHelper.loadTexture(context,
				R.drawable.med03_texture);
		mTextureDataHandle[1] = TextureHelper.loadTexture(context,
				R.drawable.weapon03_texture);
		mTextureDataHandle[2] = TextureHelper.loadTexture(context,
				R.drawable.weapon04_texture);
		mTextureDataHandle[3] = TextureHelper.loadTexture(context,
				R.drawable.weapon05_texture);

	}
}
