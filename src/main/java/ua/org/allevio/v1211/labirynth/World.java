/*
 * Builds and renders a first-person textured maze level with OpenGL ES 1.0, and turns touch input
 * into movement values and button flags. loadWorldMy reads one level's tables from Base01Rooms,
 * fills the static dead_zone collision grid, and packs the floor, ceiling, wall and picture
 * triangles into direct float buffers. loadGLTexture must run with the GL context current, and
 * before draw, so that the texture slots draw binds exist. onTouch clears and sets the public key
 * flags and the dx/dy joystick values; calculate_coord then turns dx/dy into heading and position,
 * checking the grid through test_dead_zone. draw places the camera from that shared static
 * position, and it must receive the same level number loadWorldMy used, because it derives buffer
 * offsets from that level's wall count.
 */
package ua.org.allevio.v1211.labirynth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Implements View.OnTouchListener so a view can feed its touch events to onTouch; the resulting
 * key flags and joystick values are kept in fields that calculate_coord and callers read.
 */
public class World implements View.OnTouchListener {

	/**
	 * Geometry of the loaded level, in the order 2 floor, 2 ceiling, 2 per wall, then the picture;
	 * draw's fixed vertex offsets rely on that order.
	 */
	private Sector sector1;
	
	/**
	 * Direct native-order copy of vertices, 3 floats per vertex, handed to glVertexPointer.
	 */
	private FloatBuffer vertexBuffer;
	/**
	 * Direct native-order copy of texture, 2 floats (u, v) per vertex; vertex i here pairs with
	 * vertex i in vertexBuffer.
	 */
	private FloatBuffer textureBuffer;
	private int num_of_room=0;
	/**
	 * Number of texture names generated; loadGLTexture fills slots 0 to 11, and the wall slot
	 * numbers in Base01Rooms must refer to filled slots.
	 */
	private final int max_num_textures = 20; 
	/**
	 * GL texture names by slot: draw binds 0 for the ceiling, 1 for the floor and 3 for the
	 * picture, and each wall picks its slot through column 5 of its row.
	 */
	private int[] textures = new int[max_num_textures];	   
	private float[] vertices;
	private float[] texture;
	public static int max_size_matrix_dead_zone = 500;
	/**
	 * Collision grid with 5 cells per world unit, so 500 cells per axis cover coordinates from 0
	 * up to 100; a true cell blocks movement. It is static, so every World shares it and each
	 * loadWorldMy call rebuilds it. Example: x 2.35 maps to cell (int) 11.75 = 11.
	 */
	public static boolean[][] dead_zone = new boolean[max_size_matrix_dead_zone][max_size_matrix_dead_zone];
	/**
	 * Camera position on the floor plane, static and shared; x indexes the first grid axis of
	 * dead_zone and z the second.
	 */
	public static float xpos = 2;
	public static float zpos = 2;
	/**
	 * Position before the latest step, saved by calculate_coord so test_dead_zone can undo one or
	 * both axes.
	 */
	public static float old_xpos;
	public static float old_zpos;
	/**
	 * Yaw in degrees, copied from heading; draw rotates the scene by 360 minus this value.
	 */
	public static float yrot;
	/**
	 * Vertical bob added to eye height, computed as sin(walkbiasangle) / 20, so it stays within
	 * ±0.05.
	 */
	public static float walkbias = 0.0f;
	/**
	 * Yaw in degrees, kept in [0, 360) by calculate_coord.
	 */
	private float heading;
	/**
	 * Degrees-to-radians factor, pi / 180.
	 */
	private final float piover180 = 0.0174532925f;	
	/**
	 * Phase of the bob in degrees; forward motion advances it and backward motion winds it back.
	 */
	private float walkbiasangle = 0.0f;
	/**
	 * Pitch for draw's first rotation; nothing in this class changes it from 0.
	 */
	private float lookupdown = 0.0f;
	/**
	 * Button flags are cleared at the start of every onTouch call and set when any pointer of that
	 * event lies inside the button's region, so they describe only the latest event.
	 */
	public boolean fire = false;
	public boolean pause_key = false;
	public boolean menu_key = false;
	public boolean restart_key = false;
	public boolean next_key = false;
	public boolean main_menu_play_key = false;
	public boolean main_menu_exit_key = false;
	public boolean main_menu_rate_key = false;
	public boolean main_menu_sound_key = false;
	public boolean main_menu_music_key = false;
	public boolean rate_win_rate = false;
	public boolean rate_win_later = false;
	public boolean select_levels_back_key = false;
	/**
	 * One flag per level button in the 3 by 7 selection grid; the index is row * 7 + column.
	 */
	public boolean[] select_level_key = new boolean[21];
	//отслеживание в OnTouch
	private float dx;
	/**
	 * Joystick outputs from onTouch: dx is the turn amount (halved before it is added to heading),
	 * and dy is the forward (positive) or backward (negative) speed. Both are zeroed on ACTION_UP.
	 */
	private float dy;
	private final float TOUCH_SCALE = 0.2f;	
	
	private Context context;

	public World(Context context1) {
		context = context1;
	}
	
