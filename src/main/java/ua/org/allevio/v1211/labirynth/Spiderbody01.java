/*
 * Loads a textured, lit spider mesh made of a static body and 24 leg poses, and draws it with
 * OpenGL ES 2.0. One path, load_Spider01, parses text assets (per-corner lines plus a triangle
 * index list), expands the indexed triangles into flat position, normal and texture-coordinate
 * float buffers, dumps them as big-endian binary files to external storage and links the shader
 * program. The other path, load_direct_Spider01, reads binary assets laid out the way that dump
 * writes them straight into the buffers, then links the program. A texture loader fills the
 * texture handle, and draw renders the body and one leg pose with a shared model transform.
 * Loading and drawing issue GL calls, so they need a current GL context.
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

/**
 * All mesh buffers are direct and in native byte order, which GLES20.glVertexAttribPointer needs
 * for client-side arrays. A loader fills them once, and draw then rewinds and reads them.
 */
public class Spiderbody01 {

	//**************** vars for OpenGL ***************

	private final int num_vertices=360;
	/**
	 * The body mesh has 352 triangles indexed into num_vertices (360) unique corners. After
	 * expansion each triangle contributes 3 vertices, so body positions hold 352*9 = 3168 floats
	 * and texture coordinates hold 352*6 = 2112.
	 */
	private final int num_treugs=352;
	/**
	 * Number of leg poses. Each leg loader fills one position buffer and one normal buffer per
	 * pose, so valid draw frame indices are 0 to 23.
	 */
	private final int num_frames=24;

	private FloatBuffer mSpiderbody01Positions;
	private FloatBuffer mSpiderbody01Normals;
	private FloatBuffer mSpiderbody01TextureCoordinates;

	/**
	 * The leg mesh has 423 unique corners per pose and 325 triangles, so each expanded pose holds
	 * 325*9 = 2925 position floats and 2925 normal floats.
	 */
	private final int num_vertices_legs=423;
	private final int num_treugs_legs=325;

	/**
	 * One buffer per pose, selected by draw's num_frame. All poses are built from the same
	 * triangle list, so every pose has the same vertex count and order.
	 */
	private FloatBuffer[] mSpiderlegs01Positions = new FloatBuffer[num_frames];
	private FloatBuffer[] mSpiderlegs01Normals= new FloatBuffer[num_frames];
	/**
	 * A single texture-coordinate buffer used for every leg pose.
	 */
	private FloatBuffer mSpiderlegs01TextureCoordinates;

	private final int mBytesPerFloat = 4;

	private final int mPositionDataSize = 3;
	private final int mNormalDataSize = 3;
	private final int mTextureCoordinateDataSize = 2;
	/**
	 * Texture object name stored by loadGLTexture or loadGLTexture_a. It holds 0 until one of them
	 * runs.
	 */
	private int mTextureDataHandle;    

	/**
	 * Scratch matrices rebuilt on every draw. mMVPMatrix first holds view*model and then
	 * projection*view*model.
	 */
	private float[] mModelMatrix = new float[16];
	private float[] mMVPMatrix = new float[16];

	/**
	 * Linked by a loader. The attribute and uniform location fields below are queried again from
	 * this program on every draw.
	 */
	private int mProgramHandle;
	private int mMVPMatrixHandle;
	private int mMVMatrixHandle;
	private int mLightPosHandle;
	private int mPositionHandle;
	private int mNormalHandle;
	private int mTextureUniformHandle;
	private int mTextureCoordinateHandle;

//************************

	public class Vertex{
		/**
		 * Expanded corner: position, normal and texture coordinate gathered from the per-corner
		 * arrays during triangle assembly.
		 */
		public float x,y,z;
		public float xn,yn,zn;
		public float u,v;
	}

	public class Triangle{
		/**
		 * Three corners in the order the triangle file lists them, so the file's winding is kept.
		 */
		public Vertex vertex[] = new Vertex[3];
	}

	/**
	 * A triangle list with its count, used by the loaders only as an intermediate step before
	 * flattening into float arrays.
	 */
	public class Sector{
		public int numtriangles;
		public Triangle[] triangle;
	}
	
	/**
	 * Scratch triangle list shared by both text loaders. Each loader replaces it, so after
	 * load_Spider01 it holds the last leg pose.
	 */
	private Sector sector_legs;
	/**
	 * Flat arrays from the last assembly pass. FloatBuffer.put copies their contents, so replacing
	 * these arrays does not change data already in the buffers.
	 */
	private float[] vertices;
	private float[] normals;
	private float[] texture;

	

	private Context context;

	/**
	 * Returns the vertex shader source from a raw resource, using the Context passed to the
	 * constructor.
	 */
	protected String getVertexShader()
	{
		return RawResourceReader.readTextFileFromRawResource(context, R.raw.per_pixel_vertex_shader_tex_and_light);
	}

	protected String getFragmentShader()
	{
		return RawResourceReader.readTextFileFromRawResource(context, R.raw.per_pixel_fragment_shader_tex_and_light);
	}

	
	public Spiderbody01(Context context) {
		this.context=context;
	}
	
