/*
 * Builds and draws a textured spider model with OpenGL ES 1.0 fixed-function calls. load_Spider1
 * assembles the body from the index tables in Spider01data into one pair of direct float buffers.
 * It also reads 24 leg animation frames from an asset text file and builds one vertex buffer per
 * frame. loadGLTexture creates the single texture that both parts share, and draw renders the body
 * and then the legs for a chosen frame, placed relative to the camera state held in World. Both
 * load_Spider1 and loadGLTexture must run before draw.
 */
package ua.org.allevio.v1211.labirynth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.BufferedReader;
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

public class Spider01 {
	
	private Context context;
	
	private Sector sector2;
	private Sector sector_legs;
	private FloatBuffer vertexBuffer_body;
	private FloatBuffer textureBuffer_body;
	
	/**
	 * Holds one leg vertex buffer per animation frame, so draw's num_frame must be 0 to 23 to
	 * match num_frames in load_Spider1.
	 */
	private FloatBuffer[] vertexBuffer_legs = new FloatBuffer[24];
	/**
	 * Only the buffer from the last frame iteration is kept. That works because leg texture
	 * coordinates come from legs_treugs and legs_ver_textures, which are the same for every frame.
	 */
	private FloatBuffer textureBuffer_legs;
	
	/**
	 * These are scratch arrays that are refilled for the body and then for each leg frame; their
	 * contents are copied into the direct buffers.
	 */
	private float vertices[];
	private float texture[];
	/**
	 * Holds the texture name set by glGenTextures in loadGLTexture; it stays 0 until that method
	 * runs.
	 */
	private int[] textures = new int[1];
	
	
	public Spider01(Context c) {
		this.context = c;
	}
	

	public void load_Spider1() {
		int i,j,k,l,ti=0;
		
		sector2 = new Sector();
		sector_legs = new Sector();
		
		// The count 306 must match the rows in body_treugs and the 306*3 vertex count drawn in
		// draw.
		sector2.numtriangles = 306;
		sector2.triangle = new Triangle[sector2.numtriangles];
		for (i=0;i<sector2.numtriangles;i++) {// loop through all triangles
			Triangle triangle = new Triangle();
			j=0;
			triangle.vertex[j] = new Vertex();
			
			// Each body_treugs row holds three pairs of 1-based indexes (position, texture
			// coordinate), which is why 1 is subtracted. For example, a row starting 5, 7 takes
			// body_vertic[4] and body_ver_textures[6].
			k = Spider01data.body_treugs[i][0]-1;
			triangle.vertex[j].x=Spider01data.body_vertic[k][0];
			triangle.vertex[j].y=Spider01data.body_vertic[k][1];
			triangle.vertex[j].z=Spider01data.body_vertic[k][2];
			l = Spider01data.body_treugs[i][1]-1;
			triangle.vertex[j].u=Spider01data.body_ver_textures[l][0];
			triangle.vertex[j].v=Spider01data.body_ver_textures[l][1];
			
			j=1;
			
			triangle.vertex[j] = new Vertex();
			
			k = Spider01data.body_treugs[i][2]-1;
			triangle.vertex[j].x=Spider01data.body_vertic[k][0];
			triangle.vertex[j].y=Spider01data.body_vertic[k][1];
			triangle.vertex[j].z=Spider01data.body_vertic[k][2];
			l = Spider01data.body_treugs[i][3]-1;
			triangle.vertex[j].u=Spider01data.body_ver_textures[l][0];
			triangle.vertex[j].v=Spider01data.body_ver_textures[l][1];
			
			
			j=2;
			triangle.vertex[j] = new Vertex();
			
			k = Spider01data.body_treugs[i][4]-1;
			triangle.vertex[j].x=Spider01data.body_vertic[k][0];
			triangle.vertex[j].y=Spider01data.body_vertic[k][1];
			triangle.vertex[j].z=Spider01data.body_vertic[k][2];
			l = Spider01data.body_treugs[i][5]-1;
			triangle.vertex[j].u=Spider01data.body_ver_textures[l][0];
			triangle.vertex[j].v=Spider01data.body_ver_textures[l][1];
			
			sector2.triangle[i] = triangle;
		}
		
		// Flattens 306 triangles × 3 vertices into 2754 position floats (×3) and 1836 texture
		// floats (×2), in the same vertex order.
		vertices = new float[sector2.numtriangles*3*3];
		texture = new float[sector2.numtriangles*3*2];
		int v=0;
		int t=0;
		for(Triangle trianglei:sector2.triangle) { 
			for(Vertex vertex:trianglei.vertex) { 
				vertices[v++] = vertex.x;    
				vertices[v++] = vertex.y;    
				vertices[v++] = vertex.z;
				
				texture[t++] = vertex.u;
				texture[t++] = vertex.v;
			}
		}
		
		 // The buffer holding the vertices
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
        // Uses a direct buffer in native byte order at 4 bytes per float so that GL can read the
        // client array. The later position(0) rewinds the buffer after put, so reading starts at
        // the first float.
        byteBuf.order(ByteOrder.nativeOrder());
        vertexBuffer_body = byteBuf.asFloatBuffer();
        vertexBuffer_body.put(vertices);
        vertexBuffer_body.position(0);
        
        // The buffer holding the texture coordinates
        byteBuf = ByteBuffer.allocateDirect(texture.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        textureBuffer_body = byteBuf.asFloatBuffer();
        textureBuffer_body.put(texture);
        textureBuffer_body.position(0);
        
     // Загрузим кадры анимации для ног
        int num_frames = 24; 
        int num_vertices = 200;
        float[][][] legs_vertic = new float[num_frames][num_vertices][3];
        try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("spider1_legs_vertic.txt")));
			String line = null;
			List<String> buffer = null;
			while ((line = reader.readLine()) != null) {
				// Skips lines starting with // or frames, and blank lines; every other line is
				// treated as an x y z data line.
				if (!line.startsWith("//") && !line.trim().equals("") && !line.startsWith("frames")) {
					// If the file has no data lines, buffer stays null and buffer.get throws,
					// which the catch below handles.
					if (buffer==null) {
						buffer = new ArrayList<String>();
					}
					
					buffer.add(line);
				}
			}
			
