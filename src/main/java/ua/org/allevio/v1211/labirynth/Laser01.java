/*
 * Builds a textured, lit mesh from two text assets and draws it with OpenGL ES 2.0. load_Laser01
 * reads per-vertex data and triangle index triples, expands them through Triangle and Vertex
 * objects into flat per-vertex arrays, copies those into direct native-order float buffers and
 * links a per-pixel lighting shader program. loadGLTexture_a supplies the texture handle, and draw
 * binds the buffers and texture, builds a model matrix from the offsets and Z rotation it is
 * given, and combines it with the view and projection matrices and light position read from
 * GLSurfaceView. Both loaders must run before draw, which uses the program, buffers and texture
 * handle they set.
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

public class Laser01 {
	
	/**
	 * Number of data lines read from laser01_data.txt; with fewer lines the read throws inside the
	 * try, and load_Laser01 logs and returns before any buffer or program is created.
	 */
	public final int num_vertices = 372;
	/**
	 * Triangle count: 148 triangles expand to 444 vertices, which is the count draw passes to
	 * glDrawArrays.
	 */
	public final int num_treugs = 148;	
	
	/**
	 * Flattened, unindexed attribute arrays: 148 * 3 * 3 = 1332 position floats, 1332 normal
	 * floats and 148 * 3 * 2 = 888 texture floats.
	 */
	private float [] vertices;
	private float [] normals;
	private float [] texture;	
	
	private int mProgramHandle;
	private Context context;
	
	public FloatBuffer mLaser01Positions;
	public FloatBuffer mLaser01Normals;
	public FloatBuffer mLaser01TextureCoordinates;
	
	/**
	 * Intermediate holder for the expanded triangles; only load_Laser01 reads it, while flattening
	 * them.
	 */
	private Sector sector_legs;
	
	public Laser01(Context context)
	{
		this.context = context;		
	}
	
	protected String getVertexShader()
	{
		return RawResourceReader.readTextFileFromRawResource(context, R.raw.per_pixel_vertex_shader_tex_and_light);		
	}
	
	protected String getFragmentShader()
	{
		return RawResourceReader.readTextFileFromRawResource(context, R.raw.per_pixel_fragment_shader_tex_and_light);
	}
	
	public void load_Laser01() {

		sector_legs = new Sector();
	    float legs_vertic[] = new float[num_vertices*3];
	    float legs_normal[] = new float[num_vertices*3];
	    float legs_textures[] = new float[num_vertices*2];
		// Three vertex indices per triangle, taken from laser01_treugs.txt.
		int legs_treugs[] = new int[num_treugs*3];
		
		// Both stay null when a file has no data lines; the following get then throws, which the
		// catch turns into an early return.
		List<String> lines = null;
		List<String> lines1 = null;
		
		// read vertics & texture & normals	
		try {
			String filename;
			filename = "laser01_data.txt";	
			BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));

			String line = null;
			
			while ((line = in.readLine()) != null) {
			    // Skips comment lines, blank lines and the "vertics" header so that list entry i
			    // is vertex i.
			    if (!line.startsWith("//") && !line.trim().equals("") && !line.startsWith("vertics") ) {
			        if (lines == null)
			            lines = new ArrayList<String>();
			        lines.add(line);
			    }
			}
			in.close();
			
			// Each line holds x y z, nx ny nz, u v in that order; extra tokens are ignored, and a
			// missing token throws NoSuchElementException, which the catch handles.
			for (int i =0; i < this.num_vertices; i++) {
				String line2 = lines.get(i);
				
		    	StringTokenizer st;
				st = new StringTokenizer(line2);
		    
				legs_vertic[i*3 + 0] = Float.valueOf (st.nextToken()).floatValue();
				legs_vertic[i*3 + 1] = Float.valueOf (st.nextToken()).floatValue();
				legs_vertic[i*3 + 2] = Float.valueOf (st.nextToken()).floatValue();

				legs_normal[i*3 + 0] = Float.valueOf (st.nextToken()).floatValue();
				legs_normal[i*3 + 1] = Float.valueOf (st.nextToken()).floatValue();
				legs_normal[i*3 + 2] = Float.valueOf (st.nextToken()).floatValue();
																			
				legs_textures[i*2 + 0] = Float.valueOf (st.nextToken()).floatValue();
				legs_textures[i*2 + 1] = Float.valueOf (st.nextToken()).floatValue();					
			}		

		} catch (Exception e) {
			// Any failure stops loading here, so the buffers and program handle stay unset.
			Log.e("read", "read error", e);
			return;
		}		
		
		// read info about treugs 
		try {
			String filename;
			filename = "laser01_treugs.txt";
			BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));		
			String line = null;
			
			while ((line = in.readLine()) != null) {
			    // Same filtering as the vertex file, with "treugs" as the header to skip.
			    if (!line.startsWith("//") && !line.trim().equals("") && !line.startsWith("treugs") ) {
			        if (lines1 == null)
			            lines1 = new ArrayList<String>();
			        lines1.add(line);
			    }
			}		
			in.close();
	
			for (int i =0; i < this.num_treugs; i++) {
				String line2 = lines1.get(i);
		    
				StringTokenizer st;
				st = new StringTokenizer(line2);
		    
				// first token is the triangle number, skipped
				Integer.valueOf (st.nextToken()).intValue();
				// Indices are zero-based into the vertex arrays.
				legs_treugs[i*3 + 0] = Integer.valueOf (st.nextToken()).intValue();
				legs_treugs[i*3 + 1] = Integer.valueOf (st.nextToken()).intValue();
				legs_treugs[i*3 + 2] = Integer.valueOf (st.nextToken()).intValue();
		
			}	
			
		} catch (Exception e) {
			Log.e("read", "read error", e);
			return;
		}	
	
		// create treugs   
		int indexC = 0;   
		// This expansion is outside any try, so an index of 372 or more throws
		// ArrayIndexOutOfBoundsException out of load_Laser01.
		sector_legs.numtriangles = this.num_treugs;
		sector_legs.triangle = new Triangle[sector_legs.numtriangles];

		for (int t=0; t < this.num_treugs; t++) {
			Triangle triangle2 = new Triangle();
	
			triangle2.vertex[0] = new Vertex();

			// Example: index 5 reads the position from legs_vertic[15..17], the normal from
			// legs_normal[15..17] and u, v from legs_textures[10..11].
			int index = legs_treugs[t*3 + 0];
			triangle2.vertex[0].x = legs_vertic[index*3 + 0];
			triangle2.vertex[0].y = legs_vertic[index*3 + 1];
			triangle2.vertex[0].z = legs_vertic[index*3 + 2];
	    
			triangle2.vertex[0].xn = legs_normal[index*3 + 0];
			triangle2.vertex[0].yn = legs_normal[index*3 + 1];
			triangle2.vertex[0].zn = legs_normal[index*3 + 2];				    	
	    
			triangle2.vertex[0].u = legs_textures[index*2 + 0];
			triangle2.vertex[0].v = legs_textures[index*2 + 1];
	    
			triangle2.vertex[1] = new Vertex();
	    
			index = legs_treugs[t*3 + 1];
			triangle2.vertex[1].x = legs_vertic[index*3 + 0];
			triangle2.vertex[1].y = legs_vertic[index*3 + 1];
			triangle2.vertex[1].z = legs_vertic[index*3 + 2];
	    
			triangle2.vertex[1].xn = legs_normal[index*3 + 0];
			triangle2.vertex[1].yn = legs_normal[index*3 + 1];
			triangle2.vertex[1].zn = legs_normal[index*3 + 2];	    
	    
			triangle2.vertex[1].u = legs_textures[index*2 + 0];
			triangle2.vertex[1].v = legs_textures[index*2 + 1];    	      

			triangle2.vertex[2] = new Vertex();
	    
			index = legs_treugs[t*3 + 2];
			triangle2.vertex[2].x = legs_vertic[index*3 + 0];
			triangle2.vertex[2].y = legs_vertic[index*3 + 1];
			triangle2.vertex[2].z = legs_vertic[index*3 + 2];
	    
			triangle2.vertex[2].xn = legs_normal[index*3 + 0];
			triangle2.vertex[2].yn = legs_normal[index*3 + 1];
			triangle2.vertex[2].zn = legs_normal[index*3 + 2];	    
	    
			triangle2.vertex[2].u = legs_textures[index*2 + 0];
			triangle2.vertex[2].v = legs_textures[index*2 + 1];    	      

			sector_legs.triangle[indexC] = triangle2;
			indexC++;   
		}

		// vertics, normals, textures

		this.vertices = new float[sector_legs.numtriangles*3*mPositionDataSize];
		this.normals = new float[sector_legs.numtriangles*3*mNormalDataSize];
		this.texture = new float[sector_legs.numtriangles*3*mTextureCoordinateDataSize];
		
		// Write cursors for the three arrays; each advances by its component count per vertex.
		int indexV = 0;
		int indexN = 0;
		int indexT = 0;
	
		// Walks triangles in order and their vertices 0, 1, 2, so every three consecutive vertices
		// form one triangle for GL_TRIANGLES. Shared vertices are duplicated.
		for(Triangle triangle1: sector_legs.triangle)
		{
			for(Vertex vertex1: triangle1.vertex)
			{
	    		
			    vertices[indexV++] = vertex1.x;
			    vertices[indexV++] = vertex1.y;
			    vertices[indexV++] = vertex1.z;
	    		
			    normals[indexN++] = vertex1.xn;
			    normals[indexN++] = vertex1.yn;
			    normals[indexN++] = vertex1.zn;
	    		
			    texture[indexT++] = vertex1.u;
			    texture[indexT++] = vertex1.v;
			}
		}		

		// Initialize the buffers.
		mLaser01Positions = ByteBuffer.allocateDirect(vertices.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();		
		// put leaves the position at the end; rewinding to 0 lets GL read from the first float.
		mLaser01Positions.put(vertices).position(0);		
		
		mLaser01Normals = ByteBuffer.allocateDirect(normals.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();		
		mLaser01Normals.put(normals).position(0);		
		
		mLaser01TextureCoordinates = ByteBuffer.allocateDirect(texture.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mLaser01TextureCoordinates.put(texture).position(0);	

		
		final String vertexShader = getVertexShader();   		
		final String fragmentShader = getFragmentShader();			
		
		final int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);		
		final int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);		
		
		// The attribute names match the ones draw looks up with glGetAttribLocation.
		mProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, 
				new String[] {"a_Position",  "a_Normal", "a_TexCoordinate"});						
	}		
	
	/**
	 * Reused on every draw call instead of being allocated per frame.
	 */
	private float [] mModelMatrix = new float[16];
	private float [] mMVPMatrix = new float[16];
	
	/**
	 * Uniform and attribute locations, looked up again on each draw call.
	 */
	private int mMVPMatrixHandle;
	private int mMVMatrixHandle;
	private int mLightPosHandle;
	private int mTextureUniformHandle;
	private int mPositionHandle;
	private int mNormalHandle;
	private int mTextureCoordinateHandle;
	
	/**
	 * Bytes per float, used to size the direct byte buffers.
	 */
	private final int mBytesPerFloat = 4;	
	private final int mPositionDataSize = 3;	
	private final int mNormalDataSize = 3;	
	private final int mTextureCoordinateDataSize = 2;
	
	/**
	 * Set only by loadGLTexture_a; it keeps the int default of 0 until that runs.
	 */
	private int mTextureDataHandle;	
	
	/**
	 * Positions the mesh by the given offsets and rotates it by zrot2_legs degrees about Z. The GL
	 * parameter is not used; every call goes through GLES20.
	 */
	public void draw(GL10 gl, float dx_legs, float dy_legs, float dz_legs, float zrot2_legs)
	{		
		GLES20.glUseProgram(mProgramHandle);
        
		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");		
		mMVMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVMatrix");		
		mLightPosHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_LightPos");		
		mTextureUniformHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_Texture");		
		
		mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");		
		mNormalHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Normal");		
		mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinate");		
		
		// The sampler uniform is set to 0 to match texture unit GL_TEXTURE0.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle);		
		GLES20.glUniform1i(mTextureUniformHandle, 0);
		
		
		// translateM followed by rotateM post-multiplies, so the mesh turns about its own origin
		// before it is offset. For example, 90 degrees maps local +X to +Y, and then the offsets
		// are added.
		Matrix.setIdentityM(mModelMatrix, 0);		
		
		Matrix.translateM(mModelMatrix, 0, dx_legs, dy_legs, dz_legs); 	
				
		// A zero angle skips the rotation, leaving only the translation.
		if(zrot2_legs!=0.0f)
		Matrix.rotateM(mModelMatrix, 0, zrot2_legs, 0.0f, 0.0f, 1.0f);		
		
		// mLaser01Positions
		mLaser01Positions.position(0);
		// Stride 0 means tightly packed: three floats per position, matching the layout of the
		// flattened array.
		GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false,
				0, mLaser01Positions);
		GLES20.glEnableVertexAttribArray(mPositionHandle);		
		
		// mLaser01Normals
		mLaser01Normals.position(0);
		// Normals use the same tightly packed layout, three floats each, and line up index by
		// index with the positions.
		GLES20.glVertexAttribPointer(mNormalHandle, mNormalDataSize, GLES20.GL_FLOAT, false,
				0, mLaser01Normals);

		GLES20.glEnableVertexAttribArray(mNormalHandle);
		
		// mLaser01TextureCoordinates
		mLaser01TextureCoordinates.position(0);		
		// Two floats per vertex for the texture coordinates, in the same vertex order as the
		// positions.
		GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false,
				0, mLaser01TextureCoordinates);

		GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
		
		// This multiplies the view matrix by the model matrix, and stores the result in the MVP matrix
		// (which currently contains model * view).
		Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mViewMatrix, 0, mModelMatrix, 0);
		
		// Pass in the modelview matrix.
		GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);

		// This multiplies the modelview matrix by the projection matrix, and stores the result in the MVP matrix
		// (which now contains model * view * projection).
		Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mProjectionMatrix, 0, mMVPMatrix.clone(), 0);
		
		// Pass in the combined matrix.
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);

		// Pass in the light position in eye space.		
		GLES20.glUniform3f(mLightPosHandle, GLSurfaceView.mLightPosInEyeSpace[0], GLSurfaceView.mLightPosInEyeSpace[1], GLSurfaceView.mLightPosInEyeSpace[2]);
		
		// Draws 148 * 3 = 444 vertices starting at vertex 0, exactly the number the buffers hold.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, num_treugs * 3);	
		
	}	
	
    /**
     * One expanded vertex: position, texture coordinate and normal copied out of the parsed
     * arrays.
     */
    public class Vertex {
    	public float x;
    	public float y;
    	public float z;
    	public float u;
    	public float v;
    	public float xn;
    	public float yn;
    	public float zn;
    }	

    /**
     * The three vertex slots start as null and are filled in by load_Laser01.
     */
    public class Triangle {
    	public Vertex[] vertex;
    	public Triangle() {
    		vertex = new Vertex[3];
    	}
    }
    
    /**
     * Triangle list whose numtriangles is set equal to the length of the triangle array.
     */
    public class Sector {
    	public int numtriangles;
    	public Triangle[] triangle;
    }   
    
    /**
     * Stores the handle that draw binds to texture unit 0; call it before draw.
     */
    public void loadGLTexture_a(Context context) 
    {    	    		
    	mTextureDataHandle = TextureHelper.loadTexture(context, R.drawable.laser_texture01);    	    
    }        

}
