/*
 * Loads a ceiling quad from two text assets, expands it into flat per-vertex position, normal and
 * texture arrays, and uploads them into native-order float buffers along with a compiled lit,
 * textured shader program. The vertex asset comes from data_file; the triangle asset supplies
 * index triples into that vertex list. The expected call order is: construct, call load_Potolok01
 * and loadGLTexture while a GL context is current, then call draw each frame. draw reads the
 * shared view, projection and light values from static fields of GLSurfaceView.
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
 * Subclasses can swap the vertex asset through data_file and the shaders through the two protected
 * getters.
 */
public class Potolok01 {
	
	/**
	 * load reads exactly this many vertex lines. Extra lines are ignored, and fewer lines throw
	 * inside the try, so load logs and returns early.
	 */
	public final int num_vertices = 4;
	/**
	 * Two triangles make six drawn vertices, which is the count draw passes to glDrawArrays.
	 */
	public final int num_treugs = 2;
	
	/** This is a handle to our vertexes data. */
	public FloatBuffer mPotolokPositions;
	
	/**
	 * Holds three floats per drawn vertex, in the same vertex order as mPotolokPositions.
	 */
	public FloatBuffer mPotolokNormals;
	
	/**
	 * Holds two floats (u, v) per drawn vertex, in the same order as the positions.
	 */
	public FloatBuffer mPotolokTextureCoordinates;
	
	/** Size of a float in bytes. */
	private final int mBytesPerFloat = 4;
	
	/** Size of the position data in elements. */
	private final int mPositionDataSize = 3;
	
	/** Size of the normal data in elements. */
	private final int mNormalDataSize = 3;
	
	/** Size of the texture coordinate data in elements. */
	private final int mTextureCoordinateDataSize = 2;
	
	/** This is a handle to our shading program. */
	private int mProgramHandle;
	
	/** This is a handle to our texture data. */
	private int mTextureDataHandle;
	
	/**
	 * Intermediate triangle list built during load. It is flattened into the three arrays below.
	 */
	private Sector sector_legs;
	
	/**
	 * For two triangles, vertices and normals each get 2*3*3 = 18 floats and texture gets 2*3*2 =
	 * 12.
	 */
	private float vertices[];
	private float normals[];
	private float texture[];	
	
	/** This will be used to pass in the transformation matrix. */
	private int mMVPMatrixHandle;
	
	/** This will be used to pass in the modelview matrix. */
	private int mMVMatrixHandle;
	
	/** This will be used to pass in the light position. */
	private int mLightPosHandle;
	
	/** This will be used to pass in the texture. */
	private int mTextureUniformHandle;
	
	/** This will be used to pass in model position information. */
	private int mPositionHandle;
	
	/** This will be used to pass in model normal information. */
	private int mNormalHandle;
	
	/** This will be used to pass in model texture coordinate information. */
	private int mTextureCoordinateHandle;
	
	private Context context;
	/** The ceiling's data asset; Potolok06 reads its own. */
	protected String data_file = "potolok01_data.txt";
	
	/**
	 * Scratch matrices are reused by every draw call instead of being allocated per frame.
	 */
	private float[] mModelMatrix = new float[16];
	private float[] mMVPMatrix = new float[16];
	
	/**
	 * Only stores the context. No GL calls happen until load_Potolok01.
	 */
	public Potolok01(Context context) {
		this.context = context;
	}	
    
