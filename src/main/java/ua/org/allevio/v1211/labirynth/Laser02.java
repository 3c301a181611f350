/*
 * Loads a fixed-size textured triangle mesh from two asset text files, compiles a
 * lighting-and-texture shader program, and draws the mesh at a given position and z-rotation.
 * load_Laser02 parses vertex records and index triples, expands each indexed triangle into flat
 * non-indexed position, normal and texture arrays, and copies them into direct native-order float
 * buffers. loadGLTexture_a stores the texture handle that draw binds to unit 0. Both must run on a
 * thread with a current GL context before draw, because draw uses the program handle, the buffers
 * and the texture handle they set. draw combines its own model matrix with the view and projection
 * matrices and light position held as static fields on GLSurfaceView.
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
import java.util.StringTokenizer;

import javax.microedition.khronos.opengles.GL10;

import ua.org.allevio.v1211.labirynth.common.RawResourceReader;
import ua.org.allevio.v1211.labirynth.common.ShaderHelper;
import ua.org.allevio.v1211.labirynth.common.TextureHelper;

public class Laser02 {
	/**
	 * Set once by load_Laser02; stays 0 if loading returns early from a read error.
	 */
	private int 								mProgramHandle;
	private int 								mMVPMatrixHandle;
	private int 								mMVMatrixHandle;
	private int 								mLightPosHandle;
	private int 								mPositionHandle;
	private int 								mNormalHandle;
	
	private int 								mTextureCoordinateHandle;

	/**
	 * Fixed counts that both asset files must satisfy: exactly the first 40 vertex lines and the
	 * first 16 triangle lines are used, extra lines are ignored, and fewer lines throw inside the
	 * read try and abort loading.
	 */
	public final int 							num_vertices = 40;
	public final int 							num_treugs = 16; 
	
	/**
	 * Size of a Java float in bytes, used to size the direct buffers.
	 */
	private final int 							mBytesPerFloat = 4;	
	private final int 							mPositionDataSize = 3;
	private final int 							mNormalDataSize = 3;
	private final int 							mTextureCoordinateDataSize = 2;

	private Context								context;	

	public FloatBuffer  						mLaser02Positions;
	public FloatBuffer  						mLaser02Normals;
	public FloatBuffer 							mLaser02TextureCoordinates; 
	
	private int									mTextureUniformHandle;
	private int									mTextureDataHandle;
	
	/**
	 * Scratch matrices reused on every draw call; the MVP array first holds view times model, then
	 * projection times that.
	 */
	private float[] 							mModelMatrix = new float[16];
	private float[] 							mMVPMatrix = new float[16];
	
	/**
	 * Flattened, non-indexed copies of the mesh: each triangle contributes three full vertices, so
	 * shared vertices are duplicated.
	 */
	private float[]								vertices;
	private float[]								normals;
	private float[]								texture;

	/**
	 * Intermediate per-triangle form built from the index file before flattening.
	 */
	private Sector								sector_legs;

	/**
	 * One expanded vertex: position, normal and texture coordinate copied from the parsed tables.
	 */
	public class Vertex {
		public float	x, y, z;
		public float	xn, yn, zn;
		public float	u, v;
	}
	/**
	 * Holds three Vertex references; the constructor only allocates the slots, so each element is
	 * filled in load_Laser02.
	 */
	public class Triangle {
		public Triangle() {
			vertex = new Vertex[3];
		}
		public	Vertex	vertex[];
	}
	public class Sector {
		public	int			numtriangles;
		public	Triangle[]	triangle;
	}

	public Laser02(Context _context){
		context = _context;
	}
	
    protected String getVertexShader()
    {
        return RawResourceReader.readTextFileFromRawResource(context, R.raw.per_pixel_vertex_shader_tex_and_light);
    }                

    protected String getFragmentShader()
    {
        return RawResourceReader.readTextFileFromRawResource(context, R.raw.per_pixel_fragment_shader_tex_and_light);
    }
	
	/**
	 * Builds the mesh and shader program; on any parse or I/O error inside the two read blocks it
	 * logs and returns, leaving the buffers and program unset.
	 */
	public void load_Laser02(){
		
		int			num_vertic;
		int			num_treug;
		
		String 		line;
		String 		fileName;
		
		sector_legs	=	new Sector();
			
		float[] legs_vertic 	=	new float[num_vertices*3];
		float[] legs_normal 	= 	new float[num_vertices*3];
		float[] legs_textures	=	new float[num_vertices*2];
		int[]	legs_treugs		=	new int [num_treugs*3];		
		
		ArrayList<String> legs_vertics	= null;
		ArrayList<String> legs_treug_s	= null;
		
		try {
			fileName = "laser02_data.txt";
			BufferedReader buf = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
			while ((line = buf.readLine()) != null) {
				// Only lines beginning with these markers at column 0 are skipped; an indented
				// comment line would be kept and parsed as data.
				if (line.startsWith("//")) {
					continue;
				}
				if (line.trim().equals("")) {
					continue;
				}
				if (line.startsWith("vertics")) {
					continue;
				}
				// The list is created lazily, so a file holding only skipped lines leaves it null
				// and the get below throws, which the catch turns into an early return.
				if (legs_vertics == null) {
					legs_vertics = new ArrayList<>();
				}
				legs_vertics.add(line);
			}
			buf.close();
			
			// Each vertex line holds eight whitespace-separated numbers: x y z, nx ny nz, u v;
			// tokens after the eighth are ignored.
			for(num_vertic=0; num_vertic<num_vertices; num_vertic++)
			{
				line = legs_vertics.get(num_vertic);
				StringTokenizer token = new StringTokenizer(line);			
				// Vertex n lands at offsets 3n..3n+2 in the position and normal tables and
				// 2n..2n+1 in the texture table; for n = 5 that is 15..17 and 10..11.
				legs_vertic[num_vertic*3+0] = Float.valueOf(token.nextToken());
				legs_vertic[num_vertic*3+1] = Float.valueOf(token.nextToken());
				legs_vertic[num_vertic*3+2] = Float.valueOf(token.nextToken());
				
				legs_normal[num_vertic*3+0] = Float.valueOf(token.nextToken());
				legs_normal[num_vertic*3+1] = Float.valueOf(token.nextToken());
				legs_normal[num_vertic*3+2] = Float.valueOf(token.nextToken());
				
				legs_textures[num_vertic*2+0] = Float.valueOf(token.nextToken());
				legs_textures[num_vertic*2+1] = Float.valueOf(token.nextToken());
				
			}			
			
		} catch (Exception e) {Log.e("read", "read error", e); return;}
		
		try {
			
			fileName = "laser02_treugs.txt";
			BufferedReader buf = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
			while ((line = buf.readLine()) != null) {
				if (line.startsWith("//")) {
					continue;
				}
				if (line.trim().equals("")) {
					continue;
				}				
				if (line.startsWith("treugs")) {
					continue;
				}
				if (legs_treug_s == null) {
					legs_treug_s = new ArrayList<>();
				}
				legs_treug_s.add(line);
			}
			buf.close();			
			// Each triangle line holds four integers; only the last three are kept as zero-based
			// indices into the 40 vertices.
			for(num_treug=0; num_treug<num_treugs; num_treug++)
			{
				line = legs_treug_s.get(num_treug);
				StringTokenizer token=new StringTokenizer(line);			
				// first token is the triangle number, skipped
				Integer.valueOf(token.nextToken()).intValue();
				legs_treugs[num_treug*3+0] = Integer.valueOf(token.nextToken());
				legs_treugs[num_treug*3+1] = Integer.valueOf(token.nextToken());
				legs_treugs[num_treug*3+2] = Integer.valueOf(token.nextToken());	
			}
			
		} catch (Exception e) {Log.e("read", "read error", e); return;}

		sector_legs.numtriangles	=	num_treugs;
		sector_legs.triangle		=	new Triangle[sector_legs.numtriangles];
		
		int	i=0;
		int	index_temp;
		// Index lookups here are outside both try blocks, so an index outside 0..39 throws out of
		// the method instead of being logged.
		for (num_treug = 0; num_treug < num_treugs; num_treug++) {				
			Triangle triangle = new Triangle();
			
			int k=0;
			triangle.vertex[k] = new Vertex();
			
			// With index 5, position comes from legs_vertic[15..17], the normal from
			// legs_normal[15..17] and u, v from legs_textures[10..11].
			index_temp = legs_treugs[num_treug*3+0];			
			triangle.vertex[k].x = legs_vertic[index_temp*3+0];
			triangle.vertex[k].y = legs_vertic[index_temp*3+1];
			triangle.vertex[k].z = legs_vertic[index_temp*3+2];
			
			triangle.vertex[k].xn = legs_normal[index_temp*3+0];
			triangle.vertex[k].yn = legs_normal[index_temp*3+1];
			triangle.vertex[k].zn = legs_normal[index_temp*3+2];
			
			triangle.vertex[k].u = legs_textures[index_temp*2+0];		
			triangle.vertex[k].v = legs_textures[index_temp*2+1];
			
			k=1;
			triangle.vertex[k] = new Vertex();
			
			index_temp = legs_treugs[num_treug*3+1];			
			triangle.vertex[k].x = legs_vertic[index_temp*3+0];
			triangle.vertex[k].y = legs_vertic[index_temp*3+1];
			triangle.vertex[k].z = legs_vertic[index_temp*3+2];
			
			triangle.vertex[k].xn = legs_normal[index_temp*3+0];
			triangle.vertex[k].yn = legs_normal[index_temp*3+1];
			triangle.vertex[k].zn = legs_normal[index_temp*3+2];
			
			triangle.vertex[k].u = legs_textures[index_temp*2+0];		
			triangle.vertex[k].v = legs_textures[index_temp*2+1];
			
			k=2;
			triangle.vertex[k] = new Vertex();
			
			index_temp = legs_treugs[num_treug*3+2];			
			triangle.vertex[k].x = legs_vertic[index_temp*3+0];
			triangle.vertex[k].y = legs_vertic[index_temp*3+1];
			triangle.vertex[k].z = legs_vertic[index_temp*3+2];
			
			triangle.vertex[k].xn = legs_normal[index_temp*3+0];
			triangle.vertex[k].yn = legs_normal[index_temp*3+1];
			triangle.vertex[k].zn = legs_normal[index_temp*3+2];
			
			triangle.vertex[k].u = legs_textures[index_temp*2+0];		
			triangle.vertex[k].v = legs_textures[index_temp*2+1];
			
			sector_legs.triangle[i++] = triangle;
			
		}

			// Sizes follow triangle count times three vertices: 16*3*3 = 144 floats for positions
			// and normals, 16*3*2 = 96 for texture coordinates.
			vertices = new float[sector_legs.numtriangles*3*3];
			normals	 = new float[sector_legs.numtriangles*3*3];
			texture	 = new float[sector_legs.numtriangles*3*2];
			
			int		i_vertices=0, i_normals=0, i_texture=0;
			// Walks triangles in file order and their vertices in slot order 0, 1, 2, so buffer
			// order matches the order written to the index file.
			for (Triangle triangle : sector_legs.triangle) {
				for (Vertex vertex : triangle.vertex) {
					vertices[i_vertices++] = vertex.x;
					vertices[i_vertices++] = vertex.y;
					vertices[i_vertices++] = vertex.z;
					
					normals[i_normals++] = vertex.xn;
					normals[i_normals++] = vertex.yn;
					normals[i_normals++] = vertex.zn;
					
					texture[i_texture++] = vertex.u;
					texture[i_texture++] = vertex.v;										
				}
			}
		
		// Direct native-order buffers are needed because GL reads client-side attribute data from
		// them; 144 floats take 576 bytes, 96 take 384.
		mLaser02Positions = ByteBuffer.allocateDirect(vertices.length * mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();		
		mLaser02Positions.put(vertices).position(0);

		mLaser02Normals	= ByteBuffer.allocateDirect(normals.length * mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();		
		mLaser02Normals.put(normals).position(0);
		
		mLaser02TextureCoordinates = ByteBuffer.allocateDirect(texture.length * mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();		
		mLaser02TextureCoordinates.put(texture).position(0);
    		
        // Shader compilation and linking need a current GL context, which also ties load_Laser02
        // to the GL thread.
        final String vertexShader = getVertexShader();
        final String fragmentShader = getFragmentShader();
                
        final int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);            
        final int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);                  
        
        // The attribute names given here are the same ones whose locations draw looks up.
        mProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, 
                new String[] {"a_Position", "a_Normal", "a_TexCoordinate"});
		
	}

	/**
	 * Draws all 48 vertices at (x, y, z), rotated zrot2 degrees about the model's own z axis; the
	 * gl parameter is not used.
	 */
	public void draw(GL10 gl, float x, float y, float z, float zrot2) 
	{
		GLES20.glUseProgram(mProgramHandle);     
        
        // Uniform and attribute locations are looked up again on every call rather than cached
        // after linking.
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
        mMVMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVMatrix");
        mLightPosHandle	= GLES20.glGetUniformLocation(mProgramHandle, "u_LightPos");
        mTextureUniformHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_Texture");
        mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");        
        mNormalHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Normal");        
        mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinate");     
        
        // The sampler uniform is set to 0 to match texture unit 0 activated here; if
        // loadGLTexture_a was never called the handle is still 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);        
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle);
        GLES20.glUniform1i(mTextureUniformHandle, 0);
        
        
        // translateM then rotateM gives model = T * R, so vertices are rotated about the origin
        // first and then moved to (x, y, z).
        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.translateM(mModelMatrix, 0, x, y, z);
        // A zero angle skips the rotation, leaving a pure translation.
        if (zrot2 != 0.0f) 
        	Matrix.rotateM(mModelMatrix, 0, zrot2, 0.0f, 0.0f, 1.0f);
        
    	// Each buffer is rewound to position 0 because glVertexAttribPointer reads from the
    	// buffer's current position.
    	mLaser02Positions.position(0);    	
		GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 0, mLaser02Positions);
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		
		// Pass in the normal information
		mLaser02Normals.position(0);
		GLES20.glVertexAttribPointer(mNormalHandle, mNormalDataSize, GLES20.GL_FLOAT, false, 0, mLaser02Normals);        
		GLES20.glEnableVertexAttribArray(mNormalHandle);        
        
        //Pass in texture 
        mLaser02TextureCoordinates.position(0);
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 
        		0, mLaser02TextureCoordinates);
        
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
        
 		// Vertex count is triangles times three, 16 * 3 = 48, because the arrays are non-indexed.
 		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, num_treugs*3);
	}	
	
	/**
	 * Uses the context passed in rather than the stored one, and must run on the GL thread because
	 * it creates a GL texture.
	 */
	public void loadGLTexture_a(Context context) {
		mTextureDataHandle = TextureHelper.loadTexture(context, R.drawable.laser_luch2);
	}	
}