	/**
	 * Builds level number_level. It sets the start heading and position, rebuilds dead_zone from
	 * the walls, then builds every triangle and flattens them into the two direct buffers.
	 * number_level indexes the Base01Rooms arrays directly, so it must be a valid index in all of
	 * them.
	 */
	public void loadWorldMy(int number_level)
	{
		// Создаем класс для сектора
		sector1 = new Sector();

		// heading, yrot, xpos and zpos are reset to the level's start; yrot, xpos and zpos are
		// static, so assigning them through this changes them for all instances.
		this.heading = Base01Rooms.start_ugol[number_level];
		this.yrot = this.heading;
		this.xpos = Base01Rooms.start_x[number_level];
		this.zpos = Base01Rooms.start_z[number_level];
		// Clears the whole grid first, so walls of a previously loaded level no longer block.
		for (int cnt = 0; cnt < max_size_matrix_dead_zone; cnt++)
		for (int cnt2 = 0; cnt2 < max_size_matrix_dead_zone; cnt2++)
		{
		this.dead_zone[cnt][cnt2] = false; 
		}
		// Each wall row holds xa, za, xb, zb, a u repeat for the texture, and a texture slot. Only
		// axis-aligned walls get marked. The marking ranges run from the first end to the second,
		// so the first end must hold the smaller coordinate or the range is empty.
		for ( int cnt = 0; cnt < Base01Rooms.num_of_walls[number_level]; cnt++)
		{
			float xa = Base01Rooms.base_walls[number_level][cnt][0];
			float ya = Base01Rooms.base_walls[number_level][cnt][1];
			float xb = Base01Rooms.base_walls[number_level][cnt][2];
			float yb = Base01Rooms.base_walls[number_level][cnt][3];
			// A wall along z marks two columns, x_int - 1 and x_int, so the blocked band straddles
			// the wall line, and the rows start one cell early. Example: wall (2,1)-(2,3) gives
			// x_int 10 and rows 4 to 15, marking columns 9 and 10.
			if (xa == xb)
				{
				int x_int = (int) (xa * 5);
				int ya_int = (int) (ya * 5);
				ya_int = ya_int - 1;
				int yb_int = (int) (yb * 5);
				for ( int cnt2 = ya_int; cnt2 <= yb_int; cnt2++ )
				{
					dead_zone[x_int][cnt2]=true;
					dead_zone[x_int-1][cnt2]=true;
				}
				}
			// Same marking for a wall along x: rows y_int - 1 and y_int, with columns from one
			// cell before xa up to xb.
			if (ya == yb)
				{
				int y_int = (int) (ya * 5);
				int xa_int = (int) (xa * 5);
				xa_int = xa_int - 1;
				int xb_int = (int) (xb * 5);
				for ( int cnt2 = xa_int; cnt2 <= xb_int; cnt2++ )
				{ 
					dead_zone[cnt2][y_int]=true;
					dead_zone[cnt2][y_int-1]=true;
				}
				}
		}
		
				
		// Количество треугольников рассчитывается так: стены умножить на 2, пол + потолок, картины умножить на 2
		sector1.numtriangles = Base01Rooms.num_of_walls[number_level] * 2 + 2*2 + Base01Rooms.num_of_pictures[number_level] * 2;
		// Выделеяем память под треугольники
		sector1.triangle = new Triangle[sector1.numtriangles];

		// 2 треугольника пола
		Triangle triangle;
		Triangle triangle2;
		// triangle_qty is the next free slot in sector1.triangle and advances after each store.
		int triangle_qty = 0;
		
		// Первый
		triangle = new Triangle();
		// 1 вершина

	        triangle.vertex[0] = new Vertex();
		// Floor row layout: 30 floats for two triangles of three vertices, each vertex as x, y, z,
		// u, v in that order. The ceiling row and the picture row use the same layout.
		triangle.vertex[0].x = Base01Rooms.pol[number_level][0]; 
		triangle.vertex[0].y = Base01Rooms.pol[number_level][1];
		triangle.vertex[0].z = Base01Rooms.pol[number_level][2];
		triangle.vertex[0].u = Base01Rooms.pol[number_level][3];
		triangle.vertex[0].v = Base01Rooms.pol[number_level][4];
		// 2 вершина
	        triangle.vertex[1] = new Vertex();
		triangle.vertex[1].x = Base01Rooms.pol[number_level][5]; 
		triangle.vertex[1].y = Base01Rooms.pol[number_level][6];
		triangle.vertex[1].z = Base01Rooms.pol[number_level][7];
		triangle.vertex[1].u = Base01Rooms.pol[number_level][8];
		triangle.vertex[1].v = Base01Rooms.pol[number_level][9];
		// 3 вершина
	        triangle.vertex[2] = new Vertex();
		triangle.vertex[2].x = Base01Rooms.pol[number_level][10]; 
		triangle.vertex[2].y = Base01Rooms.pol[number_level][11];
		triangle.vertex[2].z = Base01Rooms.pol[number_level][12];
		triangle.vertex[2].u = Base01Rooms.pol[number_level][13];
		triangle.vertex[2].v = Base01Rooms.pol[number_level][14];

		sector1.triangle[triangle_qty] = triangle;
		triangle_qty += 1;
		
		// Второй
		triangle = new Triangle();
		// 1 вершина
	        triangle.vertex[0] = new Vertex();
		triangle.vertex[0].x = Base01Rooms.pol[number_level][15]; 
		triangle.vertex[0].y = Base01Rooms.pol[number_level][16];
		triangle.vertex[0].z = Base01Rooms.pol[number_level][17];
		triangle.vertex[0].u = Base01Rooms.pol[number_level][18];
		triangle.vertex[0].v = Base01Rooms.pol[number_level][19];
		// 2 вершина
	        triangle.vertex[1] = new Vertex();
		triangle.vertex[1].x = Base01Rooms.pol[number_level][20]; 
		triangle.vertex[1].y = Base01Rooms.pol[number_level][21];
		triangle.vertex[1].z = Base01Rooms.pol[number_level][22];
		triangle.vertex[1].u = Base01Rooms.pol[number_level][23];
		triangle.vertex[1].v = Base01Rooms.pol[number_level][24];
		// 3 вершина
	        triangle.vertex[2] = new Vertex();
		triangle.vertex[2].x = Base01Rooms.pol[number_level][25]; 
		triangle.vertex[2].y = Base01Rooms.pol[number_level][26];
		triangle.vertex[2].z = Base01Rooms.pol[number_level][27];
		triangle.vertex[2].u = Base01Rooms.pol[number_level][28];
		triangle.vertex[2].v = Base01Rooms.pol[number_level][29];

		sector1.triangle[triangle_qty] = triangle;
		triangle_qty += 1;
		
		// Первый потолок
		triangle = new Triangle();
		// 1 вершина
	        triangle.vertex[0] = new Vertex();
		triangle.vertex[0].x = Base01Rooms.potolok[number_level][0]; 
		triangle.vertex[0].y = Base01Rooms.potolok[number_level][1];
		triangle.vertex[0].z = Base01Rooms.potolok[number_level][2];
		triangle.vertex[0].u = Base01Rooms.potolok[number_level][3];
		triangle.vertex[0].v = Base01Rooms.potolok[number_level][4];
		// 2 вершина
	        triangle.vertex[1] = new Vertex();
		triangle.vertex[1].x = Base01Rooms.potolok[number_level][5]; 
		triangle.vertex[1].y = Base01Rooms.potolok[number_level][6];
		triangle.vertex[1].z = Base01Rooms.potolok[number_level][7];
		triangle.vertex[1].u = Base01Rooms.potolok[number_level][8];
		triangle.vertex[1].v = Base01Rooms.potolok[number_level][9];
		// 3 вершина
	        triangle.vertex[2] = new Vertex();
		triangle.vertex[2].x = Base01Rooms.potolok[number_level][10]; 
		triangle.vertex[2].y = Base01Rooms.potolok[number_level][11];
		triangle.vertex[2].z = Base01Rooms.potolok[number_level][12];
		triangle.vertex[2].u = Base01Rooms.potolok[number_level][13];
		triangle.vertex[2].v = Base01Rooms.potolok[number_level][14];

		sector1.triangle[triangle_qty] = triangle;
		triangle_qty += 1;
		
		// Второй потолок
		triangle = new Triangle();
		// 1 вершина
	        triangle.vertex[0] = new Vertex();
		triangle.vertex[0].x = Base01Rooms.potolok[number_level][15]; 
		triangle.vertex[0].y = Base01Rooms.potolok[number_level][16];
		triangle.vertex[0].z = Base01Rooms.potolok[number_level][17];
		triangle.vertex[0].u = Base01Rooms.potolok[number_level][18];
		triangle.vertex[0].v = Base01Rooms.potolok[number_level][19];
		// 2 вершина
	        triangle.vertex[1] = new Vertex();
		triangle.vertex[1].x = Base01Rooms.potolok[number_level][20]; 
		triangle.vertex[1].y = Base01Rooms.potolok[number_level][21];
		triangle.vertex[1].z = Base01Rooms.potolok[number_level][22];
		triangle.vertex[1].u = Base01Rooms.potolok[number_level][23];
		triangle.vertex[1].v = Base01Rooms.potolok[number_level][24];
		// 3 вершина
	        triangle.vertex[2] = new Vertex();
		triangle.vertex[2].x = Base01Rooms.potolok[number_level][25]; 
		triangle.vertex[2].y = Base01Rooms.potolok[number_level][26];
		triangle.vertex[2].z = Base01Rooms.potolok[number_level][27];
		triangle.vertex[2].u = Base01Rooms.potolok[number_level][28];
		triangle.vertex[2].v = Base01Rooms.potolok[number_level][29];

		sector1.triangle[triangle_qty] = triangle;
		triangle_qty += 1;
		
		
		// Теперь создаем стены
		for (int loop = 0; loop < Base01Rooms.num_of_walls[number_level]; loop++) {
			// Рисуем как квадраты 2 треугольников
			// Первый
			Triangle triangle4 = new Triangle();
			// 1 вершина
			
		        triangle4.vertex[0] = new Vertex();
			// Each wall becomes a vertical quad from height 0 to 1 between (xa, za) and (xb, zb);
			// this first triangle takes top-start, bottom-start and bottom-end.
			triangle4.vertex[0].x = Base01Rooms.base_walls[number_level][loop][0]; 
			triangle4.vertex[0].y = 1;
			triangle4.vertex[0].z = Base01Rooms.base_walls[number_level][loop][1];
			triangle4.vertex[0].u = 0;
			triangle4.vertex[0].v = 1;
			// 2 вершина
		        triangle4.vertex[1] = new Vertex();
			triangle4.vertex[1].x = Base01Rooms.base_walls[number_level][loop][0]; 
			triangle4.vertex[1].y = 0;
			triangle4.vertex[1].z = Base01Rooms.base_walls[number_level][loop][1];
			triangle4.vertex[1].u = 0;
			triangle4.vertex[1].v = 0;
			// 3 вершина
		        triangle4.vertex[2] = new Vertex();
			triangle4.vertex[2].x = Base01Rooms.base_walls[number_level][loop][2];
			triangle4.vertex[2].y = 0;
			triangle4.vertex[2].z = Base01Rooms.base_walls[number_level][loop][3];
			// u at the far end is column 4 of the wall row, so under GL's default repeat wrap the
			// texture tiles that many times along the wall.
			triangle4.vertex[2].u = Base01Rooms.base_walls[number_level][loop][4];
			triangle4.vertex[2].v = 0;

			sector1.triangle[triangle_qty] = triangle4;
			triangle_qty += 1;
			
			// Второй
			Triangle triangle5 = new Triangle();
			// 1 вершина
		        triangle5.vertex[0] = new Vertex();
			// The second triangle takes top-start, top-end and bottom-end, closing the quad across
			// the diagonal from top-start to bottom-end.
			triangle5.vertex[0].x = Base01Rooms.base_walls[number_level][loop][0]; 
			triangle5.vertex[0].y = 1;
			triangle5.vertex[0].z = Base01Rooms.base_walls[number_level][loop][1];
			triangle5.vertex[0].u = 0;
			triangle5.vertex[0].v = 1;
			// 2 вершина
		        triangle5.vertex[1] = new Vertex();
			triangle5.vertex[1].x = Base01Rooms.base_walls[number_level][loop][2]; 
			triangle5.vertex[1].y = 1;
			triangle5.vertex[1].z = Base01Rooms.base_walls[number_level][loop][3];
			triangle5.vertex[1].u = Base01Rooms.base_walls[number_level][loop][4];
			triangle5.vertex[1].v = 1;
			// 3 вершина
		        triangle5.vertex[2] = new Vertex();
			triangle5.vertex[2].x = Base01Rooms.base_walls[number_level][loop][2];
			triangle5.vertex[2].y = 0;
			triangle5.vertex[2].z = Base01Rooms.base_walls[number_level][loop][3];
			triangle5.vertex[2].u = Base01Rooms.base_walls[number_level][loop][4];
			triangle5.vertex[2].v = 0;

			sector1.triangle[triangle_qty] = triangle5;
			triangle_qty += 1;			
		}

		// 2 треугольника картины
		Triangle triangle10;
		Triangle triangle20;
		// Первый
		triangle10 = new Triangle();
		// 1 вершина

	        triangle10.vertex[0] = new Vertex();
		// Reads only the first entry of the level's pictures list; its two triangles follow right
		// after the walls, where draw expects them.
		triangle10.vertex[0].x = Base01Rooms.pictures[number_level][0][0]; 
		triangle10.vertex[0].y = Base01Rooms.pictures[number_level][0][1];
		triangle10.vertex[0].z = Base01Rooms.pictures[number_level][0][2];
		triangle10.vertex[0].u = Base01Rooms.pictures[number_level][0][3];
		triangle10.vertex[0].v = Base01Rooms.pictures[number_level][0][4];
		// 2 вершина
	        triangle10.vertex[1] = new Vertex();
		triangle10.vertex[1].x = Base01Rooms.pictures[number_level][0][5]; 
		triangle10.vertex[1].y = Base01Rooms.pictures[number_level][0][6];
		triangle10.vertex[1].z = Base01Rooms.pictures[number_level][0][7];
		triangle10.vertex[1].u = Base01Rooms.pictures[number_level][0][8];
		triangle10.vertex[1].v = Base01Rooms.pictures[number_level][0][9];
		// 3 вершина
	        triangle10.vertex[2] = new Vertex();
		triangle10.vertex[2].x = Base01Rooms.pictures[number_level][0][10]; 
		triangle10.vertex[2].y = Base01Rooms.pictures[number_level][0][11];
		triangle10.vertex[2].z = Base01Rooms.pictures[number_level][0][12];
		triangle10.vertex[2].u = Base01Rooms.pictures[number_level][0][13];
		triangle10.vertex[2].v = Base01Rooms.pictures[number_level][0][14];

		sector1.triangle[triangle_qty] = triangle10;
		triangle_qty += 1;
		
		// Второй
		triangle20 = new Triangle();
		// 1 вершина
	        triangle20.vertex[0] = new Vertex();
		triangle20.vertex[0].x = Base01Rooms.pictures[number_level][0][15]; 
		triangle20.vertex[0].y = Base01Rooms.pictures[number_level][0][16];
		triangle20.vertex[0].z = Base01Rooms.pictures[number_level][0][17];
		triangle20.vertex[0].u = Base01Rooms.pictures[number_level][0][18];
		triangle20.vertex[0].v = Base01Rooms.pictures[number_level][0][19];
		// 2 вершина
	        triangle20.vertex[1] = new Vertex();
		triangle20.vertex[1].x = Base01Rooms.pictures[number_level][0][20]; 
		triangle20.vertex[1].y = Base01Rooms.pictures[number_level][0][21];
		triangle20.vertex[1].z = Base01Rooms.pictures[number_level][0][22];
		triangle20.vertex[1].u = Base01Rooms.pictures[number_level][0][23];
		triangle20.vertex[1].v = Base01Rooms.pictures[number_level][0][24];
		// 3 вершина
	        triangle20.vertex[2] = new Vertex();
		triangle20.vertex[2].x = Base01Rooms.pictures[number_level][0][25]; 
		triangle20.vertex[2].y = Base01Rooms.pictures[number_level][0][26];
		triangle20.vertex[2].z = Base01Rooms.pictures[number_level][0][27];
		triangle20.vertex[2].u = Base01Rooms.pictures[number_level][0][28];
		triangle20.vertex[2].v = Base01Rooms.pictures[number_level][0][29];

		sector1.triangle[triangle_qty] = triangle20;
		triangle_qty += 1;
		
	   // Walks the triangles in array order, so buffer vertex n is vertex n % 3 of triangle n / 3,
	   // and draw's offsets count in these vertices. Each triangle takes 9 floats for positions
	   // and 6 for texture coordinates. Example: 10 walls and 1 picture give 26 triangles, so 234
	   // and 156 floats.
	   int k=0;
	   this.vertices = new float[sector1.numtriangles*3*3];
	   this.texture = new float[sector1.numtriangles*3*2];
       for( Triangle tri : sector1.triangle )
       {

               for( Vertex vert : tri.vertex )
               {
                      this.vertices[k++]=vert.x;
                      this.vertices[k++]=vert.y;
                      this.vertices[k++]=vert.z;
               }
               
       }
       // Restarts k for the second pass, which fills texture in the same order so the two arrays
       // stay aligned per vertex.
       k=0;
       for( Triangle tri : sector1.triangle )
       {

               for( Vertex vert : tri.vertex )
               {
                      this.texture[k++]=vert.u;
                      this.texture[k++]=vert.v;
               }
       }
       // Allocates 4 bytes per float, direct and in native byte order, which is the form
       // client-side GL arrays read.
       ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		this.vertexBuffer = byteBuf.asFloatBuffer();
		this.vertexBuffer.put(this.vertices); 
		// put leaves the position at the end of the data; rewinding to 0 makes GL read from the
		// first vertex.
		this.vertexBuffer.position(0);
       
		ByteBuffer byteBuf2 = ByteBuffer.allocateDirect(texture.length * 4);
		byteBuf2.order(ByteOrder.nativeOrder());
		this.textureBuffer = byteBuf2.asFloatBuffer();
		this.textureBuffer.put(texture); 
		this.textureBuffer.position(0);
	}

