/*
 * Loads a textured stone-ball mesh from two text assets and draws it with an OpenGL ES 2.0
 * program. load_Stoneball01 reads per-vertex records (position, normal, texture coordinate) and
 * triangle index records, expands the indexed triangles into flat per-vertex arrays, copies them
 * into direct FloatBuffers and builds the shader program. loadGLTexture_a sets the texture id.
 * draw then binds these buffers and the texture, builds the model matrix from its arguments, and
 * combines it with the shared view, projection and light values held as statics on GLSurfaceView.
 * Both loading calls must finish before draw is called.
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

public class StoneBall01 {
	/**
	 * Used both as the number of vertex lines parsed and as the vertex count passed to
	 * glDrawArrays, and it equals num_treugs*3 (80*3 = 240), so the draw covers exactly the
	 * expanded arrays.
	 */
	public final int num_vertices=240;
	public final int num_treugs=80;	
    private float[] vertices;
    private float[] normals;
    private float[] texture;
	/**
	 * Byte size of a Java float, used to size the direct buffers: 720 position floats give 2880
	 * bytes.
	 */
	private final int mBytesPerFloat = 4;
	private final int mPositionDataSize = 3;
	private final int mNormalDataSize = 3;
	private final int mTextureCoordinateDataSize = 2;
	
	private FloatBuffer mStoneballPositions;
	private FloatBuffer mStoneballTextureCoordinates;
	private FloatBuffer mStoneballNormals;
	private float[] mModelMatrix = new float[16];
	/**
	 * Holds view*model first and is then overwritten with projection*view*model inside draw.
	 */
	private float[] mMVPMatrix = new float[16];
	private int mMVPMatrixHandle;
	private int mMVMatrixHandle;
	private int mLightPosHandle;
	private int mTextureUniformHandle;
	private int mPositionHandle;
	private int mNormalHandle;
	private int mTextureCoordinateHandle;	
	private int mProgramHandle;
	/**
	 * Texture id, set by loadGLTexture_a; until then draw binds texture 0.
	 */
	private int mTextureDataHandle;
	private Context context;

    /**
     * Each Triangle holds its own copies of three vertices, so a vertex shared by several
     * triangles is duplicated in the output arrays.
     */
    public class Triangle{
    	public Vertex[] vertex = new Vertex[3];
    }
    public class Vertex {
       public float x, y, z;
       public float xn, yn, zn;
       public float u, v;
    }
	public class Sector {
	   public int numtriangles;
	   public Triangle[] triangle;  
	}
	private Sector sector_legs;
	public StoneBall01(Context context) {
		this.context=context;
	}
    protected String getVertexShader() {
        return RawResourceReader.readTextFileFromRawResource(context, R.raw.per_pixel_vertex_shader_tex_and_light);
    }
    
    protected String getFragmentShader() {
        return RawResourceReader.readTextFileFromRawResource(context, R.raw.per_pixel_fragment_shader_tex_and_light);
    }
   public void load_Stoneball01() {
        List<String> lines = null;
        List<String> lines1 = null;
        sector_legs=new Sector();
        float[] legs_vertic=new float[num_vertices*3];
        float[] legs_normal=new float[num_vertices*3];
        float[] legs_textures=new float[num_vertices*2];
        int[] legs_treugs=new int[num_treugs*3];
        try {
        	String filename1="stoneball01_data.txt";
            BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(filename1)));
            String in;
            while ((in = br.readLine()) != null) {
        		// Comment lines, blank lines and the header line starting with "vertics" are
        		// dropped, so only data lines are counted by index below.
        		if (in.startsWith("//")||in.trim().equals("")||in.startsWith("vertics")) continue;
                if (lines == null)
                    lines = new ArrayList<String>();
                lines.add(in);
            }
            br.close();
            // Each kept line must hold eight whitespace-separated tokens: x y z, nx ny nz, u v.
            // Lines after the first 240 are ignored; fewer lines make get throw, which the catch
            // below handles.
            for (int j=0;j<num_vertices;j++) {
            	String st=lines.get(j);
            	StringTokenizer ins = new StringTokenizer(st);
            	legs_vertic[j*3+0]=Float.valueOf(ins.nextToken());
            	legs_vertic[j*3+1]=Float.valueOf(ins.nextToken());
            	legs_vertic[j*3+2]=Float.valueOf(ins.nextToken());
            	legs_normal[j*3+0]=Float.valueOf(ins.nextToken());
            	legs_normal[j*3+1]=Float.valueOf(ins.nextToken());
            	legs_normal[j*3+2]=Float.valueOf(ins.nextToken());
            	legs_textures[j*2+0]=Float.valueOf(ins.nextToken());
            	legs_textures[j*2+1]=Float.valueOf(ins.nextToken());
            }
        } catch (Exception e) {
            Log.e("read", "read error", e);
            return;
        }
        try {
        	String filename1="stoneball01_treugs.txt";
            BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(filename1)));
            String in;
            while ((in = br.readLine()) != null) {
        		// The triangle file is filtered the same way, with "treugs" as its header prefix.
        		if (in.startsWith("//")||in.trim().equals("")||in.startsWith("treugs")) continue;
                if (lines1 == null)
                    lines1 = new ArrayList<String>();
                lines1.add(in);
            }
            br.close();
            for (int j=0;j<num_treugs;j++) {
            	String st=lines1.get(j);
            	StringTokenizer ins = new StringTokenizer(st);
            	// the first token is the triangle number and is skipped
            	Integer.valueOf(ins.nextToken());           	
            	// Indices are used directly as 0-based offsets into the vertex arrays and must be
            	// below 240.
            	legs_treugs[j*3+0]=Integer.valueOf(ins.nextToken());
            	legs_treugs[j*3+1]=Integer.valueOf(ins.nextToken());
            	legs_treugs[j*3+2]=Integer.valueOf(ins.nextToken());
            }
        } catch (Exception e) {
            Log.e("read", "read error", e);
            return;
        }
	    sector_legs.numtriangles=num_treugs;
	   	sector_legs.triangle=new Triangle[sector_legs.numtriangles];
	    int index_temp;
		int counter=0;
	    // Example: a triangle index of 5 reads position from legs_vertic[15..17], normal from
	    // legs_normal[15..17] and texture coordinate from legs_textures[10..11].
	    for (int i=0; i<sector_legs.numtriangles; i++) {
	    	Triangle triangleobj=new Triangle();
	    	triangleobj.vertex[0]=new Vertex();
 	        index_temp = legs_treugs[i*3+0];
 	    	triangleobj.vertex[0].x = legs_vertic[index_temp*3+0];
 	    	triangleobj.vertex[0].y = legs_vertic[index_temp*3+1];
 	    	triangleobj.vertex[0].z = legs_vertic[index_temp*3+2];
 	    	triangleobj.vertex[0].xn = legs_normal[index_temp*3+0];
 	    	triangleobj.vertex[0].yn = legs_normal[index_temp*3+1];
 	    	triangleobj.vertex[0].zn = legs_normal[index_temp*3+2];
 	    	triangleobj.vertex[0].u = legs_textures[index_temp*2+0];
 	    	triangleobj.vertex[0].v = legs_textures[index_temp*2+1];
 	    	
 	    	triangleobj.vertex[1]=new Vertex();
 	        index_temp = legs_treugs[i*3+1];
 	    	triangleobj.vertex[1].x = legs_vertic[index_temp*3+0];
 	    	triangleobj.vertex[1].y = legs_vertic[index_temp*3+1];
 	    	triangleobj.vertex[1].z = legs_vertic[index_temp*3+2];
 	    	triangleobj.vertex[1].xn = legs_normal[index_temp*3+0];
 	    	triangleobj.vertex[1].yn = legs_normal[index_temp*3+1];
 	    	triangleobj.vertex[1].zn = legs_normal[index_temp*3+2];
 	    	triangleobj.vertex[1].u = legs_textures[index_temp*2+0];
 	    	triangleobj.vertex[1].v = legs_textures[index_temp*2+1];
 	    		    	
 	    	triangleobj.vertex[2]=new Vertex();
 	        index_temp = legs_treugs[i*3+2];
 	    	triangleobj.vertex[2].x = legs_vertic[index_temp*3+0];
 	    	triangleobj.vertex[2].y = legs_vertic[index_temp*3+1];
 	    	triangleobj.vertex[2].z = legs_vertic[index_temp*3+2];
 	    	triangleobj.vertex[2].xn = legs_normal[index_temp*3+0];
 	    	triangleobj.vertex[2].yn = legs_normal[index_temp*3+1];
 	    	triangleobj.vertex[2].zn = legs_normal[index_temp*3+2];
 	    	triangleobj.vertex[2].u = legs_textures[index_temp*2+0];
 	    	triangleobj.vertex[2].v = legs_textures[index_temp*2+1];

 	    	sector_legs.triangle[counter++]=triangleobj;
        }

	    // Sized for 80 triangles of 3 vertices: 720 position floats, 720 normal floats and 480
	    // texture floats.
	    this.vertices = new float[sector_legs.numtriangles*3*3 ];
	    this.normals = new float[sector_legs.numtriangles*3*3 ];
	    this.texture = new float[sector_legs.numtriangles*3*2 ];
        int vertex_quantity = 0;
        int normal_quantity = 0;
        int texture_quantity = 0;
        // Flattened in triangle order, vertex 0, 1, 2 each, so every three consecutive vertices
        // form one GL_TRIANGLES primitive.
        for ( final Triangle triangle : sector_legs.triangle) {
            for ( final Vertex vertex : triangle.vertex) {
                this.vertices[ vertex_quantity++] = vertex.x;
                this.vertices[ vertex_quantity++] = vertex.y;
                this.vertices[ vertex_quantity++] = vertex.z;
                this.normals[ normal_quantity++] = vertex.xn;
                this.normals[ normal_quantity++] = vertex.yn;
                this.normals[ normal_quantity++] = vertex.zn;
                this.texture[ texture_quantity++] = vertex.u;
                this.texture[ texture_quantity++] = vertex.v;
            }
        }


		// Direct buffers in native byte order are used because GL reads them outside the Java
		// heap; position(0) is needed after put, which leaves the position at the end.
		mStoneballPositions = ByteBuffer.allocateDirect(vertices.length * mBytesPerFloat)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
		mStoneballPositions.put(vertices).position(0);		
		
		mStoneballNormals = ByteBuffer.allocateDirect(normals.length * mBytesPerFloat)
        .order(ByteOrder.nativeOrder()).asFloatBuffer();		
		mStoneballNormals.put(normals).position(0);
		
		mStoneballTextureCoordinates = ByteBuffer.allocateDirect(texture.length * mBytesPerFloat)
        .order(ByteOrder.nativeOrder()).asFloatBuffer();		
		mStoneballTextureCoordinates.put(texture).position(0);

        final String vertexShader = getVertexShader();           
        final String fragmentShader = getFragmentShader();            
        
        final int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);            
        final int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);            
        // The three attribute names are passed to the helper together with both compiled shaders.
        mProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, 
            new String[] {"a_Position",  "a_Normal", "a_TexCoordinate"});

    }
	
	public void draw(GL10 gl1, float x, float y, float z, float xrot, float zrot) {
        GLES20.glUseProgram(mProgramHandle); 
		// Uniform and attribute locations are looked up again on every draw instead of being
		// cached after linking.
		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
		mMVMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVMatrix");
		mLightPosHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_LightPos");
		mTextureUniformHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_Texture");
		mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");
		mNormalHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Normal");
		mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinate");
       		
		// The texture is bound to unit 0 and the sampler uniform is set to 0 to match.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle);
		GLES20.glUniform1i(mTextureUniformHandle, 0);
		
		// The result is translate * rotateZ * rotateX, so vertices are rotated about X first, then
		// Z, then moved to (x, y, z); both angles are negated, and a zero angle skips its
		// rotation.
		Matrix.setIdentityM(mModelMatrix, 0);
		Matrix.translateM(mModelMatrix, 0, x, y, z);
		if (zrot != 0)
			Matrix.rotateM(mModelMatrix, 0, -zrot, 0.0f, 0.0f, 1.0f);
		if (xrot != 0)
			Matrix.rotateM(mModelMatrix, 0, -xrot, 1.0f, 0.0f, 0.0f);	
		// Position is reset before each pointer call; stride 0 means tightly packed, 3 floats per
		// position and normal, 2 per texture coordinate.
		mStoneballPositions.position(0);   
		GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false,
		   0, mStoneballPositions);        
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		mStoneballNormals.position(0);   
		GLES20.glVertexAttribPointer(mNormalHandle, mNormalDataSize, GLES20.GL_FLOAT, false,
			0, mStoneballNormals);				
		GLES20.glEnableVertexAttribArray(mNormalHandle);
        
        mStoneballTextureCoordinates.position(0);   
		GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 
			0, mStoneballTextureCoordinates);        
		GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
        
		// The view*model matrix goes to u_MVMatrix for lighting in eye space.
		Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mViewMatrix, 0, mModelMatrix, 0);
		GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);
		// The clone keeps multiplyMM from reading mMVPMatrix while it writes the result into the
		// same array.
		Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mProjectionMatrix, 0, mMVPMatrix.clone(), 0);		
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
        
		// The light position is taken already in eye space from GLSurfaceView, so it matches the
		// view*model space sent above.
		GLES20.glUniform3f(mLightPosHandle, GLSurfaceView.mLightPosInEyeSpace[0],
			GLSurfaceView.mLightPosInEyeSpace[1],
			GLSurfaceView.mLightPosInEyeSpace[2]);
		
		// Draws 240 vertices from index 0 as 80 independent triangles.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, num_vertices);
  	}		

	/**
	 * Must run before draw so mTextureDataHandle names the stone texture.
	 */
	public void loadGLTexture_a(Context context) {
		
		// Load the texture
		mTextureDataHandle = TextureHelper.loadTexture(context, R.drawable.stone_ball_texture);			
	}

}
