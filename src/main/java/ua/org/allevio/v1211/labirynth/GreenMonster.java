/*
 * Holds a 22-frame animated, textured triangle mesh and draws one frame of it with a per-pixel
 * lighting shader. A load method must run before draw. load_direct_GreenMonster fills the
 * per-frame position and normal buffers and the shared texture-coordinate buffer from big-endian
 * float assets. load_GreenMonster builds the same buffers from text assets of indexed vertices and
 * saves them with write_data_to_file_a; both then compile and link the shader program.
 * loadGLTexture_a supplies the texture handle, and draw combines the buffers, shared view,
 * projection and light data, and a per-monster status that decides how many triangles appear.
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

public class GreenMonster {

	/**
	 * Linked program from the load methods; stays 0 if a load method returns early on a read
	 * error, because the shader step comes last.
	 */
	private int mProgramHandle;
	/**
	 * This and the other uniform and attribute locations below are looked up again on every draw
	 * call rather than kept from load time.
	 */
	private int mMVPMatrixHandle;
	private int mMVMatrixHandle;
	private int mLightPosHandle;
	private int mPositionHandle;
	private int mNormalHandle;
	
	private int mTextureUniformHandle;
	private int mTextureCoordinateHandle;

	/**
	 * Set only by loadGLTexture_a; draw binds it to texture unit 0, so until that call it holds
	 * the default 0.
	 */
	private int mTextureDataHandle;
	
	private Context context;
	/**
	 * Vertex, Triangle and Sector are scratch structures used only by load_GreenMonster to expand
	 * indexed triangles into flat per-corner arrays.
	 */
	public class Vertex {
		public float x, y, z;
		public float xn,yn,zn;
		public float u,v;
	}

	public class Triangle {
		public Vertex[] vertex = new Vertex[3];
	}

	/**
	 * numtriangles is set to num_treugs, and triangle holds that many entries, overwritten for
	 * each frame.
	 */
	public class Sector {
		public int            numtriangles;
		public Triangle[] triangle;
	}

	/**
	 * Key frames of the walk; the buffer arrays below hold one buffer per frame.
	 */
	public final int num_frames=22;
	
	/**
	 * Number of data lines read from each per-frame text file; triangle indices must lie in 0 to
	 * num_vertices-1.
	 */
	public final int num_vertices=3067;
	/**
	 * Triangles are drawn unindexed, so each frame has 4726*3 = 14178 corners: 42534 position
	 * floats, 42534 normal floats and 28356 texture floats.
	 */
	public final int num_treugs=4726;
	
	private Sector sector_legs;
	
	/**
	 * Flat arrays of the most recently expanded frame in load_GreenMonster; they are copied into
	 * direct buffers and are not read by draw.
	 */
	private float[] vertices;
	private float[] normals;
	private float[] texture;
	
	/**
	 * One direct buffer per key frame, chosen by index in draw; texture coordinates are a single
	 * buffer shared by all frames.
	 */
	private FloatBuffer[] mGreenMonsterPositions = new FloatBuffer[num_frames];
	private FloatBuffer[] mGreenMonsterNormals = new FloatBuffer[num_frames];
	private	FloatBuffer mGreenMonsterTextureCoordinates;
	
    /**
     * Java floats are 4 bytes; the sizes below are floats per corner for each attribute.
     */
    private final int mBytesPerFloat = 4;
    private final int mPositionDataSize = 3;
    private final int mNormalDataSize = 3;
    private final int mTextureCoordinateDataSize = 2;
	
    /**
     * Reused on every draw: the model matrix is rebuilt from identity each call, and mMVPMatrix
     * first holds model-view, then model-view-projection; the projection multiply passes a clone
     * as input because multiplyMM's result must not overlap its inputs.
     */
    private float[] mModelMatrix = new float[16];
    private float[] mMVPMatrix = new float[16];
    
    /**
     * Only stores the context used for assets and raw resources; no buffers or program exist until
     * a load method runs.
     */
    public GreenMonster(Context context) {
    	this.context = context;
    }
    
    /**
     * The attribute names declared in these shader sources must match the names bound at link time
     * and the names draw looks up.
     */
    protected String getVertexShader()
    {
        return RawResourceReader.readTextFileFromRawResource(context, R.raw.per_pixel_vertex_shader_tex_and_light);
    }
    
    protected String getFragmentShader() 
    {
        return RawResourceReader.readTextFileFromRawResource(context, R.raw.per_pixel_fragment_shader_tex_and_light);
    }
	
    
