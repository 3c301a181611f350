/*
 * Draws the game's 2D overlay onto an Android Canvas: the main menu, the level-selection row, the
 * rating prompt, and, during a level, the control buttons, popups, ammo digits, health bar,
 * collected keys and the held weapon. On each call, onDraw reads shared static state from
 * GLSurfaceView (screen size, level, menu mode), Run (drawables and show flags) and Logics (weapon
 * type, health). It bounds each drawable and draws it in order, so later images cover earlier
 * ones. The in-level HUD rectangles are fields that only the level-selection branch fills, so that
 * screen must be drawn before a level's HUD gets non-zero sizes.
 */
package ua.org.allevio.v1211.labirynth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Each group of four int fields below holds the left, top, right and bottom pixel edges of one
 * in-level HUD image. They are written in the mode_main_menu==1 branch of onDraw and read in the
 * num_level>0 branch, so they keep their values between frames and screens.
 */
public class View2dSurface extends View {
	private int x1_select_weapon, y1_select_weapon;
	private int x2_select_weapon, y2_select_weapon;

	private int x1_pause, y1_pause;
	private int x2_pause, y2_pause;
	
	private int x1_save, y1_save;
	private int x2_save, y2_save;	
	
	private int x1_but_fire, y1_but_fire;
	private int x2_but_fire, y2_but_fire;	
	
	private int x1_health, y1_health;
	private int x2_health, y2_health;	
	
	private int x1_patron, y1_patron;
	private int x2_patron, y2_patron;	

	private int x1_1d_patron, y1_1d_patron;
	private int x2_1d_patron, y2_1d_patron;		
	
	private int x1_2d_patron, y1_2d_patron;
	private int x2_2d_patron, y2_2d_patron;	
	
	private int x1_3d_patron, y1_3d_patron;
	private int x2_3d_patron, y2_3d_patron;	
	
	private int x1_str_left, y1_str_left;
	private int x2_str_left, y2_str_left;	
	
	private int x1_fire_gun, y1_fire_gun;
	private int x2_fire_gun, y2_fire_gun;
	
	private int x1_fire_drobo, y1_fire_drobo;
	private int x2_fire_drobo, y2_fire_drobo;
	
	private int x1_gun, y1_gun;
	private int x2_gun, y2_gun;

	private int x1_drobo, y1_drobo;
	private int x2_drobo, y2_drobo;
	
	private int x1_granat, y1_granat;
	private int x2_granat, y2_granat;
	
	private int x1_key1, y1_key1;
	private int x2_key1, y2_key1;
	
	private int x1_key2, y1_key2;
	private int x2_key2, y2_key2;
	
	private int x1_key3, y1_key3;
	private int x2_key3, y2_key3;
	
	private int x1_key4, y1_key4;
	private int x2_key4, y2_key4;
	
	private Context context;

  public View2dSurface(Context context) {
    super(context);
    // A view must be focusable before Android will deliver key events to it.
    this.setFocusable(true);
    this.context = context;
  } 
 
