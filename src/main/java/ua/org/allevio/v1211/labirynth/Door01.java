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

public class Door01 {
	/** This is a handle to our texture data. */
	private int[] mTextureDataHandle = new int[5];
	/**
	 * Used to open assets and raw shader resources during load_Door01.
	 */
	private Context context;
	
	/**
	 * Must match the number of data lines in door01_data.txt and door01_treugs.txt; both loops
	 * read exactly these counts.
	 */
	public final int num_vertices = 12; 	// Кол-во вершин
	public final int num_treugs = 6; 		// Кол-во треугольников
	
	// Model matrix and the combined model-view-projection matrix.
	private float[] mModelMatrix = new float[16];	
	private float[] mMVPMatrix = new float[16];
	
	private int mMVPMatrixHandle;
	private int mMVMatrixHandle;
	private int mLightPosHandle;
	private int mTextureUniformHandle;
	private int mPositionHandle;
	private int mNormalHandle;	
	private int mTextureCoordinateHandle;
	
	/** Shader variables - How big our position data is in our float array that we send per vertex (position data). */
	private final int mBytesPerFloat = 4;
	private final int mPositionDataSize = 3;
	private final int mNormalDataSize = 3;
	private final int mTextureCoordinateDataSize = 2; // Size of the texture coordinate data in elements.
	
	private int mProgramHandle;
	
	private float[] vertices;
	private float[] normals;
	public FloatBuffer mDoorPositions;
	public FloatBuffer mDoorNormals;
	public FloatBuffer mDoorTextureCoordinates;
	private float[] texture;	// Текстура
	
	// Вершина треугольника
	public class Vertex {
		public float x, y, z;	// Координаты вершины
		public float xn, yn, zn;	// Нормаль
		public float u, v;		// Текстурные координаты
	}
	
	public class Triangle {
		public Vertex vertex[] = new Vertex[3];	// Массив вершин данного треугольника
	}
	
	public class Sector {
		public int numtriangles;					// Кол-во треугольников в секторе
		public Triangle[] triangle;
	}

	private Sector sector_legs; // Сектор двери
	
	protected String getVertexShader() {
		return RawResourceReader.readTextFileFromRawResource(context, R.raw.per_pixel_vertex_shader_tex_and_light);
	}

	protected String getFragmentShader() {
		return RawResourceReader.readTextFileFromRawResource(context, R.raw.per_pixel_fragment_shader_tex_and_light);
	}	
		
	public Door01(Context _context) {
		this.context=_context;
	}
	
	/**
	 * Reads both asset files, expands the indexed mesh into flat per-vertex arrays, fills the
	 * direct buffers and builds the shader program. On any read or parse error it logs and returns
	 * early, leaving the buffers null and mProgramHandle at 0, so draw must not be used after a
	 * failed load.
	 */
	public void load_Door01() {
		sector_legs = new Sector();

		// Проинициализируем массивы		
		float vertics[] = new float[num_vertices*3]; // Массив кол-во вершин * 3 координаты XYZ
		float normal[] = new float[num_vertices*3];
		float textures[] = new float[num_vertices*2];
		int treugs[] = new int[num_treugs*3];
		
		// Загружаем декларативные данные - вершины, треугольники
		try {
		    String fnamevert = "door01_data.txt";
		    			
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(fnamevert)));
		    String line;
		    List<String> list = null;
		    while((line=br.readLine())!=null){
		    	// Comment lines, blank lines and the header line starting with "vertics" are
		    	// dropped, so data line ii is vertex ii.
		    	if (!line.startsWith("//") && !line.trim().equals("") && !line.startsWith("vertics")) {
			    	if (list==null) list = new ArrayList<String>(); // читаем список
			    	list.add(line);		        		
		    	}
		    }			
	        br.close();
			