// -------------------------------------------------
    public void load_direct_GreenMonster() {

        // Reads three assets in turn as big-endian floats through DataInputStream: positions for
        // all frames back to back from frame 0, then normals in the same layout, then one set of
        // texture coordinates. Any exception logs and returns at once, leaving later buffers unset
        // and the program unlinked.
        String name_file="";
        
    	try{

            name_file="bin_gm_pos";
            DataInputStream ds = new DataInputStream(context.getAssets().open(name_file));
   	 			
   	 	    // one position per triangle corner, per frame
   	 	    int num_floats=num_treugs*3*mPositionDataSize;
   	 	    
   	    	for(int temp_mono_frame=0;temp_mono_frame<num_frames;temp_mono_frame++){
   	    		// Direct native-order buffers are what glVertexAttribPointer needs; put converts
   	    		// each big-endian file value into that order. Each frame takes 42534 floats,
   	    		// 170136 bytes, so the file must hold 22 times that.
   	    		mGreenMonsterPositions[temp_mono_frame] = ByteBuffer.allocateDirect(num_floats*mBytesPerFloat)
             		    .order(ByteOrder.nativeOrder()).asFloatBuffer();
   	    		
   	    		mGreenMonsterPositions[temp_mono_frame].position(0);

   	    		// read float return 4 byte!
   	    		for(int i=0;i<num_floats;i++) {
       				// put advances the position, so after the loop it sits at the end; draw resets
       				// it to 0 before handing the buffer to GL.
       				mGreenMonsterPositions[temp_mono_frame].put(ds.readFloat());
   	    		}
   	    	}
   	          		
   	 	    ds.close();
		 		         	    	
   	    }
   	    catch (Exception e)
   	    {
   	      Log.e("read", "read error", e);
   	      return;
   	    }
   	    

   	    
    	try{

            name_file="bin_gm_norm";
            DataInputStream ds = new DataInputStream(context.getAssets().open(name_file));
   	 			
   	 	    // Normals use the same per-frame size and order as positions.
   	 	    int num_floats=num_treugs*3*mNormalDataSize;
   	 	    
   	    	for(int temp_mono_frame=0;temp_mono_frame<num_frames;temp_mono_frame++){
   	    		mGreenMonsterNormals[temp_mono_frame] = ByteBuffer.allocateDirect(num_floats*mBytesPerFloat)
             		    .order(ByteOrder.nativeOrder()).asFloatBuffer();
   	    		
   	    		mGreenMonsterNormals[temp_mono_frame].position(0);

   	    		// read float return 4 byte!
   	    		for(int i=0;i<num_floats;i++) {
       				mGreenMonsterNormals[temp_mono_frame].put(ds.readFloat());
   	    		}
   	    	}
   	          		
   	 	    ds.close();
		 		         	    	
   	    }
   	    catch (Exception e)
   	    {
   	      Log.e("read", "read error", e);
   	      return;
   	    }

    	try{

            name_file="bin_gm_text";
            DataInputStream ds = new DataInputStream(context.getAssets().open(name_file));
   	 			
   	 	    // Texture coordinates are not per frame: 4726*3*2 = 28356 floats are read once.
   	 	    int num_floats=num_treugs*3*mTextureCoordinateDataSize;
   	 	    
   	    		mGreenMonsterTextureCoordinates = ByteBuffer.allocateDirect(num_floats*mBytesPerFloat)
             		    .order(ByteOrder.nativeOrder()).asFloatBuffer();
   	    		
   	    		mGreenMonsterTextureCoordinates.position(0);

   	    		// read float return 4 byte!
   	    		for(int i=0;i<num_floats;i++) {
       				mGreenMonsterTextureCoordinates.put(ds.readFloat());
   	    		}
   	          		
   	 	    ds.close();
		 		         	    	
   	    }
   	    catch (Exception e)
   	    {
   	      Log.e("read", "read error", e);
   	      return;
   	    }
   	                  		    
        // Reached only when all three reads succeed; the attribute names passed here are the same
        // strings draw queries.
        final String vertexShader = getVertexShader();   		
		final String fragmentShader = getFragmentShader();
		
		final int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);		
		final int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

		mProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, 
				new String[] {"a_Position",  "a_Normal", "a_TexCoordinate"});
		
    }
    
