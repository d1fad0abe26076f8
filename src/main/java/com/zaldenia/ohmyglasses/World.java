package com.zaldenia.ohmyglasses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class World extends SurfaceView implements Runnable,
SurfaceHolder.Callback {
	
	static final boolean DMODE=false;
	private  Context context;
	SurfaceHolder holder;
    private Thread hilo;
    tInterface aInterface;
    /**
     * Size of soundID. It must match the number of loads in addSounds (indices 0 to 16).
     */
    public static final byte SOUNDS=17;  
    static final byte START =0;
	static final byte PLAYING=1;
	static final byte GAMEOVER=2;
	static final byte PLAYERLOST=3;
	static final byte NEXTLEVEL=4;	
	static final byte PAUSED=5;
	static final byte LEVELSELECT=6;
	static final byte MAINMENU=7;
	static final byte LOGO=8;
	static final byte ERASE=9;
	static final byte SCRIPT=10;
	static final byte REWIND=11;
	static final byte CINEMATIC=12;
	static final byte STAGEINFO=13;
	
	private static final int BLACK   = 0xFF777777;
	private static final int GREEN   = 0xFF72CE73;
	private static final int ORANGE  = 0xFFFF8E42;
	private static final int YELLOW  = 0xFFFFE26D;
	private static final int DARK_GRAY  = 0xFFBBBBBB;
	private static final int LIGHT_GRAY  = 0xFF8FCCD9;
	private static final int BLUE  = 0xFF4DD3FD;
	private static final byte ALIGN_VCENTER=1;
	private static final byte ALIGN_TOP=2;
	private static final byte ALIGN_HCENTER=4;
	private static final byte ALIGN_LEFT=8;
	//COLORES FONDOS
	private static final int[] BGCOLORS ={
		0x5DC4FF,
		0xC0DCEC,
		0x2D96D2,
		0x1A4D6A,
		0xBCADC8,
		0xAAAAAA};
	//COLORES PORTALES
	private static final int[][] PORTALCOLORS ={
			 {0xFFFF0000,0xAAFF0000,0xFFFF9696},
			 {0xFF00FF36,0xAA00FF36,0xFFBDFFCB},
			 {0xFFFF00FC,0xAAFF00FC,0xFFFF9AFE},
			 {0xFF0072FF,0xAA0072FF,0xFFA9CFFF},
			 {0xFFFFD800,0xAAFFD800,0xFFFFF1A5},
			 };
	
	private final static float TEXTANIM[]={1f,1f,0.98f,0.95f,0.9f,1.5f,2.4f};
	public static int helmet=0;
	private int dX=-1;
	private int dY=-1;
	private int dcandies=-1;
	
	//================
	//TILES
	//================
	private Sprite tBlock[]  =new Sprite[16];
	private Sprite tEnemy[]  =new Sprite[12];
	private Sprite tPlatform[]  =new Sprite[8];
	private Sprite tCollect[]  =new Sprite[16];
	private Sprite tFloor[]  =new Sprite[8];
	private Sprite tMisc[]  =new Sprite[10];
	private Sprite tAnim[]  =new Sprite[8];
	
	
	private StageInfo introStage;
	byte gameState=START;
	private int tmpPortal=-1;
	
	private float cameraPos=0;
	private int scrWidth=0;
	private int scrHeight=0;
	private int iSlot=0;
	
	private Paint paint=new Paint();
	private Bitmap background;

	private float frameC=0;
	private int colorStatus=0;
	private float cRGB[]={0f,0f,0f};
	private float deltaRGB[]={0f,0f,0f};
	private int colorTempo=0;	
	private int unlockGift=0;
	private int bonus=0;
	private int tmpStars=0;
	private int gStars=0;
	private int points=0;
	private int lifes=0;
	private int cLevel=0;
	private int maxLevel=0;
	private int totStars=0;
	private int cDeco=0;
	private int starsCount=0;
	
	//Timers
	private Timer tm_PlyWalking=new Timer(6,220);
	private Timer tm_PlyDizzy=new Timer(5,80);
	private Timer tm_PlyStand=new Timer(50,120);
	private Timer tm_PlyFlying=new Timer(2,40);
	private Timer tm_monster=new Timer(3,72);
	private Timer tm_Platform=new Timer(2,100);
	private Timer tm_blink=new Timer(2,240);
	private Timer tm_sleep=new Timer(10,50,1);	
	private Timer tm_LongClick=new Timer(48,80);
	
	//PREVIEWS
	private Bitmap previews;
	
	
	private Bitmap bmpFlr,
	               bmpAlphaFlr,
	               bmpBoss,
	               bmpGlasses,
	               bmpComic,
	               bmpPlayer,
	               bmpCollects,
	               bmpSign,
	               bmpBlocks,
	               bmpSpring,
	               bmpPlatform,
	               bmpCollectables,
	               bmpTutorial,
	               bmpMessage,
	               bmpBlueCrow,
	               bmpRedCrow,
	               bmpRat,
	               bmpSpikes,
	               bmpFireball,
	               bmpFlame,
	               bmpWorm,
	               bmpPiranha,
	               bmpToad,
	               bmpMisc,
	               bmpShadow;
	
	
	
	private Bitmap bmpFont[]=new Bitmap[3];//0 SMALL,1 BIG,2 LITTLE
	private Player player;
	private Rect bgDst;
	private Rect bgSrc;
	private ArrayList<BackgroundElement> bgs=new ArrayList<BackgroundElement>();
	private ArrayList<StageInfo> stages=new ArrayList<StageInfo>();
	private ArrayList<Integer> listStars=new ArrayList<Integer>();
	private int cBground=0;
	private Map mapa;
	private boolean sound=true;
	private Random rand=new Random();
	private float scrVar=0;
	private int virtualWidth=0;
	private int virtualHeight=0;	
	private int menuItemsXPage=0;
	private int menuNumPages=0;
	private int menuCurrPage=0;
	private Rect elSrc=new Rect();
	private Rect elDst=new Rect();	
	private MediaPlayer mediaP=null;
	private SoundPool soundP=null;
	private int soundID[]=new int[SOUNDS];
	private boolean stSound=false;	
	private int cScriptLine=0;
	private int cScript=0;
	private int gblX=0;
	private int gblY=0;
	private byte loses=0;
	private byte cLanguage=0;
	private int movMenu=0;	
	private String strCandies="";
	private float cameraMov=0;	
	int jumpPress=0;

	public World(Context context,boolean DMODE) {
		
		super(context);

		requestFocus();
		this.context=context;
		setFocusable(true);
		setFocusableInTouchMode(true);
		// The hosting Context must implement tInterface, or this cast throws ClassCastException.
		aInterface=(tInterface)this.context;
		
		
		scrWidth=(int)this.context.getResources().getDisplayMetrics().widthPixels;
		scrHeight=(int)this.context.getResources().getDisplayMetrics().heightPixels;
		
							
		//Obtención del slot de rejilla				
		virtualWidth=32;
		// Width is rounded up to the next multiple of 32 and then divided by the 320-unit virtual
		// width. For example, scrWidth=1080 gives (1080+32-24)/320 = 3.4, while scrWidth=1280
		// gives 4.0 directly.
		if(scrWidth%virtualWidth==0)
			scrVar=(float)scrWidth/(float)320;
		else
			scrVar=(float)(scrWidth+virtualWidth-(scrWidth%virtualWidth))/320;
		
		// One grid cell in pixels, truncated. A scrVar of 3.4 gives iSlot=34, and every bitmap
		// size below is a multiple of this.
		iSlot=(int )(10*scrVar);		
		Global.HEIGHT=(scrHeight/scrVar);
		// Height rounded up to whole cells. 1920 with iSlot=34 gives (1920+34-16)/34 = 57 rows. An
		// exact multiple still adds one extra row.
		virtualHeight=(scrHeight+iSlot-(scrHeight%iSlot))/iSlot;		
		holder=getHolder();
	    holder.addCallback(this);	    	    
		
	    hilo = new Thread(this);
	    
		player=new Player(320,(int)(scrHeight/scrVar));
		
		mediaP = MediaPlayer.create(this.context,R.raw.loop_cine);
		mediaP.setAudioStreamType(AudioManager.STREAM_MUSIC);
		appResume();
		initTraps();
		// Map receives the same tile arrays, not copies, so sprites later stored in them are
		// visible to it.
		mapa = new Map(player,tEnemy,tBlock,tPlatform,tCollect,tFloor,tMisc,tAnim,(int)(scrHeight/scrVar),this);
		
		
		// Twice the screen width.
		background=Bitmap.createBitmap((scrWidth*2),scrHeight,Bitmap.Config.RGB_565);
		background.setDensity(Bitmap.DENSITY_NONE);
		previews= Bitmap.createBitmap((iSlot*15),(iSlot*3),Bitmap.Config.RGB_565);
		previews.setDensity(Bitmap.DENSITY_NONE);
		
		loadPreviews();
		//Loading MapsHeaders
		droidFile.getMapsHeaders("level0", introStage, this.context);
		droidFile.getMapsHeaders(stages, this.context);
		
		totStars=0;
		lifes=3;
		// Sums stars of every stage except the first and the last entry. This runs before the save
		// entries are removed.
		for(int i=1;i<stages.size()-1;i++)
			totStars+=stages.get(i).Param[2];
		int errorLoading=droidFile.loadData(stages,context);
		
		// When saved data loaded, the last two stages entries hold save data and not levels.
		// Values are read from the second-to-last one before both are removed, so this order must
		// stay.
		if(errorLoading!=-1)
		{
			//Recuperamos los datos guardados
			lifes=stages.get(stages.size()-2).Param[0];
			gStars=stages.get(stages.size()-2).Param[1];
			points=stages.get(stages.size()-2).Param[2];
			// Only a stored 1 turns sound on. Any other value turns it off.
			sound=(stages.get(stages.size()-2).Param[5]==1)?true:false;
			//Quitamos las dos entradas de datos guardados
			stages.remove(stages.size()-1);
			stages.remove(stages.size()-1);	
			fillListStars();
		}
		else
			droidFile.getMapsHeaders(stages, this.context);
		//=============================
		// CARGA DE BITMAPS
		//=============================
		bmpPlayer=setBitmap(iSlot*18,iSlot*6,Bitmap.Config.ARGB_4444);
		bmpFlr=setBitmap(iSlot*6,iSlot*4,Bitmap.Config.RGB_565);
		bmpAlphaFlr=setBitmap(iSlot*6,iSlot*4,Bitmap.Config.ARGB_4444);
		bmpComic=setBitmap(iSlot*24,iSlot*15,Bitmap.Config.ARGB_4444);
		bmpCollects=setBitmap(iSlot*27,iSlot*5,Bitmap.Config.ARGB_4444);
		bmpSign=setBitmap(iSlot*2,iSlot*3,Bitmap.Config.ARGB_4444);
		bmpBlocks=setBitmap(iSlot*5,iSlot*1,Bitmap.Config.RGB_565);
		bmpSpring=setBitmap(iSlot*4,iSlot*2,Bitmap.Config.ARGB_4444);
		bmpPlatform=setBitmap(iSlot*6,iSlot*2,Bitmap.Config.ARGB_4444);
		bmpCollectables=setBitmap(iSlot*18,iSlot*2,Bitmap.Config.ARGB_4444);
		bmpFont[0]=setBitmap(iSlot*11,iSlot*6,Bitmap.Config.ARGB_4444);
		bmpFont[1]=setBitmap(iSlot*22,iSlot*12,Bitmap.Config.ARGB_4444);
		bmpFont[2]=setBitmap(iSlot*9,iSlot*5,Bitmap.Config.ARGB_4444);
		bmpMessage=setBitmap(iSlot*18,iSlot*6,Bitmap.Config.ARGB_4444);
		bmpBlueCrow=setBitmap(iSlot*9,iSlot*2,Bitmap.Config.ARGB_4444);
		bmpRedCrow=setBitmap(iSlot*9,iSlot*2,Bitmap.Config.ARGB_4444);
		bmpRat=setBitmap(iSlot*10,iSlot*4,Bitmap.Config.ARGB_4444);
		bmpSpikes=setBitmap(iSlot*4,iSlot*1,Bitmap.Config.ARGB_4444);
		bmpFireball=setBitmap(iSlot*3,iSlot*1,Bitmap.Config.ARGB_4444);
		bmpFlame=setBitmap(iSlot*6,iSlot*2,Bitmap.Config.ARGB_4444);
		bmpWorm=setBitmap(iSlot*12,iSlot*2,Bitmap.Config.ARGB_4444);
		bmpPiranha=setBitmap(iSlot*4,iSlot*3,Bitmap.Config.ARGB_4444);
		bmpToad=setBitmap(iSlot*6,iSlot*2,Bitmap.Config.ARGB_4444);
		
		//Pintamos todos los paths	
		decodePaths(this.context,"svg_logo",bmpComic,1f,new int[]{0},new int[]{0});
		
		//Player
		decodePaths(this.context,"svg_player",bmpPlayer,1f,new int[]{0},new int[]{0});
		bmpMisc=setBitmap(iSlot*5,iSlot*6,Bitmap.Config.ARGB_4444);
		//Nubes
		decodePaths(this.context,"svg_cloud",bmpPlatform,1f,new int[]{0},new int[]{0});
		//Muelles
		decodePaths(this.context,"svg_spring",bmpSpring,1f,new int[]{0},new int[]{0});
		
		//Font : [0]PEQUEÑO
		decodePaths(this.context,"svg_fonts",bmpFont[0],1f,new int[]{0x00FF00,0,0xFF00FF},new int[]{0xFFFFFF,0xFFFFFF,0});
		//-----------------------------------------------------------------------------------------------------
		//													INVENTARIO
		//-----------------------------------------------------------------------------------------------------
		//Objetos
		decodePaths(this.context,"svg_collectables",bmpCollectables,1f,new int[]{0},new int[]{0});
		//Bloques
		decodePaths(this.context,"svg_blocks",bmpBlocks,1f,new int[]{0},new int[]{0});		
		//Signs
		decodePaths(this.context,"svg_sign",bmpSign,1f,new int[]{0},new int[]{0});		
		//TILES FLOORS
		decodePaths(this.context,"svg_floor2",bmpAlphaFlr,1f,new int[]{0},new int[]{0});
		// Second floor sheet drawn 2 cells lower into the same 4-cell-high bitmap. Calling the
		// 8-argument overload directly means an exception from loadSvg leaves the constructor.
		decodePaths(this.context,0,(iSlot*2),"svg_floor4",bmpAlphaFlr,1f,new int[]{0},new int[]{0});
		//Spikes
		decodePaths(this.context,"svg_spikes",bmpSpikes,1f,new int[]{0},new int[]{0});
		//Crow
		decodePaths(this.context,"svg_bird",bmpBlueCrow,1f,new int[]{0},new int[]{0});
		// Same svg as the blue crow, drawn with its own pair of colour arrays.
		decodePaths(this.context,"svg_bird",bmpRedCrow,1f,new int[]{0x02ADEC,0x0B70AD,0x8DDFEC},new int[]{0xF74159,0xFF5600,0xEC8D94});
		//Rat
		decodePaths(this.context,"svg_rat",bmpRat,1f,new int[]{0},new int[]{0});
		//Fireball
		decodePaths(this.context,"svg_fireball",bmpFireball,1f,new int[]{0},new int[]{0});
		//Flame
		decodePaths(this.context,"svg_fire",bmpFlame,1f,new int[]{0},new int[]{0});
		//WORM
		decodePaths(this.context,"svg_worm",bmpWorm,1f,new int[]{0},new int[]{0});
		//Piraña
		decodePaths(this.context,"svg_piranha",bmpPiranha,1f,new int[]{0},new int[]{0});
		//TOAD
		decodePaths(this.context,"svg_toad",bmpToad,1f,new int[]{0},new int[]{0});
	
		// The same sheet is drawn at half scale at the top, then at 1.5 scale one cell lower in
		// the 5-cell-high bmpCollects.
		decodePaths(this.context,"svg_collectables",bmpCollects,0.5f,new int[]{0},new int[]{0});
		decodePaths(this.context,0,iSlot,"svg_collectables",bmpCollects,1.5f,new int[]{0},new int[]{0});
		
		bgDst=new Rect(0,0,iSlot,iSlot);
		bgSrc=new Rect(0,0,iSlot,iSlot);
		
		//Message
		Canvas aux=new Canvas(bmpMessage);
		//YOU LOSE
		decodePaths(this.context,"svg_fonts",bmpFont[1],2.0f,new int[]{0x00FF00,0xFF00FF},new int[]{0xEB9C18,0});
		drawString(aux,1,"you lose",iSlot*9,0,ALIGN_HCENTER,1f);
		//GAME OVER
		decodePaths(this.context,"svg_fonts",bmpFont[1],2.0f,new int[]{0x00FF00,0xFF00FF},new int[]{0xDC0000,0xFFFFFF});
		drawString(aux,1,"game over",iSlot*9,iSlot*2,ALIGN_HCENTER,1f);
		//COMPLETE
		decodePaths(this.context,"svg_fonts",bmpFont[1],2.0f,new int[]{0x00FF00,0xFF00FF},new int[]{0xFFB800,0});
		drawString(aux,1,"complete!",iSlot*9,iSlot*4,ALIGN_HCENTER,1f);
		// This last pass sets the colours bmpFont[1] keeps for all later text.
		decodePaths(this.context,"svg_fonts",bmpFont[1],2.0f,new int[]{0x00FF00,0,0xFF00FF},new int[]{0xFFFFFF,0xFFFFFF,0});
		decodePaths(this.context,"svg_fonts",bmpFont[2],0.8f,new int[]{0x00FF00,0,0xFF00FF},new int[]{0xFFFFFF,0xFFFFFF,0});
		
		menuItemsXPage=8;
		// Pages are the ceiling of (stages-1)/8. For example, 21 entries give 20 items and 3
		// pages.
		menuNumPages=(stages.size()-1)/menuItemsXPage;
		if(((stages.size()-1)%menuItemsXPage)!=0)
			menuNumPages++;

		// The parameter hides the static DMODE field. When it is true, the state is not set to
		// LOGO and the thread is not started here.
		if(!DMODE){
			setState(LOGO);
            hilo.start();
		}
			
		
		
		if(Locale.getDefault().getLanguage().compareTo("es")==0)
			cLanguage=1;
		else
			cLanguage=0;
			
	}
	
	
	/**
	 * SoundPool.Builder and AudioAttributes need API level 21. Older devices use the constructor
	 * below. Both allow at most 4 simultaneous streams.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void initializeRecentAPISoundPool() {
	    AudioAttributes attributes = new AudioAttributes.Builder()
	            .setUsage(AudioAttributes.USAGE_GAME)
	            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
	            .build();

	    SoundPool.Builder builder = new SoundPool.Builder();
	    builder.setAudioAttributes(attributes).setMaxStreams(4);

	    soundP = builder.build();
	}

	@SuppressWarnings("deprecation")
	private void initializeDeprecatedAPISoundPool() {
	    soundP = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}
	
	/**
	 * soundP must already be built. SoundPool loads asynchronously, so an ID can be returned
	 * before its sample is ready to play.
	 */
	private void addSounds(){
		//                           Jump
		soundID[0] = soundP.load(this.context, R.raw.sound_jump,1);
		//                              Crash Plataforma
		soundID[1] = soundP.load(this.context, R.raw.sound_crash,1);
		//                              Fruit
		soundID[2] = soundP.load(this.context, R.raw.sound_fruit,1);
		//                              Button
		soundID[3] = soundP.load(this.context, R.raw.sound_button,1);
		//                              Hit
		soundID[4] = soundP.load(this.context, R.raw.sound_hit,1);
		//                              Spring
		soundID[5] = soundP.load(this.context, R.raw.sound_spring,1);
		//                              Fall
		soundID[6] = soundP.load(this.context, R.raw.sound_fall,1);
		//                              Star
		soundID[7] = soundP.load(this.context, R.raw.sound_star,1);
		//                              Life
		soundID[8] = soundP.load(this.context, R.raw.sound_life,1);
		//                              Game over
		soundID[9] = soundP.load(this.context, R.raw.sound_gover,1);
		//                              Chilli
		soundID[10] = soundP.load(this.context, R.raw.sound_chilli,1);
		//                              WIN
		soundID[11] = soundP.load(this.context, R.raw.sound_win,1);
		//                              LOST
		soundID[12] = soundP.load(this.context, R.raw.sound_lost,1);
		//                              FAIL
		soundID[13] = soundP.load(this.context, R.raw.sound_fail,1);
		//                              WALL
		soundID[14] = soundP.load(this.context, R.raw.sound_wall,1);
		//                              PORTAL
		soundID[15] = soundP.load(this.context, R.raw.sound_portal,1);
		//                              POINTS
		soundID[16] = soundP.load(this.context, R.raw.sound_points,1);
	}
	
	/**
	 * DENSITY_NONE keeps the bitmap from being rescaled by screen density when drawn. All sizes
	 * are already in device pixels.
	 */
	private Bitmap setBitmap(int w,int h,Bitmap.Config config){
		Bitmap bmp=Bitmap.createBitmap(w,h,config);
		bmp.setDensity(Bitmap.DENSITY_NONE);
		return bmp;
	}

	
	/**
	 * Any failure is logged with the file name and swallowed, leaving the bitmap partly or fully
	 * undrawn instead of aborting construction.
	 */
	private void decodePaths(Context c,String file,Bitmap bmp,float scale,int[] fColor,int[] sColor){
		try{
			decodePaths(c,0,0,file,bmp,scale,fColor,sColor);
		}
		catch(Exception e2){
			Log.i("Map", "Error here: "+file);
		}
	}
	
	/**
	 * Paths are separated by ';' and each path's tokens by spaces. A path that fails is logged and
	 * skipped, and the rest are still drawn. Errors from loadSvg itself are not caught here.
	 */
	private void decodePaths(Context c,int dx,int dy,String file,Bitmap bmp,float scale,int[] fColor,int[] sColor){
		/*
		 * auxPaths: Conjunto de paths cargados desde SVG
		 */
		String auxPaths[]=droidFile.loadSvg(file,c).split(";");
		//Recorremos los path
		for(int i=0;i<auxPaths.length;i++){
			try{
				String auxSubPaths[]=auxPaths[i].split(" ");
				renderPath(bmp,auxSubPaths,dx,dy,scale,fColor,sColor);
				
			}
			catch(Exception e){
				Log.i("Map", "Error here: "+file);
			}
		}
	}
	
}
