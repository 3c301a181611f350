/*
 * Reads a key mesh from two text assets (49 vertices, then 28 triangles that index them), expands
 * the indexed triangles into flat position, normal and texture-coordinate arrays, and copies them
 * into direct float buffers. load_Key01 also builds the textured, per-pixel-lit shader program,
 * and loadGLTexture_a fills four texture slots. Both must run before draw, which uses the program,
 * the buffers and a chosen texture slot. draw places the mesh with a translation and a z rotation,
 * then combines that with the view, projection and eye-space light position held in static fields
 * of GLSurfaceView.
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

public class Key01 {
    private Context context;
    /**
     * Vertex count in key01_data.txt; the loader reads exactly this many data lines, so extra
     * lines are ignored and too few abort the load.
     */
    public final int num_vertices = 7*7;
    /**
     * Triangle count in key01_treugs.txt; draw renders num_treugs * 3 = 84 vertices, one per
     * triangle corner.
     */
    public final int num_treugs = 4*7;
    /**
     * Each float takes 4 bytes, so a direct buffer needs array length * 4 bytes.
     */
    private final int mBytesPerFloat = 4;
    private final int mPositionDataSize = 3;
    private final int mNormalDataSize = 3;
    private final int mTextureCoordinateDataSize = 2;

    private float[] vertices;
    private float[] normals;
    private float[] texture;
    public FloatBuffer mKeyPositions;
    public FloatBuffer mKeyNormals;
    public FloatBuffer mKeyTextureCoordinates;

    /**
     * Slots 0 to 3 are filled by loadGLTexture_a, and draw binds the slot chosen by its
     * num_texture argument.
     */
    private int[] mTextureDataHandle = new int[4];
    /**
     * The shader handles below are queried again on every draw call, so they stay valid even if
     * the program is rebuilt.
     */
    private int mMVPMatrixHandle;
    private int mMVMatrixHandle;
    private int mLightPosHandle;
    private int mPositionHandle;
    private int mNormalHandle;

    private int mTextureUniformHandle;
    private int mTextureCoordinateHandle;

    private int mProgramHandle;

    /**
     * Scratch matrices reused by every draw call; their contents matter only within one call.
     */
    private float[] mModelMatrix = new float[16];
    private float[] mMVPMatrix = new float[16];

    public Key01(Context mContext) {
        context = mContext;
    }

    /////////////============================================================= LOAD
    protected String getVertexShader()
    {
        // The shaders must declare a_Position, a_Normal and a_TexCoordinate, because
        // createAndLinkProgram below passes these names.
        return RawResourceReader.readTextFileFromRawResource(context, R.raw.per_pixel_vertex_shader_tex_and_light);
    }

    protected String getFragmentShader()
    {
        return RawResourceReader.readTextFileFromRawResource(context, R.raw.per_pixel_fragment_shader_tex_and_light);
    }

    private Sector sector_legs;

    /**
     * Builds the mesh in three stages: parse the vertex file, parse the triangle file, then expand
     * each triangle corner into flat arrays. If either file fails to parse, the method logs the
     * error and returns early, so the buffers and program stay unset and draw must not be called.
     */
    public void load_Key01() {
        // Создадим объект сектор
        sector_legs = new Sector();

        // Локальные переменные - для вершин, для нормалей

        float[] legs_vertic = new float[num_vertices * 3];
        float[] legs_normal = new float[num_vertices * 3];
        float[] legs_textures = new float[num_vertices * 2];
        int[] legs_treugs = new int[num_treugs * 3];

        // ========== чтение точек
        {
            String line = "";
            List<String> line_data = null;
            try {
                BufferedReader in =
                        new BufferedReader(new InputStreamReader(context.getAssets().open("key01_data.txt")));

                while ((line = in.readLine()) != null) {
                    // Lines that start with "//" (checked before trimming, so indented comments
                    // are kept), blank lines and the "vertics" header line are skipped. All
                    // remaining lines count as data in file order.
                    if (!line.startsWith("//") && !line.trim().equals("") && !line.startsWith("vertics")) {
                        if (line_data == null) line_data = new ArrayList<String>();

                        line_data.add(line);
                    }
                }
                in.close();


                // Each data line needs at least eight whitespace-separated numbers in the order x
                // y z nx ny nz u v, and any extra tokens are ignored. A short line throws
                // NoSuchElementException, and a file with no data lines leaves line_data null.
                // Both errors land in the catch below.
                for (int i = 0; i < num_vertices; i++) {
                    line = line_data.get(i);
                    StringTokenizer st = new StringTokenizer(line);

                    legs_vertic[i * 3 + 0] = Float.valueOf(st.nextToken());
                    legs_vertic[i * 3 + 1] = Float.valueOf(st.nextToken());
                    legs_vertic[i * 3 + 2] = Float.valueOf(st.nextToken());

                    legs_normal[i * 3 + 0] = Float.valueOf(st.nextToken());
                    legs_normal[i * 3 + 1] = Float.valueOf(st.nextToken());
                    legs_normal[i * 3 + 2] = Float.valueOf(st.nextToken());

                    legs_textures[i * 2 + 0] = Float.valueOf(st.nextToken());
                    legs_textures[i * 2 + 1] = Float.valueOf(st.nextToken());
                }
            } catch (Exception e) {
                Log.e("read", "read error", e);
                return;
            }
        }

        // ========== чтение треугольников

        {
            String line = "";
            List<String> line_data = null;
            try {
                BufferedReader in =
                        new BufferedReader(new InputStreamReader(context.getAssets().open("key01_treugs.txt")));

                while ((line = in.readLine()) != null) {
                    if (!line.startsWith("//") && !line.trim().equals("") && !line.startsWith("treugs")) {
                        if (line_data == null) line_data = new ArrayList<String>();

                        line_data.add(line);
                    }
                }
                in.close();


                // Each triangle line holds a leading number that is skipped, then three zero-based
                // indices into the 49-vertex list. An index of 49 or more fails in the copy loop
                // below, which runs outside this try.
                for (int i = 0; i < num_treugs; i++) {
                    line = line_data.get(i);
                    StringTokenizer st = new StringTokenizer(line);
                    // The first token is parsed and discarded, but it still must be an integer, or
                    // NumberFormatException aborts the load.
                    Integer.valueOf(st.nextToken());//Их пока не надо
                    legs_treugs[i * 3 + 0] = Integer.valueOf(st.nextToken());

                    legs_treugs[i * 3 + 1] = Integer.valueOf(st.nextToken());
                    legs_treugs[i * 3 + 2] = Integer.valueOf(st.nextToken());
                }
            } catch (Exception e) {
                Log.e("read", "read error", e);
                return;
            }
        }

        // Теперь переносим данные в основной массив
        int polygons_count = 0;
        int points_count = 0;
        int texture_count = 0;
        int index_temp = 0;

        // Each triangle corner copies its vertex's data by index. For example, corner index 7
        // takes its position from legs_vertic[21..23], its normal from legs_normal[21..23] and its
        // UV from legs_textures[14..15]. Shared vertices are therefore duplicated per triangle.
        sector_legs.numtriangles = num_treugs;
        sector_legs.triangle = new Triangle[sector_legs.numtriangles];

        for (int i = 0; i < sector_legs.numtriangles; i++) {

            Triangle temp = new Triangle();
            temp.vertex[0] = new Vertex();
            index_temp = legs_treugs[i * 3 + 0];
            temp.vertex[0].x = legs_vertic[index_temp * 3 + 0];
            temp.vertex[0].y = legs_vertic[index_temp * 3 + 1];
            temp.vertex[0].z = legs_vertic[index_temp * 3 + 2];

            temp.vertex[0].xn = legs_normal[index_temp * 3 + 0];
            temp.vertex[0].yn = legs_normal[index_temp * 3 + 1];
            temp.vertex[0].zn = legs_normal[index_temp * 3 + 2];

            temp.vertex[0].u = legs_textures[index_temp * 2 + 0];
            temp.vertex[0].v = legs_textures[index_temp * 2 + 1];

            temp.vertex[1] = new Vertex();
            index_temp = legs_treugs[i * 3 + 1];
            temp.vertex[1].x = legs_vertic[index_temp * 3 + 0];
            temp.vertex[1].y = legs_vertic[index_temp * 3 + 1];
            temp.vertex[1].z = legs_vertic[index_temp * 3 + 2];

            temp.vertex[1].xn = legs_normal[index_temp * 3 + 0];
            temp.vertex[1].yn = legs_normal[index_temp * 3 + 1];
            temp.vertex[1].zn = legs_normal[index_temp * 3 + 2];

            temp.vertex[1].u = legs_textures[index_temp * 2 + 0];
            temp.vertex[1].v = legs_textures[index_temp * 2 + 1];


            temp.vertex[2] = new Vertex();
            index_temp = legs_treugs[i * 3 + 2];
            temp.vertex[2].x = legs_vertic[index_temp * 3 + 0];
            temp.vertex[2].y = legs_vertic[index_temp * 3 + 1];
            temp.vertex[2].z = legs_vertic[index_temp * 3 + 2];

            temp.vertex[2].xn = legs_normal[index_temp * 3 + 0];
            temp.vertex[2].yn = legs_normal[index_temp * 3 + 1];
            temp.vertex[2].zn = legs_normal[index_temp * 3 + 2];

            temp.vertex[2].u = legs_textures[index_temp * 2 + 0];
            temp.vertex[2].v = legs_textures[index_temp * 2 + 1];
            sector_legs.triangle[polygons_count++] = temp;
        }

        ///////// ПРЕОБРАЗУЕМ!
        vertices = new float[sector_legs.numtriangles * 3 * 3];
        normals = new float[sector_legs.numtriangles * 3 * 3];
        texture = new float[sector_legs.numtriangles * 3 * 2];

        // и еще переносим из массива с треугольниками в массив с последовательным набором вершин
        polygons_count = 0;
        points_count = 0;
        for (Triangle temp : sector_legs.triangle) {
            for (Vertex vert : temp.vertex) {
                vertices[points_count++] = vert.x;
                vertices[points_count++] = vert.y;
                vertices[points_count++] = vert.z;

                normals[polygons_count++] = vert.xn;
                normals[polygons_count++] = vert.yn;
                normals[polygons_count++] = vert.zn;

                texture[texture_count++] = vert.u;
                texture[texture_count++] = vert.v;
            }
        }
        // Initialize the buffers.
        mKeyPositions = ByteBuffer.allocateDirect(vertices.length * mBytesPerFloat)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();

        // put advances the position to the end, so the position is reset to 0 for GL to read from
        // the first float.
        mKeyPositions.put(vertices).position(0);

        mKeyNormals = ByteBuffer.allocateDirect(normals.length * mBytesPerFloat)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();

        mKeyNormals.put(normals).position(0);

        mKeyTextureCoordinates = ByteBuffer.allocateDirect(texture.length * mBytesPerFloat)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();

        mKeyTextureCoordinates.put(texture).position(0);

        final String vertexShader = getVertexShader();
        final String fragmentShader = getFragmentShader();

        final int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        final int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        // The program is built once per load_Key01 call, and draw uses it afterwards.
        mProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle,
                new String[]{"a_Position", "a_Normal", "a_TexCoordinate"});

    }

    /////////////============================================================= DRAW

    public void draw(GL10 gl, float x, float y, float z, float zrot, int num_texture) {
        // The gl argument is not used in this method. num_texture must be 0 to 3, or indexing
        // mTextureDataHandle throws.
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
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle[num_texture]);

        GLES20.glUniform1i(mTextureUniformHandle, 0);

        // The model matrix is translation * rotation, so the key turns zrot degrees about its own
        // z axis and then moves to (x, y, z). A zrot of 0 skips the rotation, which would be the
        // identity anyway.
        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.translateM(mModelMatrix, 0, x, y, z);
        if (zrot != 0)   Matrix.rotateM(mModelMatrix, 0, zrot, 0.0f, 0.0f, 1.0f);

        // The positions are rewound before each pointer call so that GL always reads from the
        // buffer start, whatever an earlier use left.
        mKeyPositions.position(0);
        GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 0, mKeyPositions);
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        mKeyNormals.position(0);
        GLES20.glVertexAttribPointer(mNormalHandle, mNormalDataSize, GLES20.GL_FLOAT, false, 0, mKeyNormals);
        GLES20.glEnableVertexAttribArray(mNormalHandle);

        mKeyTextureCoordinates.position(0);
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false,
                0, mKeyTextureCoordinates);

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

        // Draw the key triangles
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, num_treugs * 3);

    }

    /**
     * Uploads the four colour variants. Slot 0 is orange, 1 is green, 2 is red and 3 is blue, and
     * num_texture in draw selects by these numbers. Writing slot 3 before slot 2 does not change
     * this mapping.
     */
    public void loadGLTexture_a(Context context) {

        mTextureDataHandle[0] = TextureHelper.loadTexture(context, R.drawable.key_texture_orange);
        mTextureDataHandle[1] = TextureHelper.loadTexture(context, R.drawable.key_texture_green);

        mTextureDataHandle[3] = TextureHelper.loadTexture(context, R.drawable.key_texture_blue);
        mTextureDataHandle[2] = TextureHelper.loadTexture(context, R.drawable.key_texture_red);
    }

    /**
     * One mesh corner: position (x, y, z), normal (xn, yn, zn) and texture coordinates (u, v),
     * copied from the parsed arrays.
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
     * Three corners, kept in the order given by the triangle file.
     */
    public class Triangle {
        public Vertex[] vertex = new Vertex[3];
    }

    /**
     * Holds the expanded triangles between parsing and flattening, and numtriangles is set to the
     * array length in load_Key01.
     */
    public class Sector {
        public int numtriangles;
        public Triangle[] triangle;
    }

}