	protected String getVertexShader() {	
		return RawResourceReader.readTextFileFromRawResource(context, R.raw.per_pixel_vertex_shader_tex_and_light);
	}
	protected String getFragmentShader() {
		return RawResourceReader.readTextFileFromRawResource(context, R.raw.per_pixel_fragment_shader_tex_and_light);
	}
    
    	
	/**
	 * Needs a current GL context because it compiles and links shaders at the end. If either asset
	 * fails to read or parse, it returns before any buffer or program is created.
	 */
	public void load_Potolok01 (){			
		sector_legs = new Sector();
		float[] legs_vertic = new float[num_vertices*3];
		float[] legs_normal = new float[num_vertices*3];
		float[] legs_textures=  new float[2*num_vertices];		
		int[] legs_treugs = new int[3*num_treugs];
		// Stays null until the first data line arrives. A file with no data lines makes lines.get
		// throw inside the try.
		List<String> lines = null;
		int num_vertic = 0;
		try {
			String inputFile = data_file;			
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(inputFile)));
			while (true) {
				String line = br.readLine();
				if(line==null) break;
				// The checks use the untrimmed line, so an indented comment line is still treated
				// as data.
				if (line.startsWith("//")) continue;
				if (line.trim().equals("")) continue;
				if (line.startsWith("vertics")) continue;
				if (lines == null)
					lines = new ArrayList<String>();
				lines.add(line);
			}
			br.close();			
			// Each line needs at least eight whitespace-separated numbers. For example, "1 0 2 0
			// -1 0 0.5 1" gives position (1,0,2), normal (0,-1,0) and uv (0.5,1).
			for (num_vertic=0;num_vertic<num_vertices;num_vertic++){					
				String line = lines.get(num_vertic);
				
				StringTokenizer st_nfs = new StringTokenizer(line); 
				legs_vertic[num_vertic*3+0] = Float.valueOf(st_nfs.nextToken()).floatValue();	
				legs_vertic[num_vertic*3+1] = Float.valueOf(st_nfs.nextToken()).floatValue();
				legs_vertic[num_vertic*3+2] = Float.valueOf(st_nfs.nextToken()).floatValue();
				
				legs_normal[num_vertic*3+0] = Float.valueOf(st_nfs.nextToken()).floatValue();	
				legs_normal[num_vertic*3+1] = Float.valueOf(st_nfs.nextToken()).floatValue();
				legs_normal[num_vertic*3+2] = Float.valueOf(st_nfs.nextToken()).floatValue();
				
				legs_textures[num_vertic*2+0] = Float.valueOf(st_nfs.nextToken()).floatValue();	
				legs_textures[num_vertic*2+1] = Float.valueOf(st_nfs.nextToken()).floatValue();					
			}
			// Clearing the list makes the triangle file start a fresh list. Without this, the loop
			// below would read vertex lines as triangles.
			lines = null;
		} catch (Exception e) {
			Log.e("read", "read error", e);
			return;
		}
		try {
			// This name is fixed rather than taken from a field, so every vertex asset shares
			// these triangle indices.
			String inputFile = "potolok_treugs.txt";			
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(inputFile)));
			while (true) {
				String line = br.readLine();
				if(line==null) break;
				if (line.startsWith("//")) continue;
				if (line.trim().equals("")) continue;
				if (line.startsWith("treugs")) continue;
				if (lines == null)
					lines = new ArrayList<String>();
				lines.add(line);
			}
			br.close();			
			// Each line holds a triangle number followed by three zero-based vertex indices. For
			// example, "1 0 1 2" makes a triangle from vertices 0, 1 and 2.
			for (int num_treug =0;num_treug<num_treugs;num_treug++){					
				String line = lines.get(num_treug);			
				
				StringTokenizer st_nfs = new StringTokenizer(line); 	
				// first token is the triangle number, skipped
				Integer.valueOf(st_nfs.nextToken()).intValue();			
				legs_treugs[num_treug*3+0] = Integer.valueOf(st_nfs.nextToken()).intValue();
				legs_treugs[num_treug*3+1] = Integer.valueOf(st_nfs.nextToken()).intValue();	
				legs_treugs[num_treug*3+2] = Integer.valueOf(st_nfs.nextToken()).intValue();				
			}
			
			
		} catch (Exception e) {
			Log.e("read", "read error", e);
			return;
		}	
		sector_legs.numtriangles=num_treugs;
		sector_legs.triangle = new Triangle[sector_legs.numtriangles];		
		{int treug=0;
		for (int tr = 0; tr < num_treugs; tr++){
			Triangle tir = new Triangle();
			tir.vertex[0] = new Vertex();
			// Indices must be 0 to 3. This copying runs outside the try, so a larger index throws
			// ArrayIndexOutOfBoundsException to the caller. For example, index 2 reads
			// legs_vertic[6..8], legs_normal[6..8] and legs_textures[4..5].
			int index_temp = legs_treugs[treug*3+0];
			tir.vertex[0].x = legs_vertic[index_temp*3+0];			
			tir.vertex[0].y = legs_vertic[index_temp*3+1];			
			tir.vertex[0].z = legs_vertic[index_temp*3+2];
			tir.vertex[0].xn = legs_normal[index_temp*3+0];			
			tir.vertex[0].yn = legs_normal[index_temp*3+1];			
			tir.vertex[0].zn = legs_normal[index_temp*3+2];			
			tir.vertex[0].u = legs_textures[index_temp*2+0];					
			tir.vertex[0].v = legs_textures[index_temp*2+1];
			
			tir.vertex[1] = new Vertex();
			index_temp = legs_treugs[treug*3+1];		
			tir.vertex[1].x = legs_vertic[index_temp*3+0];			
			tir.vertex[1].y = legs_vertic[index_temp*3+1];			
			tir.vertex[1].z = legs_vertic[index_temp*3+2];
			tir.vertex[1].xn = legs_normal[index_temp*3+0];			
			tir.vertex[1].yn = legs_normal[index_temp*3+1];			
			tir.vertex[1].zn = legs_normal[index_temp*3+2];			
			tir.vertex[1].u = legs_textures[index_temp*2+0];					
			tir.vertex[1].v = legs_textures[index_temp*2+1];
						
			tir.vertex[2] = new Vertex();
			index_temp = legs_treugs[treug*3+2];			
			tir.vertex[2].x = legs_vertic[index_temp*3+0];			
			tir.vertex[2].y = legs_vertic[index_temp*3+1];			
			tir.vertex[2].z = legs_vertic[index_temp*3+2];
			tir.vertex[2].xn = legs_normal[index_temp*3+0];			
			tir.vertex[2].yn = legs_normal[index_temp*3+1];			
			tir.vertex[2].zn = legs_normal[index_temp*3+2];			
			tir.vertex[2].u = legs_textures[index_temp*2+0];					
			tir.vertex[2].v = legs_textures[index_temp*2+1];
						
			sector_legs.triangle[tr] = tir;
			treug ++;	    
		}
		}
		
		vertices = new float[sector_legs.numtriangles*3*3];
		normals = new float[sector_legs.numtriangles*3*3];
		texture = new float[sector_legs.numtriangles*3*2];		
			
		{int vc=0;		
		int nc=0;	
		int tc=0;	
		// Triangle-then-vertex order is exactly the order GL_TRIANGLES consumes. Vertices shared
		// by both triangles are stored twice because drawing is unindexed.
		for (Triangle tir : sector_legs.triangle) {
			for (Vertex tv : tir.vertex) {
				vertices[vc++] = tv.x;
				vertices[vc++] = tv.y;
				vertices[vc++] = tv.z;
				
				normals[nc++] = tv.xn;
				normals[nc++] = tv.yn;
				normals[nc++] = tv.zn;
				
				texture[tc++] = tv.u;
				texture[tc++] = tv.v;
			}
		}	
		}				
		
		// The data is copied into direct native-order buffers so GL can read them. position(0)
		// rewinds after put, since GL starts reading at the buffer's current position.
		mPotolokPositions = ByteBuffer.allocateDirect(vertices.length * mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mPotolokPositions.put(vertices).position(0);
        
        mPotolokNormals = ByteBuffer.allocateDirect(normals.length * mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mPotolokNormals.put(normals).position(0);
    
        mPotolokTextureCoordinates   = ByteBuffer.allocateDirect(texture.length * mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mPotolokTextureCoordinates.put(texture).position(0); 
        
        final String vertexShader = getVertexShader();
		final String fragmentShader = getFragmentShader();
		
		final int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);		
		final int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);		
		// These attribute names are the same ones draw later looks up with glGetAttribLocation.
		mProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, 
				new String[] {"a_Position",  "a_Normal", "a_TexCoordinate"});		
	}
		
	 /**
	  * Uniform and attribute locations are looked up again on every call from mProgramHandle.
	  */
	 public void draw(GL10 unused) {        	
		 // A zero translation leaves the model matrix as identity, so the ceiling is drawn in its
		 // asset coordinates.
		 final float x = 0.0f;
		 final float y = 0.0f;
		 final float z = 0.0f;
		 
		 GLES20.glUseProgram(mProgramHandle);        
	        
	        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
			mMVMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVMatrix");
			mLightPosHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_LightPos");
			mTextureUniformHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_Texture");
			mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");
			mNormalHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Normal");
			mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinate");  
			
			// The texture goes on unit 0, and u_Texture is set to 0 to match. mTextureDataHandle
			// stays 0 unless loadGLTexture ran first.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle);
					
			GLES20.glUniform1i(mTextureUniformHandle, 0);

			
			Matrix.setIdentityM(mModelMatrix, 0);
			Matrix.translateM(mModelMatrix, 0, x, y, z);			
							
			// Each buffer is rewound before glVertexAttribPointer so GL reads from its first
			// float.
			mPotolokPositions.position(0);           
	        GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 0, mPotolokPositions);         
	        GLES20.glEnableVertexAttribArray(mPositionHandle);        
	        
	        mPotolokNormals.position(0);        
	        GLES20.glVertexAttribPointer(mNormalHandle, mNormalDataSize, GLES20.GL_FLOAT, false, 0, mPotolokNormals);        
	        GLES20.glEnableVertexAttribArray(mNormalHandle);
	                
	        mPotolokTextureCoordinates.position(0);
	        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 0, mPotolokTextureCoordinates);
	        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
	        
	        // mMVPMatrix first holds view times model and is uploaded as the modelview matrix
	        // before it is overwritten with projection times a copy of it, so these four
	        // calls must stay in this order.
	        Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mViewMatrix, 0, mModelMatrix, 0);          
			GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);    		
			Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mProjectionMatrix, 0, mMVPMatrix.clone(), 0);
	        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);                      
	        // The light position is sent as already being in eye space, the same space as the
	        // modelview matrix uploaded above.
	        GLES20.glUniform3f(mLightPosHandle, GLSurfaceView.mLightPosInEyeSpace[0], GLSurfaceView.mLightPosInEyeSpace[1], GLSurfaceView.mLightPosInEyeSpace[2]);        
	        GLES20.glDrawArrays(GLES20.GL_TRIANGLES,0, num_treugs*3);	 	        	
	 }
	 
	 	/**
	 	 * Uses the context argument rather than the field. The call must run on the GL thread
	 	 * before draw so that draw binds a real texture.
	 	 */
	 	public void loadGLTexture(GL10 unused, Context context) {		
		 mTextureDataHandle = TextureHelper.loadTexture(context, R.drawable.potolok03);
		}
   
    /**
     * These are inner, non-static classes, so each instance is tied to a Potolok01 and is created
     * only inside load_Potolok01.
     */
    public class Sector{
    	public int numtriangles;    
    	public Triangle[] triangle; 
    	//array of triangles 
    }
    public class Triangle{	
    	/**
    	 * The three slots start null and are filled by load_Potolok01.
    	 */
    	public Vertex[] vertex =  new Vertex[3] ;	
    	//array of 3 vertices
    }
    public class Vertex{	
    	public float x,y,z;					      
    	//position	
    	public float u,v;					      
    	//texture coordinates	
    	public float xn,yn,zn;				      
    	//normal 
    	}    
}
