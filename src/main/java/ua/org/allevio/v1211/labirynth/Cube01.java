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

public class Cube01 {
private Context context;

public FloatBuffer mCubePositions;
public FloatBuffer mCubeNormals;
public FloatBuffer mCubeTextureCoordinates;

private int mMVPMatrixHandle;
private int mMVMatrixHandle;
private int mLightPosHandle;
private int mPositionHandle;
private int mNormalHandle;

private int mProgramHandle;
private int mTextureUniformHandle;
private int mTextureCoordinateHandle;
private int mTextureDataHandle;

/**
 * These counts must match the asset files; draw also uses num_treugs to size the draw call.
 */
public final int num_vertices=66;
public final int num_treugs=28;

private float[] vertices; 
private float[] normals;
private	float[] texture;

private Sector sector_legs;
 //сколько байт памяти для хранения одного числа с плавающей точкой
private final int mBytesPerFloat = 4;

//Размер элементов в этом массиве
private final int mPositionDataSize = 3;
private final int mNormalDataSize = 3;
private final int mTextureCoordinateDataSize = 2;

//Матрица, используемая для перемещения, поворачивания и масштабирования данной модели
private float[] mModelMatrix = new float[16];

private float[] mMVPMatrix = new float[16];

public Cube01(Context context)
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




/**
 * This compiles shaders, so it must run on the thread with a current GL context, and it must run
 * before draw.
 */
public void load_Cube01(){
	// чтение массива вершин
	sector_legs= new Sector();
	
	float[] legs_vertic= new float[3*num_vertices];
	float[] legs_normal= new float[3*num_vertices];
	float[] legs_textures= new float[2*num_vertices];
    int[] legs_treugs= new int[3*num_treugs];
  
    String s;
	List<String> info = null;
				
	
	try {
		String line;				
		String fileName = "cube01_data.txt";
		
		BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));

				while ((line = in.readLine()) != null) {
					// The "//" test runs on the untrimmed line, so an indented comment is kept and
					// parsed as data.
					if (line.startsWith("//") || line.trim().equals("") || line.startsWith("vertics")) {
						// skip
						continue;
					}
					
					if (info == null) {
						info = new ArrayList<String>();
					}

					info.add(line);
				}
			