  /**
   * Paints in a fixed order: the menu screens when num_level is 0, the on/off overlays, the rating
   * screen, the in-level HUD and popups, and finally the banner popup. Most positions come from an
   * 800x480 reference layout, multiplied by the real screen size before dividing.
   */
  @Override
  public void onDraw(Canvas canvas) {
	int x1, y1, dx, dy;  
	
	// Показ рекламы
	    if (Run.need_show_admob_a) {
	    	// The flag is cleared before openAdmob is called, so each time something sets it the
	    	// ad is opened once; later frames skip this block until the flag is set again.
	    	Run.need_show_admob_a = false;
	    	Run.openAdmob();  	
	    }	

	  // Level 0 is the menu state; mode 0 draws the main menu and mode 1 the level grid inside
	  // this block, while mode 2 is handled further down.
	  if (GLSurfaceView.num_level==0) {
		  if (GLSurfaceView.mode_main_menu==0) {
			  	// Multiplying before dividing keeps precision that 313/800 would lose in integer
			  	// division (it is 0). Example at 1280x720: x1 = 1280*313/800 = 500 (500.8
			  	// truncated), y1 = 430, dx = 280, dy = 91.
			  	x1 = GLSurfaceView.win_width*313/800;
				y1 = GLSurfaceView.win_height*287/480;
				dx = GLSurfaceView.win_width*175/800;
				dy = GLSurfaceView.win_height*61/480;
			  	Run.mMainMenuExit.setBounds(x1,y1,x1+dx,y1+dy); 		//Выйти
			  	Run.mMainMenuExit.draw(canvas);
			  	
			  	// The button picture sits inset inside the banner: on the reference layout the
			  	// banner spans 312..485 by 378..438 and the picture 329..474 by 384..434, leaving
			  	// margins of 17 left, 11 right, 6 top and 4 bottom.
			  	if (Run.need_draw_key_banner) {
			  	  x1 = GLSurfaceView.win_width*312/800;
			  	  y1 = GLSurfaceView.win_height*378/480;
			  	  dx = GLSurfaceView.win_width*173/800;
			  	  dy = GLSurfaceView.win_height*60/480;
		          	                                     
			  	  Run.mMainMenuBanner.setBounds(x1,y1,x1+dx,y1+dy); //banner
			  	  Run.mMainMenuBanner.draw(canvas);
			      //-----------------------------------Картинка для отображения на кнопке
			          x1 = GLSurfaceView.win_width*329/800;
					  y1 = GLSurfaceView.win_height*384/480;
					  dx = GLSurfaceView.win_width*145/800;
					  dy = GLSurfaceView.win_height*50/480;
			    	  // The picture is drawn only when bmImg2 reports a positive width and height;
			    	  // otherwise only the banner frame shows.
			    	  if (Run.bmImg2.getWidth()>0 && Run.bmImg2.getHeight()>0) {
			    	        Run.bmImg3.setBounds(x1,y1,x1+dx,y1+dy); 	    	    
			    	    	Run.bmImg3.draw(canvas);   //--- Отображение картинки на кнопке
			    	  }
			      //------------------------------------			    
			  	}
			  	
			  	// Melody, Rate and Sound share the row at 108/480 with height 61/480; the cross
			  	// images drawn later at 264 and 493 land inside the Melody and Sound buttons.
			  	x1 = GLSurfaceView.win_width*242/800;
			  	y1 = GLSurfaceView.win_height*108/480;
				dx = GLSurfaceView.win_width*89/800;
				dy = GLSurfaceView.win_height*61/480;                                       
			  	Run.mMainMenuMelody.setBounds(x1,y1,x1+dx,y1+dy); 		//Мелодия
			  	Run.mMainMenuMelody.draw(canvas);			  	
				
			  	x1 = GLSurfaceView.win_width*98/800;
			  	y1 = GLSurfaceView.win_height*41/480;
				dx = GLSurfaceView.win_width*607/800;
				dy = GLSurfaceView.win_height*52/480;
			  	Run.mMainMenuName.setBounds(x1,y1,x1+dx,y1+dy); 		//Название игры
			  	Run.mMainMenuName.draw(canvas);			  	
			  	
			  	x1 = GLSurfaceView.win_width*286/800;
			  	y1 = GLSurfaceView.win_height*198/480;
				dx = GLSurfaceView.win_width*229/800;
				dy = GLSurfaceView.win_height*62/480;
			  	Run.mMainMenuPlay.setBounds(x1,y1,x1+dx,y1+dy); 		//Играть
			  	Run.mMainMenuPlay.draw(canvas);
			  	
			  	x1 = GLSurfaceView.win_width*324/800;
			  	y1 = GLSurfaceView.win_height*108/480;
				dx = GLSurfaceView.win_width*150/800;
				dy = GLSurfaceView.win_height*61/480;
			  	Run.mMainMenuRate.setBounds(x1,y1,x1+dx,y1+dy); 		//Оценить
			  	Run.mMainMenuRate.draw(canvas);			  			  	
			  	
			  	x1 = GLSurfaceView.win_width*470/800;
			  	y1 = GLSurfaceView.win_height*108/480;
				dx = GLSurfaceView.win_width*89/800;
				dy = GLSurfaceView.win_height*61/480;
			  	Run.mMainMenuSound.setBounds(x1,y1,x1+dx,y1+dy); 		//Звук
			  	Run.mMainMenuSound.draw(canvas);			  	
   
			    int x1_1 = GLSurfaceView.win_width*14/854;
			    int x2_1 = GLSurfaceView.win_width*33/854;
			    int x1_2 = GLSurfaceView.win_width*52/854; 
			    int x2_2 = GLSurfaceView.win_width*71/854;
			    int x1_3 = GLSurfaceView.win_width*90/854;
			    int x2_3 = GLSurfaceView.win_width*109/854;
			    int x1_4 = GLSurfaceView.win_width*128/854;
			    int x2_4 = GLSurfaceView.win_width*147/854;
			    int x1_5 = GLSurfaceView.win_width*166/854;
			    int x2_5 = GLSurfaceView.win_width*185/854;
			    int x1_6 = GLSurfaceView.win_width*204/854;
			    int x2_6 = GLSurfaceView.win_width*223/854;
			    int x1_7 = GLSurfaceView.win_width*242/854;
			    int x2_7 = GLSurfaceView.win_width*261/854;			    
				
			    int troyan_y_bunch   = GLSurfaceView.win_height*435/480;
			    int troyan_width_one = GLSurfaceView.win_width*17/854;
			    int troyan_height_one= GLSurfaceView.win_height*24/480;
			    
        }   // if GLSurfaceView.mode_main_menu
//draw menu  selection level 1-7
		  if (GLSurfaceView.mode_main_menu==1) {

			  // Besides drawing the level grid, this branch lays out the in-level HUD for the
			  // current screen size; each x2/y2 is its x1/y1 plus a scaled size. At 800x480 the
			  // weapon-select button spans 663..798 by 2..73.
			  x1_select_weapon = GLSurfaceView.win_width*663/800;
			  y1_select_weapon = GLSurfaceView.win_height*2/480;
			  x2_select_weapon = x1_select_weapon+GLSurfaceView.win_width*135/800;
			  y2_select_weapon = y1_select_weapon+GLSurfaceView.win_height*71/480;
			  
			  x1_save = GLSurfaceView.win_width*564/800;
			  y1_save = GLSurfaceView.win_height*2/480;
			  x2_save = x1_save+GLSurfaceView.win_width*89/800;
			  y2_save = y1_save+GLSurfaceView.win_height*71/480;

			  // The ammo icon and its three digit slots form one row: at 800 width the icon spans
			  // 410..437 and the digits span 440..478, 480..518 and 520..558, each 36/480 tall
			  // with 2 px between digits.
			  x1_patron = GLSurfaceView.win_width*410/800;
			  y1_patron = GLSurfaceView.win_height*2/480;
			  x2_patron = x1_patron+GLSurfaceView.win_width*27/800;
			  y2_patron = y1_patron+GLSurfaceView.win_height*36/480;
			  
			  x1_1d_patron = GLSurfaceView.win_width*440/800;
			  y1_1d_patron = GLSurfaceView.win_height*2/480;
			  x2_1d_patron = x1_1d_patron+GLSurfaceView.win_width*38/800;
			  y2_1d_patron = y1_1d_patron+GLSurfaceView.win_height*36/480;
			  
			  x1_2d_patron = GLSurfaceView.win_width*480/800;
			  y1_2d_patron = GLSurfaceView.win_height*2/480;
			  x2_2d_patron = x1_2d_patron+GLSurfaceView.win_width*38/800;
			  y2_2d_patron = y1_2d_patron+GLSurfaceView.win_height*36/480;		
			  
			  x1_3d_patron = GLSurfaceView.win_width*520/800;
			  y1_3d_patron = GLSurfaceView.win_height*2/480;
			  x2_3d_patron = x1_3d_patron+GLSurfaceView.win_width*38/800;
			  y2_3d_patron = y1_3d_patron+GLSurfaceView.win_height*36/480;		

			  x1_pause = GLSurfaceView.win_width*4/800;
			  y1_pause = GLSurfaceView.win_height*2/480;
			  x2_pause = x1_pause+GLSurfaceView.win_width*67/800;
			  y2_pause = y1_pause+GLSurfaceView.win_height*71/480;			  

			  x1_health = GLSurfaceView.win_width*5/800;
			  y1_health = GLSurfaceView.win_height*86/480;
			  x2_health = x1_health+GLSurfaceView.win_width*38/800;
			  y2_health = y1_health+GLSurfaceView.win_height*247/480;
			  
			  // The bottom-left panel is a square of side about l_str touching the left and bottom
			  // edges; with win_height 480 and l_str 200 it spans x 1..200 and y 280..479.
			  x1_str_left = 1;
			  y1_str_left = GLSurfaceView.win_height-GLSurfaceView.l_str;
			  x2_str_left = GLSurfaceView.l_str;
			  y2_str_left = GLSurfaceView.win_height-1;
			  
			  // The fire button sits directly above the panel's top edge on the right side. It is
			  // l_str/2 square and ends 5 px from the right edge; at 800x480 with l_str 200 it
			  // spans 695..795 by 180..280.
			  y2_but_fire = y1_str_left;
			  y1_but_fire = y2_but_fire-GLSurfaceView.l_str/2;
			  
			  x2_but_fire = GLSurfaceView.win_width-5;
			  x1_but_fire = x2_but_fire-GLSurfaceView.l_str/2;

			  // The key slots scale only from the screen width, since their height is 36/60 of the
			  // slot width. At 800 width they are 80..140, 145..205, 210..270 and 275..335; the
			  // top is fixed at 5 px and the bottom at height_key+3 = 39 px.
			  int begin = GLSurfaceView.win_width*80/800;
			  int zazor = GLSurfaceView.win_width*5/800;
			  int width_key = GLSurfaceView.win_width*60/800;
			  int height_key = width_key*36/60;
			  					  					  
			  x1_key1 = begin;
			  y1_key1 = 5;
			  x2_key1 = x1_key1+width_key;
			  y2_key1 = height_key+3;
											  
			  x1_key2 = x2_key1+zazor;
			  y1_key2 = 5;
			  x2_key2 = x1_key2+width_key;
			  y2_key2 = height_key+3;
										  
			  x1_key3 = x2_key2+zazor;
			  y1_key3 = 5;
			  x2_key3 = x1_key3+width_key;
			  y2_key3 = height_key+3;					
										  
			  x1_key4 = x2_key3+zazor;
			  y1_key4 = 5;
			  x2_key4 = x1_key4+width_key;
			  y2_key4 = height_key+3;					
					  
		//-----------------------------  1=Пистолет, 2=Дробовик, 3=Гранатомет	  
			  int height_fire = GLSurfaceView.win_height*270/620; 
			  // The width follows the flash image's 310:270 proportion, and the rectangle is
			  // centred horizontally and anchored to the bottom edge. At 800x480: height
			  // 129600/620 = 209, width 209*310/270 = 239, x = (800-239)/2 = 280, giving 280..519
			  // by 271..480.
			  int width_fire = height_fire*310/270;
			  
			  int x_fire = (GLSurfaceView.win_width-width_fire)/2;
			  x1_fire_gun = x_fire;
			  y1_fire_gun = GLSurfaceView.win_height-height_fire;
			  x2_fire_gun = x_fire+width_fire;
			  y2_fire_gun = GLSurfaceView.win_height;
	//--------------------------
			  height_fire = GLSurfaceView.win_height*270/465; 
			  width_fire = height_fire*310/270;
			  
			  x_fire = (GLSurfaceView.win_width-width_fire)/2;
			  x1_fire_drobo = x_fire;
			  y1_fire_drobo = GLSurfaceView.win_height-height_fire;
			  x2_fire_drobo = x_fire+width_fire;
			  y2_fire_drobo = GLSurfaceView.win_height;
	//--------------------------					  
					  
			  int height_gun = GLSurfaceView.win_height/4; 
			  // The weapon images take a quarter of the screen height for type 1 and a third for
			  // types 2 and 3. Each width follows its image's proportion (73:155, 69:155,
			  // 189:193), and each image is centred and bottom-anchored. At 800x480 the type 1
			  // image is 120 tall, 56 wide and starts at x 372.
			  int width_gun = height_gun*73/155;
			  
			  int x_gun = (GLSurfaceView.win_width-width_gun)/2;
			  x1_gun = x_gun;
			  y1_gun = GLSurfaceView.win_height-height_gun;
			  x2_gun = x_gun+width_gun;
			  y2_gun = GLSurfaceView.win_height;
	//--------------------------
					  
			  height_gun = GLSurfaceView.win_height/3; 
			  width_gun = height_gun*69/155;
			  
			  x_gun = (GLSurfaceView.win_width-width_gun)/2;
			  x1_drobo = x_gun;
			  y1_drobo = GLSurfaceView.win_height-height_gun;
			  x2_drobo = x_gun+width_gun;
			  y2_drobo = GLSurfaceView.win_height;
//--------------------------
					  
			  height_gun = GLSurfaceView.win_height/3; 
			  width_gun = height_gun*189/193;
			  
			  x_gun = (GLSurfaceView.win_width-width_gun)/2;
			  x1_granat = x_gun;
			  y1_granat = GLSurfaceView.win_height-height_gun;
			  x2_granat = x_gun+width_gun;
			  y2_granat = GLSurfaceView.win_height;
	//--------------------------
			  
			 x1 = GLSurfaceView.win_width*234/800;
			 y1 = GLSurfaceView.win_height*42/480;
			 dx = GLSurfaceView.win_width*313/800;
			 dy = GLSurfaceView.win_height*42/480;
			 Run.mSelectLevels.setBounds(x1,y1,x1+dx,y1+dy);
			 Run.mSelectLevels.draw(canvas);
			  
			 x1 = GLSurfaceView.win_width*632/800; // Back
			 y1 = GLSurfaceView.win_height*406/480;
			 dx = GLSurfaceView.win_width*150/800;
			 dy = GLSurfaceView.win_height*61/480;
			 Run.mSelectLevelBack.setBounds(x1,y1,x1+dx,y1+dy);
			 Run.mSelectLevelBack.draw(canvas);				  
			  
//Отображение ключей для выбора уровня
			 x1 = GLSurfaceView.win_width*97/800;
			 // The grid starts at (97,108) on the reference layout with 60x60 cells and 30 gaps,
			 // so column i starts at 97+90*i; i=6 spans 637..697.
			 y1 = GLSurfaceView.win_height*108/480;
			 dx = GLSurfaceView.win_width*60/800;
			 dy = GLSurfaceView.win_height*60/480;
			 	
		   int zazor_x = GLSurfaceView.win_width*30/800;
		   int zazor_y = GLSurfaceView.win_height*30/480;
		   // These values inset the level-number image inside its key cell: 10 on the left, 11 on
		   // the right, and 16 at the top and bottom.
		   int dx1 = GLSurfaceView.win_width*10/800;
		   int dx2 = GLSurfaceView.win_width*11/800;
		   int dy1 = GLSurfaceView.win_height*16/480;
		   int j;
		   for (int i=0;i<7;i++){// i-колонки
		      // j only ever takes the value 0, so a single row of seven cells is drawn, the j
		      // terms in the bounds add nothing, and i*j+i reduces to i, the level number minus
		      // one.
		      for (j=0;j<1;j++){// j-ряды
				 Run.mKeyLevels.setBounds(x1+(dx+zazor_x)*i,y1+(dy+zazor_y)*j,
						                     (x1+dx)+(dx+zazor_x)*i,(y1+dy)+(dy+zazor_y)*j);
				 Run.mKeyLevels.draw(canvas);

								{  // # номера уровней
				 					// Levels 1..open_levels show their number and the rest show a
				 					// lock over the key. For example, with open_levels 3, columns
				 					// 0..2 draw mNumLevels[0..2] and columns 3..6 draw
				 					// mZamokLevels.
				 					if (i*j+i+1<=Run.open_levels) { //Открытые уровни
				 						Run.mNumLevels[i*j+i].setBounds((x1+dx1)+(dx+zazor_x)*i,(y1+dy1)+(dy+zazor_y)*j,
				 								                           (x1-dx2+dx)+(dx+zazor_x)*i,(y1-dy1+dy)+(dy+zazor_y)*j);
				 						Run.mNumLevels[i*j+i].draw(canvas);
				 					}		 					
				 					else { //а это для закрытых уровней
				 				 		Run.mZamokLevels.setBounds(x1+(dx+zazor_x)*i,y1+(dy+zazor_y)*j,
				 	 					                    (x1+dx)+(dx+zazor_x)*i,(y1+dy)+(dy+zazor_y)*j);				 						
				 				 		Run.mZamokLevels.draw(canvas);
				 					}
								}
		      }//for
		   }// for

	  }// else mode_main_menu	  

 }  // if GLSurfaceView.num_level==0

	   // These blocks run after the menu buttons are drawn, so the shared mOffMusic_Sound drawable
	   // covers Melody or Sound when its mask is false. Because the same drawable is rebounded,
	   // each draw must follow its own setBounds.
	   if (GLSurfaceView.num_level==0 && GLSurfaceView.mode_main_menu==0 && Run.mask_enable_melody==false ) {
		   x1 = GLSurfaceView.win_width*264/800;
		   y1 = GLSurfaceView.win_height*111/480;
		   dx = GLSurfaceView.win_width*35/800;
		   dy = GLSurfaceView.win_height*54/480;
		   Run.mOffMusic_Sound.setBounds(x1,y1,x1+dx,y1+dy); 		//Мелодия
	       Run.mOffMusic_Sound.draw(canvas);	
	   }	
		
	   if (GLSurfaceView.num_level==0 && GLSurfaceView.mode_main_menu==0 && Run.mask_enable_sound==false) {
		   x1 = GLSurfaceView.win_width*493/800;
		   y1 = GLSurfaceView.win_height*111/480;
		   dx = GLSurfaceView.win_width*35/800;
		   dy = GLSurfaceView.win_height*54/480;
		   Run.mOffMusic_Sound.setBounds(x1,y1,x1+dx,y1+dy); 		//Звук
	       Run.mOffMusic_Sound.draw(canvas);
	   }	
	  
		// The brown veil fills the screen first, so the rating texts and buttons are drawn on top
		// of it.
		if (GLSurfaceView.num_level==0 && GLSurfaceView.mode_main_menu==2) {		//offer ratings
	 	  	Run.mPelenaBrown.setBounds(0,0,GLSurfaceView.win_width,GLSurfaceView.win_height); 	    	    
	    	Run.mPelenaBrown.draw(canvas); 
	    	
		   	  x1 = GLSurfaceView.win_width*189/800; 
		   	  y1 = GLSurfaceView.win_height*34/480;
		   	  dx = GLSurfaceView.win_width*429/800;
		   	  dy = GLSurfaceView.win_height*39/480;
		   	  Run.mRate_1txt.setBounds(x1,y1,x1+dx,y1+dy);
		   	  Run.mRate_1txt.draw(canvas);

		   	  x1 = GLSurfaceView.win_width*148/800;
		   	  y1 = GLSurfaceView.win_height*76/480;
		   	  dx = GLSurfaceView.win_width*524/800;
		   	  dy = GLSurfaceView.win_height*39/480;
		   	  Run.mRate_2txt.setBounds(x1,y1,x1+dx,y1+dy);
		   	  Run.mRate_2txt.draw(canvas);
			
			  x1 = GLSurfaceView.win_width*122/800;
			  y1 = GLSurfaceView.win_height*123/480;
			  dx = GLSurfaceView.win_width*572/800;
			  dy = GLSurfaceView.win_height*31/480;
			  Run.mRate_3txt.setBounds(x1,y1,x1+dx,y1+dy);
			  Run.mRate_3txt.draw(canvas);	
			
			  x1 = GLSurfaceView.win_width*189/800;
			  y1 = GLSurfaceView.win_height*214/480;
			  dx = GLSurfaceView.win_width*427/800;
			  dy = GLSurfaceView.win_height*39/480;
			  Run.mRate_4txt.setBounds(x1,y1,x1+dx,y1+dy);
			  Run.mRate_4txt.draw(canvas);				
					
			  // The two answer buttons share the row at 321/480 and the 220x91 size; mRate_rate is
			  // on the left at 126 and mRate_later on the right at 459.
			  x1 = GLSurfaceView.win_width*459/800;
			  y1 = GLSurfaceView.win_height*321/480;
			  dx = GLSurfaceView.win_width*220/800;
			  dy = GLSurfaceView.win_height*91/480;
			  Run.mRate_later.setBounds(x1,y1,x1+dx,y1+dy);
			  Run.mRate_later.draw(canvas);	
				
			  x1 = GLSurfaceView.win_width*126/800;
			  y1 = GLSurfaceView.win_height*321/480;
			  dx = GLSurfaceView.win_width*220/800;
			  dy = GLSurfaceView.win_height*91/480;
			  Run.mRate_rate.setBounds(x1,y1,x1+dx,y1+dy);
			  Run.mRate_rate.draw(canvas);
					  
			  x1 = GLSurfaceView.win_width*268/800;
			  y1 = GLSurfaceView.win_height*162/480;
			  dx = GLSurfaceView.win_width*260/800;
			  dy = GLSurfaceView.win_height*45/480;
			  Run.mRate_stars.setBounds(x1,y1,x1+dx,y1+dy);
			  Run.mRate_stars.draw(canvas);	
			 
	    }//если mode_main_menu == 2	//offer ratings
	
		   // In a level, the red veil is drawn before everything else here, so the HUD and popups
		   // stay visible over it.
		   if (GLSurfaceView.num_level>0) {// не главное меню, а поле битвы
			   if (Run.draw_enabled_pelena_red) {
			    	Run.mPelenaRed.setBounds(0,0,GLSurfaceView.win_width,GLSurfaceView.win_height); 	    	    
			    	Run.mPelenaRed.draw(canvas);
			   }
		   
		//-------------------------------
   	   		   if (Run.draw_enabled_loading) {
		  	          // Here dx and dy are passed as the right and bottom edges, not as sizes, so
		  	          // at 800x480 the loading image spans 300..500 by 200..241.
		  	          x1 = GLSurfaceView.win_width*300/800; 
			      	  dx = GLSurfaceView.win_width*500/800;
			      	  y1 = GLSurfaceView.win_height*200/480;
			      	  dy = GLSurfaceView.win_height*241/480;
			          Run.mLoading.setBounds(x1,y1,dx,dy);
			          Run.mLoading.draw(canvas);
		   		}
		//-------------------------------		   
		   
			   if (Run.draw_enabled_game_control && !Run.draw_enabled_loading) {
				   Run.mSelectWeapon.setBounds(x1_select_weapon, y1_select_weapon,x2_select_weapon,y2_select_weapon); 
				   Run.mSelectWeapon.draw(canvas); //Кнопка - выбор оружия
						   
				   Run.mControlPause.setBounds(x1_pause, y1_pause,x2_pause,y2_pause); 
				   Run.mControlPause.draw(canvas); 
				
				   Run.mKeySave.setBounds(x1_save, y1_save,x2_save,y2_save); 
				   Run.mKeySave.draw(canvas); //Кнопка - Save
					
				   Run.mControlFire.setBounds(x1_but_fire, y1_but_fire,x2_but_fire,y2_but_fire); 
				   Run.mControlFire.draw(canvas); //Кнопка - Fire
					
				   Run.mControlHealth.setBounds(x1_health, y1_health,x2_health,y2_health); 
				   Run.mControlHealth.draw(canvas); //Шкала с индикатором жизни	
					
				   Run.mControlPatron.setBounds(x1_patron, y1_patron,x2_patron,y2_patron); 
				   Run.mControlPatron.draw(canvas); //Значок патронов
					
				   Run.mControlStrLeft.setBounds(x1_str_left, y1_str_left,x2_str_left,y2_str_left); 
				   Run.mControlStrLeft.draw(canvas); //Левая нижняя панель управления
			   }
		
			 // The popup panel grows with vsplyvanie as a percentage of the screen and stays
			 // centred; at 50 on 800x480 it is 400x240 at (200,120). Its content appears only when
			 // the value is exactly 99.
			 if (Run.mode_load_banner==4){
				    int width  = GLSurfaceView.win_width * Run.vsplyvanie / 100;
				    int height = GLSurfaceView.win_height * Run.vsplyvanie / 100;
				    int x1H = (GLSurfaceView.win_width-width) / 2;
				    int x2H = x1H+ width;
				    int y1H = (GLSurfaceView.win_height-height) / 2;
				    int y2H = y1H+ height;
				    Run.mPelenaBrown.setBounds(x1H,y1H,x2H,y2H);
				    Run.mPelenaBrown.draw(canvas);
	    	    
				    if (Run.vsplyvanie==99) {
				    	y1 = GLSurfaceView.win_height*10/480;
					   	dy = GLSurfaceView.win_height*460/480;
					   	// The width is taken from the height so the picture stays square in
					   	// pixels; it is centred horizontally and is 460/480 of the screen tall.
					   	dx = dy; //Картинка квадратная
					   	x1 = (GLSurfaceView.win_width-dx)/2;
					   	Run.full_banner_Img3read.setBounds(x1,y1,x1+dx,y1+dy); 	    	    
					   	Run.full_banner_Img3read.draw(canvas);
					}
			    } // if (Run.mode_load_banner==4)
			 
				   // The pause popup uses the same growing panel; the text and buttons appear only
				   // at 99.
				   if (Run.draw_enabled_pause) {
					   
					   int width  = GLSurfaceView.win_width * Run.vsplyvanie / 100;
					   int height = GLSurfaceView.win_height * Run.vsplyvanie / 100;
					   int x1H = (GLSurfaceView.win_width-width) / 2;
					   int x2H = x1H+ width;
					   int y1H = (GLSurfaceView.win_height-height) / 2;
					   int y2H = y1H+ height;
					   Run.mPelenaBrown.setBounds(x1H,y1H,x2H,y2H);
					   Run.mPelenaBrown.draw(canvas);
				    	    
					   if (Run.vsplyvanie==99) {
						   
						   x1 = GLSurfaceView.win_width*307/800; //# Текст паузы
						   y1 = GLSurfaceView.win_height*188/480;
						   dx = GLSurfaceView.win_width*183/800;
						   dy = GLSurfaceView.win_height*49/480;
						   Run.mPause.setBounds(x1,y1,x1+dx,y1+dy);
						   Run.mPause.draw(canvas);	
						   
					   //-------------кнопки
						   y1 = GLSurfaceView.win_height*315/480;   //Вертикальная для обеих кнопок
						   // dy temporarily holds the bottom edge, so dx becomes the button side
						   // of 100/480 of the height. Using it for the width keeps the round
						   // buttons square in pixels.
						   dy  = GLSurfaceView.win_height*415/480;
						   dx = dy - y1;
						   int zazor = GLSurfaceView.win_width*40/800;
												
						   // The two buttons straddle the centre with a 40/800 gap. At 800x480
						   // Menu spans 280..380 and Restart 420..520; after this point dy is
						   // reused as the current button's right edge.
						   x1 = GLSurfaceView.win_width*400/800-zazor/2-dx;   //Горизонталь - для первой кнопки на паузе
						   dy = x1+dx;
						   Run.mRoundKeyMenu.setBounds(x1,y1,dy,dx+y1);
						   Run.mRoundKeyMenu.draw(canvas);
						 
						   // Each following button starts one gap after the previous right edge.
						   x1 = dy+zazor;
						   dy = x1+dx;
						   Run.mRoundKeyRestart.setBounds(x1,y1,dy,dx+y1);
						   Run.mRoundKeyRestart.draw(canvas);						      						   
					   
					   } // if (Run.vsplyvanie==99)
				   } 
				   
				   // The save popup follows the same grow-then-reveal pattern as the pause popup.
				   if (Run.draw_enabled_save) {
					   
					   int width  = GLSurfaceView.win_width * Run.vsplyvanie / 100;
					   int height = GLSurfaceView.win_height * Run.vsplyvanie / 100;
					   int x1H = (GLSurfaceView.win_width-width) / 2;
					   int x2H = x1H+ width;
					   int y1H = (GLSurfaceView.win_height-height) / 2;
					   int y2H = y1H+ height;
					   Run.mPelenaBrown.setBounds(x1H,y1H,x2H,y2H);
					   Run.mPelenaBrown.draw(canvas);
				    	    
					   if (Run.vsplyvanie==99) {
						   x1 = GLSurfaceView.win_width*215/800; //# Текст "Уровень сохранён"
						   y1 = GLSurfaceView.win_height*155/480;
						   dx = GLSurfaceView.win_width*370/800;
						   dy = GLSurfaceView.win_height*47/480;
						   Run.mLevelSavadTxt.setBounds(x1,y1,x1+dx,y1+dy);
						   Run.mLevelSavadTxt.draw(canvas);
								   
						   // The OK button is not square: it is 125/800 wide and 100/480 tall.
						   x1 = GLSurfaceView.win_width*337/800; //# Кнопка OK
						   y1 = GLSurfaceView.win_height*300/480;
						   dx = GLSurfaceView.win_width*125/800;
						   dy = GLSurfaceView.win_height*100/480;
						   Run.mKeyOk.setBounds(x1,y1,x1+dx,y1+dy);
						   Run.mKeyOk.draw(canvas);						   
						   
					   } // if (Run.vsplyvanie==99)
				   }
	   
				   if (Run.draw_enabled_level_failed) {

					   int width  = GLSurfaceView.win_width * Run.vsplyvanie / 100;
					   int height = GLSurfaceView.win_height * Run.vsplyvanie / 100;
					   int x1H = (GLSurfaceView.win_width-width) / 2;
					   int x2H = x1H+ width;
					   int y1H = (GLSurfaceView.win_height-height) / 2;
					   int y2H = y1H+ height;
					   Run.mPelenaBrown.setBounds(x1H,y1H,x2H,y2H);
					   Run.mPelenaBrown.draw(canvas);
					   
					   if (Run.vsplyvanie==99) {
						   
						   // mLevelCompleteA also heads the level-complete popup, where it sits
						   // higher, at 58/480.
						   x1 = GLSurfaceView.win_width*319/800; //# Текст "Боевое задание"
						   y1 = GLSurfaceView.win_height*125/480;
						   dx = GLSurfaceView.win_width*153/800;
						   dy = GLSurfaceView.win_height*49/480;
						   Run.mLevelCompleteA.setBounds(x1,y1,x1+dx,y1+dy);
						   Run.mLevelCompleteA.draw(canvas);	
						   
						   x1 = GLSurfaceView.win_width*274/800; //# Текст "Уровень не пройден"
						   y1 = GLSurfaceView.win_height*203/480;
						   dx = GLSurfaceView.win_width*266/800;
						   dy = GLSurfaceView.win_height*49/480;
						   Run.mLevelFailed.setBounds(x1,y1,x1+dx,y1+dy);
						   Run.mLevelFailed.draw(canvas);	
						   
					   //-------------кнопки
						   y1 = GLSurfaceView.win_height*315/480;   //Вертикальная для обеих кнопок
						   dy  = GLSurfaceView.win_height*415/480;
						   dx = dy - y1;
						   int zazor = GLSurfaceView.win_width*40/800;
												
						   x1 = GLSurfaceView.win_width*400/800-zazor/2-dx;   //Горизонталь - для первой кнопки
						   dy = x1+dx;
						   Run.mRoundKeyMenu.setBounds(x1,y1,dy,dx+y1);
						   Run.mRoundKeyMenu.draw(canvas);
						 
						   x1 = dy+zazor;
						   dy = x1+dx;
						   Run.mRoundKeyRestart.setBounds(x1,y1,dy,dx+y1);
						   Run.mRoundKeyRestart.draw(canvas);
						   
					   } // if (Run.vsplyvanie==99)
				   } 
				   
				   if (Run.draw_enabled_level_complete) {

					   int width  = GLSurfaceView.win_width * Run.vsplyvanie / 100;
					   int height = GLSurfaceView.win_height * Run.vsplyvanie / 100;
					   int x1H = (GLSurfaceView.win_width-width) / 2;
					   int x2H = x1H+ width;
					   int y1H = (GLSurfaceView.win_height-height) / 2;
					   int y2H = y1H+ height;
					   Run.mPelenaBrown.setBounds(x1H,y1H,x2H,y2H);
					   Run.mPelenaBrown.draw(canvas);
					   
					   if (Run.vsplyvanie==99) {
						   
						   x1 = GLSurfaceView.win_width*320/800; //# Текст "Боевое задание  ВЫПОЛНЕНО"
						   y1 = GLSurfaceView.win_height*58/480;
						   dx = GLSurfaceView.win_width*153/800;
						   dy = GLSurfaceView.win_height*49/480;
						   Run.mLevelCompleteA.setBounds(x1,y1,x1+dx,y1+dy);
						   Run.mLevelCompleteA.draw(canvas);								   

						   x1 = GLSurfaceView.win_width*204/800; //# Текст "ваша цель достигнута"
						   y1 = GLSurfaceView.win_height*127/480;
						   dx = GLSurfaceView.win_width*385/800;
						   // dy is not recomputed, so this line keeps the 49/480 height set for
						   // the line above.
						   Run.mLevelCompleteB.setBounds(x1,y1,x1+dx,y1+dy);
						   Run.mLevelCompleteB.draw(canvas);							   
						   
						   // mLevelCompleteC is drawn three times in one row, at 250, 351 and 455,
						   // each 93x90 with the same top edge.
						   x1 = GLSurfaceView.win_width*250/800;
						   y1 = GLSurfaceView.win_height*194/480;
						   dx = GLSurfaceView.win_width*93/800;
						   dy = GLSurfaceView.win_height*90/480;
						   Run.mLevelCompleteC.setBounds(x1,y1,x1+dx,y1+dy);
						   Run.mLevelCompleteC.draw(canvas);	
						   
						   x1 = GLSurfaceView.win_width*351/800;
						   Run.mLevelCompleteC.setBounds(x1,y1,x1+dx,y1+dy);
						   Run.mLevelCompleteC.draw(canvas);
						   
						   x1 = GLSurfaceView.win_width*455/800;
						   Run.mLevelCompleteC.setBounds(x1,y1,x1+dx,y1+dy);
						   Run.mLevelCompleteC.draw(canvas);						   
						   
					   //-------------кнопки
						   y1 = GLSurfaceView.win_height*315/480;   //Вертикальная для всех кнопок
						   dy  = GLSurfaceView.win_height*415/480;
						   dx = dy - y1;
						   int zazor = GLSurfaceView.win_width*40/800;
												
						   // The first left edge is the centre minus one gap and one and a half
						   // buttons, so the middle button is centred. At 800x480 the buttons span
						   // 210..310, 350..450 and 490..590.
						   x1 = GLSurfaceView.win_width*400/800-zazor-dx-dx/2;   //Горизонталь - для первой кнопки
						   dy = x1+dx;
						   Run.mRoundKeyMenu.setBounds(x1,y1,dy,dx+y1);
						   Run.mRoundKeyMenu.draw(canvas);
						 
						   x1 = dy+zazor;
						   dy = x1+dx;
						   Run.mRoundKeyRestart.setBounds(x1,y1,dy,dx+y1);
						   Run.mRoundKeyRestart.draw(canvas);
						   
						   x1 = dy+zazor;
						   dy = x1+dx;
						   // Next is drawn only while num_level is below max_level. The slot is
						   // still computed, so Menu and Restart keep their places on the last
						   // level.
						   if (GLSurfaceView.num_level<GLSurfaceView.max_level) {
							   Run.mRoundKeyNext.setBounds(x1,y1,dy,dx+y1);
							   Run.mRoundKeyNext.draw(canvas);
						   }
 
					   } // if (Run.vsplyvanie==99)
				   } 

//-------------------------------	
				   // Опрос оружия и патронов
				   if (Run.draw_enabled_game_control && !Run.draw_enabled_loading &&  Logics.current_type_gun>0) {
			
					    // current_type_gun must be positive because it indexes my_patrons with
					    // type minus one, so type 1 reads my_patrons[0].
					    int  temp_patron = Run.my_patrons[Logics.current_type_gun-1];
					    int index_patron1 = 1;
					    int index_patron2 = 1;
					    int index_patron3 = 1;

				      // The count is split into hundreds, tens and ones, including leading zeros:
				      // 257 gives digits 2,5,7 and 45 gives 0,4,5. The hundreds index stays a
				      // single digit only for counts below 1000.
				      if (temp_patron<100) index_patron1 = 0; else index_patron1 = temp_patron/100;
				      temp_patron = temp_patron-index_patron1*100;
				
				      if (temp_patron<10) index_patron2 = 0; else index_patron2 = temp_patron/10;
				      temp_patron = temp_patron-index_patron2*10;
				      index_patron3 = temp_patron;
				     
				      Run.mDigits[index_patron1].setBounds(x1_1d_patron,y1_1d_patron,
				    		                               x2_1d_patron,y2_1d_patron); 
				      Run.mDigits[index_patron1].draw(canvas); //Отрисовка 1-ой цифры
				      
				      Run.mDigits[index_patron2].setBounds(x1_2d_patron,y1_2d_patron,
				    		                               x2_2d_patron,y2_2d_patron); 
				      Run.mDigits[index_patron2].draw(canvas); //Отрисовка 2-ой цифры
				      
				      Run.mDigits[index_patron3].setBounds(x1_3d_patron,y1_3d_patron,
				    		                               x2_3d_patron,y2_3d_patron); 
				      Run.mDigits[index_patron3].draw(canvas); //Отрисовка 3-ой цифры				      

				      // At health 95 or more, a separate red segment covering 92..115/480 caps the
				      // top of the bar.
				      if (Logics.my_health>=95) {
						   int temp_x1 = GLSurfaceView.win_width*20/800; //Отрисовка красной индикации
						   int temp_y1 = GLSurfaceView.win_height*92/480;
						   int temp_x2 = GLSurfaceView.win_width*30/800;
						   int temp_y2 = GLSurfaceView.win_height*115/480;					         
				    	  Run.mIndicatorRed2.setBounds(temp_x1,temp_y1,temp_x2,temp_y2);
				    	  Run.mIndicatorRed2.draw(canvas);					         
				      }	//mIndicatorRed
				      
				      // The bar grows upward from a fixed bottom at 296/480, with health clamped
				      // to 95. The top is 114+(96-h)*182/95 in reference units: h=95 gives 115,
				      // meeting the cap; h=50 gives 202; h=1 gives 296, a bar of zero height.
				      if (Logics.my_health>0) {
						   int temp_health = Logics.my_health;
						   if (temp_health>95) temp_health = 95;
						   int temp_x1 = GLSurfaceView.win_width*20/800;  // Отрисовка индикации здоровья
						   int temp_y1 = GLSurfaceView.win_height*(114+(96-temp_health)*182/95)/480;
						   int temp_x2 = GLSurfaceView.win_width*30/800;
						   int temp_y2 = GLSurfaceView.win_height*296/480;					         
				    	  Run.mIndicatorRed1.setBounds(temp_x1,temp_y1,temp_x2,temp_y2);
				    	  Run.mIndicatorRed1.draw(canvas);
				      } //if (Logics.my_health>0) 

				      // Flags 1..4 each map to a fixed slot and colour; index 0 of
				      // draw_enabled_key is not read here.
				      if (Run.draw_enabled_key[1]) {
				    	  Run.mKeyYellow.setBounds(x1_key1,y1_key1,x2_key1,y2_key1);
					      Run.mKeyYellow.draw(canvas);	
				      }
					  if (Run.draw_enabled_key[2]) {
						  Run.mKeyGreen.setBounds(x1_key2,y1_key2,x2_key2,y2_key2);
					      Run.mKeyGreen.draw(canvas);						      
					  }
						  
					  if (Run.draw_enabled_key[3]) {
						  Run.mKeyBrown.setBounds(x1_key3,y1_key3,x2_key3,y2_key3);
					      Run.mKeyBrown.draw(canvas);
					  }
						  
					  if (Run.draw_enabled_key[4]) {
						  Run.mKeyBlue.setBounds(x1_key4,y1_key4,x2_key4,y2_key4);
						  Run.mKeyBlue.draw(canvas);
					  }					

					  // Types 1 and 2 share the mFirePistol drawable but use their own flash
					  // rectangles; type 3 gets no flash here.
					  if (Run.draw_enabled_firepistol && Logics.current_type_gun==1) {	//Когда выбран пистолет на живом поле
					  	Run.mFirePistol.setBounds(x1_fire_gun,y1_fire_gun,x2_fire_gun,y2_fire_gun);
						Run.mFirePistol.draw(canvas);
					  }											
										       
					  if (Run.draw_enabled_firepistol && Logics.current_type_gun==2) {	//Когда выбран дробовик на живом поле
						  	Run.mFirePistol.setBounds(x1_fire_drobo,y1_fire_drobo,x2_fire_drobo,y2_fire_drobo);
							Run.mFirePistol.draw(canvas);
					  }	
										      
					  // The weapon is drawn after the flash, so it covers the flash where they
					  // overlap.
					  if (Logics.current_type_gun==1) { //Когда выбран пистолет на живом поле
						  Run.mPistol2d.setBounds(x1_gun,y1_gun,x2_gun,y2_gun); 
						  Run.mPistol2d.draw(canvas); //Пистолет 						
					  }  
					      
					  if (Logics.current_type_gun==2) {  //Когда выбран дробовик на живом поле	
						  Run.mDrobovik2d.setBounds(x1_drobo,y1_drobo,x2_drobo,y2_drobo); 
						  Run.mDrobovik2d.draw(canvas); //Дробовик
					  }
					  
					  if (Logics.current_type_gun==3) {  //Когда выбран гранатомет на живом поле	
						  Run.mGranatomet2d.setBounds(x1_granat,y1_granat,x2_granat,y2_granat); 
						  Run.mGranatomet2d.draw(canvas); //Гранатомет
					  }					  

				   } // Оружие и рисование соответствующих цифр
			  
		   }// если num_level>0
		   
			 // This block runs for any level, including the menus, and it is the last thing drawn.
			 // The growing banner panel and its square picture at 99 therefore cover the whole
			 // frame.
			 if (Run.mode_load_banner==4){//Рисуем текст
			   int width  = GLSurfaceView.win_width * Run.vsplyvanie / 100;
			   int height = GLSurfaceView.win_height * Run.vsplyvanie / 100;
			   int x1H = (GLSurfaceView.win_width-width) / 2;
			   int x2H = x1H+ width;
			   int y1H = (GLSurfaceView.win_height-height) / 2;
			   int y2H = y1H+ height;
			   Run.mPelenaBrown.setBounds(x1H,y1H,x2H,y2H);
			   Run.mPelenaBrown.draw(canvas);
	    	    
			   if (Run.vsplyvanie==99) {    // эта кнопка с текстом
				   y1 = GLSurfaceView.win_height*10/480;
				   dy = GLSurfaceView.win_height*460/480;
				   dx = dy; //Картинка квадратная
				   x1 = (GLSurfaceView.win_width-dx)/2;
				   Run.full_banner_Img3read.setBounds(x1,y1,x1+dx,y1+dy); 	    	    
				   Run.full_banner_Img3read.draw(canvas);
			   }
		   }  // Рисуем текст		   
		   
 //-------------------------------------  
 	Paint paint = new Paint();
 	paint.setColor(0xE1C07E);
 	paint.setAlpha(255);
  }
  
}
