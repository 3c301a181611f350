/*
 * Loads a textured rectangle of two triangles from two text assets, unrolls it into native float
 * buffers and draws it with a lit, textured shader program. load_Pol01 reads a vertex table with a
 * position, normal and texture coordinate per line, and a triangle index list. It resolves them
 * into Sector, Triangle and Vertex objects, flattens those into three direct FloatBuffers, and
 * compiles and links the shaders. loadGLTexture stores a texture handle. Each draw then binds the
 * program, texture and buffers, and combines the model matrix with the view matrix, projection
 * matrix and light position read from static fields of GLSurfaceView. Both loaders must run before
 * draw, which reads the handles and buffers they set.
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

public class Pol01 {
	
	/**
	 * Kept from the constructor; load_Pol01 opens assets and raw shader sources through it, while
	 * loadGLTexture uses the context passed to it instead.
	 */
	private Context context;
	/** The floor's data asset; Pol06 reads its own. */
	protected String data_file = "pol01_data.txt";
	private int mProgramHandle;
    /**
     * These counts fix how many kept lines are read from each asset and size every array; extra
     * lines are ignored, and too few make load_Pol01 log and return.
     */
    public final int num_vertices = 4;
    public final int num_treugs = 2;
    /**
     * Sizes the direct byte buffers: 18 position floats take 72 bytes.
     */
    private final int mBytesPerFloat = 4;
    /**
     * Components per vertex for each attribute; each buffer holds one attribute tightly packed, so
     * draw passes stride 0.
     */
    private final int mPositionDataSize = 3;
    private final int mNormalDataSize = 3;
    private final int mTextureCoordinateDataSize = 2;
    private int mTextureDataHandle; 
    
    /**
     * Column-major 4x4 matrices as android.opengl.Matrix expects; mMVPMatrix holds model-view
     * first and is then overwritten with model-view-projection in the same draw.
     */
    private float[] mModelMatrix = new float[16];
    private float[] mMVPMatrix   = new float[16];
    
    /**
     * Looked up from mProgramHandle on every draw; GL returns -1 for a name the linked program
     * does not use.
     */
    private int mMVPMatrixHandle;
    private int mMVMatrixHandle;
    private int mLightPosHandle;
    private int mPositionHandle;
    private int mNormalHandle;
    private int mTextureUniformHandle;
    private int mTextureCoordinateHandle;    
    
    /**
     * Flat copies of the unrolled triangles, used only to fill the FloatBuffers below.
     */
    private float[] vertices;
    private float[] normals;
    private float[] texture;
    /**
     * Left at position 0 after loading; draw rewinds each one again before handing it to GL.
     */
    public FloatBuffer mPolPositions;
    public FloatBuffer mPolNormals;
    public FloatBuffer mPolTextureCoordinates;
	
    private Sector sector_legs;

	/**
	 * Inner non-static classes, so each instance belongs to a Pol01; they hold per-corner data
	 * after indices are resolved.
	 */
	public class Vertex {
		public float x,y,z,u,v;                     // 3d vector and texture coordinate
		public float xn, yn, zn;	
	}

	public class Triangle {
		public Vertex[] vertex = new Vertex[3];
	}

	/**
	 * After loading, numtriangles equals triangle.length and num_treugs.
	 */
	public class Sector {
		public int numtriangles;
		public Triangle[] triangle;
	}
	
	public Pol01(Context context) {
		this.context = context;
	}
	
    /**
     * Returns the shader per_pixel_vertex_shader_tex_and_light as 
     * a string.
     * 
     * @return A string containing the source code of the shader's
     *         vertex shader.
     */
    protected String getVertexShader() {
        // Protected, so a subclass can supply a different shader source; load_Pol01 calls both
        // getters.
        return RawResourceReader.readTextFileFromRawResource(this.context, R.raw.per_pixel_vertex_shader_tex_and_light);
    }                
    
    /**
     * Returns the shader per_pixel_fragment_shader_tex_and_light 
     * as a string.
     * 
     * @return A string containing the source code of the shader's
     *         fragment shader.
     */
    protected String getFragmentShader() {
        return RawResourceReader.readTextFileFromRawResource(this.context, R.raw.per_pixel_fragment_shader_tex_and_light);
    } 
    
    /**
     * Reads data_file and pol_treugs.txt, builds the triangles, fills the buffers and links the
     * program; on any read or parse error it logs and returns before touching buffers or program.
     */
    public void load_Pol01() {
    	sector_legs = new Sector();

    	float[] legs_vertic = new float[num_vertices*3];
    	float[] legs_normal = new float[num_vertices*3];
    	float[] legs_textures = new float[num_vertices*2];
    	int[] legs_treugs = new int[num_treugs*3];
    	
    	// Stays null until a line is kept; if the asset keeps none, lines.get throws
    	// NullPointerException, which the catch below logs.
    	List<String> lines = null;
    	try {
    		String fileName = data_file;
    		BufferedReader reader = new BufferedReader(new InputStreamReader(this.context.getAssets().open(fileName)));
    		
    		String line;
    		while((line = reader.readLine()) != null) {
           	    // Skips comment, blank and header lines; startsWith is tested on the untrimmed
           	    // line, so an indented "//" line is kept and parsed.
           	    if (!(line.startsWith("//") || line.trim().equals("") || line.startsWith("vertics"))) {
           	    	if(lines == null) {
        	    		lines = new ArrayList<String>();
        	    	}
        	    	lines.add(line);
        	    }
        	}            	
        	reader.close();
        	
        	// Each kept line must give eight numbers: x y z, nx ny nz, u v. A missing token throws
        	// NoSuchElementException and a bad one NumberFormatException, both caught below.
        	// Example: the second line "1 0 -1 0 1 0 1 0" fills legs_vertic[3..5],
        	// legs_normal[3..5] and legs_textures[2..3].
        	for(int i = 0; i < num_vertices; i++) {
        	    line = lines.get(i);
        	    StringTokenizer st = new StringTokenizer(line);
        	    legs_vertic[i*3 + 0] = Float.valueOf(st.nextToken());
        	    legs_vertic[i*3 + 1] = Float.valueOf(st.nextToken());
        	    legs_vertic[i*3 + 2] = Float.valueOf(st.nextToken());
        	    
        	    legs_normal[i*3 + 0] = Float.valueOf(st.nextToken());
        	    legs_normal[i*3 + 1] = Float.valueOf(st.nextToken());
        	    legs_normal[i*3 + 2] = Float.valueOf(st.nextToken());
        	    
        	    legs_textures[i*2 + 0] = Float.valueOf(st.nextToken());
        	    legs_textures[i*2 + 1] = Float.valueOf(st.nextToken());
        	}
    	} catch(Exception e) {
    		Log.e("read", "read error", e);
    		return;
    	}

    	// Reset so the index lines start a fresh list instead of appending to the vertex lines.
    	lines = null;
    	try {
    		// Fixed asset name, not data_file, so every instance reads the same triangle list.
    		String fileName = "pol_treugs.txt";
    		BufferedReader reader = new BufferedReader(new InputStreamReader(this.context.getAssets().open(fileName)));
    		
    		String line;
    		while((line = reader.readLine()) != null) {
           	    if (!(line.startsWith("//") || line.trim().equals("") || line.startsWith("treugs"))) {
           	    	if(lines == null) {
        	    		lines = new ArrayList<String>();
        	    	}
        	    	lines.add(line);
        	    }
        	}            	
        	reader.close();
        	
        	// Each line is an ignored leading number followed by three vertex indices, for example
        	// "0 0 1 2".
        	for(int i = 0; i < num_treugs; i++) {
        	    line = lines.get(i);
        	    StringTokenizer st = new StringTokenizer(line);
        	    // the first number of the line is skipped
        		Integer.valueOf(st.nextToken());
        	    legs_treugs[i*3 + 0] = Integer.valueOf(st.nextToken());
        	    legs_treugs[i*3 + 1] = Integer.valueOf(st.nextToken());
        	    legs_treugs[i*3 + 2] = Integer.valueOf(st.nextToken());
        	}
    	} catch(Exception e) {
    		Log.e("read", "read error", e);
    		return;
    	}
    
    	// Indices must lie in 0..num_vertices-1; this part is outside both try blocks, so an
    	// out-of-range index throws ArrayIndexOutOfBoundsException to the caller instead of being
    	// logged.
    	sector_legs.numtriangles = num_treugs;
    	sector_legs.triangle = new Triangle[sector_legs.numtriangles];
    	
		// counter always equals i. Each corner is copied by value, so corners shared by both
		// triangles are duplicated. Example: index 2 reads legs_vertic[6..8], legs_normal[6..8]
		// and legs_textures[4..5].
		for(int i = 0, counter = 0; i < num_treugs; i++, counter++) {
        	Triangle triangle1 = new Triangle();

        	triangle1.vertex[0] = new Vertex();
        	int index_temp = legs_treugs[i*3 + 0];
        	triangle1.vertex[0].x = legs_vertic[index_temp*3 + 0];
        	triangle1.vertex[0].y = legs_vertic[index_temp*3 + 1];
        	triangle1.vertex[0].z = legs_vertic[index_temp*3 + 2];
        	
        	triangle1.vertex[0].xn = legs_normal[index_temp*3 + 0];
        	triangle1.vertex[0].yn = legs_normal[index_temp*3 + 1];
        	triangle1.vertex[0].zn = legs_normal[index_temp*3 + 2];
        	
        	triangle1.vertex[0].u = legs_textures[index_temp*2 + 0];
        	triangle1.vertex[0].v = legs_textures[index_temp*2 + 1];
        	
        	triangle1.vertex[1] = new Vertex();
        	index_temp = legs_treugs[i*3 + 1];
        	triangle1.vertex[1].x = legs_vertic[index_temp*3 + 0];
        	triangle1.vertex[1].y = legs_vertic[index_temp*3 + 1];
        	triangle1.vertex[1].z = legs_vertic[index_temp*3 + 2];
        	
        	triangle1.vertex[1].xn = legs_normal[index_temp*3 + 0];
        	triangle1.vertex[1].yn = legs_normal[index_temp*3 + 1];
        	triangle1.vertex[1].zn = legs_normal[index_temp*3 + 2];
  	
        	triangle1.vertex[1].u = legs_textures[index_temp*2 + 0];
        	triangle1.vertex[1].v = legs_textures[index_temp*2 + 1];

        	triangle1.vertex[2] = new Vertex();
        	index_temp = legs_treugs[i*3 + 2];
        	triangle1.vertex[2].x = legs_vertic[index_temp*3 + 0];
        	triangle1.vertex[2].y = legs_vertic[index_temp*3 + 1];
        	triangle1.vertex[2].z = legs_vertic[index_temp*3 + 2];
        	
        	triangle1.vertex[2].xn = legs_normal[index_temp*3 + 0];
        	triangle1.vertex[2].yn = legs_normal[index_temp*3 + 1];
        	triangle1.vertex[2].zn = legs_normal[index_temp*3 + 2];
        	
        	triangle1.vertex[2].u = legs_textures[index_temp*2 + 0];
        	triangle1.vertex[2].v = legs_textures[index_temp*2 + 1];
        	
        	sector_legs.triangle[counter] = triangle1;
        }
		
		// our vertices.
		vertices = new float[sector_legs.numtriangles*3*3];
		normals = new float[sector_legs.numtriangles*3*3];
		texture = new float[sector_legs.numtriangles*3*2];

		// Flattened in triangle order and corner order: 2 triangles × 3 corners give 18 position,
		// 18 normal and 12 texture floats, matching the vertex count draw passes to glDrawArrays.
		int vc = 0, nc = 0, tc = 0;
		for(Triangle triangle : sector_legs.triangle) {
		    for(Vertex vertex : triangle.vertex){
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
		
        // Direct buffers in native byte order let GL read the floats from native memory; put
        // advances the position to the end, so position(0) rewinds it for reading.
        mPolPositions = ByteBuffer.allocateDirect(
        		vertices.length * this.mBytesPerFloat)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mPolPositions.put(vertices).position(0);
                
        mPolNormals = ByteBuffer.allocateDirect(normals.length 
            * this.mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mPolNormals.put(normals).position(0);
                
        mPolTextureCoordinates = ByteBuffer.allocateDirect(texture.length 
            * this.mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mPolTextureCoordinates.put(texture).position(0);                      

        String vertexShader = getVertexShader();
        String fragmentShader = getFragmentShader();
        
        int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);            
        int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);           
        // These attribute names must match the shader sources and the strings draw looks up.
        mProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, 
            new String[] {"a_Position",  "a_Normal", "a_TexCoordinate"});
    }
    
    /**
     * Sets up program, texture and attributes, then sends view × model as u_MVMatrix. It then
     * multiplies projection by a clone of that matrix, because Matrix.multiplyMM gives undefined
     * results when the output overlaps an input, and sends the product as u_MVPMatrix. Finally it
     * sends the eye-space light position and draws.
     */
    public void draw(GL10 gl) {
        // Locations are queried each frame, not cached at load time.
        GLES20.glUseProgram(mProgramHandle); 
        
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
        mMVMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVMatrix");
        mLightPosHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_LightPos");
        mTextureUniformHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_Texture");
        mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");
        mNormalHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Normal");
        mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinate");
        
        // The sampler uniform is set to 0 to match unit GL_TEXTURE0; mTextureDataHandle comes from
        // loadGLTexture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle);
        GLES20.glUniform1i(mTextureUniformHandle, 0);   
        
        // Set the model matrix to a translation of the floor.
        float x = 0, y = 0, z = 0;
        
        // With x, y and z at zero the translation leaves the identity, so the floor is drawn at
        // its file coordinates.
        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.translateM(mModelMatrix, 0, x, y, z);
        
        // Pass in the position information
        mPolPositions.position(0);        
        // Stride 0 means consecutive triples in the buffer.
        GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 
        		0, mPolPositions);        
                
        GLES20.glEnableVertexAttribArray(mPositionHandle);        
        
        // Pass in the normal information
        mPolNormals.position(0);
        GLES20.glVertexAttribPointer(mNormalHandle, mNormalDataSize, GLES20.GL_FLOAT, false, 
                                0, mPolNormals);
        
        GLES20.glEnableVertexAttribArray(mNormalHandle);
        
        // Pass in the texture coordinate information
        mPolTextureCoordinates.position(0);
        // Two floats per vertex, read from the buffer filled with u, v pairs.
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 
        		0, mPolTextureCoordinates);
                        
        // All three arrays must be enabled, or the shader reads a constant attribute value instead
        // of the buffer.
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
        // num_treugs * 3 = 6 vertices. It must match the number of vertices packed into
        // the buffers, or GL reads past them or drops a triangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, num_treugs * 3);		
    }
    
    /**
     * Loads R.drawable.pol02 through TextureHelper and keeps the handle for draw; it is separate
     * from load_Pol01, so it must also be called before the first draw.
     */
    public void loadGLTexture(GL10 gl, Context context) {
    	mTextureDataHandle = TextureHelper.loadTexture(context, R.drawable.pol02);
    }
}