	        // Преобразуем массив текстовых строк в трехмерный массив
	        for(int ii=0; ii<num_vertices; ii++) {
	        	// The filtered list must hold at least num_vertices lines with 8 tokens each. An
	        	// empty file leaves list null, and short data throws; both are caught below.
	        	String line1=list.get(ii);
	            StringTokenizer tokens = new StringTokenizer(line1);
	            
				// X Y Z XN YN ZN U V
				vertics[ii*3+0]=Float.valueOf(tokens.nextToken());
				vertics[ii*3+1]=Float.valueOf(tokens.nextToken());
				vertics[ii*3+2]=Float.valueOf(tokens.nextToken());

				normal[ii*3+0]=Float.valueOf(tokens.nextToken());
				normal[ii*3+1]=Float.valueOf(tokens.nextToken());
				normal[ii*3+2]=Float.valueOf(tokens.nextToken());
				
				textures[ii*2+0]=Float.valueOf(tokens.nextToken());
				textures[ii*2+1]=Float.valueOf(tokens.nextToken());
	        }
		} catch (Exception e) {
			Log.e("read","read error",e);
			return;		// Прерываем заполнение массивов при отсутствии файла со "сценой"
		}
		
		// Загружаем декларативные данные - индексы треугольников
		try {
		    String fnameind = "door01_treugs.txt";
			    			
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(fnameind)));
		    String line;
		    List<String> list = null;
		    while((line=br.readLine())!=null){
		    	// Same filtering as the vertex file, with the header line starting with "treugs".
		    	if (!line.startsWith("//") && !line.trim().equals("") && !line.startsWith("treugs")) {
			    	if (list==null) list = new ArrayList<String>(); // читаем список
			    	list.add(line);		        		
		    	}
		    }			
	        br.close();
			
	        // Преобразуем массив текстовых строк в трехмерный массив
	        for(int ii=0; ii<num_treugs; ii++) {
	        	line=list.get(ii);
	            StringTokenizer tokens = new StringTokenizer(line);
				// The first token on each index line is read and discarded; only the next three
				// are used as vertex indices.
				int i = Integer.valueOf(tokens.nextToken());
				treugs[ii*3+0]=Integer.valueOf(tokens.nextToken());
				treugs[ii*3+1]=Integer.valueOf(tokens.nextToken());
				treugs[ii*3+2]=Integer.valueOf(tokens.nextToken());
	        }
		} catch (Exception e) {
			Log.e("read","read error",e);
			return;		// Прерываем заполнение массивов при отсутствии файла со "сценой"
		}		


		// Загружаем сцену
		// Заполним массив треугольков
		sector_legs.numtriangles = num_treugs;
		sector_legs.triangle = new Triangle[sector_legs.numtriangles];
		
		int counter = 0;
		for(int loop=0; loop<num_treugs; loop++) {
	        Triangle triangle = new Triangle();

	        // Первая вершина из тройки
	        triangle.vertex[0] = new Vertex();
	        // Indices are zero-based and must be below num_vertices (12). Vertex 11 reads
	        // vertics[33..35] and textures[22..23].
	        int index_temp = treugs[loop*3+0];
	    	triangle.vertex[0].x = vertics[index_temp*3+0];
	    	triangle.vertex[0].y = vertics[index_temp*3+1];
	    	triangle.vertex[0].z = vertics[index_temp*3+2];

	    	triangle.vertex[0].xn = normal[index_temp*3+0];
	    	triangle.vertex[0].yn = normal[index_temp*3+1];
	    	triangle.vertex[0].zn = normal[index_temp*3+2];
	    	
	    	triangle.vertex[0].u = textures[index_temp*2+0];
	    	triangle.vertex[0].v = textures[index_temp*2+1];	    	
	    	
	    	// Вторая вершина из тройки
	    	triangle.vertex[1] = new Vertex();
	        index_temp = treugs[loop*3+1];
	    	triangle.vertex[1].x = vertics[index_temp*3+0];
	    	triangle.vertex[1].y = vertics[index_temp*3+1];
	    	triangle.vertex[1].z = vertics[index_temp*3+2];

	    	triangle.vertex[1].xn = normal[index_temp*3+0];
	    	triangle.vertex[1].yn = normal[index_temp*3+1];
	    	triangle.vertex[1].zn = normal[index_temp*3+2];
	    	
	    	triangle.vertex[1].u = textures[index_temp*2+0];
	    	triangle.vertex[1].v = textures[index_temp*2+1];
	    	// Третья вершина из тройки
	    	triangle.vertex[2] = new Vertex();
	        index_temp = treugs[loop*3+2];
	    	triangle.vertex[2].x = vertics[index_temp*3+0];
	    	triangle.vertex[2].y = vertics[index_temp*3+1];
	    	triangle.vertex[2].z = vertics[index_temp*3+2];

	    	triangle.vertex[2].xn = normal[index_temp*3+0];
	    	triangle.vertex[2].yn = normal[index_temp*3+1];
	    	triangle.vertex[2].zn = normal[index_temp*3+2];
	    	
	    	triangle.vertex[2].u = textures[index_temp*2+0];
	    	triangle.vertex[2].v = textures[index_temp*2+1];
	    	
	    	sector_legs.triangle[counter++] = triangle;
			
		}
		// ====== ------- Конец загрузки сцены ------- ======
		
		vertices = new float[sector_legs.numtriangles * 3 * 3];
		// 6 triangles × 3 vertices × 3 components = 54 floats. The texture array below holds 6 × 3
		// × 2 = 36.
		normals = new float[sector_legs.numtriangles * 3 * 3];
		texture = new float[sector_legs.numtriangles * 3 * 2];
		int vertCounter=0;
		int normCounter=0;
		int texCounter=0;
		// Vertices are flattened triangle by triangle, in order 0,1,2, so vertex k of triangle t
		// sits at slot t*3+k in all three arrays. That keeps positions, normals and texture
		// coordinates aligned for glDrawArrays.
		for (Triangle triangle : sector_legs.triangle) {
			for (Vertex vertex : triangle.vertex) {
				vertices[vertCounter++]=vertex.x;
				vertices[vertCounter++]=vertex.y;
				vertices[vertCounter++]=vertex.z;
				
				normals[normCounter++]=vertex.xn;
				normals[normCounter++]=vertex.yn;
				normals[normCounter++]=vertex.zn;
				
				texture[texCounter++]=vertex.u;
				texture[texCounter++]=vertex.v;
			}
		}

		// Direct, native-order buffers are required when passing client memory to
		// glVertexAttribPointer. Positions take 54 floats × 4 = 216 bytes.
		mDoorPositions = ByteBuffer.allocateDirect(vertices.length
				* mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mDoorPositions.put(vertices).position(0);
		
		mDoorNormals = ByteBuffer.allocateDirect(normals.length
				* mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mDoorNormals.put(normals).position(0);

		mDoorTextureCoordinates = ByteBuffer.allocateDirect(texture.length
				* mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mDoorTextureCoordinates.put(texture).position(0);
		
		final String vertexShader = getVertexShader();
		final String fragmentShader = getFragmentShader();
		
		final int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		final int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
		
		mProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, 
				new String[] {"a_Position",  "a_Normal", "a_TexCoordinate"});						
		
	}

	/**
	 * Draws all 18 vertices (6 triangles × 3), so num_treugs and the buffer sizes must stay in
	 * step with that count. door_num indexes mTextureDataHandle and must be 0..4. The matrix
	 * passed as u_MVMatrix is view × model, and u_MVPMatrix is projection × view × model.
	 */
	public void draw(GL10 gl,float x, float y, float z, int direction, float _door_shift, int door_num) {
		// Set our per-vertex lighting program.
		GLES20.glUseProgram(mProgramHandle);

		// Set program handles for door drawing.
		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
		mMVMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVMatrix");
		mLightPosHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_LightPos");
		mTextureUniformHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_Texture");
		mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");
		mNormalHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Normal");
		mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinate");		
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle[door_num]);
		GLES20.glUniform1i(mTextureUniformHandle, 0);		
		
		// With direction 0 the door slides along X: a shift of 0 puts it at x-0.5, and 0.5 puts it
		// at x. With direction 1 it slides along Y the opposite way, from y+0.5 toward y. Any
		// other direction leaves it unshifted.
		float x1=x;
		float y1=y;
		
		// Сдвиг двери: по X при direction==0, по Y при direction==1
		if (direction==0) x1=x-0.5f+_door_shift;
		if (direction==1) y1=y+0.5f-_door_shift;
		
		// Translate the door into place.
		Matrix.setIdentityM(mModelMatrix, 0);
		Matrix.translateM(mModelMatrix, 0, x1, y1, z);		
		
		float zrot=180;		// Угол поворота плоскости треугольников
		// zrot is never 0 here, so the Z rotation is always applied: 90 degrees for direction 1,
		// 180 otherwise.
		if (direction==1) zrot=90;
		if (zrot!=0) Matrix.rotateM(mModelMatrix, 0, zrot, 0.0f, 0.0f, 1.0f);
		
		// Pass in the position information
		mDoorPositions.position(0);        
		// The buffer position was reset just above because glVertexAttribPointer reads from the
		// buffer's current position.
		GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 
        		0, mDoorPositions);        

		GLES20.glEnableVertexAttribArray(mPositionHandle);        
        
        // Pass in the normal information
		mDoorNormals.position(0);
        GLES20.glVertexAttribPointer(mNormalHandle, mNormalDataSize, GLES20.GL_FLOAT, false, 
        		0, mDoorNormals);
                
        GLES20.glEnableVertexAttribArray(mNormalHandle);
        
		// Pass in the texture coordinate information
		mDoorTextureCoordinates.position(0);
		GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 
        		0, mDoorTextureCoordinates);        

		GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);        
		
        // This multiplies the view matrix by the model matrix, and stores the result in the MVP matrix
        // (which currently contains model * view).
        Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mViewMatrix, 0, mModelMatrix, 0);   
        
        // Pass in the modelview matrix.
		GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);
        
        // This multiplies the modelview matrix by the projection matrix,
        // and stores the result in the MVP matrix (which now
        // contains model * view * projection).
        Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mProjectionMatrix, 0, mMVPMatrix.clone(), 0);

        // Pass in the modelview projection matrix.
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0); 
        
        // Pass in the light position in eye space.        
		GLES20.glUniform3f(mLightPosHandle,GLSurfaceView.mLightPosInEyeSpace[0], GLSurfaceView.mLightPosInEyeSpace[1], GLSurfaceView.mLightPosInEyeSpace[2]);

		// Draw the triangle facets
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, num_treugs*3);
	}
	
	/**
	 * Slot i receives doorNN_texture with NN = i, so draw's door_num selects the texture by this
	 * index.
	 */
	public void loadGLTexture_a(Context context) {
		// Loading texture
		mTextureDataHandle[0] = TextureHelper.loadTexture(context,R.drawable.door00_texture);
		mTextureDataHandle[1] = TextureHelper.loadTexture(context,R.drawable.door01_texture);
		mTextureDataHandle[2] = TextureHelper.loadTexture(context,R.drawable.door02_texture);
		mTextureDataHandle[3] = TextureHelper.loadTexture(context,R.drawable.door03_texture);
		mTextureDataHandle[4] = TextureHelper.loadTexture(context,R.drawable.door04_texture);
		
	}
}