	/**
	 * Collision check after a step. If the new cell is free, nothing changes. If exactly one
	 * single-axis cell is free, that axis of the move is kept, so the camera slides along the
	 * wall; if neither or both are free, the old position is restored. Example: old cell (8,5) and
	 * blocked new cell (10,6); with (8,6) free and (10,5) blocked, x reverts and the z move to row
	 * 6 stays.
	 */
	private void test_dead_zone()
	{
		// Uses the same 5-cells-per-unit scale as the wall marking, so positions must stay from 0
		// to below 100 to index the grid.
		int x_int = (int) (xpos * 5);
		int y_int = (int) (zpos * 5);
		int old_x_int = (int) (old_xpos * 5);
		int old_y_int = (int) (old_zpos * 5);
		boolean is_d_zone = true;
		if (!dead_zone[x_int][y_int]) return;
		
		if (!dead_zone[old_x_int][y_int]) 
			{
			xpos = old_xpos;
			is_d_zone = false;
			}
		if (!dead_zone[x_int][old_y_int]) 
			{
			zpos = old_zpos;
			is_d_zone = false;
			}
		if (is_d_zone)
		{
			xpos = old_xpos;
			zpos = old_zpos;			
		}
	}
	
	/**
	 * Advances the camera by one frame. It turns by dx, then, when dy is nonzero, moves along the
	 * heading by a distance derived from dy and elapsedTime, checks the walls and advances the
	 * bob. isNearWall and isNearWallBack come from the caller and cancel forward or backward
	 * motion by zeroing the dy field, which stays zero until onTouch sets it again.
	 */
	public void calculate_coord(long elapsedTime,boolean isNearWall, boolean isNearWallBack)
	{
		// Turns by half of dx and wraps into [0, 360) once. Example: heading 359 with dx 4 gives
		// 361, then 1.
		this.heading += this.dx/2F;
		if (this.heading < 0F) this.heading += 360F;
		if (this.heading >= 360F) this.heading -= 360F;
		this.yrot = this.heading;
		if (isNearWall && (this.dy > 0F)) this.dy = 0.0f;
		if (isNearWallBack && (this.dy < 0F)) this.dy = 0.0f;
		// Step length is dy * elapsedTime / 500, clamped to 0.2 in either direction. Example: dy
		// 1.25 with an elapsedTime of 40 gives 0.1 units.
		float temp_dy = this.dy * elapsedTime/500; 
		if ( this.dy > 0.0f )
		{
			if (temp_dy > 0.2f) temp_dy = 0.2f;
			// Saves the position before moving, because test_dead_zone needs it to undo blocked
			// axes.
			old_xpos = xpos;
			old_zpos = zpos;
			// Heading 0 moves toward negative z and heading 90 toward negative x; for example,
			// heading 90 with a step of 0.1 lowers x by 0.1 while z barely changes.
			xpos -= (float) Math.sin(this.heading * piover180) * temp_dy;
			zpos -= (float) Math.cos(this.heading * piover180) * temp_dy;
			test_dead_zone();
			// The bob phase advances by elapsedTime / 2 * dy degrees and wraps once past 360.
			this.walkbiasangle += elapsedTime/2F * this.dy;
			if (this.walkbiasangle >= 360.0f) walkbiasangle -= 360.0f;
			walkbias = (float) Math.sin(walkbiasangle* piover180)/20.0f;
		}
		else
			if (this.dy < 0.0f)	
			{
				// Mirrors the forward branch: temp_dy is negative here, so the same subtraction
				// moves against the heading, and the bob phase runs backward with its wrap below
				// 0.
				if (temp_dy < -0.2f) temp_dy = -0.2f;
				old_xpos = xpos;
				old_zpos = zpos;
				xpos -= (float) Math.sin(this.heading * piover180) * temp_dy;
				zpos -= (float) Math.cos(this.heading * piover180) * temp_dy;
				test_dead_zone();
				this.walkbiasangle += elapsedTime/2F * this.dy;
				if (this.walkbiasangle < 0.0f) walkbiasangle += 360.0f;
				walkbias = (float) Math.sin(walkbiasangle* piover180)/20.0f;
			}
	}
	
