/*
 * Loads a textured, lit triangle mesh for a gun model and draws it with OpenGL ES 2.0. Loading
 * goes through one of two paths. load_Gun01 parses text assets (a vertex table and a triangle
 * index table), expands every triangle into three full vertex copies, packs positions, normals and
 * texture coordinates into direct float buffers and dumps them to external storage.
 * load_direct_Gun01 instead reads already-expanded big-endian float assets straight into the same
 * buffers. Both paths then compile and link the shader program. draw reads those buffers, the
 * program handle and the texture handle set by loadGLTexture, so a loader and loadGLTexture must
 * run before it.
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

public class Gun01 {
	/**
	 * The model's vertex and triangle counts; the buffer sizes in load_direct_Gun01 follow from
	 * them, and num_treugs also sets the vertex count drawn.
	 */
	public final int num_vertices = 1268;
	public final int num_treugs = 501;
	
	/**
	 * One mesh corner with position, normal and texture coordinate. load_Gun01 creates a fresh
	 * copy for each triangle corner, so a vertex shared by several triangles is duplicated rather
	 * than referenced.
	 */
	public class Vertex {
		public float x;
		public float y;
		public float z;
		
		public float xn;
		public float yn;
		public float zn;
		
		public float u;
		public float v;
	}
	
	/**
	 * Three corners in draw order; the slots start as null and load_Gun01 fills them.
	 */
	public class Triangle {
		public Vertex [] vertex = new Vertex [3];
	}
	
	/**
	 * Container for the assembled triangles; load_Gun01 sets numtriangles to num_treugs, which
	 * equals triangle.length.
	 */
	public class Sector {
		public Triangle triangle[];
		public int numtriangles;
	}	
	/**
	 * Flattened per-corner arrays built by load_Gun01 in triangle order: 9 floats per triangle for
	 * positions and normals and 6 for texture coordinates, so 501 triangles give 4509 and 3006
	 * entries.
	 */
	private float[] vertices;
	private float[] normals;
	private float[] texture;
	
	private Sector sector_legs;

	private Context context;

	public Gun01(Context context) {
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
	
	
	
	/**
	 * Direct, native-order buffers that draw hands to glVertexAttribPointer. Either loader fills
	 * them, and each stays null until its read step succeeds.
	 */
	public FloatBuffer mGun01Positions;
	public FloatBuffer mGun01Normals;
	public FloatBuffer mGun01TextureCoordinates;

	/**
	 * Set at the end of a successful load; it stays 0 if a loader returns early after a read
	 * error.
	 */
	private int mProgramHandle;
	private int mTextureDataHandle;
	
	/**
	 * Attribute and uniform locations, looked up again on every draw call rather than once at
	 * load.
	 */
	private int mMVPMatrixHandle;
	private int mMVMatrixHandle;
	private int mLightPosHandle;
	private int mPositionHandle;
	private int mNormalHandle;
	private int mTextureUniformHandle;
	private int mTextureCoordinateHandle;
	
	/**
	 * Writes the three buffers to a "monster" folder under external storage, one file each, as
	 * big-endian floats from DataOutputStream.writeFloat. That is the format
	 * DataInputStream.readFloat consumes in load_direct_Gun01. It reads by absolute index up to
	 * capacity, so buffer positions are left unchanged. A failed write is printed and the next
	 * file is still attempted.
	 */
	private void write_data_to_file_a() {
		String DIR_SD = "monster";
		String FILENAME_SD;
		File sdPath = Environment.getExternalStorageDirectory();
		// add a directory to your path
		sdPath = new File(sdPath.getAbsolutePath() + "/" + DIR_SD);
		// create it, if needed
		sdPath.mkdirs();
		DataOutputStream dos = null;
		
		
		FILENAME_SD = "bin_file_gun01_positions";
		File sdFile = new File(sdPath, FILENAME_SD);
		try {
			dos = new DataOutputStream(new FileOutputStream(sdFile));
			int max = mGun01Positions.capacity();
			for (int i = 0; i < max; i++)
				dos.writeFloat(mGun01Positions.get(i));

			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		FILENAME_SD = "bin_file_gun01_normals";
		sdFile = new File(sdPath, FILENAME_SD);
		try {
			dos = new DataOutputStream(new FileOutputStream(sdFile));
			int max = mGun01Normals.capacity();
			for (int i = 0; i < max; i++)
				dos.writeFloat(mGun01Normals.get(i));

			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		FILENAME_SD = "bin_file_gun01_texture_coord";
		sdFile = new File(sdPath, FILENAME_SD);
		try {
			dos = new DataOutputStream(new FileOutputStream(sdFile));
			int max = mGun01TextureCoordinates.capacity();
			for (int i = 0; i < max; i++)
				dos.writeFloat(mGun01TextureCoordinates.get(i));

			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads pre-expanded mesh data from three assets, each a raw run of big-endian floats with no
	 * header, so the counts are fixed: 4509 = 501 triangles × 3 corners × 3 components, and 3006 =
	 * 501 × 3 × 2. A short or missing asset throws inside the try, is logged, and the method
	 * returns before building the shader program; buffers filled by earlier steps stay assigned.
	 */
	public void load_direct_Gun01() {
		DataInputStream dis;
		String fn;
		int max;

		try {
			fn = "bin_gn01_pos";

			dis = new DataInputStream(context.getAssets().open(fn));

			max = 4509;

			// 4509 floats at mBytesPerFloat bytes each take 18036 bytes. Native byte order lets GL
			// read the floats as the CPU stored them.
			mGun01Positions = ByteBuffer.allocateDirect(max * mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
			// The relative puts below leave the position at the end of the buffer; draw resets it
			// to 0 before handing the buffer to GL.
			mGun01Positions.position(0);
			for (int i = 0; i < max; i++)
				mGun01Positions.put(dis.readFloat());

			dis.close();

		} catch (Exception e) {
			Log.e("read", "read error", e);
			return;
		}
		
		try {
			fn = "bin_gn01_norm";

			dis = new DataInputStream(context.getAssets().open(fn));

			max = 4509;

			mGun01Normals = ByteBuffer.allocateDirect(max * mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
			mGun01Normals.position(0);
			for (int i = 0; i < max; i++)
				mGun01Normals.put(dis.readFloat());

			dis.close();

		} catch (Exception e) {
			Log.e("read", "read error", e);
			return;
		}
		
		try {
			fn = "bin_gn01_text";

			dis = new DataInputStream(context.getAssets().open(fn));

			max = 3006;

			mGun01TextureCoordinates = ByteBuffer.allocateDirect(max * mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
			mGun01TextureCoordinates.position(0);
			for (int i = 0; i < max; i++)
				mGun01TextureCoordinates.put(dis.readFloat());

			dis.close();

		} catch (Exception e) {
			Log.e("read", "read error", e);
			return;
		}
		
		
		
		String vertexShader = getVertexShader();
		String fragmentShader = getFragmentShader();
		
		int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);	
		
		// The attribute names given here are the ones draw later looks up by name.
		mProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, 
                new String[] {"a_Position",  "a_Normal", "a_TexCoordinate"});                                                                                                                                                                                                                                                               
		
		
	}
	
	/**
	 * Builds the mesh from two text assets. gun01_data.txt holds one vertex per line as eight
	 * whitespace-separated floats (x y z, normal x y z, u v). gun01_treugs.txt holds one triangle
	 * per line as a leading number followed by three vertex indices. Lines starting with "//",
	 * blank lines and header lines are skipped. Only the first num_vertices and num_treugs
	 * remaining lines are used, and any extra lines are ignored.
	 */
	public void load_Gun01() {
		BufferedReader reader = null;
		String fn;
		String line = null;
		List<String> data = null;
		List<String> data_treugs = null;
		float [] legs_vertic = new float [num_vertices * 3];
		float [] legs_normal = new float [num_vertices * 3];
		float [] legs_textures = new float [num_vertices * 2];
		int [] legs_treugs = new int [num_treugs * 3];
		  
		try {
			fn = "gun01_data.txt";
			reader = new BufferedReader(
					new InputStreamReader(context.getAssets().open(fn)));
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("//"))
						continue;
				if (line.trim().equals("")) continue;
				if (line.startsWith("vertics")) continue;
					
				// The list is created lazily, so an asset with no data lines leaves it null. The
				// get below then throws a NullPointerException, which the catch logs before
				// returning.
				if (data == null)
					data = new ArrayList<String>();
				data.add(line);
			}

			reader.close();

			
			  
			// Fewer than num_vertices data lines, or fewer than eight tokens on a line, throws
			// inside the try and ends the load with a log message.
			for (int i = 0; i < num_vertices; i++) {
				line = data.get(i);
				StringTokenizer tokens = new StringTokenizer(line);
				legs_vertic[i * 3 + 0] = Float.valueOf(tokens.nextToken());
				legs_vertic[i * 3 + 1] = Float.valueOf(tokens.nextToken());
				legs_vertic[i * 3 + 2] = Float.valueOf(tokens.nextToken());
				
				legs_normal[i * 3 + 0] = Float.valueOf(tokens.nextToken());
				legs_normal[i * 3 + 1] = Float.valueOf(tokens.nextToken());
				legs_normal[i * 3 + 2] = Float.valueOf(tokens.nextToken());
				
				legs_textures[i * 2 + 0] = Float.valueOf(tokens.nextToken());
				legs_textures[i * 2 + 1] = Float.valueOf(tokens.nextToken());

			}
		} catch (Exception e) {
			Log.e("read", "read error", e);
			return;
		}
		  
		try {
			fn = "gun01_treugs.txt";
			reader = new BufferedReader(
					new InputStreamReader(context.getAssets().open(fn)));
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("//"))
						continue;
				if (line.trim().equals("")) continue;
				if (line.startsWith("treugs")) continue;
					
				if (data_treugs == null)
					data_treugs = new ArrayList<String>();
				data_treugs.add(line);
			}

			reader.close();
			  
			for (int i = 0; i < num_treugs; i++) {
				line = data_treugs.get(i);
				StringTokenizer tokens = new StringTokenizer(line);
				// the first column is parsed but not used
				Integer.valueOf(tokens.nextToken());
				
				// Indices are zero-based positions in the vertex table: index 5 reads
				// legs_vertic[15..17] and legs_textures[10..11]. They must lie in 0..1267, and the
				// lookups below run outside any try, so an out-of-range index throws to the
				// caller.
				legs_treugs[i * 3 + 0] = Integer.valueOf(tokens.nextToken());
				legs_treugs[i * 3 + 1] = Integer.valueOf(tokens.nextToken());
				legs_treugs[i * 3 + 2] = Integer.valueOf(tokens.nextToken());
				
			}

		} catch (Exception e) {
			Log.e("read", "read error", e);
			return;
		}
		
		int counter = 0;

		sector_legs = new Sector();
		sector_legs.numtriangles = num_treugs;
		
		sector_legs.triangle = new Triangle[sector_legs.numtriangles];
		// Copying each corner out of the tables turns the indexed mesh into a flat corner list
		// that glDrawArrays can draw without an index buffer.
		for (int i = 0; i < num_treugs; i++) {
			
			Triangle tr = new Triangle();
			int vert = 0;
			tr.vertex[vert] = new Vertex();
			int m = legs_treugs[i * 3 + 0];		
			tr.vertex[vert].x = legs_vertic[m * 3 + 0];
			tr.vertex[vert].y = legs_vertic[m * 3 + 1];
			tr.vertex[vert].z = legs_vertic[m * 3 + 2];
			tr.vertex[vert].xn = legs_normal[m * 3 + 0];
			tr.vertex[vert].yn = legs_normal[m * 3 + 1];
			tr.vertex[vert].zn = legs_normal[m * 3 + 2];
			tr.vertex[vert].u = legs_textures[m * 2 + 0];
			tr.vertex[vert].v = legs_textures[m * 2 + 1];
			
			vert++;
			tr.vertex[vert] = new Vertex();
			m = legs_treugs[i * 3 + 1];		
			tr.vertex[vert].x = legs_vertic[m * 3 + 0];
			tr.vertex[vert].y = legs_vertic[m * 3 + 1];
			tr.vertex[vert].z = legs_vertic[m * 3 + 2];
			tr.vertex[vert].xn = legs_normal[m * 3 + 0];
			tr.vertex[vert].yn = legs_normal[m * 3 + 1];
			tr.vertex[vert].zn = legs_normal[m * 3 + 2];
			tr.vertex[vert].u = legs_textures[m * 2 + 0];
			tr.vertex[vert].v = legs_textures[m * 2 + 1];
			
			vert++;
			tr.vertex[vert] = new Vertex();
			m = legs_treugs[i * 3 + 2];		
			tr.vertex[vert].x = legs_vertic[m * 3 + 0];
			tr.vertex[vert].y = legs_vertic[m * 3 + 1];
			tr.vertex[vert].z = legs_vertic[m * 3 + 2];
			tr.vertex[vert].xn = legs_normal[m * 3 + 0];
			tr.vertex[vert].yn = legs_normal[m * 3 + 1];
			tr.vertex[vert].zn = legs_normal[m * 3 + 2];
			tr.vertex[vert].u = legs_textures[m * 2 + 0];
			tr.vertex[vert].v = legs_textures[m * 2 + 1];
			
			sector_legs.triangle[counter++] = tr;
		}
		
		
		vertices = new float[sector_legs.numtriangles * 3 * 3];
		normals = new float[sector_legs.numtriangles * 3 * 3];
		texture = new float[sector_legs.numtriangles * 3 * 2];

		// Three cursors are needed because positions and normals advance by 3 per corner while
		// texture coordinates advance by 2. Corner k of triangle i starts at vertices[(i*3+k)*3]
		// and at texture[(i*3+k)*2].
		int idx = 0;
		int idx1 = 0;
		int idx2 = 0;
		for (Triangle trianglePtr : sector_legs.triangle) {
			for (Vertex vertexPtr : trianglePtr.vertex) {
				vertices[idx++] = vertexPtr.x;
				vertices[idx++] = vertexPtr.y;
				vertices[idx++] = vertexPtr.z;
				normals[idx1++] = vertexPtr.xn;
				normals[idx1++] = vertexPtr.yn;
				normals[idx1++] = vertexPtr.zn;
				texture[idx2++] = vertexPtr.u;
				texture[idx2++] = vertexPtr.v;
			}
		}
		mGun01Positions = ByteBuffer.allocateDirect(vertices.length * mBytesPerFloat)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
				
		// put leaves the position at the end, so it is reset to 0 here; GL reads from the buffer's
		// current position.
		mGun01Positions.put(vertices).position(0);
		
		mGun01Normals = ByteBuffer.allocateDirect(normals.length * mBytesPerFloat)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
				
		mGun01Normals.put(normals).position(0);

        mGun01TextureCoordinates = ByteBuffer.allocateDirect(texture.length * mBytesPerFloat)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
				
        mGun01TextureCoordinates.put(texture).position(0);
        
        // Dumps the freshly built buffers to external storage each time this loader runs; a write
        // failure is only printed and does not stop the load.
        write_data_to_file_a();
        
        String vertexShader = getVertexShader();
        String fragmentShader = getFragmentShader();
        
		int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);	
		
		mProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, 
                new String[] {"a_Position",  "a_Normal", "a_TexCoordinate"});                                                                                                                                                                                                                                                               

	}
	
	/**
	 * Used to turn float counts into byte sizes for the direct buffers.
	 */
	private final int mBytesPerFloat = 4;           
	
    /**
     * Components per vertex for each attribute, passed to glVertexAttribPointer.
     */
    private final int mPositionDataSize = 3;        
    private final int mNormalDataSize = 3;          
    private final int mTextureCoordinateDataSize = 2;                 

	
	/**
	 * Draws the model once at world position (x, y, z), turned zrot2 degrees about Z. It takes the
	 * view and projection matrices and the eye-space light position held statically by
	 * GLSurfaceView.
	 */
	public void draw( GL10 gl, float x, float y, float z, float zrot2 ) {
		
		GLES20.glUseProgram(mProgramHandle);      
		
		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
        mMVMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVMatrix");
		mLightPosHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_LightPos");       
        mTextureUniformHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_Texture");   
        mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");        
        mNormalHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Normal");            
        mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinate");      
		
        
        // The texture is bound to unit 0, and the sampler uniform is set to 0 to match it.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        
        
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle);                    
         
        GLES20.glUniform1i(mTextureUniformHandle, 0);                                     
        Matrix.setIdentityM(mModelMatrix, 0);
        
        // rotateM post-multiplies, so a vertex is first turned 90 degrees about X, then turned
        // zrot2 about Z, then translated. For example, model point (0,1,0) becomes (0,0,1) before
        // the Z turn. The zero check only skips a rotation that would leave the matrix unchanged.
        Matrix.translateM(mModelMatrix, 0, x, y, z);
        if ( zrot2 != 0.0f) Matrix.rotateM(mModelMatrix, 0, zrot2, 0.0f, 0.0f, 1.0f);
		Matrix.rotateM(mModelMatrix, 0, 90.0f, 1.0f, 0.0f, 0.0f);
        
        // bindData
        mGun01Positions.position(0);            
        // A stride of 0 means tightly packed data: 3 floats per position, 3 per normal and 2 per
        // texture coordinate.
        GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false,
                0, mGun01Positions);        
        GLES20.glEnableVertexAttribArray(mPositionHandle);                                                                                                                        
               
        mGun01Normals.position(0);
        GLES20.glVertexAttribPointer(mNormalHandle, mNormalDataSize, GLES20.GL_FLOAT, false, 
                        0, mGun01Normals);
        GLES20.glEnableVertexAttribArray(mNormalHandle);  
        
        mGun01TextureCoordinates.position(0);
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 
                        0, mGun01TextureCoordinates);
        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);     
		
		
        // mMVPMatrix first holds view × model, which goes to u_MVMatrix.
        Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mViewMatrix, 0, mModelMatrix, 0);
        
        GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);
        
        // The clone gives multiplyMM a separate input, because its result must not overlap its
        // operands. The result is projection × view × model.
        Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mProjectionMatrix, 0, mMVPMatrix.clone(), 0);
        
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);              
        
        GLES20.glUniform3f(mLightPosHandle, GLSurfaceView.mLightPosInEyeSpace[0], GLSurfaceView.mLightPosInEyeSpace[1], GLSurfaceView.mLightPosInEyeSpace[2]);
		
        
        // 501 triangles × 3 gives 1503 corners, which matches the 4509 position floats divided by
        // 3.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES,  0, num_treugs * 3);
	}

	/**
	 * Stores the handle TextureHelper returns for the gun texture resource. draw binds this
	 * handle, so without this call it binds handle 0.
	 */
	public void loadGLTexture(GL10 unused, Context context) {
		mTextureDataHandle = TextureHelper.loadTexture(context, R.drawable.gun01_texture);
    }

    
     /**
      * Scratch 4×4 column-major matrices overwritten on every draw call; mMVPMatrix holds
      * model-view first, then the full MVP.
      */
     private float[] mModelMatrix = new float[16];
     private float[] mMVPMatrix = new float[16];
	
}