	/**
	 * Writes every built buffer as big-endian floats (DataOutputStream.writeFloat, 4 bytes each)
	 * into a monster directory on external storage, one file per buffer. Leg files store pose 0 to
	 * 23 back to back; positions take 24*2925 = 70200 floats, or 280800 bytes. Absolute get(i)
	 * leaves buffer positions unchanged, and each file has its own try, so an IOException on one
	 * file does not stop the others.
	 */
	private void write_data_to_file_a(){

		String DIR_SD="monster";
		String FILENAME_SD;
		File sdPath = Environment.getExternalStorageDirectory();
		sdPath = new File(sdPath.getAbsolutePath() + "/" + DIR_SD);
	    // If the directory cannot be created, the IOException comes from opening the
	    // FileOutputStream and is caught below.
	    sdPath.mkdirs();
		File sdFile;
		DataOutputStream dos;


		FILENAME_SD = "bin_file_spider_legs_positions_24frames";
		sdFile = new File(sdPath, FILENAME_SD);
		// делаем запись
		try {
		dos= new DataOutputStream(new FileOutputStream(sdFile));
		int temp_frame;
		int num_floats;
		// Pose 0's capacity serves for every pose because all poses are expanded from the same
		// triangle list into 2925 floats.
		num_floats=mSpiderlegs01Positions[0].capacity();
		for (temp_frame=0; temp_frame<num_frames; temp_frame++){
		for (int i=0;i<num_floats;i++){
			dos.writeFloat(mSpiderlegs01Positions[temp_frame].get(i));
		}
		}
		dos.close();
		} catch (IOException e) {
		e.printStackTrace();
		}
		
		FILENAME_SD = "bin_file_spider_legs_normals_24frames";
		sdFile = new File(sdPath, FILENAME_SD);
		// делаем запись
		try {
		dos= new DataOutputStream(new FileOutputStream(sdFile));
		int temp_frame;
		int num_floats;
		num_floats=mSpiderlegs01Normals[0].capacity();
		for (temp_frame=0; temp_frame<num_frames; temp_frame++){
		for (int i=0;i<num_floats;i++){
			dos.writeFloat(mSpiderlegs01Normals[temp_frame].get(i));
		}
		}
		dos.close();
		} catch (IOException e) {
		e.printStackTrace();
		}
		
		FILENAME_SD = "bin_file_spider_legs_texture_coord";
		sdFile = new File(sdPath, FILENAME_SD);
		// делаем запись
		try {
		dos= new DataOutputStream(new FileOutputStream(sdFile));
		int num_floats;
		num_floats=mSpiderlegs01TextureCoordinates.capacity();
		for (int i=0;i<num_floats;i++){
			dos.writeFloat(mSpiderlegs01TextureCoordinates.get(i));
		}
		dos.close();
		} catch (IOException e) {
		e.printStackTrace();
		}
		
		
		FILENAME_SD = "bin_file_spider_body_positions";
		sdFile = new File(sdPath, FILENAME_SD);
		// делаем запись
		try {
		dos= new DataOutputStream(new FileOutputStream(sdFile));
		int num_floats=mSpiderbody01Positions.capacity();
		for (int i=0;i<num_floats;i++){
			dos.writeFloat(mSpiderbody01Positions.get(i));
		}
		dos.close();
		} catch (IOException e) {
		e.printStackTrace();
		}
		
		FILENAME_SD = "bin_file_spider_body_normals";
		sdFile = new File(sdPath, FILENAME_SD);
		// делаем запись
		try {
		dos= new DataOutputStream(new FileOutputStream(sdFile));
		int num_floats=mSpiderbody01Normals.capacity();
		for (int i=0;i<num_floats;i++){
			dos.writeFloat(mSpiderbody01Normals.get(i));
		}
		dos.close();
		} catch (IOException e) {
		e.printStackTrace();
		}
		
		FILENAME_SD = "bin_file_spider_body_texture_coord";
		sdFile = new File(sdPath, FILENAME_SD);
		// делаем запись
		try {
		dos= new DataOutputStream(new FileOutputStream(sdFile));
		int num_floats=mSpiderbody01TextureCoordinates.capacity();
		for (int i=0;i<num_floats;i++){
			dos.writeFloat(mSpiderbody01TextureCoordinates.get(i));
		}
		dos.close();
		} catch (IOException e) {
		e.printStackTrace();
		}
		
	}
	/**
	 * Fills all buffers from binary assets instead of parsing text. Each asset is a run of
	 * big-endian floats, read with DataInputStream.readFloat and put into native-order direct
	 * buffers. Float counts come from the constants, not the asset size, so a short asset throws
	 * EOFException, which is logged and ends the method. After any failure the remaining buffers
	 * stay unset and no program is linked.
	 */
	public void load_direct_Spider01(){
	    String LOG_TAG = "read"; 
	    InputStream inputStream;
	    DataInputStream ds;

		
		try {
			String FILENAME_SD = "bin_spid_l_pos";
			inputStream = context.getAssets().open(FILENAME_SD);
			ds = new DataInputStream(inputStream);
			int temp_frame;
			int num_floats;
			// 325 triangles * 3 corners * 3 components = 2925 floats per pose, read pose after
			// pose.
			num_floats=num_treugs_legs*9;
			for (temp_frame=0; temp_frame<num_frames; temp_frame++){
				mSpiderlegs01Positions[temp_frame] = ByteBuffer.allocateDirect(num_floats*mBytesPerFloat)
						.order(ByteOrder.nativeOrder()).asFloatBuffer();
				// put advances the position while filling. draw rewinds each buffer before use, so
				// the position left here does not matter.
				mSpiderlegs01Positions[temp_frame].position(0);
			for (int i=0;i<num_floats;i++){
				mSpiderlegs01Positions[temp_frame].put(ds.readFloat());
			}
			}
			ds.close();
		} catch (Exception e) {
			Log.e(LOG_TAG, "read error", e);
			return;
		}
		
		try {
			String FILENAME_SD = "bin_spid_l_norm";
			inputStream = context.getAssets().open(FILENAME_SD);
			ds = new DataInputStream(inputStream);
			int temp_frame;
			int num_floats;
			num_floats=num_treugs_legs*9;
			for (temp_frame=0; temp_frame<num_frames; temp_frame++){
				mSpiderlegs01Normals[temp_frame] = ByteBuffer.allocateDirect(num_floats*mBytesPerFloat)
						.order(ByteOrder.nativeOrder()).asFloatBuffer();
				mSpiderlegs01Normals[temp_frame].position(0);
			for (int i=0;i<num_floats;i++){
				mSpiderlegs01Normals[temp_frame].put(ds.readFloat());
			}
			}
			ds.close();
		} catch (Exception e) {
			Log.e(LOG_TAG, "read error", e);
			return;
		}
		
		try {
			String FILENAME_SD = "bin_spid_l_text";
			inputStream = context.getAssets().open(FILENAME_SD);
			ds = new DataInputStream(inputStream);
			int num_floats;
			// Texture coordinates have two components: 325*3*2 = 1950 floats, shared by every
			// pose.
			num_floats=num_treugs_legs*6;
				mSpiderlegs01TextureCoordinates = ByteBuffer.allocateDirect(num_floats*mBytesPerFloat)
						.order(ByteOrder.nativeOrder()).asFloatBuffer();
				mSpiderlegs01TextureCoordinates.position(0);

			for (int i=0;i<num_floats;i++){
				mSpiderlegs01TextureCoordinates.put(ds.readFloat());
			}
			ds.close();
		} catch (Exception e) {
			Log.e(LOG_TAG, "read error", e);
			return;
		}
		
		
		try {
			String FILENAME_SD = "bin_spid_b_pos";
			inputStream = context.getAssets().open(FILENAME_SD);
			ds = new DataInputStream(inputStream);
			int num_floats;

			// 352*3*3 = 3168 floats for the body.
			num_floats = num_treugs * 9;

			mSpiderbody01Positions = ByteBuffer.allocateDirect(num_floats*mBytesPerFloat)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();
			mSpiderbody01Positions.position(0);

			for (int i = 0; i < num_floats; i++) {
				mSpiderbody01Positions.put(ds.readFloat());
			}
			ds.close();
		} catch (Exception e) {
			Log.e(LOG_TAG, "read error", e);
			return;
		}
		
		
		try {
			String FILENAME_SD = "bin_spid_b_norm";
			inputStream = context.getAssets().open(FILENAME_SD);
			ds = new DataInputStream(inputStream);
			int num_floats;

			num_floats = num_treugs * 9;

			mSpiderbody01Normals = ByteBuffer.allocateDirect(num_floats*mBytesPerFloat)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();
			mSpiderbody01Normals.position(0);

			for (int i = 0; i < num_floats; i++) {
				mSpiderbody01Normals.put(ds.readFloat());
			}
			ds.close();
		} catch (Exception e) {
			Log.e(LOG_TAG, "read error", e);
			return;
		}
		
		try {
			String FILENAME_SD = "bin_spid_b_text";
			inputStream = context.getAssets().open(FILENAME_SD);
			ds = new DataInputStream(inputStream);
			int num_floats;
			num_floats=num_treugs*6;
				mSpiderbody01TextureCoordinates = ByteBuffer.allocateDirect(num_floats*mBytesPerFloat)
						.order(ByteOrder.nativeOrder()).asFloatBuffer();
				mSpiderbody01TextureCoordinates.position(0);

			for (int i=0;i<num_floats;i++){
				mSpiderbody01TextureCoordinates.put(ds.readFloat());
			}
			ds.close();
		} catch (Exception e) {
			Log.e(LOG_TAG, "read error", e);
			return;
		}
		
		// *****************
		final String vertexShader = getVertexShader();
		final String fragmentShader = getFragmentShader();

		// Same shader sources and attribute names as load_Spider01, so either load path gives draw
		// a program with a_Position, a_Normal and a_TexCoordinate.
		final int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		final int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

		mProgramHandle =
				ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, 
						new String[]{"a_Position",  "a_Normal", "a_TexCoordinate"});
	}

	
	
	/**
	 * Text-asset path: builds the body first, then the legs, then dumps the buffers and links the
	 * program. The dump reads every body and leg buffer, so both loaders must have filled them
	 * first.
	 */
	public void load_Spider01(){
		load_Spiderbody01();
		load_Spiderlegs01();

		write_data_to_file_a();

		final String vertexShader = getVertexShader();
		final String fragmentShader = getFragmentShader();

		final int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		final int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

		mProgramHandle =
				ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, 
						new String[]{"a_Position",  "a_Normal", "a_TexCoordinate"});
	}

	/**
	 * Reads 24 pose files of per-corner data and one shared triangle file. Then, for each pose, it
	 * expands the indexed triangles into flat arrays and copies them into direct buffers. All
	 * parsing finishes before any assembly, so an unreadable or short file logs and returns before
	 * any leg buffer is created.
	 */
	private void load_Spiderlegs01(){
		sector_legs = new Sector();
		int loop;
		int num_vertic;
		int num_treug;
		Integer save_num_treug;
		BufferedReader reader = null;
		int index_temp; 

		// Positions and normals are kept per pose, but the UV and index arrays are single. Each
		// pose file overwrites the UVs, so those from spider_l24 are used for every pose.
		float legs_vertic[][]=new float[num_frames][num_vertices_legs*3];
		float legs_normal[][]=new float[num_frames][num_vertices_legs*3];
		float legs_textures[]=new float[num_vertices_legs*2];
		int legs_treugs[]=new int[num_treugs_legs*3];

		String file_name;
		int temp_frame;
		for (temp_frame=0; temp_frame<num_frames; temp_frame++){

			String read_line;
			List<String> data = null;

			try {
				file_name = "spider_l01_data.txt";
				// Maps pose index 0..23 to spider_l01 .. spider_l24, so the file number is
				// temp_frame + 1.
				if (temp_frame==0){file_name = "spider_l01_data.txt";}
				if (temp_frame==1){file_name = "spider_l02_data.txt";}
				if (temp_frame==2){file_name = "spider_l03_data.txt";}
				if (temp_frame==3){file_name = "spider_l04_data.txt";}
				if (temp_frame==4){file_name = "spider_l05_data.txt";}
				if (temp_frame==5){file_name = "spider_l06_data.txt";}
				if (temp_frame==6){file_name = "spider_l07_data.txt";}
				if (temp_frame==7){file_name = "spider_l08_data.txt";}
				if (temp_frame==8){file_name = "spider_l09_data.txt";}
				if (temp_frame==9){file_name = "spider_l10_data.txt";}
				if (temp_frame==10){file_name = "spider_l11_data.txt";}
				if (temp_frame==11){file_name = "spider_l12_data.txt";}
				if (temp_frame==12){file_name = "spider_l13_data.txt";}
				if (temp_frame==13){file_name = "spider_l14_data.txt";}
				if (temp_frame==14){file_name = "spider_l15_data.txt";}
				if (temp_frame==15){file_name = "spider_l16_data.txt";}
				if (temp_frame==16){file_name = "spider_l17_data.txt";}
				if (temp_frame==17){file_name = "spider_l18_data.txt";}
				if (temp_frame==18){file_name = "spider_l19_data.txt";}
				if (temp_frame==19){file_name = "spider_l20_data.txt";}
				if (temp_frame==20){file_name = "spider_l21_data.txt";}
				if (temp_frame==21){file_name = "spider_l22_data.txt";}
				if (temp_frame==22){file_name = "spider_l23_data.txt";}
				if (temp_frame==23){file_name = "spider_l24_data.txt";}
				reader = new BufferedReader(new InputStreamReader(context.getAssets().open(file_name)));
				while((read_line = reader.readLine()) != null){
					// Skips comment lines, blank lines and a header line starting with vertics.
					// Every other line is data, kept in order.
					if(read_line.startsWith("//") || read_line.trim().equals("") || read_line.startsWith("vertics")){continue;}
					if(data == null){ data=new ArrayList<String>();}
					data.add(read_line);
				}

				reader.close();

				// Only the first 423 data lines are used. A file with fewer lines makes data.get
				// throw, and a file with no data lines leaves data null; both are caught below.
				for (num_vertic=0;num_vertic<num_vertices_legs;num_vertic++){
					read_line = data.get(num_vertic);
					// *** телепаемся по строке
					StringTokenizer st = new StringTokenizer(read_line);
					// Each line holds eight whitespace-separated numbers: x y z, nx ny nz, u v. A
					// missing token throws NoSuchElementException and a non-number throws
					// NumberFormatException.
					legs_vertic[temp_frame][num_vertic*3+0]=Float.valueOf(st.nextToken());
					legs_vertic[temp_frame][num_vertic*3+1]=Float.valueOf(st.nextToken());
					legs_vertic[temp_frame][num_vertic*3+2]=Float.valueOf(st.nextToken());
					legs_normal[temp_frame][num_vertic*3+0]=Float.valueOf(st.nextToken());
					legs_normal[temp_frame][num_vertic*3+1]=Float.valueOf(st.nextToken());
					legs_normal[temp_frame][num_vertic*3+2]=Float.valueOf(st.nextToken());
					legs_textures[num_vertic*2+0]=Float.valueOf(st.nextToken());
					legs_textures[num_vertic*2+1]=Float.valueOf(st.nextToken());
				}

			} catch (Exception e) {
				String LOG_TAG = "read";
				Log.e(LOG_TAG, "read error", e);
				return;
			}
		}

		// *******************************************

		// читаем треугольники
		List<String> data = null;
		reader = null;
		file_name = "spider_l_treugs.txt"; 
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(file_name)));
			String read_line;

			while((read_line = reader.readLine()) != null){
				if(read_line.startsWith("//") || read_line.trim().equals("") || read_line.startsWith("treugs")){continue;}
				if(data == null){ data=new ArrayList<String>();}
				data.add(read_line);
			}

			reader.close();

			// Uses the first 325 data lines. The three indices are zero-based corner numbers, so
			// each must lie in 0..422.
			for (num_treug=0;num_treug<num_treugs_legs;num_treug++){
				read_line = data.get(num_treug);
				StringTokenizer st = new StringTokenizer(read_line);
				// the first token is the triangle number and is skipped
				save_num_treug = Integer.valueOf(st.nextToken());
				legs_treugs[num_treug*3+0]=Integer.valueOf(st.nextToken());
				legs_treugs[num_treug*3+1]=Integer.valueOf(st.nextToken());
				legs_treugs[num_treug*3+2]=Integer.valueOf(st.nextToken());
			}
		} catch (Exception e) {
			String LOG_TAG = "read";
			Log.e(LOG_TAG, "read error", e);
			return;
		}

		// Assembly runs outside any try, so an index outside 0..422 throws
		// ArrayIndexOutOfBoundsException out of the method.
		sector_legs.numtriangles = num_treugs_legs;
		sector_legs.triangle = new Triangle[sector_legs.numtriangles];

		// Rebuilds the whole triangle list for each pose with that pose's positions and normals,
		// refilling the same array slots from 0.
		for (temp_frame=0; temp_frame<num_frames; temp_frame++){

			loop=0;
			// собираем треугольники кадра *************************************
			for(int treug = 0; treug < num_treugs_legs;treug+=1) {
				Triangle triangle = new Triangle();

				triangle.vertex[0] = new Vertex();
				// Corner index k reads position and normal components at k*3 to k*3+2 and UVs at
				// k*2 and k*2+1. For example, corner 10 uses positions 30, 31, 32 and UVs 20, 21.
				index_temp=legs_treugs[treug*3+0]; 
				triangle.vertex[0].x=legs_vertic[temp_frame][index_temp*3+0];
				triangle.vertex[0].y=legs_vertic[temp_frame][index_temp*3+1]; 
				triangle.vertex[0].z=legs_vertic[temp_frame][index_temp*3+2]; 
				triangle.vertex[0].xn=legs_normal[temp_frame][index_temp*3+0]; 
				triangle.vertex[0].yn=legs_normal[temp_frame][index_temp*3+1]; 
				triangle.vertex[0].zn=legs_normal[temp_frame][index_temp*3+2]; 
				triangle.vertex[0].u=legs_textures[index_temp*2+0]; 
				triangle.vertex[0].v=legs_textures[index_temp*2+1];

				triangle.vertex[1] = new Vertex();
				index_temp=legs_treugs[treug*3+1]; 
				triangle.vertex[1].x=legs_vertic[temp_frame][index_temp*3+0];
				triangle.vertex[1].y=legs_vertic[temp_frame][index_temp*3+1]; 
				triangle.vertex[1].z=legs_vertic[temp_frame][index_temp*3+2]; 
				triangle.vertex[1].xn=legs_normal[temp_frame][index_temp*3+0]; 
				triangle.vertex[1].yn=legs_normal[temp_frame][index_temp*3+1]; 
				triangle.vertex[1].zn=legs_normal[temp_frame][index_temp*3+2]; 
				triangle.vertex[1].u=legs_textures[index_temp*2+0]; 
				triangle.vertex[1].v=legs_textures[index_temp*2+1];

				triangle.vertex[2] = new Vertex();
				index_temp=legs_treugs[treug*3+2]; 
				triangle.vertex[2].x=legs_vertic[temp_frame][index_temp*3+0];
				triangle.vertex[2].y=legs_vertic[temp_frame][index_temp*3+1]; 
				triangle.vertex[2].z=legs_vertic[temp_frame][index_temp*3+2]; 
				triangle.vertex[2].xn=legs_normal[temp_frame][index_temp*3+0]; 
				triangle.vertex[2].yn=legs_normal[temp_frame][index_temp*3+1]; 
				triangle.vertex[2].zn=legs_normal[temp_frame][index_temp*3+2]; 
				triangle.vertex[2].u=legs_textures[index_temp*2+0]; 
				triangle.vertex[2].v=legs_textures[index_temp*2+1];

				sector_legs.triangle[loop++] = triangle;
			}

			// Запишем информацию в буфер для OpenGL.
			vertices = new float[sector_legs.numtriangles * 3 * 3];
			normals = new float[sector_legs.numtriangles * 3 * 3];
			texture = new float[sector_legs.numtriangles * 3 * 2];
			int vert = 0;
			int normal = 0;
			int tex = 0;

			// Flattens in triangle order and then corner order, so drawn vertex n is corner n%3 of
			// triangle n/3. Expanding the indices this way lets draw use glDrawArrays without an
			// index buffer.
			for (Triangle triangle : sector_legs.triangle) {
				for (Vertex vertex : triangle.vertex) {
					vertices[vert++] = vertex.x;
					vertices[vert++] = vertex.y;
					vertices[vert++] = vertex.z;

					normals[normal++] = vertex.xn;
					normals[normal++] = vertex.yn;
					normals[normal++] = vertex.zn;

					texture[tex++] = vertex.u;
					texture[tex++] = vertex.v;
				}
			}

			// Initialize the buffers, then copy the vertices array into them.
			mSpiderlegs01Positions[temp_frame] = ByteBuffer.allocateDirect(vertices.length
					* mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();

			// put copies the array and leaves the position at the end, so position(0) rewinds the
			// buffer for reading.
			mSpiderlegs01Positions[temp_frame].put(vertices).position(0);

			//normals
			mSpiderlegs01Normals[temp_frame] = ByteBuffer.allocateDirect(normals.length
					* mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();

			mSpiderlegs01Normals[temp_frame].put(normals).position(0);

			//textures
			mSpiderlegs01TextureCoordinates = ByteBuffer.allocateDirect(texture.length
					* mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
			// Replaced on every pose pass with the same UVs. The buffer from the last pass is the
			// one kept.
			mSpiderlegs01TextureCoordinates.put(texture).position(0);
		}			
	}

	/**
	 * Same pipeline as the leg loader but for one static pose. spider_b01_data.txt supplies 360
	 * corner lines and spider_b01_treugs.txt supplies 352 triangles, producing the three
	 * mSpiderbody01 buffers.
	 */
	private void load_Spiderbody01(){
		// Uses the shared scratch list. load_Spider01 calls the leg loader afterwards, which
		// replaces it.
		sector_legs = new Sector();
		int loop;
		int num_vertic;
		int num_treug;
		Integer save_num_treug;
		BufferedReader reader = null;
		int index_temp; 

		// These arrays hold body data: 360*3 position floats, 360*3 normal floats and 360*2 UV
		// floats.
		float legs_vertic[]=new float[num_vertices*3];
		float legs_normal[]=new float[num_vertices*3];
		float legs_textures[]=new float[num_vertices*2];
		int legs_treugs[]=new int[num_treugs*3];

		String file_name;

			String read_line;
			List<String> data = null;

			try {
				file_name = "spider_b01_data.txt";
				reader = new BufferedReader(new InputStreamReader(context.getAssets().open(file_name)));
				while((read_line = reader.readLine()) != null){
					if(read_line.startsWith("//") || read_line.trim().equals("") || read_line.startsWith("vertics")){continue;}
					if(data == null){ data=new ArrayList<String>();}
					data.add(read_line);
				}

				reader.close();

				// Uses the first 360 data lines, each with the same eight numbers as a leg line.
				for (num_vertic=0;num_vertic<num_vertices;num_vertic++){
					read_line = data.get(num_vertic);
					// *** телепаемся по строке
					StringTokenizer st = new StringTokenizer(read_line);
					legs_vertic[num_vertic*3+0]=Float.valueOf(st.nextToken());
					legs_vertic[num_vertic*3+1]=Float.valueOf(st.nextToken());
					legs_vertic[num_vertic*3+2]=Float.valueOf(st.nextToken());
					legs_normal[num_vertic*3+0]=Float.valueOf(st.nextToken());
					legs_normal[num_vertic*3+1]=Float.valueOf(st.nextToken());
					legs_normal[num_vertic*3+2]=Float.valueOf(st.nextToken());
					legs_textures[num_vertic*2+0]=Float.valueOf(st.nextToken());
					legs_textures[num_vertic*2+1]=Float.valueOf(st.nextToken());
				}

			} catch (Exception e) {
				String LOG_TAG = "read";
				Log.e(LOG_TAG, "read error", e);
				return;
			}

		// *******************************************

		// читаем треугольники
		data = null;
		reader = null;
		file_name = "spider_b01_treugs.txt"; 
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(file_name)));

			while((read_line = reader.readLine()) != null){
				if(read_line.startsWith("//") || read_line.trim().equals("") || read_line.startsWith("treugs")){continue;}
				if(data == null){ data=new ArrayList<String>();}
				data.add(read_line);
			}

			reader.close();

			// Indices on each body triangle line must lie in 0..359.
			for (num_treug=0;num_treug<num_treugs;num_treug++){
				read_line = data.get(num_treug);
				StringTokenizer st = new StringTokenizer(read_line);
				// the first token is the triangle number and is skipped
				save_num_treug = Integer.valueOf(st.nextToken());
				legs_treugs[num_treug*3+0]=Integer.valueOf(st.nextToken());
				legs_treugs[num_treug*3+1]=Integer.valueOf(st.nextToken());
				legs_treugs[num_treug*3+2]=Integer.valueOf(st.nextToken());
			}
		} catch (Exception e) {
			String LOG_TAG = "read";
			Log.e(LOG_TAG, "read error", e);
			return;
		}

				// As in the leg loader, assembly is outside the try, so an out-of-range index
				// throws out of the method.
				sector_legs.numtriangles = num_treugs;
				sector_legs.triangle = new Triangle[sector_legs.numtriangles];

				loop=0;
				// собираем треугольники тела *************************************
				for(int treug = 0; treug < num_treugs;treug+=1) {
					Triangle triangle = new Triangle();

					triangle.vertex[0] = new Vertex();
					index_temp=legs_treugs[treug*3+0]; 
					triangle.vertex[0].x=legs_vertic[index_temp*3+0];
					triangle.vertex[0].y=legs_vertic[index_temp*3+1]; 
					triangle.vertex[0].z=legs_vertic[index_temp*3+2]; 
					triangle.vertex[0].xn=legs_normal[index_temp*3+0]; 
					triangle.vertex[0].yn=legs_normal[index_temp*3+1]; 
					triangle.vertex[0].zn=legs_normal[index_temp*3+2]; 
					triangle.vertex[0].u=legs_textures[index_temp*2+0]; 
					triangle.vertex[0].v=legs_textures[index_temp*2+1];

					triangle.vertex[1] = new Vertex();
					index_temp=legs_treugs[treug*3+1]; 
					triangle.vertex[1].x=legs_vertic[index_temp*3+0];
					triangle.vertex[1].y=legs_vertic[index_temp*3+1]; 
					triangle.vertex[1].z=legs_vertic[index_temp*3+2]; 
					triangle.vertex[1].xn=legs_normal[index_temp*3+0]; 
					triangle.vertex[1].yn=legs_normal[index_temp*3+1]; 
					triangle.vertex[1].zn=legs_normal[index_temp*3+2]; 
					triangle.vertex[1].u=legs_textures[index_temp*2+0]; 
					triangle.vertex[1].v=legs_textures[index_temp*2+1];

					triangle.vertex[2] = new Vertex();
					index_temp=legs_treugs[treug*3+2]; 
					triangle.vertex[2].x=legs_vertic[index_temp*3+0];
					triangle.vertex[2].y=legs_vertic[index_temp*3+1]; 
					triangle.vertex[2].z=legs_vertic[index_temp*3+2]; 
					triangle.vertex[2].xn=legs_normal[index_temp*3+0]; 
					triangle.vertex[2].yn=legs_normal[index_temp*3+1]; 
					triangle.vertex[2].zn=legs_normal[index_temp*3+2]; 
					triangle.vertex[2].u=legs_textures[index_temp*2+0]; 
					triangle.vertex[2].v=legs_textures[index_temp*2+1];

					sector_legs.triangle[loop++] = triangle;
				}

				// Запишем информацию в буфер для OpenGL.
				vertices = new float[sector_legs.numtriangles * 3 * 3];
				normals = new float[sector_legs.numtriangles * 3 * 3];
				texture = new float[sector_legs.numtriangles * 3 * 2];
				int vert = 0;
				int normal = 0;
				int tex = 0;

				// Same triangle-then-corner flattening as for the legs, giving 352*3 = 1056
				// drawable vertices.
				for (Triangle triangle : sector_legs.triangle) {
					for (Vertex vertex : triangle.vertex) {
						vertices[vert++] = vertex.x;
						vertices[vert++] = vertex.y;
						vertices[vert++] = vertex.z;

						normals[normal++] = vertex.xn;
						normals[normal++] = vertex.yn;
						normals[normal++] = vertex.zn;

						texture[tex++] = vertex.u;
						texture[tex++] = vertex.v;
					}
				}

				// Initialize the buffers, then copy the vertices array into them.
				mSpiderbody01Positions = ByteBuffer.allocateDirect(vertices.length
						* mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();

				mSpiderbody01Positions.put(vertices).position(0);

				//normals
				mSpiderbody01Normals = ByteBuffer.allocateDirect(normals.length
						* mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();

				mSpiderbody01Normals.put(normals).position(0);

				//textures
				mSpiderbody01TextureCoordinates = ByteBuffer.allocateDirect(texture.length
						* mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
				mSpiderbody01TextureCoordinates.put(texture).position(0);

	}	

	/**
	 * Draws the spider body and the given frame of its legs.
	 */	
	public void draw(GL10 gl, float x, float y, float z, float xrot2, float zrot2, int num_frame, int num_monster) {

		// Renders the body and then leg pose num_frame with the same model matrix, setting up
		// program, texture, attributes and matrices in each pass. num_frame must be 0..23.
		// num_monster indexes Logics.status_green_monster_raspad, whose value limits how many
		// triangles are drawn. gl is not used.
		GLES20.glUseProgram(mProgramHandle);        

		// Locations depend only on mProgramHandle, so both passes get the same values.
		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
		mMVMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVMatrix");
		mLightPosHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_LightPos");
		mTextureUniformHandle= GLES20.glGetUniformLocation(mProgramHandle, "u_Texture");
		mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");
		mNormalHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Normal");
		mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinate");

		// Set the active texture unit to texture unit 0.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

		// Bind the texture to this unit.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle);

		// Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
		GLES20.glUniform1i(mTextureUniformHandle, 0);	

		// The last call applies first to vertices: scale by 0.1, rotate xrot2 degrees about X,
		// rotate 90+zrot2 degrees about Z, then translate to (x, y, z). With zrot2 = 0 the mesh is
		// turned a quarter turn about Z.
		Matrix.setIdentityM(mModelMatrix, 0);
		Matrix.translateM(mModelMatrix, 0, x, y, z);
		Matrix.rotateM(mModelMatrix, 0, 90.0f+zrot2, 0.f, 0.f, 1.0f);
		Matrix.rotateM(mModelMatrix, 0, xrot2, 1.f, 0.f, 0.0f);
		Matrix.scaleM(mModelMatrix, 0, 0.1f, 0.1f, 0.1f);		


		// Client-side attribute arrays are read from the buffer's current position, so each buffer
		// is rewound to 0 first. Stride 0 means tightly packed records of 3, 3 and 2 floats.
		mSpiderbody01Positions.position(0);		
		GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 
				0, mSpiderbody01Positions);

		GLES20.glEnableVertexAttribArray(mPositionHandle);

		// Pass in the normal information
		mSpiderbody01Normals.position(0);
		GLES20.glVertexAttribPointer(mNormalHandle, mNormalDataSize, GLES20.GL_FLOAT, false, 
				0, mSpiderbody01Normals);

		GLES20.glEnableVertexAttribArray(mNormalHandle);	

		// Pass in the texture information
		mSpiderbody01TextureCoordinates.position(0);
		GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 
				0, mSpiderbody01TextureCoordinates);

		GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);


		// This multiplies the view matrix by the model matrix, and stores the result in the MVP matrix.
		Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mViewMatrix, 0, mModelMatrix, 0);

		// Pass in the modelview matrix.
		GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);

		// This multiplies the projection matrix by the modelview matrix, and stores the result in the MVP matrix.
		Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mProjectionMatrix, 0, mMVPMatrix.clone(), 0);  

		// Pass in the combined matrix.
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);	

		// Pass in the light position in eye space.        
		GLES20.glUniform3f(mLightPosHandle, GLSurfaceView.mLightPosInEyeSpace[0], GLSurfaceView.mLightPosInEyeSpace[1], GLSurfaceView.mLightPosInEyeSpace[2]);

		// The vertex count is status*352/20*3 in integer arithmetic, evaluated left to right.
		// Status 20 gives 1056 vertices (all 352 triangles), and status 10 gives 3520/20 = 176
		// triangles, or 528 vertices. Multiplying by 3 last keeps the count a whole number of
		// triangles.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, Logics.status_green_monster_raspad[num_monster]*num_treugs/20*3);
		// *************************************************************

		GLES20.glUseProgram(mProgramHandle);        

		// Repeats the setup for the legs pass. The program and texture unit are already current,
		// so these calls set the same values again.
		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
		mMVMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVMatrix");
		mLightPosHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_LightPos");
		mTextureUniformHandle= GLES20.glGetUniformLocation(mProgramHandle, "u_Texture");
		mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");
		mNormalHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Normal");
		mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinate");

		// Set the active texture unit to texture unit 0.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

		// Bind the texture to this unit.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle);

		// Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
		GLES20.glUniform1i(mTextureUniformHandle, 0);	

		// Repeats the body's transform so the legs share its placement. u_MVMatrix receives
		// view*model before the projection product overwrites mMVPMatrix. That product uses a
		// clone because Android's Matrix.multiplyMM gives undefined results when the result array
		// overlaps an input.
		Matrix.setIdentityM(mModelMatrix, 0);
		Matrix.translateM(mModelMatrix, 0, x, y, z);
		Matrix.rotateM(mModelMatrix, 0, 90.0f+zrot2, 0.f, 0.f, 1.0f);
		Matrix.rotateM(mModelMatrix, 0, xrot2, 1.f, 0.f, 0.0f);
		Matrix.scaleM(mModelMatrix, 0, 0.1f, 0.1f, 0.1f);		

		// Selects the leg pose; only positions and normals differ per pose. The legs draw count
		// uses the same formula with 325 triangles, so status 10 gives 3250/20 = 162 triangles, or
		// 486 vertices.
		mSpiderlegs01Positions[num_frame].position(0);		
		GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 
				0, mSpiderlegs01Positions[num_frame]);

		GLES20.glEnableVertexAttribArray(mPositionHandle);

		// Pass in the normal information
		mSpiderlegs01Normals[num_frame].position(0);
		GLES20.glVertexAttribPointer(mNormalHandle, mNormalDataSize, GLES20.GL_FLOAT, false, 
				0, mSpiderlegs01Normals[num_frame]);

		GLES20.glEnableVertexAttribArray(mNormalHandle);	

		// Pass in the texture information
		mSpiderlegs01TextureCoordinates.position(0);
		GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 
				0, mSpiderlegs01TextureCoordinates);

		GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);


		// This multiplies the view matrix by the model matrix, and stores the result in the MVP matrix.
		Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mViewMatrix, 0, mModelMatrix, 0);

		// Pass in the modelview matrix.
		GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);

		// This multiplies the projection matrix by the modelview matrix, and stores the result in the MVP matrix.
		Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mProjectionMatrix, 0, mMVPMatrix.clone(), 0);  

		// Pass in the combined matrix.
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);	

		// Pass in the light position in eye space.        
		GLES20.glUniform3f(mLightPosHandle, GLSurfaceView.mLightPosInEyeSpace[0], GLSurfaceView.mLightPosInEyeSpace[1], GLSurfaceView.mLightPosInEyeSpace[2]);

		// Draw
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, Logics.status_green_monster_raspad[num_monster]*num_treugs_legs/20*3);
		// *************************************************************

	}

	/**
	 * Loads the spider texture through TextureHelper into mTextureDataHandle. It needs a current
	 * GL context and must run before draw binds the handle.
	 */
	public void loadGLTexture_a(Context context) {
		mTextureDataHandle = TextureHelper.loadTexture(context, R.drawable.texture_spider01);
	}
	
	/**
	 * Same effect as loadGLTexture_a; gl is not used.
	 */
	public void loadGLTexture(GL10 gl, Context context) {
		mTextureDataHandle = TextureHelper.loadTexture(context, R.drawable.texture_spider01);
	}
	
}