			reader.close();
			
			for(i=0;i<num_frames;i++) {
				for(j=0;j<num_vertices;j++) {
					String s = buffer.get(i*num_vertices+j);
					// Splits on whitespace. A missing token or an unparsable number throws and
					// ends loading through the catch.
					StringTokenizer st = new StringTokenizer(s);
					legs_vertic[i][j][0] = Float.valueOf(st.nextToken());
					legs_vertic[i][j][1] = Float.valueOf(st.nextToken());
					legs_vertic[i][j][2] = Float.valueOf(st.nextToken());
				}
			}
            
		} catch (Exception e) {
			// Any failure returns before the legs are built. The body buffers are already filled,
			// but the entries of vertexBuffer_legs and textureBuffer_legs stay null.
			Log.e("World", "Could not load the World file!", e);
            return;
		}
        
        // The count 297 must match the rows in legs_treugs and the 297*3 vertex count drawn in
        // draw.
        sector_legs.numtriangles = 297;
		sector_legs.triangle = new Triangle[sector_legs.numtriangles];
        
		// Each frame rebuilds every triangle with the same index tables but reads positions from
		// legs_vertic[l], so frames differ only in geometry. The triangle array is overwritten
		// each pass, and ti always equals i.
		for (l=0; l<num_frames; l++) {
			ti=0;
			for (i=0;i<sector_legs.numtriangles;i++) {// loop through all triangles
				Triangle triangle = new Triangle();
				j=0;
				triangle.vertex[j] = new Vertex();
				k = Spider01data.legs_treugs[i][0]-1;
				triangle.vertex[j].x=legs_vertic[l][k][0];
				triangle.vertex[j].y=legs_vertic[l][k][1];
				triangle.vertex[j].z=legs_vertic[l][k][2];
				
				k = Spider01data.legs_treugs[i][1]-1;
				triangle.vertex[j].u=Spider01data.legs_ver_textures[k][0];
				triangle.vertex[j].v=Spider01data.legs_ver_textures[k][1];
				
				j=1;
				triangle.vertex[j] = new Vertex();
				k = Spider01data.legs_treugs[i][2]-1;
				triangle.vertex[j].x=legs_vertic[l][k][0];
				triangle.vertex[j].y=legs_vertic[l][k][1];
				triangle.vertex[j].z=legs_vertic[l][k][2];
				k = Spider01data.legs_treugs[i][3]-1;
				triangle.vertex[j].u=Spider01data.legs_ver_textures[k][0];
				triangle.vertex[j].v=Spider01data.legs_ver_textures[k][1];
				
				j=2;
				triangle.vertex[j] = new Vertex();
				k = Spider01data.legs_treugs[i][4]-1;
				triangle.vertex[j].x=legs_vertic[l][k][0];
				triangle.vertex[j].y=legs_vertic[l][k][1];
				triangle.vertex[j].z=legs_vertic[l][k][2];
				k = Spider01data.legs_treugs[i][5]-1;
				triangle.vertex[j].u=Spider01data.legs_ver_textures[k][0];
				triangle.vertex[j].v=Spider01data.legs_ver_textures[k][1];
				
				sector_legs.triangle[ti++] = triangle;
				
			}
			
			// Each frame yields 297×9 = 2673 position floats and 297×6 = 1782 texture floats.
			vertices = new float[sector_legs.numtriangles*3*3];
			texture = new float[sector_legs.numtriangles*3*2];
			v=0;
			t=0;
			for(Triangle trianglei:sector_legs.triangle) { 
				for(Vertex vertex:trianglei.vertex) { 
					vertices[v++] = vertex.x;    
					vertices[v++] = vertex.y;    
					vertices[v++] = vertex.z;
					
					texture[t++] = vertex.u;
					texture[t++] = vertex.v;
				}
			}
			
			byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
	        byteBuf.order(ByteOrder.nativeOrder());
	        this.vertexBuffer_legs[l] = byteBuf.asFloatBuffer();
	        this.vertexBuffer_legs[l].put(vertices);
	        this.vertexBuffer_legs[l].position(0);
			
	        // The buffer holding the texture coordinates
	        byteBuf = ByteBuffer.allocateDirect(texture.length * 4);
	        byteBuf.order(ByteOrder.nativeOrder());
	        textureBuffer_legs = byteBuf.asFloatBuffer();
	        textureBuffer_legs.put(texture);
	        textureBuffer_legs.position(0);
		}
	}
	
	/**
	 * Places the model at x, y, z, rotates it by xrot2 about X and yrot2 about Y in degrees, and
	 * draws leg frame num_frame.
	 */
	public void draw(GL10 gl, float x, float y, float z, float xrot2, float yrot2, int num_frame) {
		float my_scale=0.1f;
		// Builds the camera from World state: the negated position, an eye lowered by walkbias
		// plus 0.4, and a yaw inverted as 360 minus yrot so the scene turns opposite to the
		// viewer.
		float xtrans = -World.xpos;
		float ztrans = -World.zpos;
		float ytrans = -World.walkbias-0.4f;
		float sceneroty = 360.0f - World.yrot;
		
		// тело
		gl.glLoadIdentity();
        // After the identity reset, the camera transform is applied before the model placement.
        // Because GL post-multiplies, the scale acts on vertices first, followed by the model
        // rotations, the offset and then the view.
        gl.glRotatef(sceneroty, 0, 1.0f, 0);
        gl.glTranslatef(xtrans, ytrans, ztrans);
    	
        gl.glTranslatef(x, y, z); // Смещение паука в нужную точку
        gl.glRotatef(xrot2, 1.0f, 0, 0); // Вертикальный разворот 
        gl.glRotatef(yrot2, 0, 1.0f, 0); // Горизонтальный разворот 
        // Shrinks model coordinates tenfold.
        gl.glScalef(my_scale, my_scale, my_scale); // Масштабирование
    	
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer_body);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer_body);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        // Draws 918 vertices as independent triangles, which matches the length of the body
        // buffer.
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 306*3);
    	
        // ноги
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        // The leg pass rebuilds the same matrix as the body pass, so both parts line up.
        // Afterwards the texture coordinate array is left enabled.
        gl.glLoadIdentity();
        gl.glRotatef(sceneroty, 0, 1.0f, 0);
        gl.glTranslatef(xtrans, ytrans, ztrans);
    	
        gl.glTranslatef(x, y, z); // Смещение паука в нужную точку
        gl.glRotatef(xrot2, 1.0f, 0, 0); // Вертикальный разворот 
        gl.glRotatef(yrot2, 0, 1.0f, 0); // Горизонтальный разворот 
        gl.glScalef(my_scale, my_scale, my_scale); // Масштабирование
    	
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // num_frame must be 0 to 23, and the chosen entry exists only if leg loading succeeded.
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer_legs[num_frame]);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.textureBuffer_legs);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 297*3); // 297 triangles, 3 vertices each
        
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}

	/**
	 * Issues GL calls, so it must run on the thread that owns the GL context. It uses the context
	 * argument, not the field.
	 */
	public void loadGLTexture(GL10 gl, Context context) {
		// loading texture
        gl.glGenTextures(1, textures, 0);
        
        InputStream is = context.getResources().openRawResource(R.drawable.texture_spider01);
        Bitmap bitmap;
        
        try {
            // The finally block closes the stream even if decoding throws; an IOException from
            // close is ignored.
            bitmap = BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch(IOException e) {
                // Ignore.
            }
        }
        
     // Create Linear Filtered Texture
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

        // Linear filtering is set for both magnification and minification without mipmaps, so
        // uploading level 0 alone is enough.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,  
        					GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // Once texImage2D has copied the bitmap into the bound texture, the bitmap is recycled to
        // free its pixel memory.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,  
        					GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        

    	// Use Android GLUtils to specify a two-dimensional texture image 
        // from our bitmap
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        // Clean up
        bitmap.recycle();
        
	}
	
	public class Sector {
        public int numtriangles;
        public Triangle[] triangle;
	}
	
	public class Triangle {
		/**
		 * The three vertex slots start as null until load_Spider1 fills them.
		 */
		public Vertex[] vertex = new Vertex[3];
	}
	
	public class Vertex {
		public float x, y, z;  // 3D coordinates
		public float u, v;     // Texture coordinates
	}
}