// -------------------------------------------------
    public void load_GreenMonster() {

        // Builds the same buffers from text assets: per frame, a file of num_vertices lines of x y
        // z nx ny nz u v, plus one shared file of triangles that index those lines. Every triangle
        // corner gets its own copy of the indexed data, the frames are saved to external storage,
        // and then the program is linked. Any read or parse exception logs and returns, skipping
        // everything after it.
        String name_file="";
   	    
   		sector_legs=new Sector();

   		// Positions and normals are kept per frame, 3 floats per distinct vertex. Texture
   		// coordinates are one array that each frame's file overwrites, so the last file read
   		// supplies them.
   		float legs_vertic[][]=new float[num_frames][num_vertices*3];
   		float legs_normal[][]=new float[num_frames][num_vertices*3];
   		float legs_textures[]=new float[num_vertices*2];
   		
   	    // Three vertex indices per triangle, shared by all frames.
   	    int legs_treugs[]=new int[num_treugs*3];

   		for(int temp_mono_frame=0;temp_mono_frame<num_frames;temp_mono_frame++){
   		
   			//read arrays vertics; normals; textures
   			
   			name_file="greenmonster_data01.txt";
   			// File number is the frame index plus one in two digits: frame 0 reads
   			// greenmonster_data01.txt, frame 21 reads greenmonster_data22.txt.
   			if(temp_mono_frame==0) name_file="greenmonster_data01.txt";
   			if(temp_mono_frame==1) name_file="greenmonster_data02.txt";
   			if(temp_mono_frame==2) name_file="greenmonster_data03.txt";
   			if(temp_mono_frame==3) name_file="greenmonster_data04.txt";
   			if(temp_mono_frame==4) name_file="greenmonster_data05.txt";
   			if(temp_mono_frame==5) name_file="greenmonster_data06.txt";
   			if(temp_mono_frame==6) name_file="greenmonster_data07.txt";
   			if(temp_mono_frame==7) name_file="greenmonster_data08.txt";
   			if(temp_mono_frame==8) name_file="greenmonster_data09.txt";
   			if(temp_mono_frame==9) name_file="greenmonster_data10.txt";
   			if(temp_mono_frame==10) name_file="greenmonster_data11.txt";
   			if(temp_mono_frame==11) name_file="greenmonster_data12.txt";
   			if(temp_mono_frame==12) name_file="greenmonster_data13.txt";
   			if(temp_mono_frame==13) name_file="greenmonster_data14.txt";
   			if(temp_mono_frame==14) name_file="greenmonster_data15.txt";
   			if(temp_mono_frame==15) name_file="greenmonster_data16.txt";
   			if(temp_mono_frame==16) name_file="greenmonster_data17.txt";
   			if(temp_mono_frame==17) name_file="greenmonster_data18.txt";
   			if(temp_mono_frame==18) name_file="greenmonster_data19.txt";
   			if(temp_mono_frame==19) name_file="greenmonster_data20.txt";
   			if(temp_mono_frame==20) name_file="greenmonster_data21.txt";
   			if(temp_mono_frame==21) name_file="greenmonster_data22.txt"; 
   			
   	    	try{
   	    	
            BufferedReader br = 
                    new BufferedReader(new InputStreamReader(context.getAssets().open(name_file)));		
            List<String> lines = null;
            String line = "";

   	        while ((line = br.readLine())!= null)
   	        {
   	            String trimmedLine = line.trim();

   	            // The // and vertics tests use the untrimmed line, so an indented comment line is
   	            // kept as data; only the blank test trims. After filtering, list entry k is vertex
   	            // k.
   	            if (line.startsWith("//") 
   	                || trimmedLine.equals("")
   	                || line.startsWith("vertics"))
   	            {
   	                // Do nothing.
   	            }
   	            else
   	            {
   	                // lines stays null when the file has no data line, and the later get then
   	                // throws inside the try, which logs and returns.
   	                if (lines==null)
   	                    lines = new ArrayList<String>();
   	                lines.add(line);
   	            }
   	        }
   	        
   	        br.close();
   	        
   	 		// Only the first num_vertices data lines are parsed; extra lines are ignored, and too
   	 		// few make get throw. Each line needs at least 8 whitespace-separated numbers.
   	 		for (int num_vertic=0; num_vertic<num_vertices; num_vertic++)
   			{
   				String s = lines.get(num_vertic);
   				StringTokenizer st = new StringTokenizer(s);
   	 	
   				String s_temp = st.nextToken(); legs_vertic[temp_mono_frame][(num_vertic*3)+0] = Float.valueOf(s_temp).floatValue();
   				s_temp = st.nextToken(); legs_vertic[temp_mono_frame][(num_vertic*3)+1] = Float.valueOf(s_temp).floatValue();
   				s_temp = st.nextToken(); legs_vertic[temp_mono_frame][(num_vertic*3)+2] = Float.valueOf(s_temp).floatValue();

   				s_temp = st.nextToken(); legs_normal[temp_mono_frame][(num_vertic*3)+0] = Float.valueOf(s_temp).floatValue();
   				s_temp = st.nextToken(); legs_normal[temp_mono_frame][(num_vertic*3)+1] = Float.valueOf(s_temp).floatValue();
   				s_temp = st.nextToken(); legs_normal[temp_mono_frame][(num_vertic*3)+2] = Float.valueOf(s_temp).floatValue();

   				s_temp = st.nextToken(); legs_textures[(num_vertic*2)+0] = Float.valueOf(s_temp).floatValue();
   				s_temp = st.nextToken(); legs_textures[(num_vertic*2)+1] = Float.valueOf(s_temp).floatValue();
   				
   	    	}
   	          		
   	    }
   	    catch (Exception e)
   	    {
   	      Log.e("read", "read error", e);
   	      return;
   	    }
   		
   		}// loop -for read arrays vertics; normals; textures
   	      		
   		//read arrays treugs

		name_file="greenmonster_treugs.txt";
   	    
   		
    	try{
            BufferedReader br = 
                    new BufferedReader(new InputStreamReader(context.getAssets().open(name_file)));		
            List<String> lines = null;
            String line = "";
   	        while ((line = br.readLine())!= null)
   	        {
   	            String trimmedLine = line.trim();
   	            // Same filtering as the vertex files, with treugs as the header prefix.
   	            if (line.startsWith("//") 
   	                || trimmedLine.equals("")
   	                || line.startsWith("treugs"))
   	            {
   	                // Do nothing.
   	            }
   	            else
   	            {
   	                if (lines==null)
   	                    lines = new ArrayList<String>();
   	                lines.add(line);
   	            }
   	        }
   	        
   	        br.close();
   	
   	 		for (int num_treug=0; num_treug<num_treugs; num_treug++)
   			{
   				String s = lines.get(num_treug);
   				StringTokenizer st = new StringTokenizer(s);
   	 	
   				// first column is parsed but not used
   				String s_temp = st.nextToken(); Integer.valueOf(s_temp).intValue();
   	 			
   				s_temp = st.nextToken(); legs_treugs[(num_treug*3)+0] = Integer.valueOf(s_temp).intValue();
   				s_temp = st.nextToken(); legs_treugs[(num_treug*3)+1] = Integer.valueOf(s_temp).intValue();
   				s_temp = st.nextToken(); legs_treugs[(num_treug*3)+2] = Integer.valueOf(s_temp).intValue(); 
   			}
   	    }
   	    catch (Exception e)
   	    {
   	      Log.e("read", "read error", e);
   	      return;
   	    }
   		
   			
   //START equat-Treugs---------- 		

   		sector_legs.numtriangles=num_treugs;
   		// The triangle array is made once, and its slots are overwritten for every frame, so it
   		// ends holding the last frame.
   		sector_legs.triangle = new Triangle[sector_legs.numtriangles];

   		for (int temp_mono_frame=0; temp_mono_frame<num_frames; temp_mono_frame++)
   		{

   			// follow always equals loop here, so triangles keep their file order.
   			int follow=0;
   			for (int loop = 0; loop < sector_legs.numtriangles; loop++) {

   				Triangle triangle = new Triangle(); int vert;

   				vert = 0; triangle.vertex[vert] = new Vertex();
   				// Corner data is fetched by index: index 5 takes its position and normal from
   				// floats 15 to 17 and its texture from floats 10 and 11.
   				int index_temp=legs_treugs[(loop*3)+0];
   				triangle.vertex[vert].x = legs_vertic[temp_mono_frame][(index_temp*3)+0]; 
   				triangle.vertex[vert].y = legs_vertic[temp_mono_frame][(index_temp*3)+1];
   				triangle.vertex[vert].z = legs_vertic[temp_mono_frame][(index_temp*3)+2];

   				triangle.vertex[vert].xn = legs_normal[temp_mono_frame][(index_temp*3)+0]; 
   				triangle.vertex[vert].yn = legs_normal[temp_mono_frame][(index_temp*3)+1];
   				triangle.vertex[vert].zn = legs_normal[temp_mono_frame][(index_temp*3)+2];

   				triangle.vertex[vert].u = legs_textures[(index_temp*2)+0]; 
   				triangle.vertex[vert].v = legs_textures[(index_temp*2)+1];

   				vert = 1; triangle.vertex[vert] = new Vertex();
   				index_temp=legs_treugs[(loop*3)+1];
   				triangle.vertex[vert].x = legs_vertic[temp_mono_frame][(index_temp*3)+0];
   				triangle.vertex[vert].y = legs_vertic[temp_mono_frame][(index_temp*3)+1];
   				triangle.vertex[vert].z = legs_vertic[temp_mono_frame][(index_temp*3)+2];

   				triangle.vertex[vert].xn = legs_normal[temp_mono_frame][(index_temp*3)+0]; 
   				triangle.vertex[vert].yn = legs_normal[temp_mono_frame][(index_temp*3)+1];
   				triangle.vertex[vert].zn = legs_normal[temp_mono_frame][(index_temp*3)+2];

   				triangle.vertex[vert].u = legs_textures[(index_temp*2)+0]; 
   				triangle.vertex[vert].v = legs_textures[(index_temp*2)+1];

   				vert = 2; triangle.vertex[vert] = new Vertex();
   				index_temp=legs_treugs[(loop*3)+2];
   				triangle.vertex[vert].x = legs_vertic[temp_mono_frame][(index_temp*3)+0]; 
   				triangle.vertex[vert].y = legs_vertic[temp_mono_frame][(index_temp*3)+1];
   				triangle.vertex[vert].z = legs_vertic[temp_mono_frame][(index_temp*3)+2];

   				triangle.vertex[vert].xn = legs_normal[temp_mono_frame][(index_temp*3)+0]; 
   				triangle.vertex[vert].yn = legs_normal[temp_mono_frame][(index_temp*3)+1];
   				triangle.vertex[vert].zn = legs_normal[temp_mono_frame][(index_temp*3)+2];

   				triangle.vertex[vert].u = legs_textures[(index_temp*2)+0]; 
   				triangle.vertex[vert].v = legs_textures[(index_temp*2)+1];

   				sector_legs.triangle[follow++] = triangle;
   			}

   			int follow_v=0;
   			int follow_n=0;
   			int follow_u=0;
   			
   			// Flattening in triangle-then-corner order puts corner k of triangle t at float
   			// (t*3+k)*3 for position and (t*3+k)*2 for texture, the order glDrawArrays consumes.
   			vertices = new float[3*3*sector_legs.numtriangles];
   			normals = new float[3*3*sector_legs.numtriangles];
   			texture = new float[3*2*sector_legs.numtriangles];
   			
   			for (Triangle triangle : sector_legs.triangle) {
   				for (Vertex vertex : triangle.vertex) {
   					vertices[follow_v++] = vertex.x;
   					vertices[follow_v++] = vertex.y;
   					vertices[follow_v++] = vertex.z;

   					normals[follow_n++] = vertex.xn;
   					normals[follow_n++] = vertex.yn;
   					normals[follow_n++] = vertex.zn;

   					texture[follow_u++] = vertex.u;
   					texture[follow_u++] = vertex.v;
   				}
   			}

   			// put followed by position(0) leaves each buffer ready to be read from the start.
   			mGreenMonsterPositions[temp_mono_frame] = ByteBuffer.allocateDirect(vertices.length * mBytesPerFloat)
   					.order(ByteOrder.nativeOrder()).asFloatBuffer();
   			mGreenMonsterPositions[temp_mono_frame].put(vertices).position(0);	        	
   			
   			mGreenMonsterNormals[temp_mono_frame] = ByteBuffer.allocateDirect(normals.length * mBytesPerFloat)
   					.order(ByteOrder.nativeOrder()).asFloatBuffer();
   			mGreenMonsterNormals[temp_mono_frame].put(normals).position(0);
   			
   			// The texture buffer is rebuilt each frame from the same shared array, so the one left
   			// after the loop has identical contents to every earlier copy.
   			mGreenMonsterTextureCoordinates = ByteBuffer.allocateDirect(texture.length * mBytesPerFloat)
   					.order(ByteOrder.nativeOrder()).asFloatBuffer();
   			mGreenMonsterTextureCoordinates.put(texture).position(0);
   			
   		}// for frames
//END- frames of equat-polymodel------------------------
   		
   		
        write_data_to_file_a();
   		
        // write_data_to_file_a only prints its write failures, so linking still happens when
        // saving fails.
        final String vertexShader = getVertexShader();   		
		final String fragmentShader = getFragmentShader();
		
		final int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);		
		final int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
		
		mProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, 
				new String[] {"a_Position",  "a_Normal", "a_TexCoordinate"});
		
    }

    