	/**
	 * Renders the level from the current position. It sets up the view transform, then draws the
	 * floor, ceiling, walls and picture from the buffers loadWorldMy built, binding one texture
	 * per range. The rotations and translation multiply onto the current matrix, so the caller
	 * decides what they start from.
	 */
	public void draw(GL10 gl, int filter, int num_level) 
	{
		float xtrans = -xpos;
		float ztrans = -zpos;
		// Eye height is 0.4 above the floor plane y = 0, moved by the walk bob.
		float ytrans = -walkbias - 0.4f;
		// Inverse of the camera yaw, since the world turns opposite to the viewer.
		float sceneroty = 360.0f - yrot;
			
		// GL applies pitch, yaw and translation to vertices in reverse order, so the world is
		// first shifted to put the camera at the origin and then rotated around it.
		gl.glRotatef(lookupdown, 1.0f, 0, 0);
		gl.glRotatef(sceneroty, 0, 1.0f, 0); 
		gl.glTranslatef(xtrans, ytrans, ztrans);	

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		//Включены массивы вершин и текстурных координат
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Stride 0 means tightly packed data: 3 floats per position and 2 per texture coordinate.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.textureBuffer);

		//--пол--
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[1]);
		// Каждый объект представлен двумя треугольниками
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);

		//--потолок--
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		// Offsets and counts are in vertices: the floor uses vertices 0 to 5 and the ceiling 6 to
		// 11.
		gl.glDrawArrays(GL10.GL_TRIANGLES, 6, 6);

		//--стены--
		int num_texture = 0; 
		// Wall i occupies vertices 12 + 6i onward. num_texture starts at 0 because slot 0 is still
		// bound from the ceiling, so a first wall using slot 0 needs no rebind; after that, a
		// rebind happens only when the slot changes between consecutive walls.
		for (int cnt = 0; cnt < Base01Rooms.num_of_walls[num_level]; cnt++)
		{
		if (num_texture != (int) Base01Rooms.base_walls[num_level][cnt][5]) 
			{
			num_texture = (int) Base01Rooms.base_walls[num_level][cnt][5];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[num_texture]);
			}
		//Нарисовать вершины
		gl.glDrawArrays(GL10.GL_TRIANGLES, 12 + cnt*6, 6);
		}
		//--картина--
		num_texture = 3; 
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[num_texture]);
			// The picture's vertices start right after the last wall; with 10 walls, that is
			// vertex 72.
			gl.glDrawArrays(GL10.GL_TRIANGLES, 12+Base01Rooms.num_of_walls[num_level]*6, 6);

		//Запрещены массивы вершин и текстурных координат
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		// Leaves both client arrays disabled, so later drawing does not keep reading these
		// buffers.
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * Creates max_num_textures GL texture names and uploads 12 raw resources into slots 0 to 11,
	 * with linear filtering and a single mip level. Each bitmap is recycled right after its
	 * upload, since GL keeps its own copy of the pixels.
	 */
	public void loadGLTexture(GL10 gl, Context context) {
		gl.glGenTextures(max_num_textures, textures, 0);
		InputStream is;
		Bitmap bitmap;

		//--потолок--
		 is = context.getResources().openRawResource(R.drawable.potolok03);
		   // The stream is closed in finally even if decoding throws; a failure to close is
		   // ignored.
		   try {
			   bitmap = BitmapFactory.decodeStream(is);     
		   } finally {
		      try {
		        is.close(); 
		      } catch(IOException e) {
		         }
		      }
		   
		// Binding first makes the following glTexParameterf and texImage2D calls apply to slot 0's
		// texture.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

		   // With a linear minification filter, GL samples only level 0, so no mipmaps need to be
		   // uploaded.
		   gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
		         GL10.GL_LINEAR);
		   gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
		         GL10.GL_LINEAR);

		// Uploads the bitmap as level 0 with no border; GL copies the pixels, so the bitmap can be
		// recycled on the next line.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();

		//--пол--
		 is = context.getResources().openRawResource(R.drawable.pol02);
		   try {
			   bitmap = BitmapFactory.decodeStream(is);     
		   } finally {
		      try {
		        is.close(); 
		      } catch(IOException e) {
		         }
		      }

		// Slot 1 is the floor texture; draw binds it for the first 6 vertices.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[1]);
		
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
		         GL10.GL_LINEAR);
		   gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
		         GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();

		//--стена--
		 is = context.getResources().openRawResource(R.drawable.wall02a);
		   try {
			   bitmap = BitmapFactory.decodeStream(is);     
		   } finally {
		      try {
		        is.close(); 
		      } catch(IOException e) {
		         }
		      }

		// Slot 2 is a wall texture, selected by a wall row that holds 2 in column 5.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[2]);
		//фильтрация 
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
	         GL10.GL_LINEAR);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
	         GL10.GL_LINEAR);

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();

		//--картина--
		 is = context.getResources().openRawResource(R.drawable.exit05);
		   try {
			   bitmap = BitmapFactory.decodeStream(is);     
		   } finally {
		      try {
		        is.close(); 
		      } catch(IOException e) {
		         }
		      }

		// Slot 3 is the texture draw binds for the picture quad.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[3]);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
	         GL10.GL_LINEAR);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
	         GL10.GL_LINEAR);

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();

		//--wall_mramor01--
		 is = context.getResources().openRawResource(R.drawable.wall_mramor01);
		   try {
			   bitmap = BitmapFactory.decodeStream(is);     
		   } finally {
		      try {
		        is.close(); 
		      } catch(IOException e) {
		         }
		      }

		// Slots 4 to 11 hold further wall textures, again selected through column 5 of the wall
		// rows.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[4]);
		
		    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
		         GL10.GL_LINEAR);
		    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
		         GL10.GL_LINEAR);	    
	    
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();

		//--wall_mramor02--
		 is = context.getResources().openRawResource(R.drawable.wall_mramor02);
		   try {
			   bitmap = BitmapFactory.decodeStream(is);     
		   } finally {
		      try {
		        is.close(); 
		      } catch(IOException e) {
		         }
		      }

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[5]);

	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
	         GL10.GL_LINEAR);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
	         GL10.GL_LINEAR);
		
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();

		//--wall_shlakoblock--
		 is = context.getResources().openRawResource(R.drawable.wall_shlakoblock);
		   try {
			   bitmap = BitmapFactory.decodeStream(is);     
		   } finally {
		      try {
		        is.close(); 
		      } catch(IOException e) {
		         }
		      }

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[6]);
		//фильтрация 
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
	         GL10.GL_LINEAR);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
	         GL10.GL_LINEAR);

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();

		//--wall_mramor04--
		 is = context.getResources().openRawResource(R.drawable.wall_mramor04);
		   try {
			   bitmap = BitmapFactory.decodeStream(is);     
		   } finally {
		      try {
		        is.close(); 
		      } catch(IOException e) {
		         }
		      }

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[7]);
		//фильтрация 
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
	         GL10.GL_LINEAR);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
	         GL10.GL_LINEAR);

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();

		//--exit_wall--
		 is = context.getResources().openRawResource(R.drawable.exit_wall);
		   try {
			   bitmap = BitmapFactory.decodeStream(is);     
		   } finally {
		      try {
		        is.close(); 
		      } catch(IOException e) {
		         }
		      }

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[8]);
		//фильтрация 
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
	         GL10.GL_LINEAR);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
	         GL10.GL_LINEAR);

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();

		//--metall_wall2--
		 is = context.getResources().openRawResource(R.drawable.metall_wall2);
		   try {
			   bitmap = BitmapFactory.decodeStream(is);     
		   } finally {
		      try {
		        is.close(); 
		      } catch(IOException e) {
		         }
		      }

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[9]);
		//фильтрация 
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
	         GL10.GL_LINEAR);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
	         GL10.GL_LINEAR);

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();

		//--metall_wall3--
		 is = context.getResources().openRawResource(R.drawable.metall_wall3);
		   try {
			   bitmap = BitmapFactory.decodeStream(is);     
		   } finally {
		      try {
		        is.close(); 
		      } catch(IOException e) {
		         }
		      }

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[10]);

	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
	         GL10.GL_LINEAR);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
	         GL10.GL_LINEAR);
		
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();

		//--wall02--
		 is = context.getResources().openRawResource(R.drawable.wall02);
		   try {
			   bitmap = BitmapFactory.decodeStream(is);     
		   } finally {
		      try {
		        is.close(); 
		      } catch(IOException e) {
		         }
		      }

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[11]);

	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
	         GL10.GL_LINEAR);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
	         GL10.GL_LINEAR);	    

			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();

	}


	/**
	 * Uploads a mip chain: level 0 is the given bitmap, and each later level is a filtered
	 * half-size copy, stopping once either side reaches 1. Example: 256x128 gives levels 0 to 7,
	 * the last one 2x1. Whenever the input is larger than 1 on both sides, it is recycled after
	 * its copy is made, so the caller must not use it afterwards.
	 */
	private void buildMipmap(GL10 gl, Bitmap bitmap) {
	   int level = 0;

	   int height = bitmap.getHeight();
	   int width = bitmap.getWidth();

	   while (height >= 1 || width >= 1) {
		   //First of all, generate the texture from our bitmap and set it to the according level

		   GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, bitmap, 0);

		   if(height == 1 || width == 1) {
		      break;
		   }

		   //Increase the mipmap level

		   level++;

		   // Integer halving rounds odd sides down; for example, 5 becomes 2.
		   height /= 2;
		   width /= 2;
		   // Scales the previous level, not level 0, with filtering on.
		   Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, width, height, true);

		   // The previous bitmap is recycled only after its smaller copy exists.
		   bitmap.recycle();
		   bitmap = bitmap2;
	   }
	}

	/**
	 * Turns one touch event into button flags and joystick values. All flags are cleared first,
	 * then each screen's rectangles are tested against every pointer; which groups run depends on
	 * the static state in GLSurfaceView (num_level, select_levels, rate_win, status_vision).
	 * Rectangles are laid out for an 800 by 480 screen and scaled to win_width and win_height; for
	 * example, 240/800 of a 1280-wide view is 384. Returns true while a pointer is down and false
	 * on ACTION_UP.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		//обработка нажатий
		boolean act = false;
		// Holds up to 10 pointers; their coordinates are copied here once and reused by every
		// region test.
		int n = 10;
		float x[] = new float[n];
		float y[] = new float[n];
	    fire = false;
	    pause_key = false;
	    menu_key = false;
	    restart_key = false;
	    next_key = false;
	    main_menu_play_key = false;
	    main_menu_exit_key = false;
	    main_menu_rate_key = false;
	    main_menu_sound_key = false;
	    main_menu_music_key = false;
	    rate_win_rate = false;
	    rate_win_later = false;
	    select_levels_back_key = false;
	    // Clears all 21 level-button flags, matching the 3 by 7 grid.
	    for (int cnt = 0; cnt < 21; cnt++)
	    {
	    this.select_level_key[cnt] = false;
	    }
		//--нажатие по экрану--
		
		int pointer_count = event.getPointerCount();
		for (int cnt = 0; cnt < pointer_count; cnt++)
		{
			x[cnt] = event.getX(cnt);
			y[cnt] = event.getY(cnt);
		}
		if (pointer_count == 0) 
		{
			dy = 0f;
			dx = 0f;
		    fire = false;
			act = false;
		}

	if (pointer_count > 0)
	{
		act = true;
		int left_x;
		int down_y;
		int right_x;
		int up_y;
		
		//обработка из главного меню
		if ( GLSurfaceView.num_level == 0 && !GLSurfaceView.select_levels )
		{
	    // On the main menu, three buttons sit in one row (music, rate, sound) and share the
	    // vertical band from 100 to 175 of 480.
	    left_x = GLSurfaceView.win_width * 240/800;
	    up_y = GLSurfaceView.win_height * 100/480;
	    right_x = GLSurfaceView.win_width * 320/800;
	    down_y = GLSurfaceView.win_height * 175/480;
		for (int cnt = 0; cnt < pointer_count; cnt++)
			if ( x[cnt] > left_x && x[cnt] < right_x && y[cnt] > up_y && y[cnt] < down_y )
			    this.main_menu_music_key=true;

	    left_x = GLSurfaceView.win_width * 340/800;
	    right_x = GLSurfaceView.win_width * 455/800;
		for (int cnt = 0; cnt < pointer_count; cnt++)
			if ( x[cnt] > left_x && x[cnt] < right_x && y[cnt] > up_y && y[cnt] < down_y )
			    this.main_menu_rate_key=true;
	    
	    left_x = GLSurfaceView.win_width * 475/800;
	    right_x = GLSurfaceView.win_width * 560/800;
		for (int cnt = 0; cnt < pointer_count; cnt++)
			if ( x[cnt] > left_x && x[cnt] < right_x && y[cnt] > up_y && y[cnt] < down_y )
			    this.main_menu_sound_key=true;
		
		// The play button is a wider band lower down, from 290 to 510 across and 190 to 265 down.
		left_x = GLSurfaceView.win_width * 290/800;
	    up_y = GLSurfaceView.win_height * 190/480;
	    right_x = GLSurfaceView.win_width * 510/800;
	    down_y = GLSurfaceView.win_height * 265/480;
		for (int cnt = 0; cnt < pointer_count; cnt++)
			if ( x[cnt] > left_x && x[cnt] < right_x && y[cnt] > up_y && y[cnt] < down_y )
			    this.main_menu_play_key=true;

		left_x = GLSurfaceView.win_width * 315/800;
	    up_y = GLSurfaceView.win_height * 280/480;
	    right_x = GLSurfaceView.win_width * 490/800;
	    down_y = GLSurfaceView.win_height * 350/480;
		for (int cnt = 0; cnt < pointer_count; cnt++)
			if ( x[cnt] > left_x && x[cnt] < right_x && y[cnt] > up_y && y[cnt] < down_y )
			    this.main_menu_exit_key=true;
		}
		
		//экран запроса оценки
		if ( GLSurfaceView.num_level == 0 && GLSurfaceView.select_levels && GLSurfaceView.rate_win )
		{
	    // The rating prompt has two buttons side by side in the band from 315 to 415 of 480: rate
	    // on the left, later on the right.
	    left_x = GLSurfaceView.win_width * 125/800;
	    up_y = GLSurfaceView.win_height * 315/480;
	    right_x = GLSurfaceView.win_width * 345/800;
	    down_y = GLSurfaceView.win_height * 415/480;
		for (int cnt = 0; cnt < pointer_count; cnt++)
			if ( x[cnt] > left_x && x[cnt] < right_x && y[cnt] > up_y && y[cnt] < down_y )
			    this.rate_win_rate=true;

	    left_x = GLSurfaceView.win_width * 458/800;
	    right_x = GLSurfaceView.win_width * 680/800;
		for (int cnt = 0; cnt < pointer_count; cnt++)
			if ( x[cnt] > left_x && x[cnt] < right_x && y[cnt] > up_y && y[cnt] < down_y )
			    this.rate_win_later=true;
		}
		
	    //окно выбора игры
		if ( GLSurfaceView.num_level == 0 && GLSurfaceView.select_levels && !GLSurfaceView.rate_win )
		{
		// The back button sits in the bottom-right corner of the level selection screen.
		left_x = GLSurfaceView.win_width * 630/800;
	    up_y = GLSurfaceView.win_height * 400/480;
	    right_x = GLSurfaceView.win_width * 790/800;
	    down_y = GLSurfaceView.win_height * 470/480;
		for (int cnt = 0; cnt < pointer_count; cnt++)
			if ( x[cnt] > left_x && x[cnt] < right_x && y[cnt] > up_y && y[cnt] < down_y )
			    this.select_levels_back_key=true;
		

	    // The level grid has 3 rows of 7 buttons, each 80 by 80 layout units with 10-unit gaps,
	    // starting at (87, 98). Example on 800x480: column 2 of row 1 is button 9, spanning x 267
	    // to 347 and y 188 to 268.
	    left_x = GLSurfaceView.win_width * 87/800;
	    up_y = GLSurfaceView.win_height * 98/480;
	    int delta_x = GLSurfaceView.win_width * 80/800;
	    int delta_y = GLSurfaceView.win_height * 80/480;
	    int zazor_x = GLSurfaceView.win_width * 10/800;
	    int zazor_y = GLSurfaceView.win_height * 10/480;
	    int nomer_knopki = 0;
	    for (int cnt_y = 0; cnt_y < 3; cnt_y++)
	    	for (int cnt = 0; cnt < 7; cnt++)
	    	{
	    	nomer_knopki = cnt_y * 7 + cnt;
	    	for (int cnt_fin = 0; cnt_fin < pointer_count; cnt_fin++)
				if ( x[cnt_fin] > left_x + ((delta_x + zazor_x) * cnt) && x[cnt_fin] < left_x + delta_x + ((delta_x + zazor_x) * cnt) 
					&& y[cnt_fin] > up_y + ((delta_y + zazor_y) * cnt_y) && y[cnt_fin] < up_y + delta_y + ((delta_y + zazor_y) * cnt_y))
				    this.select_level_key[nomer_knopki]=true;
	    	}
	    	
		}
	
		//--нажатие + движение по экрану--
		if ( GLSurfaceView.status_vision == 0 && GLSurfaceView.num_level > 0 )
		{
	    // During play (status_vision 0), the fire rectangle sits at the bottom right.
	    left_x = GLSurfaceView.win_width * 660/800;
	    up_y = GLSurfaceView.win_height * 352/480;
	    right_x = GLSurfaceView.win_width * 790/800;
	    down_y = GLSurfaceView.win_height * 459/480;
	    
		for (int cnt = 0; cnt < pointer_count; cnt++)
			if ( x[cnt] > left_x && x[cnt] < right_x && y[cnt] > up_y && y[cnt] < down_y )
			    this.fire=true;

		//кнопочка паузы
	    left_x = GLSurfaceView.win_width * 1/800;
	    // The pause rectangle covers the top-left corner, from 1 to 75 layout units on each axis.
	    up_y = GLSurfaceView.win_height * 1/480;
	    right_x = GLSurfaceView.win_width * 75/800;
	    down_y = GLSurfaceView.win_height * 75/480;
		for (int cnt = 0; cnt < pointer_count; cnt++)
			if ( x[cnt] > left_x && x[cnt] < right_x && y[cnt] > up_y && y[cnt] < down_y )
			    this.pause_key=true;
	    
		//джойстик
		this.dy = 0f;
		// The joystick values reset on every event, so lifting the stick finger stops motion;
		// Run.joystik_x and joystik_y receive pixel offsets used to draw the stick.
		this.dx = 0f;
		Run.joystik_x=(int)this.dx;
		Run.joystik_y=(int)this.dy;

		// The stick is a square whose side is half the view height, placed at the bottom left; its
		// centre sits at x = side / 2 and y = height - side / 2. Only touches below 80/480 of the
		// height and in the left half of the width count, and when several qualify, the last one
		// wins.
		int size_control_temp = GLSurfaceView.win_height / 2 ; 
	    up_y = GLSurfaceView.win_height * 80/480;
	    right_x = GLSurfaceView.win_width * 400 / 800;
		for (int cnt = 0; cnt < pointer_count; cnt++)
			if ( y[cnt] > up_y && x[cnt] < right_x )
		{
					
					if ( ( y[cnt] )>(GLSurfaceView.win_height - size_control_temp) )
					{
						// Inside the stick's band, dy is the distance above the centre, so up is
						// positive, which means forward.
						this.dy = GLSurfaceView.win_height - size_control_temp / 2 - ( y[cnt] );
					}	
					if ( ( y[cnt] )<=(GLSurfaceView.win_height - size_control_temp) )
					{
						// Above the band, dy is clamped to full forward deflection, side / 2,
						// computed with integer division.
						this.dy = size_control_temp / 2;
					}
					Run.joystik_y = - (int) this.dy ;
					// Scales full deflection to 1.25. Example with a height of 480: the side is
					// 240 and the centre is at y 360; a touch at y 300 gives 60, then 60 * 25 / 10
					// / 240 = 0.625.
					this.dy = this.dy*25/10 / size_control_temp;
					if ( x[cnt] < size_control_temp )
					{
						// dx is the offset from the centre column; right of the square it is
						// clamped to side / 2.
						this.dx = x[cnt] - size_control_temp / 2;
					}	
					if ( x[cnt] >= size_control_temp )
					{
						this.dx = size_control_temp / 2;
					}

		
					// Run.joystik_x keeps the unscaled pixel offset, as Run.joystik_y does
					// (negated) for the vertical axis.
					Run.joystik_x = (int) this.dx ; 
					// Negated and scaled to ±6 at full deflection, so a touch left of centre gives
					// a positive dx and raises heading. Example: x 0 with a side of 240 gives
					// -120, which becomes 6.
					this.dx = -  this.dx * 12 / size_control_temp;
					Run.joystik_delay = 0;
					}  

		//проверим стоит ли рисовать джойстик
		if ( Run.joystik_x - Run.joystik_x_old > 10 || Run.joystik_y - Run.joystik_y_old > 10 ||
				Run.joystik_x - Run.joystik_x_old < 10 || Run.joystik_y - Run.joystik_y_old < 10 
				)
			{
				Run.joystik_x_old = Run.joystik_x;
				Run.joystik_y_old = Run.joystik_y;
				Run.need_draw = true;
			}
		
		
		}//конец управления в игре
		

		
		
		//--нажатие при проигрыше и выигрыше--
		if ( GLSurfaceView.num_level > 0 )
		{
		// Result-screen buttons are squares whose side, mesto, equals the band height from 315 to
		// 415 of 480; they are separated by zazor_x_1 and placed around the horizontal middle.
		int up_y_1 = GLSurfaceView.win_height * 315/480;
		int down_y_1 = GLSurfaceView.win_height * 415/480;
		int mesto = down_y_1 - up_y_1;
		int zazor_x_1 = GLSurfaceView.win_width * 40/800;
		int seredina_x = GLSurfaceView.win_width * 400/800;
		
		// For status 2 or 3 there are two buttons, menu left of the middle and restart right of
		// it; on 800x480, menu spans 280 to 380 and restart 420 to 520.
		if ( GLSurfaceView.status_vision == 2 || GLSurfaceView.status_vision == 3)
		{
			    left_x = seredina_x - zazor_x_1 / 2 - mesto;
				right_x = left_x + mesto;
				for (int cnt = 0; cnt < pointer_count; cnt++)
					if ( x[cnt] > left_x && x[cnt] < right_x && y[cnt] > up_y_1 && y[cnt] < down_y_1 )
					    this.menu_key=true;
				//обновить
				left_x = right_x + zazor_x_1;
				right_x = left_x + mesto;
				for (int cnt = 0; cnt < pointer_count; cnt++)
					if ( x[cnt] > left_x && x[cnt] < right_x && y[cnt] > up_y_1 && y[cnt] < down_y_1 )
					    this.restart_key=true;
		}
		
		// For status 5 there are three buttons with restart centred; on 800x480, menu spans 210 to
		// 310, restart 350 to 450 and next 490 to 590.
		if ( GLSurfaceView.status_vision == 5)
		{
			    left_x = seredina_x - zazor_x_1 - mesto - mesto / 2;
				right_x = left_x + mesto;
				for (int cnt = 0; cnt < pointer_count; cnt++)
					if ( x[cnt] > left_x && x[cnt] < right_x && y[cnt] > up_y_1 && y[cnt] < down_y_1 )
					    this.menu_key=true;
				//обновить
				left_x = right_x + zazor_x_1;
				right_x = left_x + mesto;
				for (int cnt = 0; cnt < pointer_count; cnt++)
					if ( x[cnt] > left_x && x[cnt] < right_x && y[cnt] > up_y_1 && y[cnt] < down_y_1 )
					    this.restart_key=true;
				//следующая игра
				left_x = right_x + zazor_x_1;
				right_x = left_x + mesto;
				for (int cnt = 0; cnt < pointer_count; cnt++)
					if ( x[cnt] > left_x && x[cnt] < right_x && y[cnt] > up_y_1 && y[cnt] < down_y_1 )
					    this.next_key=true;
		}
			
		}//конец управления при проигрыше и выигрыше
	}//конец нажатий
	
	
	// Masking strips the pointer-index bits, so the comparison works on multi-touch events too.
	int actionCode = event.getAction() & MotionEvent.ACTION_MASK; 
	// отпускание последнего пальца сбрасывает управление
	if (actionCode == MotionEvent.ACTION_UP) {
		dy = 0f;
		dx = 0f;
	    fire = false;
	    act = false;
	}
	return act;
	}
	
	/**
	 * Vertex holds a position plus a texture coordinate. These are inner, non-static classes, so
	 * instances are created through a World instance, as loadWorldMy does.
	 */
	public class Vertex {
	      //Позиция
	      public float x;
	      public float y;
	      public float z;
	      //Координаты текстуры
	      public float u;
	      public float v;
	 };

	 /**
	  * A Triangle's 3 Vertex slots start null; loadWorldMy fills each one before the flattening
	  * passes read x, y, z, u and v.
	  */
	 public class Triangle {
	      //Массив вершин
	      public Vertex vertex[] = new Vertex[3];	 
	 };

	 /**
	  * loadWorldMy sets numtriangles to the length it allocates for triangle.
	  */
	 public class Sector {
	      //Количество треугольников в секторе
	      public int numtriangles;
	      //Указатель на массив треугольников
	      public Triangle[] triangle;
	 }; 
}