				in.close();
				// The first 66 kept lines each hold 8 whitespace-separated numbers: x y z, nx ny
				// nz, u v. Extra lines are ignored. An empty file leaves info null and a short or
				// malformed one throws; both are caught below, so the method returns with no
				// buffers and no program.
				for (int i = 0; i < num_vertices; i++) {
					s = info.get(i);
					StringTokenizer st = new StringTokenizer(s);

					legs_vertic[i*3+0]=Float.valueOf(st.nextToken());
					legs_vertic[i*3+1]=Float.valueOf(st.nextToken());
					legs_vertic[i*3+2]=Float.valueOf(st.nextToken());
					                 
					legs_normal[i*3+0]=Float.valueOf(st.nextToken());
					legs_normal[i*3+1]=Float.valueOf(st.nextToken());
					legs_normal[i*3+2]=Float.valueOf(st.nextToken());
					
					legs_textures[i*2+0]=Float.valueOf(st.nextToken());
					legs_textures[i*2+1]=Float.valueOf(st.nextToken());
					
				}
					
				} catch (Exception e) {
				Log.e("read", "read error", e);
				return;
			}
	
	// The triangle file is read only if the vertex file was parsed without error.
	try {
		String line;				
		String fileName = "cube01_treugs.txt";
		
				BufferedReader in2 = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
				List<String> info_treug = null;

				while ((line = in2.readLine()) != null) {
					if (line.startsWith("//") || line.trim().equals("") || line.startsWith("treugs")) {
						// skip
						continue;
					}
					
					if (info_treug == null) {
						info_treug = new ArrayList<String>();
					}

					info_treug.add(line);
				}
			
				in2.close();

				// =============== TREUGS ====================
				for (int i = 0; i < num_treugs; i++) {
					s = info_treug.get(i);
					StringTokenizer st = new StringTokenizer(s);

					// номер треугольника пропускается
					Integer.valueOf(st.nextToken());
					// Each triangle line is its own number followed by three vertex indices.
					legs_treugs[i*3+0]=Integer.valueOf(st.nextToken());
					legs_treugs[i*3+1]=Integer.valueOf(st.nextToken());
					legs_treugs[i*3+2]=Integer.valueOf(st.nextToken());
				}
				            		          
				} catch (Exception e) {
				Log.e("read", "read error", e);
				return;
			}
	          
	// Вычисление количества треугольников в сцене
	sector_legs.numtriangles=num_treugs;
	
	// Выделение памяти для хранения тругольников, xyz, нормалей, текстуры, композиции
	sector_legs.triangle=new Triangle[sector_legs.numtriangles];
	// counter always equals loop here.
	int counter=0;
	for(int loop=0; loop<sector_legs.numtriangles; loop++)
	{
		Triangle triangle = new Triangle();
		
		int index_temp;
		
			triangle.vertex[0]=new Vertex();
			// Indices are zero-based into the 66 vertices, so each must be 0..65; this loop is
			// outside the try blocks, so a bad index throws out of load_Cube01.
			index_temp=legs_treugs[loop*3+0];
			triangle.vertex[0].x=legs_vertic[index_temp*3+0];
			triangle.vertex[0].y=legs_vertic[index_temp*3+1];
			triangle.vertex[0].z=legs_vertic[index_temp*3+2];
			triangle.vertex[0].xn=legs_normal[index_temp*3+0];
			triangle.vertex[0].yn=legs_normal[index_temp*3+1];
			triangle.vertex[0].zn=legs_normal[index_temp*3+2];
			triangle.vertex[0].u=legs_textures[index_temp*2+0];
			triangle.vertex[0].v=legs_textures[index_temp*2+1];
		
			triangle.vertex[1]=new Vertex();
			index_temp=legs_treugs[loop*3+1];
			triangle.vertex[1].x=legs_vertic[index_temp*3+0];
			triangle.vertex[1].y=legs_vertic[index_temp*3+1];
			triangle.vertex[1].z=legs_vertic[index_temp*3+2];
			triangle.vertex[1].xn=legs_normal[index_temp*3+0];
			triangle.vertex[1].yn=legs_normal[index_temp*3+1];
			triangle.vertex[1].zn=legs_normal[index_temp*3+2];
			triangle.vertex[1].u=legs_textures[index_temp*2+0];
			triangle.vertex[1].v=legs_textures[index_temp*2+1];
		
			triangle.vertex[2]=new Vertex();
			index_temp=legs_treugs[loop*3+2];
			triangle.vertex[2].x=legs_vertic[index_temp*3+0];
			triangle.vertex[2].y=legs_vertic[index_temp*3+1];
			triangle.vertex[2].z=legs_vertic[index_temp*3+2];
			triangle.vertex[2].xn=legs_normal[index_temp*3+0];
			triangle.vertex[2].yn=legs_normal[index_temp*3+1];
			triangle.vertex[2].zn=legs_normal[index_temp*3+2];
			triangle.vertex[2].u=legs_textures[index_temp*2+0];
			triangle.vertex[2].v=legs_textures[index_temp*2+1];
			sector_legs.triangle[counter]=triangle;//присваивание отдельного треугольника целому сектору
			counter++;
	}
		
	// Triangles are expanded so that every corner gets its own copy of its vertex data: 28*3*3 =
	// 252 floats for positions and normals, 28*3*2 = 168 for texture coordinates.
	vertices=new float[sector_legs.numtriangles*3*3];
	normals=new float[sector_legs.numtriangles*3*3];
	texture=new float[sector_legs.numtriangles*3*2];		
	
	// Заполнение массивов вершин, нормалей и текстурных координат
		
		int vrt=0; int norm=0; int tex=0;
		
	for (Triangle triangle : sector_legs.triangle) {
		for (Vertex vertex : triangle.vertex) {	
			vertices[vrt++]=vertex.x;//координаты вершины
			vertices[vrt++]=vertex.y;
			vertices[vrt++]=vertex.z;
			
			normals[norm++]=vertex.xn;
			normals[norm++]=vertex.yn;
			normals[norm++]=vertex.zn;
			
			texture[tex++]=vertex.u;//текстурные координаты
			texture[tex++]=vertex.v;
			
 		}
	}
		
		// GL reads vertex data from native memory, so the buffer is direct and in native byte
		// order: 252 floats * 4 = 1008 bytes.
		mCubePositions = ByteBuffer.allocateDirect(vertices.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mCubePositions.put(vertices).position(0);

		// -----------------------------------------------------------------
		// *********     mCubeNormals     **********

		mCubeNormals = ByteBuffer
				.allocateDirect(normals.length * mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mCubeNormals.put(normals).position(0);

		// -----------------------------------------------------------------
		// ********** mCubeTextureCoordinates ***********
		mCubeTextureCoordinates = ByteBuffer
				.allocateDirect(texture.length * mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mCubeTextureCoordinates.put(texture).position(0);

		// -----------------------------------------------------------------
		final String vertexShader = getVertexShader();
		final String fragmentShader = getFragmentShader();

		final int vertexShaderHandle = ShaderHelper.compileShader(
				GLES20.GL_VERTEX_SHADER, vertexShader);
		final int fragmentShaderHandle = ShaderHelper.compileShader(
				GLES20.GL_FRAGMENT_SHADER, fragmentShader);

		// These attribute names are the same ones draw looks up by name.
		mProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle,
				fragmentShaderHandle, new String[] {
						"a_Position", "a_Normal", "a_TexCoordinate" });
	}

	public void draw(GL10 gl, 
			float x, float y, float z, 
			float xrot2,float zrot2, 
			float scale, int num_texture) {
		
		//Указание используемой программы OpenGL
		GLES20.glUseProgram(mProgramHandle);
		
		//Получение расположения MVP матрицы в программе (int)
		mMVPMatrixHandle=GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
		
		//Получение расположения MV матрицы в программе
		mMVMatrixHandle=GLES20.glGetUniformLocation(mProgramHandle, "u_MVMatrix");
		
		//Получение позиции источника света в программе
		mLightPosHandle=GLES20.glGetUniformLocation(mProgramHandle, "u_LightPos");
		
		//Получение расположения текстуры в программе
		mTextureUniformHandle=GLES20.glGetUniformLocation(mProgramHandle, "u_Texture");
	
		//Получение рассположения атрибута позиции в программе
		mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");
		
		//Получение рассположения атрибута нормали в программе
		mNormalHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Normal");
		
		//Получение рассположения атрибута текстурных координат в программе
		mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinate");

		//Установка активной текстуры в нулевое положение
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		
		//Привязка текстуры к этой модели
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle);
		
		// Установка текстуры для работы
		// 0 означает что работа идет с активной нулевой юнит текстурой
		GLES20.glUniform1i(mTextureUniformHandle, 0);
		
		
		// Массив параметров, 0 это смещение в массиве
    	Matrix.setIdentityM(mModelMatrix, 0);
    	
		
    	// Перемещение фигуры дальше в экран для видимости
		Matrix.translateM(mModelMatrix, 0, x, y, z+0.144f);
	
		
		//Вращение по оси X
		if(xrot2!=0) {
	    	// rotateM multiplies on the right, so a vertex is turned about Z first, then about X,
	    	// and then translated.
	    	Matrix.rotateM(mModelMatrix, 0, xrot2, 1.0f, 0.0f, 0.0f);
		}
		
		//Вращение по оси Z
				if(zrot2!=0) {
	    	Matrix.rotateM(mModelMatrix, 0, zrot2, 0.0f, 0.0f, 1.0f);
		}
    	    	    	
    	//Передача в качестве аттрибута позиции
    	mCubePositions.position(0);
    	// GL reads from the buffer's current position, so it is reset before every draw. A stride
    	// of 0 means the values are tightly packed.
    	GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 0, mCubePositions);
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		
		//Передача в качестве аттрибута нормалей
		mCubeNormals.position(0);
		GLES20.glVertexAttribPointer(mNormalHandle, mNormalDataSize,  GLES20.GL_FLOAT, false, 0, mCubeNormals);
		GLES20.glEnableVertexAttribArray(mNormalHandle);
		
		//Передача в качестве аттрибута текстурных координат
		mCubeTextureCoordinates.position(0);
		GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 0, mCubeTextureCoordinates);
		GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
		
		//Умножить матрицу вида на матрицу модели и поместить результат в ModelViewMatrix
		Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mViewMatrix, 0, mModelMatrix, 0);
		// mMVPMatrix holds only view*model at this point, and it must be sent as u_MVMatrix before
		// the next multiply overwrites it with projection*view*model.
		GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);
		
		//Умножение матрицы ModelView на матрицу проекции и сохранение результата в MVP матрице
		Matrix.multiplyMM(mMVPMatrix, 0, GLSurfaceView.mProjectionMatrix, 0, mMVPMatrix.clone(), 0);		
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
		
		//Передается в программу позиция источника света, где она будет использоваться для вычисления освещенности
		GLES20.glUniform3f(mLightPosHandle, 
				GLSurfaceView.mLightPosInEyeSpace[0], 
				GLSurfaceView.mLightPosInEyeSpace[1],
				GLSurfaceView.mLightPosInEyeSpace[2]);		
		//Отрисовка треугольников
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, num_treugs*3);
		
		
		}
	
	 // Метод загрузки текстурной 2d в OpenGL
	public void loadGLTexture(GL10 gl, Context context) {
		
		mTextureDataHandle=TextureHelper.loadTexture(context, R.drawable.texture_cube02);
		
	} 			
 	  							
/**
 * This is a non-static inner class, so every instance holds a reference to its Cube01.
 */
public class Vertex//класс создающий координаты вершины и текстурные координаты
		{		
		public float	x,	y,	z;	//3Dкоординаты
		public float	xn,	yn,	zn; //нормали
		public float	u,	v;	//текстурные координаты
		}

public class Triangle//класс создающий треугольник из вершин
		{		
		/**
		 * The slots start out null and are filled one by one during load.
		 */
		public Vertex[] vertex = 
			 new Vertex[3];
		} 
	
public class Sector	
		{		
		public int		numtriangles;	//количество треугольников в сеторе;
		public Triangle[] triangle;		//массив треугольников 
		}
}