// -------------------------------------------------
    private void write_data_to_file(){
    	
    	String DIR_SD = "monster";
    	File sdPath = Environment.getExternalStorageDirectory();
        sdPath = new File(sdPath.getAbsolutePath() + "/" + DIR_SD);
        sdPath.mkdirs();
        
        String FILENAME_SD = "bin_file_monster_positions_22frames";
        File sdFile = new File(sdPath, FILENAME_SD);
        FileOutputStream fOut;
		try {
			fOut = new FileOutputStream(sdFile);
		 
			for(int temp_mono_frame=0;temp_mono_frame<num_frames;temp_mono_frame++){

				ByteBuffer byteBuffer = ByteBuffer.allocate( mGreenMonsterPositions[temp_mono_frame].capacity() * mBytesPerFloat );
 
				FloatBuffer float_buf = byteBuffer.asFloatBuffer();
				float_buf.put( mGreenMonsterPositions[temp_mono_frame] );
 
				fOut.write( byteBuffer.array() );
			}
			fOut.close();
			 
		} catch (IOException e) {
			e.printStackTrace();
		}

        FILENAME_SD = "bin_file_monster_normals_22frames";
        sdFile = new File(sdPath, FILENAME_SD);
		try {
			fOut = new FileOutputStream(sdFile);
		 
			for(int temp_mono_frame=0;temp_mono_frame<num_frames;temp_mono_frame++){

				ByteBuffer byteBuffer = ByteBuffer.allocate( mGreenMonsterNormals[temp_mono_frame].capacity() * mBytesPerFloat );
 
				FloatBuffer float_buf = byteBuffer.asFloatBuffer();
				float_buf.put( mGreenMonsterNormals[temp_mono_frame] );
 
				fOut.write( byteBuffer.array() );
			}
			fOut.close();
			 
		} catch (IOException e) {
			e.printStackTrace();
		}

        FILENAME_SD = "bin_file_monster_texture_coord";
        sdFile = new File(sdPath, FILENAME_SD);
		try {
			fOut = new FileOutputStream(sdFile);
		 
			ByteBuffer byteBuffer = ByteBuffer.allocate( mGreenMonsterTextureCoordinates.capacity() * mBytesPerFloat );

			FloatBuffer float_buf = byteBuffer.asFloatBuffer();
			float_buf.put( mGreenMonsterTextureCoordinates );

			fOut.write( byteBuffer.array() );

			fOut.close();
			 
		} catch (IOException e) {
			e.printStackTrace();
		}

				
    }
    
    
    /**
     * Saves every frame's positions, then normals, then the texture coordinates to three files in
     * a monster folder on external storage. DataOutputStream writes them as big-endian floats, the
     * layout load_direct_GreenMonster reads back with readFloat. Absolute get(i) leaves buffer
     * positions unchanged.
     */
    private void write_data_to_file_a(){
    	
    	String DIR_SD = "monster";
    	File sdPath = Environment.getExternalStorageDirectory();
        sdPath = new File(sdPath.getAbsolutePath() + "/" + DIR_SD);
        sdPath.mkdirs();
        
        String FILENAME_SD = "bin_file_monster_positions_22frames";
        File sdFile = new File(sdPath, FILENAME_SD);
        DataOutputStream  fOut;
		try {
			fOut = new DataOutputStream(new FileOutputStream(sdFile));

			// Every frame is taken to have frame 0's size of 42534 floats, so the positions file
			// holds 22*42534 = 935748 floats, 3742992 bytes.
			int size_pos=	mGreenMonsterPositions[0].capacity();
			for(int temp_mono_frame=0;temp_mono_frame<num_frames;temp_mono_frame++){
				for(int i=0;i<size_pos;i++) {
					float float_pos=mGreenMonsterPositions[temp_mono_frame].get(i);
					fOut.writeFloat(float_pos);
				}
			}
	
			  fOut.close();			 
		} catch (IOException e) {
			e.printStackTrace();
		}

        FILENAME_SD = "bin_file_monster_normals_22frames";
        sdFile = new File(sdPath, FILENAME_SD);        
        try {
        	fOut = new DataOutputStream(new FileOutputStream(sdFile));

			int size_pos=	mGreenMonsterNormals[0].capacity();
			for(int temp_mono_frame=0;temp_mono_frame<num_frames;temp_mono_frame++){
				for(int i=0;i<size_pos;i++) {
					float float_pos=mGreenMonsterNormals[temp_mono_frame].get(i);
					fOut.writeFloat(float_pos);
				}
			}
	
			  fOut.close();			 
		} catch (IOException e) {
			e.printStackTrace();
		}

        FILENAME_SD = "bin_file_monster_texture_coord";
        sdFile = new File(sdPath, FILENAME_SD);        
        try {
        	fOut = new DataOutputStream(new FileOutputStream(sdFile));

			int size_pos=	mGreenMonsterTextureCoordinates.capacity();
			for(int i=0;i<size_pos;i++) {
				float float_pos=mGreenMonsterTextureCoordinates.get(i);
				fOut.writeFloat(float_pos);
			}
	
			  fOut.close();			 
		} catch (IOException e) {
			e.printStackTrace();
		}	
				
    }

    
// -------------------------------------------------
    public void draw (GL10 gl, float pos_x, float pos_y, float pos_z, float rot, int temp_mono_frame, int num_monster)
    {
		// Draws one key frame at a world position and heading. temp_mono_frame must be 0 to 21,
		// and num_monster a valid index into Logics.status_green_monster_raspad.
		GLES20.glUseProgram(mProgramHandle);
        
		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");		
		mMVMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVMatrix");
		mLightPosHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_LightPos");		
		mTextureUniformHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_Texture");		
		mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");				
		mNormalHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Normal");		        
        mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinate");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);				
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle);   
		// Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
		GLES20.glUniform1i(mTextureUniformHandle, 0);
		
		// Android Matrix calls post-multiply, so a vertex is scaled by 0.2 first, then turned
		// 90+rot degrees about Z, then moved to pos; rot 0 still gives a 90 degree turn.
		Matrix.setIdentityM(mModelMatrix, 0);
		Matrix.translateM(mModelMatrix, 0, pos_x, pos_y, pos_z);
		Matrix.rotateM(mModelMatrix, 0, 90+rot, 0.0f, 0.0f, 1.0f);
		Matrix.scaleM(mModelMatrix, 0, 0.2f, 0.2f, 0.2f);
		
        // Pass in the position information
        mGreenMonsterPositions[temp_mono_frame].position(0);        
        // GL reads from the buffer's current position, which is why it is reset to 0 first; stride
        // 0 means the three floats per corner are tightly packed.
        GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 
        		0, mGreenMonsterPositions[temp_mono_frame]);        
                
        GLES20.glEnableVertexAttribArray(mPositionHandle);
	            
        // Pass in the normal information
        mGreenMonsterNormals[temp_mono_frame].position(0);
        
        GLES20.glVertexAttribPointer(mNormalHandle, mNormalDataSize, GLES20.GL_FLOAT, false, 
        		0, mGreenMonsterNormals[temp_mono_frame]);        
        GLES20.glEnableVertexAttribArray(mNormalHandle);        
        
        // Pass in the texture coordinate information
        mGreenMonsterTextureCoordinates.position(0);        
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 
        		0, mGreenMonsterTextureCoordinates);        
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
        
        // draw only the part of the triangles given by the monster's status (in twentieths)
        int temp_vertex=Logics.status_green_monster_raspad[num_monster]*num_treugs/20*3;
        
	    // The count is taken in whole triangles before multiplying by 3. Status 10 gives
	    // 10*4726/20 = 2363 triangles, 7089 vertices; status 7 gives 1654 by integer division,
	    // 4962 vertices; 20 draws all 14178 and 0 draws nothing. Drawing starts at corner 0, so
	    // triangles appear in file order.
	    GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, temp_vertex);

    }

   
//-------------------------------------------------
    public void loadGLTexture_a (Context context) {
    // Load the texture
    mTextureDataHandle = TextureHelper.loadTexture(context, R.drawable.texture_green_monster);
    }

}
