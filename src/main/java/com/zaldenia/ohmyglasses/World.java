/*
 * Runs a side-scrolling platform game on an Android SurfaceView, covering the menus, the scripted
 * scenes and the levels. The constructor derives every size from the screen width: the world is
 * 320 units across with 10 units per slot, scrVar gives pixels per unit and iSlot pixels per slot.
 * It then renders the path files into sprite bitmaps and reads stage headers and saved progress
 * through droidFile. A dedicated thread repeats updatePhysics while PLAYING, drawGame for the
 * current gameState and updateSprites to advance the frame timers, with each pass taking at least
 * about 16 ms. onTouchEvent and pauseApp react according to gameState and change state mostly
 * through setState, which resets timers, builds per-state bitmaps, shows or hides ads via
 * tInterface and saves progress, while getDataForBundle and restoreData write and read one Integer
 * list in the same order to carry a running level across a restart.
 */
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
import android.graphics.Path;
import android.os.Build;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.RadialGradient;
import android.view.KeyEvent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.MotionEvent;

/**
 * Extends SurfaceView and runs its own loop as a Runnable on the thread kept in hilo. The
 * SurfaceHolder callbacks at the end of the class are empty, so the loop does not wait on them.
 */
public class World extends SurfaceView implements Runnable,
SurfaceHolder.Callback {
	
	/**
	 * The constructor takes a parameter with the same name that shadows this field, so the
	 * decision to start the thread there reads the argument and not this constant.
	 */
	static final boolean DMODE=false;
	private  Context context;
	SurfaceHolder holder;
    private Thread hilo;
    /**
     * Set in the constructor by casting the Context. Every ad call (showAd, hideAd,
     * launchFullScreenAd, showRewardAd) and the earn() poll in the loop go through it.
     */
    tInterface aInterface;
    /**
     * Length of soundID. addSounds fills indices 0 to 16, and playSound uses its argument directly
     * as an index, so any ID passed there must be below 17.
     */
    public static final byte SOUNDS=17;  
    /**
     * Values stored in gameState, contiguous from 0 to 13. drawGame has a case for each one;
     * onTouchEvent and pauseApp handle only some of them.
     */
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
	
	/**
	 * Opaque ARGB constants (top byte FF). YELLOW is the fill most buttons get, and drawButton
	 * only uses a fill colour when picStyle is -1.
	 */
	private static final int BLACK   = 0xFF777777;
	private static final int GREEN   = 0xFF72CE73;
	private static final int ORANGE  = 0xFFFF8E42;
	private static final int YELLOW  = 0xFFFFE26D;
	private static final int DARK_GRAY  = 0xFFBBBBBB;
	private static final int LIGHT_GRAY  = 0xFF8FCCD9;
	private static final int BLUE  = 0xFF4DD3FD;
	/**
	 * Bit flags that callers add together to form drawString's alignment argument. The literal 5
	 * passed in many places equals ALIGN_VCENTER plus ALIGN_HCENTER, which centres the text both
	 * ways on the given point.
	 */
	private static final byte ALIGN_VCENTER=1;
	private static final byte ALIGN_BOTTOM=2;
	private static final byte ALIGN_HCENTER=4;
	private static final byte ALIGN_RIGHT=8;
    /**
     * 24-bit RGB without alpha, indexed by decoration (cDeco), 0 to 5. Index 5 is used for the
     * level menu, so cDeco must stay within 0 to 5.
     */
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

	/* VARIABLES FOR TEXT ANIMATION */
	
	private final static float TEXTANIM[]={1f,1f,0.98f,0.95f,0.9f,1.5f,2.4f};
    /**
     * This is static, so the helmet is shared by every World and outlives a single instance;
     * drawPlayer receives true only when it is 1.
     */
	public static int helmet=0;
	private int dX=-1;
	private int dY=-1;
	private int dcandies=-1;
	
	//================
	//TILES
	//================
	private Sprite tBlock[]  =new Sprite[16];
	/**
	 * Fixed-size sprite pools passed to Map in the constructor. initTraps puts a Sprite in every
	 * slot before that call and disableTraps parks them all. Each draw loop in doDrawPlaying walks
	 * a pool and skips disabled entries, so the array lengths bound how many sprites of each kind
	 * can be drawn in one frame.
	 */
	private Sprite tEnemy[]  =new Sprite[12];
	private Sprite tPlatform[]  =new Sprite[8];
	private Sprite tCollect[]  =new Sprite[16];
	private Sprite tFloor[]  =new Sprite[8];
	private Sprite tMisc[]  =new Sprite[10];

    // SPRITES
	private Sprite tAnim[]  =new Sprite[8];
	
	
	private StageInfo introStage;

    // GAME STATE
    /*estados*/
	byte gameState=START;
	/**
	 * Index into Global.portal of the portal being taken, or -1. While it is not -1, updatePhysics
	 * skips wall breaking and camera following and finishes the level through its portal branch.
	 * reload sets it back to -1.
	 */
	private int tmpPortal=-1;
    /*de entorno*/
	
	private float cameraPos=0;

	//Pointers
	private int scrWidth=0;     //Screen dimensions
	/**
	 * Display size in pixels (scrWidth above), read once from the display metrics in the
	 * constructor. Every later layout value is derived from these two.
	 */
	private int scrHeight=0;
	
	private int iSlot=0;           // base size unit for drawing // Base block size in Pixels.
	
	/**
	 * Shared Paint for the draw helpers. Several helpers set its colour or shader and reset it
	 * afterwards. drawPlayer and drawCollectable draw bitmaps with whatever alpha it holds when a
	 * caller passes it in.
	 */
	private Paint paint=new Paint();
	/**
	 * Twice the screen width. prepareBackground paints the scenery here and drawBackground slides
	 * a one-screen source window over it. loadPreviews uses it as scratch space in the
	 * constructor.
	 */
	private Bitmap background;

	/**
	 * Pixel offset of drawFrame's tile pattern, kept between calls. A fading frame advances it on
	 * each call, and any non-fading frame resets it to 0.
	 */
	private float frameC=0;
	/**
	 * State of the main-menu colour animation. colorStatus picks one of five colours, cRGB holds
	 * the current channel values, deltaRGB the step per frame, and colorTempo counts frames of a
	 * 518-frame cycle in doDrawMainMenu.
	 */
	private int colorStatus=0;
	private float cRGB[]={0f,0f,0f};
	private float deltaRGB[]={0f,0f,0f};
	private int colorTempo=0;	
	/**
	 * Reward offer stage. 0 means none; 1 is armed by a first completion or by GAMEOVER; 2 is set
	 * by the loop once a network and a loaded reward ad are present, and makes doDrawStageInfo
	 * show the reward button. rewardEarn sets it back to 0.
	 */
	private int unlockGift=0;
	/**
	 * Level to return to after a bonus map, 0 while not in one. rewardEarn sets it, a level
	 * finished while it is non-zero skips star accounting, and NEXTLEVEL's touch handler restores
	 * cLevel from it.
	 */
	private int bonus=0;
	/**
	 * Stars of the current run. It starts as a bit mask from mapa.getLevelScore (1, 2 and 4 for
	 * the three stars). addStars turns it into a count, which doDrawNextLevel then counts down.
	 */
	private int tmpStars=0;
	/**
	 * Stars gathered over all levels. checkForLevels compares it with each level's Param[1], and a
	 * value of 65 or more opens the secret route in updatePhysics and rScript.
	 */
	private int gStars=0;
	/**
	 * Point counter. Pickups add 1, 3 or 5; at 100 a random collectible spawns and 100 is taken
	 * off.
	 */
	private int points=0;
	/**
	 * Lives. Items raise it up to a cap of 99, and resetLevels and penalize set it to 3. Reaching
	 * 0 leads to GAMEOVER through penalize.
	 */
	private int lifes=0;
	/**
	 * Index into stages of the level being played or shown, also used to build the map name
	 * "level" + cLevel. Levels 1 and 40 get extra bitmaps in prepareLevel.
	 */
	private int cLevel=0;
	/**
	 * Base for the two level numbers GAMEOVER shows, maxLevel + 1 and maxLevel + 2. It is set from
	 * checkForLevels and from penalize.
	 */
	private int maxLevel=0;
	/**
	 * Sum of Param[2] over stages 1 to size - 2, counted once in the constructor. THEEND builds
	 * one candy glyph for each star in this total.
	 */
	private int totStars=0;

	/* ANIMATION PARAMETER */
	private int cDeco=0;
	/**
	 * Stars shown on the HUD for the current run. doDrawStageInfo recounts it from the level's
	 * saved bits and pickups of items 3 and 5 add one each. doDrawNextLevel subtracts tmpStars
	 * from it to find how many stars were held before the run.
	 */
	private int starsCount=0;
	
	//Timers
	private Timer tm_PlyWalking=new Timer(6,220);
	/**
	 * Frame timers advanced by updateSprites with the milliseconds of each loop pass. Draw code
	 * reads getCurrentFrame to choose sprite cells and scale factors.
	 */
	private Timer tm_PlyDizzy=new Timer(5,80);
	private Timer tm_PlyStand=new Timer(50,120);
	private Timer tm_PlyFlying=new Timer(2,40);
	private Timer tm_monster=new Timer(3,72);
	private Timer tm_Platform=new Timer(2,100);
	private Timer tm_blink=new Timer(2,240);
	/**
	 * The only timer built with a third argument. setState re-enables it on every call and sets
	 * its frame count per state: 3 for PAUSED and ERASE, 90 for LOGO, and the scene line's own
	 * count for CINEMATIC. The draw and touch code test its enabled flag to hold back buttons and
	 * transitions.
	 */
	private Timer tm_sleep=new Timer(10,50,1);	
	/**
	 * Drives the tutorial demonstration and the tap and hold cues. updateSprites only advances it
	 * in NEXTLEVEL and SCRIPT, and the frame cases in drawAnimation go up to 46.
	 */
	private Timer tm_LongClick=new Timer(48,80);
	
	//PREVIEWS
	private Bitmap previews;

	/* DEFINITION OF BITMAPS */
	
	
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
	
	
	
	/**
	 * Each sheet is a grid of glyph cells, 11 across and 6 down. drawString cuts cells of iSlot, 2
	 * * iSlot or 0.8 * iSlot from sheets 0, 1 and 2, so these bitmap sizes and the scale factors
	 * there must agree.
	 */
	private Bitmap bmpFont[]=new Bitmap[3];//0 SMALL,1 BIG,2 LITTLE
    /*Conjunto de recursos del juego*/
	private Player player;
	/**
	 * bgDst covers the whole screen. bgSrc is the one-screen window into background that
	 * drawBackground moves. prepareBackground recreates bgDst each time it runs.
	 */
	private Rect bgDst;
	private Rect bgSrc;
	/**
	 * Scratch list that droidFile.loadBackground fills and prepareBackground empties again when it
	 * finishes.
	 */
	private ArrayList<BackgroundElement> bgs=new ArrayList<BackgroundElement>();
	/**
	 * Level headers read by droidFile; loops over levels start at index 1. Param[1] is the star
	 * total needed to unlock a level, Param[2] the stars the level holds, and Param[3] the bits of
	 * the stars taken. Param[4] is set by item 4 and cleared by penalize. Param[5] is 0 (cannot be
	 * selected), 1 (selectable) or 2 (finished).
	 */
	private ArrayList<StageInfo> stages=new ArrayList<StageInfo>();
	/**
	 * Collected stars, each encoded as level * 10 plus its star bit; see fillListStars.
	 */
	private ArrayList<Integer> listStars=new ArrayList<Integer>();
	/**
	 * Background index of the loaded map, passed to prepareBackground.
	 */
	private int cBground=0;
	private Map mapa;
	/**
	 * Switch for both effects and music. It is saved with progress, toggled from the menus, and
	 * stored inverted (0 means on) in the bundle list.
	 */
	private boolean sound=true;
	private Random rand=new Random();
	
	/**
	 * Pixels per world unit, set in the constructor. World coordinates are multiplied by it when
	 * drawn.
	 */
	private float scrVar=0;
	/**
	 * Screen size in slots: 32 across, and the screen height rounded up to whole slots down. Most
	 * layout is written as slot counts relative to these two.
	 */
	private int virtualWidth=0;
	private int virtualHeight=0;	
	/**
	 * Level-select paging: 8 levels per page, the page count rounded up from the number of levels,
	 * and the page currently shown.
	 */
	private int menuItemsXPage=0;
	private int menuNumPages=0;
	private int menuCurrPage=0;
	/**
	 * Reused by the draw helpers; each helper sets both rectangles just before its drawBitmap
	 * call.
	 */
	private Rect elSrc=new Rect();
	private Rect elDst=new Rect();	
	/**
	 * Music player. toBackground releases it and sets it to null, and appResume builds a new one.
	 */
	private MediaPlayer mediaP=null;
	/**
	 * Effects pool. It is null between toBackground and appResume, and playSound checks for that
	 * before playing.
	 */
	private SoundPool soundP=null;
	/**
	 * Stream IDs returned by SoundPool.load, indexed by the sound numbers that playSound calls
	 * pass.
	 */
	private int soundID[]=new int[SOUNDS];
	/**
	 * One-shot latch so that a sound started from a draw method plays once per phase. setState and
	 * the touch handler clear it.
	 */
	private boolean stSound=false;	
	/**
	 * cScriptLine is the line of Global.SCENE_SCRIPT[cScript] being shown, and cScript is -1 when
	 * no script is pending. GAMEOVER reuses cScriptLine as a countdown that penalize starts at 5.
	 */
	private int cScriptLine=0;
	private int cScript=0;
	/**
	 * Touch-down position. For most buttons the release must fall inside the same button as this
	 * press; a value of -1 in gblX makes every such test fail.
	 */
	private int gblX=0;
	private int gblY=0;
	/**
	 * Lives lost since the last full-screen ad. Entering PLAYERLOST with 5 or more shows one and
	 * resets the count.
	 */
	private byte loses=0;
	/**
	 * Column of Global.LABELS to use: 1 when the default locale's language is "es", otherwise 0.
	 */
	private byte cLanguage=0;
	/**
	 * Horizontal slide of the level grid, in slots. A page turn sets it to -33 or 33, and
	 * doDrawMenuStage moves it one slot toward 0 per frame while tm_sleep runs.
	 */
	private int movMenu=0;	
	/**
	 * Rows of candy glyphs for the ending screens, built by THEEND.
	 */
	private String strCandies="";
	/**
	 * Lag that grows while the player falls and is subtracted from cameraPos; see adjustCamera.
	 */
	private float cameraMov=0;	
	/**
	 * Touch state during play: 1 after a press and -1 after a release. reload and a wall broken by
	 * a jump set it back to 0.
	 */
	int jumpPress=0;

	/**
	 * Order matters here. Scaling comes first because every bitmap size uses iSlot, and the sprite
	 * pools are filled before Map receives them. background must exist before loadPreviews paints
	 * into it, and headers and saved data are read before menuNumPages is taken from
	 * stages.size(). Only after all that is the thread started, unless DMODE is true.
	 */
	public World(Context context,boolean DMODE) {
		
		super(context);

		requestFocus();
		this.context=context;
		setFocusable(true);
		setFocusableInTouchMode(true);
		// A ClassCastException here means the host Context does not implement tInterface.
		aInterface=(tInterface)this.context;
		
		
		scrWidth=this.context.getResources().getDisplayMetrics().widthPixels;
		scrHeight=this.context.getResources().getDisplayMetrics().heightPixels;
		
							
		//Obtención del slot de rejilla				
		virtualWidth=32;
		// scrVar is the screen width rounded up to a multiple of 32, divided by 320. For example,
		// 1080 px gives 1080 % 32 = 24 and (1080 + 32 - 24) / 320 = 3.4, while 1280 px divides
		// evenly and gives 4.0.
		if(scrWidth%virtualWidth==0)
			scrVar=(float)scrWidth/320;
		else
			scrVar=(float)(scrWidth+virtualWidth-(scrWidth%virtualWidth))/320;
		
		// One slot of 10 world units in pixels: scrVar 3.4 gives iSlot 34. Global.HEIGHT is the
		// screen height in world units, 1920 / 3.4 ≈ 564.7. virtualHeight rounds the pixel height
		// up to whole slots: 1920 % 34 = 16, so (1920 + 34 - 16) / 34 = 57.
		iSlot=(int )(10*scrVar);		
		Global.HEIGHT=(scrHeight/scrVar);
		virtualHeight=(scrHeight+iSlot-(scrHeight%iSlot))/iSlot;		
		// Registers for surface callbacks, which are all empty. The loop finds the surface through
		// this holder on every pass.
		holder=getHolder();
	    holder.addCallback(this);	    	    
		
	    // Created here but not started. It is started at the end of this constructor or, when
	    // DMODE is true, by restoreData.
	    hilo = new Thread(this);
	    
		// Player receives 320, the world width, and the screen height in world units, the same
		// height that Map is given below.
		player=new Player(320,(int)(scrHeight/scrVar));
		
		// Because mediaP is already set when appResume runs below, that first call only builds the
		// sound pool and loads the effects.
		mediaP = MediaPlayer.create(this.context,R.raw.loop_cine);
		mediaP.setAudioStreamType(AudioManager.STREAM_MUSIC);
		appResume();
		// Runs before Map is built, so the arrays handed to Map already hold a Sprite in every
		// slot.
		initTraps();
		mapa = new Map(player,tEnemy,tBlock,tPlatform,tCollect,tFloor,tMisc,tAnim,(int)(scrHeight/scrVar),this);
		
		
		// RGB_565 has no alpha channel. That is enough here because prepareBackground starts by
		// filling the whole bitmap.
		background=Bitmap.createBitmap((scrWidth*2),scrHeight,Bitmap.Config.RGB_565);
		background.setDensity(Bitmap.DENSITY_NONE);
		// Five 3x3-slot thumbnails side by side (15 x 3 slots). loadPreviews fills them and
		// drawButton cuts them out by picStyle.
		previews= Bitmap.createBitmap((iSlot*15),(iSlot*3),Bitmap.Config.RGB_565);
		previews.setDensity(Bitmap.DENSITY_NONE);
		
		// Uses background as scratch, so it has to come after background is created and before any
		// level background is prepared.
		loadPreviews();
		//Loading MapsHeaders
		droidFile.getMapsHeaders("level0", introStage, this.context);
		droidFile.getMapsHeaders(stages, this.context);
		
		// Adds up the star counts of stages 1 to size - 2. For example, 42 headers (indices 0 to
		// 41) that each hold 3 stars give i = 1..40 and a total of 120.
		totStars=0;
		lifes=3;
		for(int i=1;i<stages.size()-1;i++)
			totStars+=stages.get(i).Param[2];
		
		// loadData returns -1 when there is no saved progress. Otherwise it has appended two
		// entries to stages, and the first of them carries lives, total stars, points and the
		// sound flag in Param[0], [1], [2] and [5].
		if(droidFile.loadData(stages,context)!=-1)
		{
			//Recuperamos los datos guardados
			lifes=stages.get(stages.size()-2).Param[0];
			gStars=stages.get(stages.size()-2).Param[1];
			points=stages.get(stages.size()-2).Param[2];
			sound=(stages.get(stages.size()-2).Param[5]==1);
			//Quitamos las dos entradas de datos guardados
			stages.remove(stages.size()-1);
			stages.remove(stages.size()-1);	
			// Rebuilds listStars from the star bits just restored.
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
		// Left empty here. Its decoration-specific drawing is added in setState(START) and in
		// restoreData.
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
		// svg_floor4 is drawn 2 slots lower in the same bitmap. doDrawPlaying selects that lower
		// half for floor style 4 through its m1 offset.
		decodePaths(this.context,0,(iSlot*2),"svg_floor4",bmpAlphaFlr,1f,new int[]{0},new int[]{0});
		//Spikes
		decodePaths(this.context,"svg_spikes",bmpSpikes,1f,new int[]{0},new int[]{0});
		//Crow
		decodePaths(this.context,"svg_bird",bmpBlueCrow,1f,new int[]{0},new int[]{0});
		// Draws the same bird a second time with three colours swapped through the old and new
		// colour lists, giving a second colour variant.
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
	
		// bmpCollects holds the items at two sizes. The half-scale set sits on the top slot row
		// and the 1.5-scale set starts one slot lower (next call). drawAnimation's growing-item
		// effect takes cells from both.
		decodePaths(this.context,"svg_collectables",bmpCollects,0.5f,new int[]{0},new int[]{0});
		decodePaths(this.context,0,iSlot,"svg_collectables",bmpCollects,1.5f,new int[]{0},new int[]{0});
		
		// Initial one-slot rectangles. prepareBackground replaces bgDst and drawBackground sets
		// bgSrc before they are drawn with.
		bgDst=new Rect(0,0,iSlot,iSlot);
		bgSrc=new Rect(0,0,iSlot,iSlot);
		
		//Message
		Canvas aux=new Canvas(bmpMessage);
		//YOU LOSE
		decodePaths(this.context,"svg_fonts",bmpFont[1],2.0f,new int[]{0x00FF00,0xFF00FF},new int[]{0xEB9C18,0});
		// bmpFont[1] is recoloured before each caption by drawing its glyph paths over it again
		// with a new colour map. Each caption is then stamped into its own 2-slot row of
		// bmpMessage; this row 0 is shown by doDrawPlayerLost.
		drawString(aux,1,"you lose",iSlot*9,0,ALIGN_HCENTER,1f);
		//GAME OVER
		decodePaths(this.context,"svg_fonts",bmpFont[1],2.0f,new int[]{0x00FF00,0xFF00FF},new int[]{0xDC0000,0xFFFFFF});
		// Row 2 of bmpMessage, cut out by doDrawGameOver.
		drawString(aux,1,"game over",iSlot*9,iSlot*2,ALIGN_HCENTER,1f);
		//COMPLETE
		decodePaths(this.context,"svg_fonts",bmpFont[1],2.0f,new int[]{0x00FF00,0xFF00FF},new int[]{0xFFB800,0});
		// Row 4 of bmpMessage, cut out by doDrawNextLevel.
		drawString(aux,1,"complete!",iSlot*9,iSlot*4,ALIGN_HCENTER,1f);
		// This last recolouring leaves bmpFont[1] white, and that is the state all later size-1
		// text is drawn in.
		decodePaths(this.context,"svg_fonts",bmpFont[1],2.0f,new int[]{0x00FF00,0,0xFF00FF},new int[]{0xFFFFFF,0xFFFFFF,0});
		// The small sheet at 0.8 scale, matching drawString's size 2.
		decodePaths(this.context,"svg_fonts",bmpFont[2],0.8f,new int[]{0x00FF00,0,0xFF00FF},new int[]{0xFFFFFF,0xFFFFFF,0});
		
		// The page count is the number of levels (stages.size() - 1) divided by 8, rounded up. For
		// example, 41 headers give 40 levels and 5 pages, while 42 headers give 41 levels and 6
		// pages.
		menuItemsXPage=8;
		menuNumPages=(stages.size()-1)/menuItemsXPage;
		if(((stages.size()-1)%menuItemsXPage)!=0)
			menuNumPages++;

		// When DMODE is true, gameState stays at START and the thread is not started here;
		// restoreData starts it later.
		if(!DMODE){
			setState(LOGO);
            hilo.start();
		}
			
		
		
		// Any locale language other than "es" selects column 0 of Global.LABELS.
		if(Locale.getDefault().getLanguage().compareTo("es")==0)
			cLanguage=1;
		else
			cLanguage=0;
			
	}
	
	
	/**
	 * Used by appResume on API 21 and later. It builds a pool of four simultaneous streams, tagged
	 * through AudioAttributes as game sonification.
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

	/**
	 * Used on earlier APIs: the same four streams on the music stream, through the older
	 * constructor.
	 */
	@SuppressWarnings("deprecation")
	private void initializeDeprecatedAPISoundPool() {
	    soundP = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}
	
	/**
	 * The index order here is the ID that callers pass to playSound. For example, 3 is the click
	 * played after a handled touch, and 16 is the point pickup.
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
	 * DENSITY_NONE stops drawBitmap from applying density scaling, so bitmaps sized from iSlot are
	 * drawn pixel for pixel.
	 */
	private Bitmap setBitmap(int w,int h,Bitmap.Config config){
		Bitmap bmp=Bitmap.createBitmap(w,h,config);
		bmp.setDensity(Bitmap.DENSITY_NONE);
		return bmp;
	}

	
	/**
	 * Overload with no offset. It also logs and swallows a failure while loading or splitting the
	 * file itself, which leaves the bitmap unchanged.
	 */
	private void decodePaths(Context c,String file,Bitmap bmp,float scale,int[] oldColors,int[] newColors){
		try{
			decodePaths(c,0,0,file,bmp,scale,oldColors,newColors);
		}
		catch(Exception e2){
			Log.i("Map", "Error here: "+file);
		}
	}
	
	/**
	 * The file text holds paths separated by ';', and each path is a space-separated token list
	 * for renderPath.
	 */
	private void decodePaths(Context c,int dx,int dy,String file,Bitmap bmp,float scale,int[] oldColors,int[] newColors){
		/*
		 * auxPaths: Conjunto de paths cargados desde SVG
		 */
		String auxPaths[]=droidFile.loadSvg(file,c).split(";");
		//Recorremos los path
		for(int i=0;i<auxPaths.length;i++){
			// Each path has its own try, so a path that fails to parse is logged and skipped while
			// the remaining paths are still drawn.
			try{
				renderPath(bmp,auxPaths[i].split(" "),dx,dy,scale,oldColors,newColors);
				
			}
			catch(Exception e){
				Log.i("Map", "Error here: "+file);
			}
		}
	}
    /**
     * Renders one path onto bmp. Header tokens 0, 2, 3, 5 and 6 give the fill colour or "none",
     * the stroke colour or "none", the stroke width, and the join and cap codes. Every token,
     * header included, is then scanned for SVG-style commands and coordinates. Coordinates pass
     * through getCoordX and getCoordY, so 64 file units become one slot times fScale.
     */
    private void renderPath(Bitmap bmp,String str[], int offx, int offy, float fScale, int oldColors[], int newColors[]){
        float lastX=0f;
        float lastY=0f;
        float fillX=0f;
        float fillY=0f;
        int lastCommand=-1;
        boolean bfill;
        int fillColor=0;
        boolean bstroke;
        int strokeColor=0;
        int strokeSize=0;
        Paint.Cap strokeCap= Paint.Cap.BUTT;
        Paint.Join strokeJoin= Paint.Join.MITER;
        Canvas tCanvas;
        Path p=new Path();
        // With even-odd filling, a sub-path drawn inside another cuts a hole instead of doubling
        // the fill.
        p.setFillType(Path.FillType.EVEN_ODD);
        Paint pt = new Paint();
        pt.setAntiAlias(true);

        tCanvas=new Canvas(bmp);
        // The literal "none" means no fill; any other token is parsed as hex, with an optional 0x
        // prefix removed first.
        bfill=(str[0].compareTo("none")!=0);
        if(bfill){
            fillColor = Integer.parseInt(str[0].replace("0x", ""), 16);
        }
        bstroke=(str[2].compareTo("none")!=0);
        if(bstroke){
            strokeColor=Integer.parseInt(str[2].replace("0x",""),16);
        }
        // Parsed with parseInt, so a width that is not an integer throws and decodePaths skips the
        // whole path.
        strokeSize=Integer.parseInt(str[3]);

        // Join code 1 gives ROUND and 2 gives BEVEL; any other value keeps MITER.
        switch (Integer.parseInt(str[5])) {
            case 1:
                strokeJoin = Paint.Join.ROUND;
                break;
            case 2:
                strokeJoin = Paint.Join.BEVEL;
                break;
        }

        // Cap code 1 gives ROUND and 2 gives SQUARE; any other value keeps BUTT.
        switch (Integer.parseInt(str[6])) {
            case 1:
                strokeCap= Paint.Cap.ROUND;
                break;
            case 2:
                strokeCap= Paint.Cap.SQUARE;
                break;
        }
        // lastCommand remembers the last command letter, so several coordinate tokens after one
        // letter repeat that command, as in SVG. The codes are 0/1 for M/m, 2/3 for L/l, 4/5 for
        // Q/q, 6/7 for C/c, 8 for z, 9/10 for H/V and 11/12 for h/v.
        for(int j=0;j<str.length;j++){
            String c=str[j];
            if(c.startsWith("M")){
                lastCommand=0;
            }else if(c.startsWith("m")){
                lastCommand=1;
            }else if(c.startsWith("L")){
                lastCommand=2;
            }else if(c.startsWith("l")){
                lastCommand=3;
            }else if(c.startsWith("Q")){
                lastCommand=4;
            }else if(c.startsWith("q")){
                lastCommand=5;
            }else if(c.startsWith("C")){
                lastCommand=6;
            }else if(c.startsWith("c")){
                lastCommand=7;
            }else if(c.startsWith("z") || c.startsWith("Z")){
                p.close();
                lastX=fillX;
                lastY=fillY;
                lastCommand=8;
            }else if(c.startsWith("H")){
                lastCommand=9;
            }else if(c.startsWith("V")){
                lastCommand=10;
            }else if(c.startsWith("h")){
                lastCommand=11;
            }else if(c.startsWith("v")){
                lastCommand=12;
            }else if(c.length()>2 && (c.contains(",") || c.contains("."))){
                switch(lastCommand){
                    case 0:
                        lastX=getCoordX(c,fScale);
                        lastY=getCoordY(c,fScale);
                        p.moveTo(lastX, lastY);
                        fillX=lastX;
                        fillY=lastY;
                        // After a move, further points are implicit line-tos: absolute (code 2)
                        // after M, and relative (code 3) after m.
                        lastCommand=2;
                        break;
                    case 1:
                        // Relative values add to the current point. For example, at (10, 10) a
                        // token giving (5, -2) moves to (15, 8).
                        lastX += getCoordX(c,fScale);
                        lastY += getCoordY(c,fScale);
                        p.moveTo(lastX, lastY);
                        fillX=lastX;
                        fillY=lastY;
                        lastCommand=3;
                        break;
                    case 2:
                        lastX=getCoordX(c,fScale);
                        lastY=getCoordY(c,fScale);
                        p.lineTo(lastX, lastY);
                        break;
                    case 3:
                        lastX += getCoordX(c,fScale);
                        lastY += getCoordY(c,fScale);
                        p.lineTo(lastX, lastY);
                        break;
                    case 4:
                        // Q takes two tokens: the control point here and the end point in the next
                        // token, which j++ consumes.
                        j++;
                        lastX=getCoordX(str[j] ,fScale);
                        lastY=getCoordY(str[j] ,fScale);
                        p.quadTo(getCoordX(c,fScale), getCoordY(c,fScale),lastX, lastY);
                        break;
                    case 5:
                        // Both the control point and the end point are relative to the point
                        // before the curve. lastX and lastY only move after the curve is added,
                        // and then j skips the end token.
                        p.quadTo(lastX + getCoordX(c,fScale),lastY + getCoordY(c,fScale),
                                lastX + getCoordX(str[j + 1],fScale),
                                lastY + getCoordY(str[j + 1],fScale));
                        lastX += getCoordX(str[j + 1],fScale);
                        lastY += getCoordY(str[j + 1],fScale);
                        j++;
                        break;
                    case 6:
                        // The first token is the first control point and is held in lastX and
                        // lastY only briefly. The next two tokens are the second control point and
                        // the end point, which becomes the new current point.
                        lastX=getCoordX(c,fScale);
                        lastY=getCoordY(c,fScale);
                        j++;
                        c=str[j];
                        j++;
                        p.cubicTo(lastX, lastY,getCoordX(c,fScale),getCoordY(c,fScale),
                                getCoordX(str[j],fScale), getCoordY(str[j],fScale));
                        lastX=getCoordX(str[j],fScale);
                        lastY=getCoordY(str[j],fScale);
                        break;
                    case 7:
                        // All three points are relative to the point before the curve, and the two
                        // extra tokens are skipped with j += 2.
                        p.cubicTo(lastX + getCoordX(c,fScale),
                                lastY + getCoordY(c,fScale),
                                lastX + getCoordX(str[j + 1],fScale),
                                lastY + getCoordY(str[j + 1],fScale),
                                lastX + getCoordX(str[j + 2],fScale),
                                lastY + getCoordY(str[j + 2],fScale));
                        lastX += getCoordX(str[j + 2],fScale);
                        lastY += getCoordY(str[j + 2],fScale);
                        j += 2;
                        break;
                    case 8:
                        break;
                    case 9:
                        // H and V carry a single number. getCoordX reads the part before any
                        // comma, so it also serves for the vertical value in the V cases.
                        lastX=getCoordX(c,fScale);
                        p.lineTo(lastX, lastY);
                        break;
                    case 10:
                        lastY=getCoordX(c,fScale);
                        p.lineTo(lastX, lastY);
                        break;
                    case 11:
                        lastX += getCoordX(c,fScale);
                        p.lineTo(lastX, lastY);
                        break;
                    case 12:
                        lastY += getCoordX(c,fScale);
                        p.lineTo(lastX, lastY);
                        break;
                }
            }else{
                lastCommand=-1;
            }
        }
        // Pairs are applied in order, so a replaced colour can be replaced again. For example,
        // oldColors={1,2} and newColors={2,3} turn 1 into 3. oldColors must be at least as long as
        // newColors.
        for (int i=0;i<newColors.length;i++){
            if(fillColor==oldColors[i]){
                fillColor=newColors[i];
            }
            if(strokeColor==oldColors[i]){
                strokeColor=newColors[i];
            }
        }
        // The 24-bit file colour minus 0x1000000 wraps to an opaque ARGB value; for example,
        // 0x00FF00 becomes 0xFF00FF00.
        if(bfill){
            pt.setColor(fillColor-0x1000000);
            // The path is moved by the pixel offset once, before the fill.
            p.offset(offx, offy);
            tCanvas.drawPath(p, pt);
        }
        if(bstroke){
            pt.setColor(strokeColor-0x1000000);
            pt.setStyle(Paint.Style.STROKE);
            pt.setStrokeWidth(strokeSize);
            pt.setStrokeJoin(strokeJoin);
            pt.setStrokeCap(strokeCap);
            // When the path was filled it already carries the offset, so it is only moved here
            // when it is stroked without a fill.
            if(!bfill) p.offset(offx, offy);
            tCanvas.drawPath(p, pt);
            pt.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * Scales the first comma-separated field to pixels as value * iSlot * f / 64. With iSlot 34
     * and f 1, "32,64" gives x = 17.
     */
    private float getCoordX(String Str,float f){
        return (Float.parseFloat(Str.split(",")[0])*iSlot*f)/64.0f;
    }

    /**
     * Scales the second field the same way, so "32,64" gives 34. A token without a comma gives 0.
     */
    private float getCoordY(String Str,float f){
        String [] str;
        str=Str.split(",");
        if(str.length<2){
            return 0;
        }
        return (Float.parseFloat(str[1])*iSlot*f)/64.0f;
    }

    /**
     * Builds the five level-page thumbnails that drawButton shows when picStyle is 0 to 4. For
     * each i, background i * 3 + 1 is painted at full size in BGCOLORS[i]. The lower three
     * quarters of its left half are then shrunk into a 3x3-slot cell of previews.
     */
    private void loadPreviews(){
        Canvas tCanvas;
        Rect r1;
        Rect r2=new Rect();
        tCanvas=new Canvas(previews);
        // Source: the left half of background (one screen wide), from a quarter of its height down
        // to the bottom.
        r1=new Rect(0,background.getHeight()/4,background.getWidth()/2,background.getHeight());
        for (int i=0;i<5;i++){
            r2.set(i*iSlot*3,0,(i+1)*iSlot*3,iSlot*3);
            prepareBackground(background,i*3+1,BGCOLORS[i],false);
            tCanvas.drawBitmap(background, r1, r2, null);
        }
    }

    /**
     * myVec layout: 0–2 and 4 player, 5 level stars, 6 total stars, 7 lives, 8 level, 9 sound (0
     * means on), 10 camera, 11 points, 12–13 map, 14 seek position, 15 helmet, 16 script, 17
     * onward collectibles. The collectible loop reads up to index 32.
     */
    void restoreData(byte savedState,ArrayList <Integer> myVec,float deltaY,byte playerState,float x,float y,
                     boolean dizzy,boolean finish,float speed) {
        // The level is loaded and reload is run before anything else, because reload resets the
        // camera, stars, script and portal state that the lines below overwrite with saved values.
        Log.i("Map", "Restoring data...");
        cLevel=myVec.get(8);
        sound = (myVec.get(9)==0);
        mapa.loadMap("level" + cLevel,stages.get(cLevel));
        reload();
        cDeco=mapa.getCurrentDecoration();
        cBground=mapa.getCurrentBackground();
        // The background is repainted for the restored map's decoration and background, taking the
        // colour from BGCOLORS by cDeco.
        prepareBackground(background,cBground,BGCOLORS[cDeco],false);
        // Moves the map to the saved scroll position before the map and player data are restored.
        mapa.seek(myVec.get(14));
        helmet=myVec.get(15);
        // mapa.setData receives the saved level score (12) and item code (13) together with the
        // finish flag and speed passed in.
        mapa.setData(finish,speed,myVec.get(12),myVec.get(13));
        player.setData(deltaY,playerState,x,dizzy,myVec.get(0),myVec.get(1),myVec.get(2),y,myVec.get(4));
        tmpStars=myVec.get(5);
        gStars=myVec.get(6);
        lifes=myVec.get(7);
        cameraPos=myVec.get(10);
        points=myVec.get(11);
        // Recomputed from the restored player Y, so cameraMov starts again from 0.
        adjustCamera();
        for(int i=0;i<tCollect.length;i++){
            // -1 marks a collectible that was disabled when saved. Every other slot only gets its
            // saved style back.
            if(myVec.get(i+17)==-1){
                tCollect[i].style=0;
                tCollect[i].enabled=false;
            }else{
                tCollect[i].style=myVec.get(i+17);
            }
        }

        // Outside a level the saved state is simply entered again. PLAYING and PAUSED instead
        // rebuild the decoration bitmaps and the level bitmaps, and come back as PAUSED.
        if(savedState!=PLAYING && savedState!=PAUSED) {
            setState(savedState);
            // As in the constructor, the two save entries that follow the stages are dropped.
            if(droidFile.loadData(stages, context)!=-1) {
                stages.remove(stages.size()-1);
                stages.remove(stages.size()-1);
            }
        }else{
            bmpMisc.eraseColor(0);
            decodePaths(context, "svg_misc" + cDeco, bmpMisc,1.0f, new int[] {0x0}, new int[]{0x0});
            bmpFlr.eraseColor(0);
            // Decoration 2 has no floor drawing in this mapping, so bmpFlr stays cleared.
            // setState(START) uses the same mapping.
            switch (cDeco){
                case 0: decodePaths(context, "svg_floor0", bmpFlr, 1.0f, new int[] {0x0},new int[]{0x0});break;
                case 1: decodePaths(context, "svg_floor3", bmpFlr, 1.0f, new int[] {0x0},new int[]{0x0});break;
                case 3: decodePaths(context, "svg_floor1", bmpFlr, 1.0f, new int[] {0x0},new int[]{0x0});break;
                case 4: decodePaths(context, "svg_floor5", bmpFlr, 1.0f, new int[] {0x0},new int[]{0x0});break;
            }
            prepareLevel();
            setState(PAUSED);
        }
        // Starts the loop that the constructor left unstarted when DMODE was true. Calling start()
        // a second time on the same Thread throws IllegalThreadStateException.
        hilo.start();

    }

    /**
     * Sets Param[5] from 0 to 1 for each level whose unlock total is reached and whose previous
     * level is finished (level 1 needs no predecessor). It returns the last index unlocked in this
     * call, or 0 when nothing changes. For example, gStars 10 with level 3 needing 8, level 3 at 0
     * and level 2 at 2 sets level 3 to 1 and returns 3.
     */
    private int checkForLevels(){
        int i=0;
        for(int j=1;j<stages.size();j++) {
            if (gStars >= stages.get(j).Param[1] && stages.get(j).Param[5] == 0) {
                if (stages.get(j - 1).Param[5] == 2 || j == 1) {
                    stages.get(j).Param[5] = 1;
                    i=j;
                    // The page is taken from the current cLevel, not from the level just unlocked.
                    menuCurrPage=(cLevel-1)/menuItemsXPage;
                }
            }
        }
        return i;
    }

    /**
     * Starts progress over: stars, points and losses cleared, 3 lives, page 0 and level 1. The
     * headers are then read again from droidFile.
     */
    private void resetLevels(){
        listStars.clear();
        gStars=0;
        lifes=3;
        points=0;
        menuCurrPage=0;
        cLevel=1;
        loses=0;
        droidFile.getMapsHeaders(stages,context);
    }

    /**
     * Encodes each collected star as level * 10 plus its bit. For example, level 3 with Param[3] =
     * 5 (bits 1 and 4) adds 31 and 34.
     */
    private void fillListStars(){
        listStars.clear();
        for(int j=1;j<stages.size();j++){
            if((stages.get(j).Param[3] & 1)!=0){
                listStars.add(j*10+1);
            }
            if((stages.get(j).Param[3] & 2)!=0){
                listStars.add(j*10+2);
            }
            if((stages.get(j).Param[3] & 4)!=0){
                listStars.add(j*10+4);
            }
        }
    }

    /**
     * Runs when the last life is lost. Levels up to 4 send the player back to a fresh game. From
     * level 5 on, the current and previous levels lose their Param[4] and Param[5] flags and
     * cLevel moves back two. For example, level 10 becomes 8, and GAMEOVER then counts down from
     * cScriptLine 5 while showing levels 9 and 10.
     */
    private void penalize(int iBt){
        cScriptLine=0;
        if(cLevel<=4){
            //for first four levels scape player to first level
            resetLevels();
        } else{
            stages.get(cLevel).Param[4] = 0;
            stages.get(cLevel).Param[5] = 0;
            stages.get(cLevel-1).Param[4] = 0;
            stages.get(cLevel-1).Param[5] = 0;
            cScriptLine=5;
            cLevel = cLevel - 2;

        }
        // maxLevel follows cLevel, so GAMEOVER's buttons show the two levels above it.
        maxLevel=cLevel;
        lifes=3;
    }

    /**
     * Puts a new Sprite in every slot of every pool; called once, before the pools are handed to
     * Map.
     */
    private void initTraps(){
        int i;
        for (i = 0; i < tBlock.length; i++) {
            tBlock[i] = new Sprite();
        }
        for (i = 0; i < tFloor.length; i++) {
            tFloor[i] = new Sprite();
        }
        for (i = 0; i < tPlatform.length; i++) {
            tPlatform[i] = new Sprite();
        }
        for (i = 0; i < tCollect.length; i++) {
            tCollect[i] = new Sprite();
        }
        for (i = 0; i < tEnemy.length; i++) {
            tEnemy[i] = new Sprite();
        }
        for (i = 0; i < tMisc.length; i++) {
            tMisc[i] = new Sprite();
        }
        for (i = 0; i < tAnim.length; i++) {
            tAnim[i] = new Sprite();
        }
    }

    /**
     * Disables every pooled sprite and moves it to X = scrWidth, clearing the previous map's
     * objects.
     */
    private void disableTraps(){
        int i;
        for(i=0;i<tBlock.length;i++){
            tBlock[i].enabled=false;
            tBlock[i].X=scrWidth;
        }
        for (i=0;i<tFloor.length;i++){
            tFloor[i].enabled=false;
            tFloor[i].X=scrWidth;
        }
        for(i=0;i<tPlatform.length;i++){
            tPlatform[i].enabled=false;
            tPlatform[i].X=scrWidth;
        }
        for(i=0;i<tCollect.length;i++){
            tCollect[i].enabled=false;
            tCollect[i].X=scrWidth;
        }
        for(i=0;i<tEnemy.length;i++){
            tEnemy[i].enabled=false;
            tEnemy[i].X=scrWidth;
        }
        for(i=0;i<tMisc.length;i++){
            tMisc[i].enabled=false;
            tMisc[i].X=scrWidth;
        }
        for(i=0;i<tAnim.length;i++){
            tAnim[i].enabled=false;
            tAnim[i].X=scrWidth;
        }
    }

    //Resets the map and the level state
    private void reload(){
        // The pools are cleared before mapa.reload(-1). cDeco and cBground are read back from the
        // map straight after, so callers prepare the background only after this call.
        disableTraps();
        mapa.reload(-1);
        cDeco=mapa.getCurrentDecoration();
        cBground=mapa.getCurrentBackground();
        adjustCamera();
        tmpStars=0;
        cScript=-1;
        tmpPortal=-1;
        // Speed 0 and jumpPress 0 keep the player still and drop any pending press until play
        // starts again.
        player.setSpeed(0);
        jumpPress =0;
    }

    /**
     * Two loops that differ only in how the canvas is locked: lockHardwareCanvas from
     * VERSION_CODES.O on, lockCanvas before that. Each pass runs physics if PLAYING, draws, paces
     * the frame, advances the timers, and in STAGEINFO polls for an earned reward and promotes
     * unlockGift from 1 to 2.
     */
    @Override
    public void run() {
        Canvas c = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            while(true){
                long tIni = System.currentTimeMillis();
                if(gameState==PLAYING) {
                    updatePhysics();
                }
                try{
                    // Exceptions thrown while locking or drawing are swallowed, so a failed frame
                    // does not end the loop. The canvas is posted only when a lock returned one.
                    c=holder.lockHardwareCanvas();
                    this.drawGame(c);
                }catch (Exception e){

                }finally{
                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                    }
                }
                //frames last at least 16 ms; the sprites advance by the time the frame took
                long elapsed = System.currentTimeMillis() - tIni;
                if (elapsed < 16) {
                    long te=16 - elapsed;
                    try {
                        Thread.sleep(te);
                        updateSprites((int)te);
                    } catch (Exception ignored) {
                    }
                }else {
                    updateSprites((int) elapsed);
                }
                if(gameState==STAGEINFO){
                    // earn() is polled on this thread, so rewardEarn and the state change it makes
                    // run on the loop thread, not the UI thread.
                    if(aInterface.earn()){
                        rewardEarn();
                    }
                    if(unlockGift==1){
                        if(netAvailable()&& Global.isLoadRewardAd){
                            unlockGift=2;
                        }
                    }
                }
            }
        }else{
            Canvas tCanvas = null;
            while (true) {
                long ti=System.currentTimeMillis();
                if(gameState==PLAYING) {
                    updatePhysics();
                }
                try{
                    tCanvas = holder.lockCanvas(null);
                    drawGame(tCanvas);
                }catch (Exception e){

                }finally{
                    if (tCanvas != null) {
                        holder.unlockCanvasAndPost(tCanvas);
                    }
                }
                // A pass shorter than 16 ms sleeps for the rest, and the timers advance by the
                // sleep. For example, 5 ms of work gives an 11 ms sleep and updateSprites(11),
                // while 25 ms of work gives no sleep and updateSprites(25).
                long elapsed = System.currentTimeMillis() - ti;
                if (elapsed < 16) {
                    long te=16 - elapsed;
                    try {
                        Thread.sleep(te);
                        updateSprites((int)te);
                    } catch (Exception ignored) {
                    }
                } else {
                    updateSprites((int) elapsed);
                }
                if(gameState==STAGEINFO){
                    if(aInterface.earn()){
                        rewardEarn();
                    }
                    if(unlockGift==1){
                        if(netAvailable()&& Global.isLoadRewardAd){
                            unlockGift=2;
                        }
                    }
                }
            }

        }
    }

    /**
     * Work common to every state runs first: the sound latch is cleared, tm_sleep is enabled, most
     * timers are reset and the walking interval goes back to 50. The per-state setup follows.
     * gameState is assigned at the end (START and SCRIPT assign it earlier too), and playLoop then
     * decides on music for the new state.
     */
    private void setState(byte newState) {
        int i;
        stSound = false;
        tm_sleep.enabled = true;
        tm_blink.reset();
        tm_monster.reset();
        tm_Platform.reset();
        tm_PlyDizzy.reset();
        tm_PlyFlying.reset();
        tm_PlyStand.reset();
        tm_PlyWalking.setInterval(50);
        if(newState == PLAYING) {
            // prepareLevel builds the level-1 or level-40 bitmaps. One physics step and speed 1.5
            // start the run, and a random 20 to 49 stand-timer length sets when drawPlayer's idle
            // overlay first appears.
            prepareLevel();
            aInterface.hideAd();
            updatePhysics();
            tm_PlyStand.setFrames(rand.nextInt(30) + 20);
            player.setSpeed(1.5f);
            player.idle = false;
            mapa.updateTick();
        } else if(newState == STAGEINFO) {
            // After reload the camera is forced to 0 and the level's background is repainted and
            // rewound. The 35 sleep frames hold input back.
            aInterface.showAd();
            tm_sleep.setFrames(35);
            reload();
            cameraPos = 0;
            prepareBackground(background, cBground, BGCOLORS[cDeco], false);
            drawBackground(0);
        }else if(newState == START){
            // gameState becomes START before the decoration bitmaps are rebuilt, and
            // doDrawStageInfo returns as soon as it sees START.
            prepareLevel();
            gameState = newState;
            bmpMisc.eraseColor(0x00000000);
            decodePaths(context, "svg_misc"+cDeco, bmpMisc, 1, new int[] { 0 }, new int[] { 0 } );
            bmpFlr.eraseColor(0x00000000);
            // Only decorations 0, 1, 3 and 4 get a floor drawing; decoration 2 leaves bmpFlr
            // cleared.
            switch (cDeco){
                case 0:
                    decodePaths(context, "svg_floor0", bmpFlr, 1, new int[] { 0 }, new int[] { 0 } );
                    break;
                case 1:
                    decodePaths(context, "svg_floor3", bmpFlr, 1, new int[] { 0 }, new int[] { 0 } );
                    break;
                case 3:
                    decodePaths(context, "svg_floor1", bmpFlr, 1, new int[] { 0 }, new int[] { 0 } );
                    break;
                case 4:
                    decodePaths(context, "svg_floor5", bmpFlr, 1, new int[] { 0 }, new int[] { 0 } );
                    break;
            }
            aInterface.hideAd();
        } else if(newState == GAMEOVER) {
            // The camera goes to 0 and animation 11 is placed at the player's spot, with the
            // player moved to a fixed slot position. Enemies are switched off, the reward offer is
            // armed and progress is saved.
            cameraPos = 0;
            mapa.loadAnimation((int) player.X, (int) player.Y - iSlot, 11);
            player.setAbsPos(17, (virtualHeight/2) - 4);
            playSound(9);
            tm_sleep.setFrames(50);
            for (i = 0; i < tEnemy.length; i++) tEnemy[i].enabled = false;
            stSound = false;
            unlockGift = 1;
            player.isDizzy = true;
            droidFile.saveData(stages, lifes, gStars, points, sound, context);
        } else if(newState == NEXTLEVEL) {
            // Enemies, animations and collectibles are disabled before saving. fillListStars
            // refreshes the star list from the masks that addStars has just updated.
            aInterface.showAd();
            playSound(11);
            for (i = 0; i < tEnemy.length; i++)
                tEnemy[i].enabled = false;
            for (i = 0; i < tAnim.length; i++)
                tAnim[i].enabled = false;
            for (i = 0; i < tCollect.length; i++)
                tCollect[i].enabled = false;
            tm_sleep.setFrames(50);
            tm_PlyStand.setFrames(rand.nextInt(30) + 20);
            player.setIdle();
            fillListStars();
            droidFile.saveData(stages, lifes, gStars, points, sound, context);
            drawBackground(0);
        } else if(newState == SCRIPT) {
            // A script starts at its first line, with the player idle, the long-click timer reset
            // and 5 sleep frames.
            gameState = newState;
            player.setIdle();
            aInterface.hideAd();
            cScriptLine = 0;
            tm_sleep.setFrames(5);
            tm_LongClick.reset();
        } else if(newState == CINEMATIC) {
            // Reads the current scene line, "text/sound/frames/vignette...", for its frame count
            // and vignette names. The vignettes are drawn at scale 3 into a cleared bmpComic.
            String ar[] = Global.SCENE_SCRIPT[cScript][cScriptLine].split("/");
            tm_sleep.setFrames(Integer.parseInt(ar[2]));
            bmpComic.eraseColor(0x00000000);
            for(i=3; i<ar.length; i++) decodePaths(context, "svg_vign"+ar[i], bmpComic, 3, new int[] { 0 }, new int[] { 0 } );
        } else if(newState == PLAYERLOST) {
            player.setIdle();
            aInterface.showAd();
            playSound(12);
            // After 5 or more losses a full-screen ad is launched and the count starts again.
            if(loses >= 5) {
                loses = 0;
                aInterface.launchFullScreenAd();
            }
            for (i = 0; i < tEnemy.length; i++) tEnemy[i].enabled = false;
            tm_sleep.setFrames(45);
            droidFile.saveData(stages, lifes, gStars, points, sound, context);
        } else if(newState == MAINMENU) {
            // The colour cycle restarts and the title art replaces whatever bmpComic held.
            colorStatus = 0;
            colorTempo = 0;
            bmpComic.eraseColor(0x00000000);
            decodePaths(context, "svg_ohmyglasses", bmpComic, 3, new int[] { 0 }, new int[] { 0 } );
            tm_PlyStand.setFrames(rand.nextInt(30) + 20);
            tm_sleep.setFrames(30);
        } else if(newState == LOGO) {
            // The logo shows for 90 sleep frames and the colour timer gets a random start of 2 to
            // 4.
            tm_sleep.setFrames(90);
            colorStatus = 0;
            colorTempo = rand.nextInt(3) + 2;
        } else if(newState == LEVELSELECT) {
            // Saves first, then unlocks whatever gStars now allows. cLevel and maxLevel take the
            // index checkForLevels returns, which is 0 when nothing new unlocks. The ad is shown
            // only when arriving from another state, not on the page turns that call
            // setState(LEVELSELECT) again.
            droidFile.saveData(stages, lifes, gStars, points, sound, context);
            movMenu = 0;
            if(gameState != newState) aInterface.showAd();
            tm_sleep.setFrames(11);
            cLevel = checkForLevels();
            maxLevel = cLevel;
            // The menu background index is the page plus 15, drawn in BGCOLORS[5] with clearAll so
            // it gets a frame and no gradient.
            prepareBackground(background, menuCurrPage+15, BGCOLORS[5], true);
            drawBackground(0);
        } else if(newState == ERASE) {
            aInterface.showAd();
            tm_sleep.setFrames(3);
        } else if(newState == PAUSED) {
            tm_sleep.setFrames(3);
            aInterface.showAd();
        }
        gameState = newState;
        // Runs after gameState is set, because the music decision reads the new state.
        playLoop();
    }

    /**
     * All four level-specific bitmaps are first reduced to 1x1. Only level 1 (glasses and tutorial
     * art) and level 40 (boss and shadow) then get full-size bitmaps drawn from their paths.
     */
    private void prepareLevel(){
        bmpGlasses = setBitmap(1, 1, Bitmap.Config.RGB_565);
        bmpShadow = setBitmap(1, 1, Bitmap.Config.RGB_565);
        bmpBoss = setBitmap(1, 1, Bitmap.Config.RGB_565);
        bmpTutorial = setBitmap(1, 1, Bitmap.Config.RGB_565);
        if(cLevel==1){
            bmpGlasses = setBitmap(iSlot*4, iSlot*3, Bitmap.Config.ARGB_4444);
            bmpTutorial = setBitmap(iSlot*2, iSlot*3, Bitmap.Config.ARGB_4444);
            bmpGlasses.eraseColor(0x00000000);
            bmpTutorial.eraseColor(0x00000000);
            decodePaths(context, "svg_glasses", bmpGlasses, 1, new int[] { 0 }, new int[] { 0 } );
            decodePaths(context, "svg_tuto", bmpTutorial, 1, new int[] { 0 }, new int[] { 0 } );
        }else if(cLevel==40){
            bmpBoss = setBitmap(iSlot*12, iSlot*4, Bitmap.Config.ARGB_4444);
            bmpShadow = setBitmap(iSlot*3, iSlot*3, Bitmap.Config.ARGB_4444);
            bmpShadow.eraseColor(0x00000000);
            bmpBoss.eraseColor(0x00000000);
            decodePaths(context, "svg_boss", bmpBoss, 1, new int[] { 0 }, new int[] { 0 } );
            decodePaths(context, "svg_shadow", bmpShadow, 1, new int[] { 0 }, new int[] { 0 } );
        }
    }

    /**
     * Advances every timer by freq milliseconds. In NEXTLEVEL and SCRIPT it also re-runs the
     * camera and advances the long-click timer; in every other state it advances the walking timer
     * instead.
     */
    private void updateSprites(int freq) {
        tm_blink.refresh(freq);
        tm_monster.refresh(freq);
        tm_Platform.refresh(freq);
        tm_PlyDizzy.refresh(freq);
        tm_PlyFlying.refresh(freq);
        tm_PlyStand.refresh(freq);
        tm_sleep.refresh(freq);
        if(gameState == NEXTLEVEL || gameState == SCRIPT) {
            adjustCamera();
            tm_LongClick.refresh(freq);
        } else tm_PlyWalking.refresh(freq);
    }

    /**
     * One physics step. It carries the player with a platform it stands on, moves through the map
     * and reacts to what it hits, breaks walls while jumping, and finishes the level or takes a
     * portal. It then settles onto ground and updates the player, the camera and the life count.
     */
    private void updatePhysics() {
        int j;
        int cel = -1;
        if(player.getStandOver() != -1) {
            player.setSpeed(0);
            // Platform style 0 replaces the player's speed with the platform's deltaOnBounds, and
            // style 1 subtracts it from the player's Y on every step.
            if(tPlatform[player.getStandOver()].style==0) {
                player.setSpeed(tPlatform[player.getStandOver()].deltaOnBounds);
            }else if(tPlatform[player.getStandOver()].style==1) {
                player.Y -= tPlatform[player.getStandOver()].deltaOnBounds;
            }
        }
        // The returned cell code selects the reaction below: 0 wall, 1 an enemy from the side, 4
        // an item.
        cel = mapa.movePlayer();
        // Collisions and pickups are ignored while the player is dizzy.
        if(!player.dizzy()) {
            switch (cel) {
                case 0: // CELL_WALL
                    playSound(1);
                    player.crash();
                    mapa.loadAnimation((int)player.X, (int)player.Y, 11);
                    mapa.loadAnimation((int)player.X, (int)player.Y, 0);
                    aInterface.showAd();
                    player.forceJump(2);
                	break;
                case 1: // CELL_ONBOARD
                    playSound(4);
                    // With the helmet on, disableMonster receives true. When it returns true only
                    // a puff (animation 2) shows; otherwise the player is knocked back and
                    // crashes. The helmet is lost either way.
                    if(mapa.disableMonster(helmet == 1)) mapa.loadAnimation((int)player.X, (int)player.Y, 2);
                    else {
                        mapa.loadAnimation((int)player.X, (int)player.Y, 1);
                        player.forceJump(2);
                    	player.crash();
                        mapa.loadAnimation((int)player.X, (int)player.Y, 11);
                    }
                    helmet = 0;
                	break;
                case 4: // CELL_ITEM
                    // Item codes from getItemPicked: 0, 3, 5 and 9 give points; 1 changes the
                    // walking pace; 2 is a portal; 4, 8 and 11 give lives; 6 a help script; 7 the
                    // helmet.
                    switch (mapa.getItemPicked()) {
                    	case 0: // puntos
                        	playSound(16);
                            // Points count only in a level not yet finished, outside boss mode.
                            if(stages.get(cLevel).Param[5] != 2 && gameState == PLAYING && !mapa.bossMode) {
                        		mapa.loadAnimation((int)(player.X+20), (int)player.Y, 3);
                            	points++;
                        	}
                    		// Points roll over at 100 into a random collectible. For example, 98 +
                    		// 5 gives 103, which spawns one and leaves 3.
                    		if(points>=100) {
                    			mapa.loadRandomCollect((int)player.X, (int)player.Y, 2, true);
                            	points=points-100;
                            }
                    		break;
                    	case 1:
                            // At speed 3 the walk animation speeds up (interval 30) and sound 10
                            // plays; otherwise the pace returns to interval 50.
                            if(player.getSpeed() == 3) {
                                tm_PlyWalking.setInterval(30);
                            	playSound(10);
                            } else {
                                tm_PlyWalking.setInterval(50);
                                playSound(16);
                            }
                    		break;
                    	case 2: // portal
                    		tmpPortal = mapa.getPortal();
                    		// Portal 0 is redirected to portal 27 once gStars reaches 65 and level
                    		// 40 is finished.
                    		if(tmpPortal == 0 && gStars >= 65 && stages.get(40).Param[5] == 2) tmpPortal = 27; //secret 1
                    		break;
                    	case 3: // bonus extra
                    	case 5:
                    		starsCount++;
                        	playSound(7);
                            if(gameState == PLAYING && !mapa.bossMode) {
                            	points += 5;
                        		mapa.loadAnimation((int)(player.X+20), (int)player.Y, 5);
                        	}
                    		if(points>=100) {
                    			mapa.loadRandomCollect((int)player.X, (int)player.Y, 2, true);
                            	points=points-100;
                            }
                    		break;
                    	case 6: // hotspot help
                    		cScript = mapa.getScript();
                    		// A "{FIRSTTIME}" script is dropped for a level already finished.
                    		if(Global.SCENE_SCRIPT[cScript][0].compareTo("{FIRSTTIME}")==0 && stages.get(cLevel).Param[5]==2) cScript = -1;
                    		break;
                    	case 7:
                    		playSound(7);
                            helmet = 1;
                    		break;
                    	case 9: // bonus extra2
                        	playSound(16);
                            if(stages.get(cLevel).Param[5] != 2 && gameState == PLAYING && !mapa.bossMode) {
                                points += 3;
                        	    mapa.loadAnimation((int)(player.X+20), (int)player.Y, 4);
                            }
                    		if(points>=100) {
                    			mapa.loadRandomCollect((int)player.X, (int)player.Y, 2, true);
                            	points=points-100;
                            }
                    		break;
                    	// Code 4 also marks Param[4] and then falls through to the life reward
                    	// below.
                    	case 4: // desbloquear gratis
                    		stages.get(cLevel).Param[4]=1;
                    	case 8: // vida extra
                    	case 11:
                    		playSound(8);
                            if(gameState == PLAYING) {
                            	// Code 11 gives three lives and codes 4 and 8 give one. Lives are
                            	// added only while PLAYING, and the total is capped at 99.
                            	if(mapa.getItemPicked()==11) lifes += 3;
                            	else lifes++;
                            }
                            if(lifes>99) lifes = 99;
                    		break;
                    }
                    break;
            }
            // While the player is jumping without a pending portal, a wall hit cuts the jump
            // short. A style-0 block drops a collectible chosen by its extraParam, shows debris,
            // plays sound 14 and disappears.
            if (player.isPlayerJumping() && tmpPortal==-1) {
                int bCel = mapa.breakWalls();
                if (bCel != -1) {
                    player.forcedFall();
                    jumpPress = 0;
                    player.fall();
                    if (tBlock[bCel].style==0) {
                        mapa.loadRandomCollect((int)player.X, (int)player.Y, tBlock[bCel].extraParam, false);
                        mapa.loadAnimation((int)tBlock[bCel].X, (int)tBlock[bCel].Y, 0);
                        tBlock[bCel].enabled = false;
                        playSound(14);
                    }
                }
            }

            if (player.isPlayerRunning() || tmpPortal!=-1) {
                // The else belongs to the innermost if. A pending script is dropped if it starts
                // with "{RESUME}" and the level is finished; any other pending script switches to
                // SCRIPT.
                if (cScript != -1) if (Global.SCENE_SCRIPT[cScript].length > 0) if (Global.SCENE_SCRIPT[cScript][0].compareTo("{RESUME}") == 0 && stages.get(cLevel).Param[5] == 2) {
                    cScript = -1;
                } else setState(SCRIPT);
                
                // setFinish is called first, so a portal can end the level in this same step.
                if(tmpPortal!=-1) mapa.setFinish();
                if (mapa.mapFinish()) {
                    tmpStars = mapa.getLevelScore();
                    if(tmpPortal==-1) {
                        // Bonus maps skip star accounting. unlockGift becomes 1 only on a first
                        // completion, that is, before Param[5] turns 2.
                        if(bonus == 0) {
                            addStars();
                            if(stages.get(cLevel).Param[5] != 2) unlockGift = 1;
                            stages.get(cLevel).Param[5]=2;
                        }
                        setState(NEXTLEVEL);
                    }else{
                        // score carried over when the portal stays in the same level, -1 otherwise
                        int tmpStar;
                        // A portal to another level completes the current one. A portal within the
                        // same level keeps the score, which is carried over through tmpStar.
                        if(Global.portal[tmpPortal].Level() != cLevel) {
                            addStars();
                            stages.get(cLevel).Param[5]=2;
                            tmpStar = -1;
                        } else tmpStar = tmpStars;
                        // The player's energy is kept across the map reload.
                        j = player.getEnergy();
                        cLevel = Global.portal[tmpPortal].Level();
                        mapa.loadMap("level"+cLevel, stages.get(cLevel));
                        // reload sets tmpPortal back to -1, so the portal index is copied first.
                        int startPortal = tmpPortal;
                        reload();
                        playSound(15);
                        player.setSpeed(0);
                        if(tmpStar!=-1){ 
                            mapa.setLevelScore(tmpStar);
                            tmpStars = mapa.getLevelScore();
                        } else starsCount = Integer.bitCount(stages.get(cLevel).Param[3] & 7);
                        // The map scrolls to the exit portal's X plus 33, and the player is placed
                        // at that portal's Y.
                        mapa.seek(Global.portal[startPortal].X()+33);
                        cDeco = mapa.getCurrentDecoration();
                        cBground = mapa.getCurrentBackground();
                        prepareBackground(background, cBground, BGCOLORS[cDeco], false);
                        player.setPos(0, Global.portal[startPortal].Y());
                        player.setEnergy(j);
                        mapa.loadAnimation((int)player.X, (int)player.Y, 2);
                        adjustCamera();
                        drawBackground(mapa.getCurrentPos());
                    }
                }
            }
        }
        // Only while neither jumping nor dizzy does the player check for ground under it.
        if (!player.isPlayerJumping() && !player.dizzy()) {
            // climb result: 0x100 platform, 0x200 block, 0x800 enemy, otherwise a floor index
            cel = mapa.climb();
            if (cel==-1) {
                player.fall();
                if(player.getSpeed() != 3) player.setSpeed(1.5f);
            }
            else if(((cel & 0x100) == 0x100)) {
                // Standing puts the player's top 30 units (3 slots) above the platform's top. The
                // platform index is remembered, so the next step can carry the player with it.
                player.Y = tPlatform[((cel)&~(0x100))].Y - 30;
                player.run();
                player.setStandOver((cel)&~(0x100));
            } else if(((cel & 0x200) == 0x200)) {
                player.Y = tBlock[((cel)&~(0x200))].Y - 30;
                player.run();
            } else if(cel==1024) {
                if(mapa.getPortal()!=-1) {
                    player.forceJump(9);
                    tmpPortal = mapa.getPortal();
                }
                else player.forceJump(5);
                playSound(5);
            } else if(((cel & 0x800) == 0x800)) {
                playSound(2);
                player.forceJump(3);
                mapa.loadAnimation((int)tEnemy[((cel)&~(0x800))].X, (int)tEnemy[((cel)&~(0x800))].Y, 2);
            }
            else {
                // Any other non-negative result indexes tFloor.
                player.Y = tFloor[cel].Y - 30;
                if(player.getSpeed() != 3) player.setSpeed(1.5f);
                player.run();
            }
        }
        player.update(cameraPos);
        // The camera does not follow while a portal is pending or the player is dizzy.
        if(tmpPortal==-1 && !player.isDizzy) adjustCamera(); 
        // A cliff result crashes the player, stops it and shows an ad.
        if(player.cliff == 1) {
            player.crash();
            playSound(6);
            aInterface.showAd();
            player.setSpeed(0);
        }
        // Player state 4 costs one life and the helmet. At 0 lives, penalize picks the level to
        // fall back to and the menu page is aligned with it before GAMEOVER.
        if(player.getState()==4) {
            lifes--;
            helmet = 0;
            if(lifes <= 0) {
            	penalize(cScriptLine);
            	menuCurrPage = (cLevel-1) / menuItemsXPage;
                setState(GAMEOVER);
            }
            else {
                loses++;
                setState(PLAYERLOST);
            }
        }
    }

    private void adjustCamera() {
        // Below the middle line the camera stays at 0. Above it the camera keeps the player at the
        // middle: with Global.HEIGHT 564.7 and iSlot 34 the line is (564.7 - 34) / 2 = 265.35, so
        // player Y 200 gives cameraPos 65.35.
        if(player.Y > (Global.HEIGHT-iSlot)/2.0f) {
        	cameraPos = 0f;
            cameraMov = 0;
        } else {
            cameraPos = (Global.HEIGHT-iSlot)/2.0f - player.Y;
            if(player.isPlayerFalling()) {
            	// cameraMov grows by 0.1 per call while falling, up to the middle-line value. It
            	// is taken off cameraPos only while the result stays positive, so the view trails
            	// a falling player.
            	if((Global.HEIGHT-iSlot)/2.0f > cameraMov+0.1f) cameraMov += 0.1f;
            	if(cameraPos-cameraMov > 0) cameraPos -= cameraMov;
            } else cameraMov = 0;
        }
    }

    // adds the star bit mask to the stage and turns tmpStars into a star count
    private void addStars() {
        // Param[3] gains tmpStars by addition; for example, 0 + 5 gives 5, which is bits 1 and 4.
        stages.get(cLevel).Param[3] = stages.get(cLevel).Param[3] + tmpStars;
        if((tmpStars & 1) != 0) gStars++;
        if((tmpStars & 2) != 0) gStars++;
        if((tmpStars & 4) != 0) gStars++;
        // Turns the mask into a star count: 2 and 4 become 1; 3, 5 and 6 become 2; 7 becomes 3. 0
        // and 1 already equal their count.
        switch(tmpStars) {
            case 2:
            case 4:
                tmpStars = 1;
                break;
            case 3:
            case 5:
            case 6:
                tmpStars = 2;
                break;
            case 7:
                tmpStars = 3;
                break;
            default:
                break;
        }
    }
	
	//Draws the current game state
	public void drawGame (Canvas c)
	{
		// States that overlay a panel draw the running level first, so the level stays visible
		// behind the panel.
		switch (gameState)
		{
		
		//Init
		case START:
	    	doDrawPlaying (c);
	    	doDrawStart (c);
	    	break;
	    	
	    //Playing
		case PLAYING:
			doDrawPlaying (c);
			break;
			
		//Game over
		case GAMEOVER:  
			doDrawPlaying (c);
			doDrawGameOver (c);
			break;
		
		//Player loses a life
		case PLAYERLOST:
			doDrawPlaying (c);
			doDrawPlayerLost (c);
			break;
				
		//Next stage
		case NEXTLEVEL:
			doDrawPlaying (c);
			doDrawNextLevel (c);
			break;
			
		
		//Paused
		case PAUSED:
			doDrawPaused (c);
			break;

		case LEVELSELECT:
			doDrawMenuStage (c);
			break;
			
		//Title screen
		case MAINMENU:
			doDrawMainMenu (c);
			break;
			
		//Logo
		case LOGO:
			doDrawLogo (c);
			break;
			
		//Erase
		case ERASE:
			doDrawErase (c);
			break;
			
		//Script
		case SCRIPT:
			doDrawPlaying (c);
			doDrawScript (c);
			
			break;
		
		case REWIND:
			doDrawPlaying (c);
			doDrawRewind (c);
			break;
			
		case CINEMATIC:
			doDrawCinematic (c);
			break;
			
        case STAGEINFO:
        	doDrawStageInfo (c);
        	break;
		}
    }


	/**
	 * Paints background bitmap destBg for background number bg, tinted toward col. It fills with
	 * col, adds a white gradient over the lower three quarters unless clearAll, then draws each
	 * element that droidFile.loadBackground lists. Several shapes use rand, so the scenery varies
	 * slightly each time. With clearAll a drawFrame border covers everything.
	 */
	private void prepareBackground (Bitmap destBg, int bg, int col, boolean clearAll)
	{
    	//Main bg
        Path path = new Path ();
        int color = col;
        Paint mainPaint = new Paint();
        bgDst = new Rect (0, 0, scrWidth, scrHeight);
        // Everything is drawn into destBg, which must be mutable for Canvas to accept it.
        Canvas ca = new Canvas (destBg);
        
        // col is 24-bit, and subtracting 0x01000000 makes it opaque.
        mainPaint.setColor (color - 0x01000000);
        ca.drawRect(0, 0, ca.getWidth(), scrHeight, mainPaint);
        
        if (!clearAll)
        {
	        // Gradient from the plain colour a quarter of the way down to white at the bottom,
	        // mirrored if drawn beyond.
	        mainPaint.setShader (new LinearGradient(0, background.getHeight() / 4, 0, background.getHeight(), color - 0x01000000, 0xffffffff, Shader.TileMode.MIRROR));
	        ca.drawRect(0, background.getHeight() / 4, background.getWidth(), background.getHeight(), mainPaint); 
	        
	        mainPaint.setShader (null);
        }
    
        //Draw shapes to the background bitmap
        bgs.clear ();

        // -1 paints only the plain fill.
        if (bg != -1)
        {
            droidFile.loadBackground ( bgs, bg, context );
	
	        //Scale each element's position to screen coordinates
	        for (int c = 1; c < bgs.size (); c++)
	        {
	            // Element positions are stored in slots, with Y counted up from the bottom. For
	            // example, Param[1] = 5 gives 50 units, or x = 170 px at scrVar 3.4. Param[2] = 10
	            // with HEIGHT 564.7 gives (int)(565.7 - 100) = 465 units, or y = 1581 px. Index 0
	            // of bgs is not drawn.
	            bgs.get (c).Param [1] = (int) (bgs.get (c).Param [1] * 10.0f);
	            bgs.get (c).Param [2] = (int) (Global.HEIGHT + 1.0f - bgs.get (c).Param [2] * 10.0f);
	            float x = bgs.get (c).Param [1] * scrVar;
	            float y = bgs.get (c).Param [2] * scrVar;
	            // Param[5] and Param[6] are the width and height in slots. Param[3] picks the
	            // shape below, and Param[4] is the blend strength that mod uses toward col.
	            float w = iSlot * bgs.get(c).Param [5];
	            float h = iSlot * bgs.get(c).Param [6];
	            
	            RectF arc = new RectF (0, 0, 0, 0);
	            path.reset ();
	
	            switch (bgs.get(c).Param [3])
	            {
		            //Two-tone kite
	                case 0:
	                	// Two triangles meeting on the centre line: the left half with a
	                	// white-to-tint gradient, the right half in a flat darker tint.
	                	mainPaint.setShader (new LinearGradient(x, y, x + w, y + h, new int[] {Color.WHITE, mod (0xf1bf35, color, bgs.get (c).Param[4]), mod (0xf1bf35, color, bgs.get (c).Param[4])}, null, Shader.TileMode.MIRROR));
	                	path.moveTo (x + (w / 2) , y);
	                	path.lineTo (x , y + h - (h / 5) );
	                	path.lineTo (x + (w / 2) , y + h);     
	                	path.lineTo (x + (w / 2) , y);
	
	                	ca.drawPath(path, mainPaint);
	
	                	mainPaint.setColor (mod (0xcfa535, color, bgs.get (c).Param[4]));
	                	mainPaint.setShader (null);
	
	                	path.reset ();
	                	path.moveTo (x + (w / 2) , y);
	                	path.lineTo (x + (w) , y + h - (h / 5) );
	                	path.lineTo (x + (w / 2) , y + h);     
	                	path.lineTo (x + (w / 2) , y);
	                	
	                	ca.drawPath(path, mainPaint);
	
	                break;
	
	                //Rounded hump
	                case 1:
	                	// A quadratic hump from the bottom-left to the bottom-right corner, with
	                	// its control point h above the top.
	                	path.moveTo (x, y + h);
	                	path.quadTo (x + w / 2, y - h, x + w, y + h);
	                	path.lineTo (x, y + h);  
	    
	                	mainPaint.setShader (new LinearGradient(x, y, x + w, y + h, new int[] {Color.WHITE, mod (0x4a5a69, color, bgs.get (c).Param[4]), mod (0x4a5a69, color, bgs.get (c).Param[4])}, null, Shader.TileMode.MIRROR));
	                	ca.drawPath(path, mainPaint);
	                break;
	
	            	//Dome
	                case 2:
	                	// The upper half of a circle w across (arcTo from 0 sweeping -180), with
	                	// straight sides down to y + h.
	                	arc.set (x, y, x + w, y + w);                                    
	
	                	path.moveTo (x + w, y + w);
	              
	                	path.arcTo (arc, 0, -180, true);
	                	path.lineTo (x , y  + h);                
	                	path.lineTo (x + w, y  + h); 
	
	                	mainPaint.setShader (new LinearGradient(x, y, x + w, y + h, new int[] {Color.WHITE, mod (0x66d334, color, bgs.get (c).Param[4]), mod (0x66d334, color, bgs.get (c).Param[4])}, null, Shader.TileMode.MIRROR));
	                	ca.drawPath(path, mainPaint);
	
	                break;
	
	                //Column with rounded cap
	                case 3:
	                	// A trunk inset a quarter slot on each side, topped by a one-slot rounded
	                	// cap with its own gradient.
	                	mainPaint.setShader (new LinearGradient(x, y, x, y + h, new int[] {mod (0xd59f40, color, bgs.get (c).Param[4]), mod (0xd59f40, color, bgs.get (c).Param[4]), mod (0x77571f, color, bgs.get (c).Param[4])}, null, Shader.TileMode.MIRROR));
	                	ca.drawRect(x + iSlot / 4, y, x + w - iSlot / 4, y + h, mainPaint);
	                	mainPaint.setShader (new LinearGradient(x, y, x, y + iSlot, new int[] {mod (0xa0ff60, color, bgs.get (c).Param[4]), mod (0x43c221, color, bgs.get (c).Param[4]), mod (0x43c221, color, bgs.get (c).Param[4])}, null, Shader.TileMode.MIRROR));
	                	ca.drawRoundRect (new RectF (x, y, x + w, y + iSlot), iSlot/4, iSlot/4, mainPaint);
	                break;
	
	                //Cloud with highlight
	                case 4:
	                	// Cloud outline 3w wide and 2w tall built from three cubic bumps; the
	                	// highlight below repeats it inset by 2 px.
	                	float aux = w * 2;
                        float aux2 = w * 3;
                        
                        mainPaint.setColor (mod (0xc8eaf1, color, bgs.get (c).Param[4]));
                        path.moveTo (x,y + aux);
                        path.cubicTo(x, y + aux / 2, (x + (aux2 / 12 * 3)), y + (aux / 2), (x + (aux2 / 12 * 3)), y + aux / 4 * 3);
                        path.cubicTo (x + (aux2 / 12 * 3), y, x + (aux2 / 3 * 2), y, x + (aux2 / 3 * 2),  y + aux / 2);
                        path.cubicTo (x + (aux2 / 3 * 2), y + aux / 4, x + aux2, y + aux / 4, x + aux2, y + aux);
                        path.lineTo (x + 0, y + aux);   
                        ca.drawPath (path, mainPaint);
                        path.reset ();
                        
                        //Highlights
                        mainPaint.setShader (new LinearGradient(x, y + iSlot / 2, x, y + aux, new int[] {mod (0xffffff, color, bgs.get (c).Param[4]), mod (0xffffff, color, bgs.get (c).Param[4]), mod (0xc8eaf1, color, bgs.get (c).Param[4])}, null, Shader.TileMode.MIRROR));
	                	path.moveTo (x + 2, y + aux - 2);
	                	path.cubicTo(x + 2, y + (aux / 2), (x + (aux2 / 12 * 3)), y + (aux / 2), (x + (aux2 / 12 * 3)), y + aux / 4 * 3 + 2);
	                	path.cubicTo (x + (aux2 / 12 * 3), y, x + (aux2 / 3 * 2), y + 2, x + (aux2 / 3 * 2),  y + aux / 2 + 2);
	                	path.cubicTo (x + (aux2 / 3 * 2), y + aux / 4, x + aux2, y + aux / 4, x + aux2 - 2, y + aux - 2);
	                	path.lineTo (x + 2, y + aux - 2);
	                	ca.drawPath (path, mainPaint);
	                    
	                break;
	                
	                //Plain dome
	                case 5:
	                	mainPaint.setColor (mod (0xffffff, color, bgs.get (c).Param[4]));
	                	arc.set (x, y, x + w, y + w);                                    
		
		                path.moveTo (x + w, y + w);
		              
		                path.arcTo (arc, 0, -180, true);
		                path.lineTo (x , y  + h);                
		                path.lineTo (x + w, y  + h); 

		                ca.drawPath (path, mainPaint);
		                path.reset();
	                	break;
	                
	                //Smoke
	                case 6:
	                	mainPaint.setColor (mod (0x205f18, color, bgs.get (c).Param[4]));
	                	// Param[5] puffs drawn 3 slots apart, each wobbled by a random 0 to 3
	                	// eighths of a slot. A base rectangle is added when h exceeds 1.
	                	for (int s = 0; s < bgs.get (c).Param[5]; s++)
		                {
		                    int tmpx = (int) x + (s * iSlot * 3);
		                    int rnd = ( ( iSlot / 8) * rand.nextInt ( 4 ) );
		                    
		                    path.reset ();
		                    path.moveTo  (tmpx + (int) (iSlot * 1.5), y + rnd);
		                    path.quadTo  (tmpx - iSlot + rnd, y + iSlot * 2, tmpx + (int) (iSlot * 1.5), y + iSlot - iSlot / 5);
		                    path.quadTo  (tmpx - iSlot * 2, y + iSlot * 3, tmpx + (int) (iSlot * 1.5), y + iSlot * 2);
		                    path.lineTo  (tmpx + (int) (iSlot * 1.5), y + iSlot * 2);
		                    path.quadTo  (tmpx + iSlot * 5, y + iSlot * 3, tmpx + (int) (iSlot * 1.5), y + iSlot - iSlot / 5);
		                    path.quadTo  (tmpx + iSlot * 4 - rnd, y + iSlot * 2, tmpx + (int) (iSlot * 1.5), y + rnd);
		                	
		                	ca.drawPath (path, mainPaint);
		                }
	                	
	                	//Base below the puffs
	                	if (h > 1)
	                		ca.drawRect (x, y + (iSlot * 2), x + (w * 3), y + ((h - 1) * 2), mainPaint);
	                break;
	                
	                //Block with curved top
	                case 7:
	                	mainPaint.setShader (new LinearGradient(x, y, x, y + h, new int[] {mod (0x746548, color, bgs.get (c).Param[4]), mod (0x665638, color, bgs.get (c).Param[4]), mod (0x665638, color, bgs.get (c).Param[4])}, null, Shader.TileMode.MIRROR));
	                	// The roof's control point sits at a random 1/8 to 7/8 of the width, which
	                	// changes the curve each time the background is prepared.
	                	int roof = (int)((w / 8 * ( rand.nextInt ( 7 ) + 1 )));
	                	 
	                	path.moveTo (x, y + iSlot / 2);
	                	path.quadTo (x + roof, y - iSlot / 2, x + w, y + iSlot / 2);
	                	path.lineTo (x + w, y + h);
	                	path.lineTo (x, y + h);
	                	path.lineTo (x, y + iSlot / 2);
	                	                
	                	ca.drawPath(path, mainPaint);
	                break;
	
	                //Spike
	                case 8:
	                	// A thin spike from a quarter to three quarters of a slot wide, peaking
	                	// about a slot above its top.
	                	mainPaint.setShader (new LinearGradient(x, y, x + iSlot, y + h, new int[] {mod (0x746548, color, bgs.get (c).Param[4]), mod (0x665638, color, bgs.get (c).Param[4]), mod (0x665638, color, bgs.get (c).Param[4])}, null, Shader.TileMode.MIRROR));
	                    
	                	path.moveTo (x + (iSlot / 4), y + h);
	                	path.quadTo (x + (iSlot / 2), y - iSlot, x + ((iSlot / 4) * 3), y + h);
	                	path.lineTo (x + (iSlot / 4), y + h);
	                	                
	                	ca.drawPath(path, mainPaint);
	                break;
	                
	                //Hanging spike
	                case 9:
	                	// The same spike pointing down, with a rectangle above it when h exceeds
	                	// 1.
	                	mainPaint.setShader (new LinearGradient(x, y + h, x + w, y, new int[] {mod (0x746548, color, bgs.get (c).Param[4]), mod (0x665638, color, bgs.get (c).Param[4]), mod (0x665638, color, bgs.get (c).Param[4])}, null, Shader.TileMode.MIRROR));
	                       
	                	path.moveTo (x + (iSlot / 4), y);
	                	path.quadTo (x + (iSlot / 2), y + h + iSlot, x + ((iSlot / 4) * 3), y);
	                	path.lineTo (x + (iSlot / 4), y);
	                	                
	                	ca.drawPath(path, mainPaint);
	                	
	                	if (h > 1)	
	                		ca.drawRect (x, y - 3 * iSlot - iSlot / 4, x + w, y - 3 * (h - 1) + iSlot / 4, mainPaint);
	                	
	                break;
	                
	                //Dome
	                case 0x0A:
	                	mainPaint.setShader (new LinearGradient(x, y, x + w, y + h, new int[] {mod (0xffffff, color, bgs.get (c).Param[4]), mod (0xe8c422, color, bgs.get (c).Param[4]), mod (0xe8c422, color, bgs.get (c).Param[4])}, null, Shader.TileMode.MIRROR));
	                	arc.set (x, y, x + w, y + w);                                    
	
	                	path.moveTo (x + w, y + w);
	              
	                	path.arcTo (arc, 0, -180, true);
	                	path.lineTo (x , y  + h);                
	                	path.lineTo (x + w, y  + h);                    
	                	ca.drawPath(path, mainPaint);
	                break;
	                
	                //Dome
	                case 0x0B:
	                	mainPaint.setShader (new LinearGradient(x, y, x + w, y + h, new int[] {mod (0xffffff, color, bgs.get (c).Param[4]), mod (0xca3b03, color, bgs.get (c).Param[4]), mod (0xca3b03, color, bgs.get (c).Param[4])}, null, Shader.TileMode.MIRROR));
	                	arc.set (x, y, x + w, y + w);                                    
	
	                	path.moveTo (x + w, y + w);
	              
	                	path.arcTo (arc, 0, -180, true);
	                	path.lineTo (x , y  + h);                
	                	path.lineTo (x + w, y  + h);                    
	                	ca.drawPath(path, mainPaint);
	                break;
	                
	                //Curved pillar
	                case 0x0C:
	                	mainPaint.setShader (new LinearGradient(x, y, x + w, y, new int[] {mod (0x746548, color, bgs.get (c).Param[4]), mod (0x746548, color, bgs.get (c).Param[4]), mod (0x665638, color, bgs.get (c).Param[4])}, null, Shader.TileMode.MIRROR));
	                	                       
	                    // Two concave sides of a 2w by 3h pillar whose curvature is nudged by a
	                    // random 0 to 2 eighths of a slot.
	                    int roof2 = (iSlot / 8) * ( rand.nextInt ( 3 ) );
	                	path.moveTo  (x, y);
	                	path.quadTo  (x + w - roof2, y + h * 3 / 2, x, y + h * 3);
	                	path.lineTo(x + w * 2, y + h * 3);
	                	path.quadTo  (x + w + roof2, y + h * 3 / 2, x + w * 2, y);
	                	path.lineTo  (x, y);	                   
	                	ca.drawPath(path, mainPaint);
	                break;
	                
	                //Block with curved bottom
	                case 0x0D:
	                	mainPaint.setShader (new LinearGradient(x, y - h, x, y, new int[] {mod (0x746548, color, bgs.get (c).Param[4]), mod (0x665638, color, bgs.get (c).Param[4]), mod (0x665638, color, bgs.get (c).Param[4])}, null, Shader.TileMode.MIRROR)); 
	                	               	 
	                	// Like case 7 with the curve at the bottom.
	                	int roof3 = (int)((w / 8 * ( rand.nextInt ( 7 ) + 1 )));
	                	 
	                	path.moveTo (x, y + h - iSlot / 2);
	                	path.quadTo (x + roof3, y + h + iSlot / 2, x + w, y + h - iSlot / 2);
	                	path.lineTo (x + w, y);
	                	path.lineTo (x, y);
	                	path.lineTo (x, y + h - iSlot / 2);
	                	                
	                	ca.drawPath(path, mainPaint);
	                break;
	                
	                //Trunk with rounded crown
	                case 0x0E:
	                	// These crown colours carry an alpha byte; mod removes it before blending.
	                	mainPaint.setColor (mod (0x916421, color, bgs.get (c).Param[4]));
	                	ca.drawRect (x + w / 4, y, x + (w / 4) * 3, y + h, mainPaint);
	                	
	                	mainPaint.setColor (mod (0xff66d334, color, bgs.get (c).Param[4]));
	                	ca.drawRoundRect (new RectF (x, y, x + w, y + h / 2), h / 2, h / 2, mainPaint);
	                	
	                	mainPaint.setColor (mod (0xff4fa81a, color, bgs.get (c).Param[4]));
	                	ca.drawRoundRect (new RectF (x + iSlot / 4, y + iSlot / 4, x + w, y + h / 2), h / 2, h / 2, mainPaint);
	                break;
	            }
	
	            // The shader is cleared after each element so the next one starts from a plain
	            // colour.
	            mainPaint.setShader (null);
	        }
        }
        
        //Draw border if needed
        if (clearAll)
        {
        	drawFrame (ca, 0, 0, virtualWidth, virtualHeight, 0, false, false); 
        }
	
        bgs.clear();
	}
	
	//Blends src towards col by op/8 per channel; op outside 1..7 leaves src unchanged
	private int mod (int src, int col, int op)
	{
	    if (op < 1 || op > 7)
	      return ( src - 0x01000000);
	 
	    // Removes any alpha byte, then splits the channels. For example, mod(0xF1BF35, 0x5DC4FF,
	    // 4): red 241 - ((241 - 93) / 8) * 4 = 169, green 191 - ((191 - 196) / 8) * 4 = 191
	    // (integer division truncates -5/8 to 0), blue 53 - ((53 - 255) / 8) * 4 = 153.
	    int tmp = src - ((src >> 24) * 0x01000000);
	    	
	    int sr = tmp / 65536;
	    tmp = tmp - (sr * 65536);
	
	    int sg = tmp / 256;
	    int sb = tmp - (sg * 256);
	
	    
	    tmp = col;
	    int cr = tmp / 65536;
	    tmp = tmp - (cr * 65536);
	   
	    int cg = tmp / 256;
	    int cb = tmp - (cg * 256);
	
	    // The channels are packed back, and the -0x01000000 term makes the result opaque.
	    return ( (sr - (((sr - cr)/ 8) * op)) * 0x010000 - 0x01000000) + ((sg - (((sg - cg) / 8) * op)) * 0x0100) + sb - (((sb - cb) / 8) * op);
	}
	
    private void drawBackground (int scrollX)
    {
        // background is two screens wide, so clamping the start at scrWidth keeps the window
        // inside it. For example, scrWidth 1080 and scroll 1500 give a source of 1080 to 2160.
        if (scrollX >= scrWidth)
        {
        	scrollX = scrWidth;
        }
        
        bgSrc.set (scrollX, 0, scrollX + scrWidth, scrHeight);
    }

    private void doDrawLogo(Canvas canvas) {
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, scrWidth, scrHeight, paint);

        // Shows the top-left 10x5 slots of bmpComic (the logo from the constructor), centred on
        // the white screen.
        elSrc.set(0, 0, iSlot * 10, iSlot * 5);
        elDst.set(iSlot * (virtualWidth / 2 - 5), iSlot * (virtualHeight / 2 - 3), iSlot * (virtualWidth / 2 + 5), iSlot * (virtualHeight / 2 + 2));
        canvas.drawBitmap(bmpComic, elSrc, elDst, paint);

        // When the logo time is over, script 2 plays as a cinematic.
        if (!tm_sleep.enabled) {
            cScript = 2;
            cScriptLine = 0;
            setState(CINEMATIC);
        }
    }

    private void doDrawMainMenu(Canvas canvas) {
        // Background color cycle: fade towards white, switch to the next color, fade back
        if (colorTempo >= 518) {
            // Cycle: frames 0 to 359 hold the colour, 360 to 438 fade toward white, 439 switches
            // to the next colour and jumps to white, and 440 to 517 fade toward the new colour. At
            // 518 the counter returns to 0, which sets the exact colour again.
            colorTempo = 0;
        }
        else if (colorTempo == 439) {
            colorStatus += 1;

           if (colorStatus > 4) {
               colorStatus = 0;
           }
        }
        else if (colorTempo > 439) {
            cRGB[0] -= deltaRGB[0];
            cRGB[1] -= deltaRGB[1];
            cRGB[2] -= deltaRGB[2];
        }
        else if (colorTempo >= 360) {
            cRGB[0] += deltaRGB[0];
            cRGB[1] += deltaRGB[1];
            cRGB[2] += deltaRGB[2];
        }

        if (colorTempo == 0 || colorTempo == 439) {
            switch (colorStatus)  {
                case 0:
                    cRGB[0] = 255;
                    cRGB[1] = 142;
                    cRGB[2] = 66;
                    break;
                case 1:
                    cRGB[0] = 77;
                    cRGB[1] = 211;
                    cRGB[2] = 253;
                    break;
                case 2:
                    cRGB[0] = 255;
                    cRGB[1] = 226;
                    cRGB[2] = 109;
                    break;
                case 3:
                    cRGB[0] = 114;
                    cRGB[1] = 206;
                    cRGB[2] = 115;
                    break;
                case 4:
                    cRGB[0] = 187;
                    cRGB[1] = 187;
                    cRGB[2] = 187;
                    break;
                default:
                    break;
            }

            // Step toward white over 80 frames; for colour 0 green moves by (255 - 142) / 80 =
            // 1.4125 and blue by (255 - 66) / 80 = 2.3625 per frame.
            deltaRGB[0] = (255 - cRGB[0]) / 80;
            deltaRGB[1] = (255 - cRGB[1]) / 80;
            deltaRGB[2] = (255 - cRGB[2]) / 80;

            // At 439 the delta is computed for the new colour, but the drawing restarts from white
            // and fades back down.
            if (colorTempo == 439) {
                cRGB[0] = 255;
                cRGB[1] = 255;
                cRGB[2] = 255;
            }
        }

        // Packs the channels as opaque ARGB with the same -0x1000000 trick as mod.
        drawFrame(canvas, 0, 0, virtualWidth, virtualHeight, 65536 * (int)cRGB[0] - 0x1000000 + 256 * (int)cRGB[1] + (int)cRGB[2], true, false);
        canvas.drawBitmap(bmpComic, iSlot * (virtualWidth / 2 - 12), iSlot * (virtualHeight / 2 - 10), null);

        if (tm_sleep.enabled) {
            // While tm_sleep runs, a white veil covers the menu with alpha 0xFF - frame * 8; for
            // example, frame 10 gives 0xAF.
            paint.setColor((0xFF - tm_sleep.getCurrentFrame() * 8) * 0x1000000 + 0x00FFFFFF);
            canvas.drawRect(0, 0, scrWidth, scrHeight, paint);
        }
        else {
            // The touch cue and the sound toggle appear only after the sleep; "SX" is drawn when
            // sound is off.
            drawAnimation(canvas, 12, iSlot * (virtualWidth - 5), iSlot * (virtualHeight - 3), 62);

            if (sound) {
                drawButton(canvas, iSlot * (virtualWidth / 2 - 1), iSlot * (virtualHeight / 2 + 4), "S", 2, 2, YELLOW, Color.WHITE);
            }
            else {
                drawButton(canvas, iSlot * (virtualWidth / 2 - 1), iSlot * (virtualHeight / 2 + 4), "SX", 2, 2, YELLOW, Color.WHITE, 2, true);
            }
        }

        // Advances once per drawn frame, so the cycle length depends on the frame rate.
        colorTempo += 1;
    }

    private void doDrawStart(Canvas canvas) {
        // The touch cue that invites the tap starting play; START's touch handler reacts even
        // while tm_sleep runs.
        drawAnimation(canvas, 12, iSlot * (virtualWidth / 2 + 2), iSlot * (virtualHeight / 2 + 1), 62);
    }

    private void doDrawStageInfo(Canvas canvas) {
        if (gameState == START) {
            return;
        }

        // The background was repainted and rewound by setState(STAGEINFO).
        canvas.drawBitmap(background, bgSrc, bgDst, null);

        String starInfo = "";
        // Recounts the level's stars from its saved bits; this value also feeds the HUD once play
        // starts.
        starsCount = 0;

        if ((stages.get(cLevel).Param[3] & 1) != 0) {
            starsCount += 1;
        }

        if ((stages.get(cLevel).Param[3] & 2) != 0) {
            starsCount += 1;
        }

        if ((stages.get(cLevel).Param[3] & 4) != 0) {
            starsCount += 1;
        }

        // One glyph per star the level holds: "G" for collected, "C" for missing.
        for (int i = 0; i < stages.get(cLevel).Param[2]; i++) {
            if (i < starsCount) {
                starInfo += "G";
            }
            else {
                starInfo += "C";
            }
        }

        paint.setColor(Color.BLACK);
        // Drawn at size 1 and centred, 4 slots from the top.
        drawString(canvas, 1, starInfo, (virtualWidth / 2) * iSlot, iSlot * 4, ALIGN_HCENTER, 1);
        drawCollectable(canvas, 4, iSlot, iSlot * 2);
        drawString(canvas, " X" + Integer.toString(lifes), iSlot * 2, iSlot * 3, 0, 1);
        drawCollectable(canvas, 0, iSlot, iSlot * 4);
        drawString(canvas, " X" + points, iSlot * 2, iSlot * 5, ALIGN_VCENTER, 1);

        drawString(canvas, "level " + Integer.toString(cLevel), (virtualWidth / 2) * iSlot, iSlot * 2, ALIGN_HCENTER, 1);
        String levelsFps = " ";

        // One entry per level of the current group of eight. For example, cLevel 10 covers levels
        // 9 to 16, each "F " if finished and "E " otherwise. stages must have entries up to the
        // end of that group.
        for (int i = ((cLevel - 1) / 8) * 8 + 1; i < ((cLevel - 1) / 8) * 8 + 9; i++) {
            if (stages.get(i).Param[5] == 2) {
                levelsFps +=  "F ";
            }
            else {
                levelsFps +=  "E ";
            }
        }

        // Alignment 5 centres the row on the point.
        drawString(canvas, levelsFps, (virtualWidth / 2) * iSlot, iSlot * (virtualHeight - 5), 5, 1);

        paint.setColor(Color.BLACK);
        canvas.drawRect(0, 0, scrWidth, 2 * iSlot, paint);
        canvas.drawRect(0, scrHeight - 2 * iSlot, scrWidth, scrHeight, paint);

        if (tm_blink.getCurrentFrame() == 0) {
            // Blinking marker over the current level. Each entry is two characters with an advance
            // of 0.8 slot each, so entries are 1.6 slots apart, and (cLevel - 1) % 8 picks the
            // entry.
            drawCollectable(canvas, 4, (int)(iSlot * (virtualWidth / 2 - 7) + (cLevel - 1) % 8 * 1.6f * iSlot), iSlot * (virtualHeight - 7));
        }

        if (!tm_sleep.enabled) {
            // Color.WHITE is -1, so drawButton draws a plain rounded button. The touch handler
            // maps this "Á" button at slot 2 to LEVELSELECT.
            drawButton(canvas, iSlot * 2, iSlot * (virtualHeight / 2 - 1), "\u00c1", 4, 2, YELLOW, Color.WHITE, tm_blink.getCurrentFrame(), false);
            drawAnimation(canvas, 12, iSlot * (virtualWidth - 6), iSlot * (virtualHeight / 2), 62);

            // The reward button appears only when unlockGift is 2. Tapping it calls showRewardAd
            // instead of starting the level.
            if (unlockGift == 2) {
                drawButton(canvas, iSlot * (virtualWidth / 2 - 4), iSlot * (virtualHeight / 2 - 2), "ZNreward", 8, 4, YELLOW, Color.WHITE, tm_blink.getCurrentFrame(), false);
            }
        }
    }

    private void doDrawPaused(Canvas canvas) {
        canvas.drawBitmap(background, bgSrc, bgDst, null);

        paint.setColor(Color.BLACK);
        canvas.drawRect(0, 0, scrWidth, 2 * iSlot, paint);
        canvas.drawRect(0, scrHeight - 2 * iSlot, scrWidth, scrHeight, paint);

        // Dims the play area between the two black bars.
        paint.setColor(0x8C000000);
        canvas.drawRect(0, 2 * iSlot, scrWidth, scrHeight - 2 * iSlot, paint);
        drawFrame(canvas, virtualWidth / 2 - 4, virtualHeight / 2 - 6, 8, 12, -7353127, false, true);

        drawString(canvas, "paused", iSlot * (virtualWidth / 2), iSlot * (virtualHeight / 2 - 5), 5, 1);

        // Button rows match the PAUSED touch areas: resume at -3, sound at 0, and at +3 the button
        // that crashes the player and forces a jump.
        drawButton(canvas, iSlot * (virtualWidth / 2 - 3), iSlot * (virtualHeight / 2 - 3), "R", 6, 2, YELLOW, Color.WHITE);
        drawButton(canvas, iSlot * (virtualWidth / 2 - 3), iSlot * (virtualHeight / 2 + 3), "\u00da", 6, 2, YELLOW, Color.WHITE);

        if (sound) {
            drawButton(canvas, iSlot * (virtualWidth / 2 - 3), iSlot * (virtualHeight / 2), "S", 6, 2, YELLOW, Color.WHITE);
        }
        else {
            drawButton(canvas, iSlot * (virtualWidth / 2 - 3), iSlot * (virtualHeight / 2), "SX", 6, 2, YELLOW, Color.WHITE, 2, true);
        }
    }

    private void doDrawErase(Canvas canvas) {
        drawFrame(canvas, 0, 0, virtualWidth, virtualHeight, -7353127, false, false);
        // Label 6 in the current language; the cancel ("L") and "ok" buttons only appear after the
        // sleep.
        drawString(canvas, Global.LABELS[6][cLanguage], iSlot * (virtualWidth / 2), iSlot * (virtualHeight / 2 - 3), ALIGN_HCENTER, 1);

        if (!tm_sleep.enabled) {
            drawButton(canvas, iSlot * (virtualWidth / 2 - 8), iSlot * (virtualHeight / 2 + 1), "L", 4, 2, YELLOW, Color.WHITE);
            drawButton(canvas, iSlot * (virtualWidth / 2 + 4), iSlot * (virtualHeight / 2 + 1), "ok", 4, 2, YELLOW, Color.WHITE);
        }
    }

    private void doDrawGameOver(Canvas canvas) {
        canvas.drawBitmap(background, bgSrc, bgDst, null);
        paint.setColor(Color.BLACK);

        drawFrame(canvas, 0, 0, virtualWidth, virtualHeight, -1437248171, true, false);

        // With no countdown running, and once the sleep is over, sound 4 plays once and the touch
        // cue appears.
        if (cScriptLine == 0 && !tm_sleep.enabled) {
            if (!stSound) {
                playSound(4);
            }

            stSound = true;
            drawAnimation(canvas, 12, iSlot * (virtualWidth / 2 + 1), iSlot * (virtualHeight - 5), 62);
        }

        paint.setColor(Color.BLACK);

        if (tm_sleep.getCurrentFrame() <= 10 && tm_sleep.enabled) {
            // During the last 10 sleep frames, the caption is drawn with alpha frame * 25.
            paint.setColor(tm_sleep.getCurrentFrame() * 25 * 0x1000000);
        }

        // Row 2 of bmpMessage, the caption stamped in the constructor.
        elSrc.set(0, 2 * iSlot, 18 * iSlot, 4 * iSlot);
        elDst.set(iSlot * (virtualWidth / 2 - 9), iSlot * (virtualHeight / 2 - 1), iSlot * (virtualWidth / 2 + 9), iSlot * (virtualHeight / 2 + 1));
        canvas.drawBitmap(bmpMessage, elSrc, elDst, paint);

        // drawPlayer picks the dizzy sprite because gameState is GAMEOVER.
        drawPlayer(canvas, (int) (player.X * scrVar), (int) ((player.Y + cameraPos + 1.0f) * scrVar), player.getState(), false, null);

        // Countdown after penalize. At 5 both level buttons are yellow. After each sleep
        // cScriptLine drops: at 4 (3 frames and sound 16) maxLevel + 2 turns grey, at 3 it waits
        // 30 frames, at 2 (3 frames and sound 16) maxLevel + 1 turns grey, then 30 and finally 10
        // frames before 0.
        if (cScriptLine > 0) {
            paint.setColor(Color.BLACK);

            if (cScriptLine > 4) {
                drawButton(canvas, iSlot * (virtualWidth / 2 + 2), iSlot * (virtualHeight - 8), Integer.toString(maxLevel + 2), 4, 3, YELLOW, Color.WHITE, tm_blink.getCurrentFrame(), false);
            }
            else {
                // Grey buttons show the number and, on a second line, the "B" glyph.
                drawButton(canvas, iSlot * (virtualWidth / 2 + 2), iSlot * (virtualHeight - 8), (Integer.toString(maxLevel + 2) + "NB"), 4, 3, 0xFF777777, Color.WHITE, 0, false);
            }

            if (cScriptLine > 2) {
                drawButton(canvas, iSlot * (virtualWidth / 2 - 6), iSlot * (virtualHeight - 8), Integer.toString(maxLevel + 1), 4, 3, YELLOW, Color.WHITE, tm_blink.getCurrentFrame(), false);
            }
            else {
                drawButton(canvas, iSlot * (virtualWidth / 2 - 6), iSlot * (virtualHeight - 8), (Integer.toString(maxLevel + 1) + "NB"), 4, 3, 0xFF777777, Color.WHITE, 0, false);
            }

            if (!tm_sleep.enabled) {
                cScriptLine -= 1;

                switch (cScriptLine) {
                    case 0:
                        tm_sleep.setFrames(10);
                        break;
                    case 1:
                        tm_sleep.setFrames(30);
                        stSound = false;
                        break;
                    case 2:
                        tm_sleep.setFrames(3);

                        if (!stSound) {
                            playSound(16);
                            stSound = true;
                        }

                        break;
                    case 3:
                        tm_sleep.setFrames(30);
                        stSound = false;
                        break;
                    case 4:
                        tm_sleep.setFrames(3);

                        if (!stSound) {
                            playSound(16);
                            stSound = true;
                        }

                        break;
                    default:
                        break;
                }
            }

            // Re-enabled on every frame while the countdown runs, so the touch handler stays
            // blocked until it reaches 0.
            tm_sleep.enabled = true;
        }

        paint.setColor(Color.BLACK);
        canvas.drawRect(0, 0, scrWidth, 2 * iSlot, paint);
        canvas.drawRect(0, scrHeight - 2 * iSlot, scrWidth, scrHeight, paint);
        // Animation 11 is drawn over the player, 10 units higher.
        drawAnimation(canvas, 11, (int)(player.X * scrVar), (int)((player.Y + cameraPos + 1.0f - 10) * scrVar), 0);
    }

    private void doDrawNextLevel(Canvas canvas) {
        String tmpRstars = "";

        // Stars held before this run: the HUD count minus the stars just earned.
        int tmpStars1 = starsCount - tmpStars;
        for (int i = 0; i < stages.get(cLevel).Param[2]; i++) {
            if (i < tmpStars1) {
                tmpRstars += "G";
            } else {
                tmpRstars += "C";
            }
        }
        if (tm_sleep.getCurrentFrame() <= 25 && tm_sleep.enabled) {
            // fade-in: alpha shrinks as the sleep timer advances
            paint.setColor(((250 - tm_sleep.getCurrentFrame() * 10)) << 24);

            canvas.drawRect(0, iSlot * 2, scrWidth, scrHeight - iSlot * 2, paint);
        }

        // Once the sleep is over, the fading frame and the captions appear, and the newly earned
        // stars are tallied one at a time.
        if (!tm_sleep.enabled) {
            drawFrame(canvas, 0, 0,
                    this.virtualWidth, this.virtualHeight, -2131116793, true, false);
            if (!tAnim[0].enabled) {
                // A star is counted only when no star animation is running. stSound alternates, so
                // a new star starts on every other frame in which tAnim[0] is idle.
                if (tmpStars > 0) {
                    if (!stSound) {
                        playSound(7);
                        stSound = true;
                        tmpStars--;
                        tmpStars1 = starsCount - tmpStars;
                        for (int i = 0; i < stages.get(cLevel).Param[2]; i++) {
                            if (i < tmpStars1) {
                                tmpRstars = tmpRstars.replaceFirst("G", "C");
                            }
                        }
                        // The star animation is placed over the star's position in the centred
                        // row, using the row length in slots.
                        UpdateSprites.loadAnimation(tAnim[0],
                                (((this.virtualWidth / 2) + tmpStars1 - 1) * iSlot) - ((tmpRstars.length() - 1) * iSlot / 2),
                                ((this.virtualHeight / 2) + 1) * iSlot, 9);

                    } else {
                        stSound = false;

                    }
                }
            }
            // A bonus run shows "bonus level" instead of the level number, and hides the star row.
            if (bonus == 0) {
                drawString(canvas, "level " + (cLevel),
                        (this.virtualWidth / 2 - 0) * iSlot,
                        (this.virtualHeight / 2 - 3) * iSlot,
                        5, 1.0F);
            } else
                drawString(canvas, "bonus level",
                        (this.virtualWidth / 2 - 0) * iSlot,
                        (this.virtualHeight / 2 - 3) * iSlot,
                        5, 1.0F);


            // Row 4 of bmpMessage, the caption stamped in the constructor.
            elSrc.set(0, (iSlot * 4), (iSlot * 18), (iSlot * 6));
            elDst.set((this.virtualWidth / 2 - 9) * iSlot, (this.virtualHeight / 2 - 2) * iSlot, (this.virtualWidth / 2 + 9) * iSlot, (this.virtualHeight / 2) * iSlot);
            canvas.drawBitmap(bmpMessage, elSrc, elDst, null);
        }

        if (bonus == 0) {
            drawString(canvas, 1, tmpRstars,
                    (this.virtualWidth / 2 - 0) * iSlot,
                    (this.virtualHeight / 2 - 0) * iSlot,
                    ALIGN_HCENTER, 1.0F);
        }

        paint.setColor(Color.BLACK);
        canvas.drawRect(0, 0, scrWidth, (2 * iSlot), paint);
        canvas.drawRect(0, scrHeight - (2 * iSlot), scrWidth, (scrHeight), paint);


        if (tAnim[0].enabled) {
            drawAnimation(canvas, tAnim[0].style, (int) tAnim[0].X, (int) tAnim[0].Y, tAnim[0].extraParam);
            // Advanced here because NEXTLEVEL runs no physics.
            UpdateSprites.updateAnimation(tAnim[0], mapa.getWorldTime(), 0, 0);
        } else {
            // The buttons appear after the tally. "Ú" at slot 2 replays the level and "Á" at slot
            // 26 opens level select; a tap elsewhere moves on to the next level.
            if (tmpStars == 0 && !tm_sleep.enabled) {
                if (bonus == 0) {
                    drawButton(canvas, 2 * iSlot, (this.virtualHeight / 2 - 1) * iSlot, "Ú", 4, 2, YELLOW, -1, tm_blink.getCurrentFrame(), false);
                    drawButton(canvas, 25 * iSlot + iSlot, (this.virtualHeight / 2 - 1) * iSlot, "Á", 4, 2, YELLOW, -1, tm_blink.getCurrentFrame(), false);
                }
                drawAnimation(canvas, 12, (virtualWidth / 2 + 1) * iSlot, (this.virtualHeight - 6) * iSlot, 62);
            }
        }
        mapa.externalRefreshTime();


    }

    private void doDrawPlayerLost(Canvas canvas) {


        // Once the sleep is over: the fading frame, sound 4 once, the level-select button and the
        // caption from row 0 of bmpMessage.
        if (!tm_sleep.enabled) {
            drawFrame(canvas, 0, 0,
                    this.virtualWidth, this.virtualHeight, -1605020331, true, false);
            if (!stSound) {
                playSound(4);
                stSound = true;

            }
            drawButton(canvas, 2 * iSlot, (this.virtualHeight / 2 - 1) * iSlot, "Á", 4, 2, YELLOW, -1, tm_blink.getCurrentFrame(), false);

            elSrc.set(0, 0, (iSlot * 18), (iSlot * 2));
            elDst.set((this.virtualWidth / 2 - 9) * iSlot, (this.virtualHeight / 2 - 1) * iSlot, (this.virtualWidth / 2 + 9) * iSlot, (this.virtualHeight / 2 + 1) * iSlot);
            canvas.drawBitmap(bmpMessage, elSrc, elDst, null);
            // How far the map was played, at size 2 and centred.
            drawString(canvas, 2, mapa.getMapPercent() + "%",
                    (this.virtualWidth / 2 - 0) * iSlot,
                    (this.virtualHeight / 2 + 2) * iSlot,
                    5, 1.0F);
        }

        paint.setColor(Color.BLACK);
        if (tm_sleep.getCurrentFrame() <= 10 && tm_sleep.enabled) {
            paint.setColor((25 * tm_sleep.getCurrentFrame()) << 24);

        }
        paint.setColor(Color.BLACK);

        canvas.drawRect(0, 0, scrWidth, (2 * iSlot), paint);
        canvas.drawRect(0, scrHeight - (2 * iSlot), scrWidth, (scrHeight), paint);
        drawString(canvas, "level " + (cLevel),
                (this.virtualWidth / 2 - 0) * iSlot,
                (this.virtualHeight / 2 - 3) * iSlot,
                ALIGN_HCENTER, 1.0F);


        // The touch cue appears once the sleep is over; a tap off the button retries via
        // STAGEINFO.
        if (!tm_sleep.enabled) {
            drawAnimation(canvas, 12, (virtualWidth / 2 + 1) * iSlot, (this.virtualHeight - 5) * iSlot, 218);
        }

    }


    private void doDrawScript(Canvas canvas) {
        // script finished while in script state: back to in-game
        if (cScriptLine >= Global.SCENE_SCRIPT[cScript].length && gameState == SCRIPT) {
            // The end of the script returns to play directly without setState, so the level timers
            // and bitmaps are left as they are.
            gameState = PLAYING;
            player.idle = false;
            cScript = -1;
            player.run();
            mapa.tutoY = -1;
            mapa.tutoX = -1;
        } else {
            // A line in braces is a command, run through rScript.
            if (Global.SCENE_SCRIPT[cScript][cScriptLine].startsWith("{") &&
                    Global.SCENE_SCRIPT[cScript][cScriptLine].endsWith("}")) {
                if (Global.SCENE_SCRIPT[cScript][cScriptLine].length() > 2) {

                    // The post-increment moves to the next line before rScript runs, and the
                    // substring removes the braces.
                    rScript(Global.SCENE_SCRIPT[cScript][cScriptLine++].substring(1,
                            Global.SCENE_SCRIPT[cScript][cScriptLine - 1].length() - 1));
                }
            } else {
                // Text lines are "text/flag"; a second field requests the demonstration for this
                // script.
                String[] textTut = Global.SCENE_SCRIPT[cScript][cScriptLine].split("/");
                if (!stSound) {
                    playSound(2);
                    stSound = true;

                }
                // "$n" refers to a translated label
                if (textTut[0].startsWith("$")) {
                    // "$n" draws translated label n at size 0.
                    drawString(canvas, Global.LABELS[Integer.parseInt(textTut[0]
                                    .substring(1))][cLanguage],
                            this.virtualWidth / 2 * iSlot,
                            iSlot * 4,
                            ALIGN_HCENTER, 1.0F);
                } else {
                    drawString(canvas, textTut[0],
                            this.virtualWidth / 2 * iSlot,
                            iSlot * 4,
                            ALIGN_HCENTER, 0.0F);
                }

                if (textTut.length > 1) {
                    paint.setColor(0x88000000);
                    // By default the demonstration sits left of the centre, 6 slots down. When the
                    // map gives a tutorial point, it follows that point and the camera.
                    int tutoPixX = (virtualWidth / 2 - 5) * iSlot;
                    int tutoPixY = iSlot * 6;
                    if (mapa.tutoX != -1 && mapa.tutoY != -1) {
                        tutoPixX = (int) (this.mapa.tutoX * this.scrVar) + iSlot * 3;
                        tutoPixY = (int) ((this.mapa.tutoY + cameraPos + 1) * this.scrVar) - iSlot * 2;
                    }
                    // The demonstration depends on the script number: 1, 12, 8 and 9 each show a
                    // different arrangement of tutorial art, player pose and cue.
                    switch (cScript) {
                        case 1:

                            elSrc.set(0, (iSlot), (iSlot), (iSlot * 3));
                            elDst.set((tutoPixX + iSlot * 3), (tutoPixY + iSlot * 7), (tutoPixX + iSlot * 4), (tutoPixY + iSlot * 9));
                            canvas.drawBitmap(bmpTutorial, elSrc, elDst, null);
                            drawPlayer(canvas,
                                    (tutoPixX + iSlot * 4),
                                    (tutoPixY + iSlot * 4),
                                    1, false, paint);
                            drawAnimation(canvas, 15, (tutoPixX + iSlot * 2), (tutoPixY + iSlot * 6), 62);
                            break;
                        case 12:
                            elSrc.set(0, 0, (iSlot * 2), (iSlot * 3));
                            elDst.set((tutoPixX - iSlot), tutoPixY + iSlot * 4, tutoPixX + iSlot, tutoPixY + iSlot * 7);
                            canvas.drawBitmap(bmpTutorial, elSrc, elDst, null);


                            elSrc.set(iSlot, 0, (iSlot * 2), (iSlot));
                            elDst.set((tutoPixX + iSlot), (tutoPixY + iSlot * 3), (tutoPixX + iSlot * 2), (tutoPixY + iSlot * 4));
                            canvas.drawBitmap(bmpTutorial, elSrc, elDst, null);

                            elSrc.set(iSlot, 0, (iSlot * 2), (iSlot));
                            elDst.set((tutoPixX + iSlot * 2), (tutoPixY + iSlot * 2), (tutoPixX + iSlot * 3), (tutoPixY + iSlot * 3));
                            canvas.drawBitmap(bmpTutorial, elSrc, elDst, null);

                            drawPlayer(canvas, (tutoPixX + iSlot * 3), (tutoPixY + (iSlot * -1)), 1, false, paint);
                            drawAnimation(canvas, 14, (tutoPixX - iSlot * 2), (tutoPixY + iSlot * 4), 62);
                            break;
                        case 8:

                            // Script 8 splits the long-click timer into phases: frames 32 and up,
                            // 16 to 31, and below 16 each place the art differently. The tap cue
                            // shows only during part of each phase.
                            if (tm_LongClick.getCurrentFrame() >= 32) {
                                elSrc.set(0, (iSlot), (iSlot), (iSlot * 3));
                                elDst.set((tutoPixX + iSlot), (tutoPixY + iSlot * 3 + (int) (((this.cameraPos + 1) * this.scrVar))), (tutoPixX + iSlot * 2), (tutoPixY + iSlot * 5 + (int) (((this.cameraPos + 1) * this.scrVar))));
                                canvas.drawBitmap(bmpTutorial, elSrc, elDst, null);
                                drawPlayer(canvas, (tutoPixX + iSlot * 2), tutoPixY + (int) (((this.cameraPos + 1) * this.scrVar)), 1, false, paint);
                                if (tm_LongClick.getCurrentFrame() < 40) {
                                    drawAnimation(canvas, 15, (tutoPixX + iSlot), tutoPixY + iSlot * 9 + (int) (((this.cameraPos + 1) * this.scrVar)), 62);
                                }
                            } else if (tm_LongClick.getCurrentFrame() < 32 && tm_LongClick.getCurrentFrame() >= 16) {
                                elSrc.set(0, (iSlot), (iSlot), (iSlot * 3));
                                elDst.set((tutoPixX), (tutoPixY + iSlot * 5), (tutoPixX + iSlot), (tutoPixY + iSlot * 7));
                                canvas.drawBitmap(bmpTutorial, elSrc, elDst, null);
                                drawPlayer(canvas, (tutoPixX + iSlot),
                                        tutoPixY + iSlot * 2, 1, false, paint);
                                if (tm_LongClick.getCurrentFrame() < 24) {
                                    drawAnimation(canvas, 15, (tutoPixX + iSlot),
                                            tutoPixY + iSlot * 9 + (int) (((this.cameraPos + 1) * this.scrVar)), 62);
                                }
                            } else if (tm_LongClick.getCurrentFrame() < 16) {
                                elSrc.set((iSlot), 0, (iSlot * 2), (iSlot));
                                elDst.set((tutoPixX - iSlot), (tutoPixY + iSlot * 7), (tutoPixX), (tutoPixY + iSlot * 8));
                                canvas.drawBitmap(bmpTutorial, elSrc, elDst, null);
                                elSrc.set(0, 0, (iSlot * 2), (iSlot * 3));
                                elDst.set((tutoPixX - iSlot * 3), (tutoPixY + iSlot * 8), (tutoPixX - iSlot), (tutoPixY + iSlot * 11));
                                canvas.drawBitmap(bmpTutorial, elSrc, elDst, paint);
                                drawPlayer(canvas, (tutoPixX),
                                        (tutoPixY + iSlot * 5),
                                        1, false, paint);
                                if (tm_LongClick.getCurrentFrame() < 8) {
                                    drawAnimation(canvas, 15, (tutoPixX + iSlot), (tutoPixY + iSlot * 9 + (int) (((this.cameraPos + 1) * this.scrVar))), 62);
                                }
                            }
                            break;
                        case 9:
                            elSrc.set(0, (iSlot), (iSlot), (iSlot * 3));
                            elDst.set((tutoPixX + iSlot), (tutoPixY + iSlot * 3), (tutoPixX + iSlot * 2), (tutoPixY + iSlot * 5));
                            canvas.drawBitmap(bmpTutorial, elSrc, elDst, null);
                            // Block animation with a spread of 6 * 300 / 100 * scrVar pixels
                            // around the demonstration.
                            drawAnimation(canvas, 0, tutoPixX + (int) (iSlot * 2.5), (tutoPixY + (iSlot * -2)), (6 * 300));
                            drawPlayer(canvas,
                                    (tutoPixX + iSlot * 2),
                                    tutoPixY,
                                    1, false, paint);
                            break;
                    }
                }
                paint.setColor(Color.BLACK);

                canvas.drawRect(0, 0, scrWidth, (2 * iSlot), paint);
                canvas.drawRect(0, scrHeight - (2 * iSlot), scrWidth, (scrHeight), paint);

                // The touch cue at the right edge invites the tap that advances the line.
                drawAnimation(canvas, 12, (virtualWidth - 3) * iSlot, (this.virtualHeight / 2 + 1) * iSlot, 0);

            }
        }
    }

	private void doDrawCinematic(Canvas canvas) {
		if (Global.SCENE_SCRIPT[this.cScript][this.cScriptLine].startsWith("{")
				&& Global.SCENE_SCRIPT[this.cScript][this.cScriptLine].endsWith("}")) {
			// a line in braces is a script command
			if (Global.SCENE_SCRIPT[this.cScript][this.cScriptLine].length() > 2) {
				// The line counter advances before the command runs, so a command that changes
				// cScript or cScriptLine (such as THEEND) is not undone here.
				this.cScriptLine++;
				rScript(Global.SCENE_SCRIPT[this.cScript][this.cScriptLine - 1]
						.substring(1, Global.SCENE_SCRIPT[this.cScript][this.cScriptLine - 1].length() - 1));
			}
		} else {
			// scene line: text/sound/frames/vignettes...
			String[] parts = Global.SCENE_SCRIPT[this.cScript][this.cScriptLine].split("/");
			// Scene lines need at least text, sound, frames and one vignette field.
			if (parts.length >= 4) {
				if (!this.tm_sleep.enabled) {
					// At the last line, the end of the sleep hands over to the main menu.
					if (this.cScriptLine + 1 >= Global.SCENE_SCRIPT[this.cScript].length) {
						setState(MAINMENU);
						return;
					}
					// Moves to the next line and, unless it is a command, starts its timer, plays
					// its sound (-1 means none) and redraws its vignettes.
					this.cScriptLine++;
					if (!Global.SCENE_SCRIPT[this.cScript][this.cScriptLine].startsWith("{")
							|| !Global.SCENE_SCRIPT[this.cScript][this.cScriptLine].endsWith("}")) {
						String[] next = Global.SCENE_SCRIPT[this.cScript][this.cScriptLine].split("/");
						this.tm_sleep.setFrames(Integer.parseInt(next[2]));
						this.tm_sleep.enabled = true;
						if (Integer.parseInt(next[1]) != -1) {
							playSound(Integer.parseInt(next[1]));
						}
						this.bmpComic.eraseColor(0);
						for (int k = 3; k < next.length; k++) {
							decodePaths(this.context, "svg_vign" + next[k], this.bmpComic, 3, new int[]{0}, new int[]{0});
						}
					}
				}
				// "$" lines get a light frame and large spacing (tAnim 2). The "$" itself has no
				// glyph and is skipped by drawString.
				if (parts[0].startsWith("$")) {
					drawFrame(canvas, 0, 0, virtualWidth, virtualHeight, 0xffcccccc, false, false);
					drawString(canvas, 0, parts[0], (virtualWidth / 2) * iSlot, ((virtualHeight / 2) - 4) * iSlot, 5, 2);
				} else if (parts[0].length() > 0) {
					drawFrame(canvas, 0, 0, virtualWidth, virtualHeight, 0xff222222, false, false);
					// The three ending keys draw fixed texts; ending1 and ending2 add the candy
					// tally built by THEEND.
					if (parts[0].compareTo("ending0") == 0) {
						drawString(canvas, "thanks for playing!", (virtualWidth / 2) * iSlot, ((virtualHeight / 2) - 1) * iSlot, ALIGN_HCENTER, 1);
					} else if (parts[0].compareTo("ending1") == 0) {
						drawString(canvas, "thanks for playing!", (virtualWidth / 2) * iSlot, ((virtualHeight / 2) - 1) * iSlot, ALIGN_HCENTER, 1);
						drawString(canvas, 2, "bigcandies collected:", (virtualWidth / 2) * iSlot, ((virtualHeight / 2) + 1) * iSlot, ALIGN_HCENTER, 1);
						drawString(canvas, this.strCandies, (virtualWidth / 2) * iSlot, ((virtualHeight / 2) + 2) * iSlot, ALIGN_HCENTER, 1);
					} else if (parts[0].compareTo("ending2") == 0) {
						drawString(canvas, 1, "the end!", (virtualWidth / 2) * iSlot, ((virtualHeight / 2) - 4) * iSlot, ALIGN_HCENTER, 1);
						drawString(canvas, "thanks for playing!", (virtualWidth / 2) * iSlot, ((virtualHeight / 2) - 1) * iSlot, ALIGN_HCENTER, 1);
						drawString(canvas, 2, "bigcandies collected:", (virtualWidth / 2) * iSlot, ((virtualHeight / 2) + 1) * iSlot, ALIGN_HCENTER, 1);
						drawString(canvas, this.strCandies, (virtualWidth / 2) * iSlot, ((virtualHeight / 2) + 2) * iSlot, ALIGN_HCENTER, 1);
					} else if (Integer.parseInt(parts[3]) == 12) {
						// Vignette field 12 moves the text to the centre.
						drawString(canvas, parts[0], (virtualWidth / 2) * iSlot, (virtualHeight / 2) * iSlot, 5, 1);
					} else {
						drawString(canvas, parts[0], (virtualWidth / 2) * iSlot, ((virtualHeight / 2) - 5) * iSlot, 5, 1);
					}
				} else {
					drawFrame(canvas, 0, 0, virtualWidth, virtualHeight, 0xffcccccc, false, false);
				}
				// A vignette field of -1 means no picture.
				if (Integer.parseInt(parts[3]) != -1) {
					canvas.drawBitmap(this.bmpComic, ((virtualWidth / 2) - 12) * iSlot, ((virtualHeight / 2) - 7) * iSlot, paint);
				}
				paint.setColor(0xff000000);
			}
		}
		// The touch cue stays at the bottom right on every frame, including command lines.
		drawAnimation(canvas, 12, (virtualWidth - 3) * iSlot, (virtualHeight - 2) * iSlot, 62);
	}

	/**
	 * Runs one script command; unknown strings do nothing. BOSS, STHEEND and PLAY hand back to
	 * play, while CINEMATIC, STAGEINFO, LEVELSELECT and MAINMENU change state. COMPLETE, DIZZY and
	 * THEEND change map, player or score state.
	 */
	private void rScript(String script) {
		// Boss mode starts and play resumes, and playLoop then re-evaluates the music for PLAYING.
		if (script.compareTo("BOSS") == 0) {
			this.mapa.activeBoss();
			rScript("PLAY");
			playLoop();
			return;
		}
		if (script.compareTo("COMPLETE") == 0) {
			this.mapa.Finish();
			return;
		}
		if (script.compareTo("DIZZY") == 0) {
			this.player.isDizzy = true;
			for (int k = 0; k < this.tAnim.length; k++) {
				this.tAnim[k].enabled = false;
			}
			return;
		}
		if (script.compareTo("CINEMATIC") == 0) {
			setState(CINEMATIC);
			return;
		}
		// With fewer than 65 stars this is the normal ending. Otherwise portal 27 is set and play
		// resumes, so the next physics step takes the secret portal.
		if (script.compareTo("STHEEND") == 0) {
			if (this.gStars < 65) {
				rScript("THEEND");
				return;
			} else {
				this.tmpPortal = 27;
				stopLoop();
				rScript("PLAY");
				return;
			}
		}
		// cScript is set to 0 before the state change.
		if (script.compareTo("STAGEINFO") == 0) {
			this.cScript = 0;
			setState(STAGEINFO);
			return;
		}
		if (script.compareTo("LEVELSELECT") == 0) {
			this.cScript = 0;
			setState(LEVELSELECT);
			return;
		}
		if (script.compareTo("MAINMENU") == 0) {
			this.cScript = 0;
			setState(MAINMENU);
			return;
		}
		if (script.compareTo("THEEND") == 0) {
			this.tmpStars = this.mapa.getLevelScore();
			addStars();
			this.stages.get(this.cLevel).Param[5] = 2;
			for (int k = 0; k < this.tEnemy.length; k++) {
				this.tEnemy[k].enabled = false;
			}
			droidFile.saveData(this.stages,this.lifes, this.gStars, this.points,this.sound,this.context);
			this.strCandies = "";
			for (int k = 0; k < this.totStars; k++) {
				if (k % 20 == 0 && k > 0) {
					strCandies = strCandies + "N";
				}
				if (k >= this.gStars) {
					strCandies = strCandies + "C";
				} else {
					strCandies = strCandies + "G";
				}
			}
			this.cScript = 11;
			this.cScriptLine = 0;
			return;
		}
		// Returns to play without setState, so timers and bitmaps are not reset.
		if (script.compareTo("PLAY") == 0) {
			this.gameState = PLAYING;
			this.player.idle = false;
			this.cScript = -1;
			this.player.run();
			return;
		}
	}
	private void doDrawMenuStage(Canvas canvas) {
		int posInPage;
		int cont,u, v, k, pF;
		String strPage;
		// First level on the page; for example, page 1 starts at level 9.
		cont = (menuCurrPage * menuItemsXPage) + 1;
		canvas.drawBitmap(background, 
				bgSrc,  
				bgDst, null);// draw the scaled original bitmap
		// Header icons for lives, points and stars, with their counts, and the main-menu ("M") and
		// erase ("Ú") buttons.
		drawCollectable(canvas, 4, ((virtualWidth / 2) - 10) * iSlot, iSlot);
		drawCollectable(canvas, 0, ((virtualWidth / 2) - 2) * iSlot, iSlot);
		drawCollectable(canvas, 3, ((virtualWidth / 2) + 6) * iSlot, iSlot);
		drawButton(canvas, ((virtualWidth / 2) - 15) * iSlot, 1 * iSlot, "M", 4, 2, 0xffffe26d, 0xffffffff, tm_blink.getCurrentFrame(), false);
		drawButton(canvas, ((virtualWidth / 2) + 11) * iSlot, 1 * iSlot, "Ú", 4, 2, 0xffffe26d, 0xffffffff, tm_blink.getCurrentFrame(), false);
		strPage = " X" + this.lifes;
		drawString(canvas, strPage, ((virtualWidth / 2) - 9) * iSlot, 2 * iSlot, ALIGN_VCENTER, 1);
		strPage = " X" + this.points;
		drawString(canvas, strPage, ((virtualWidth / 2) - 1) * iSlot, 2 * iSlot, ALIGN_VCENTER, 1);
		strPage = " X" + this.gStars;
		drawString(canvas, strPage, ((virtualWidth / 2) + 7) * iSlot, 2 * iSlot, ALIGN_VCENTER, 1);
		strPage = " ";
		// One dot per page: "F" for the current page, "E" for the others.
		for (k = 0; k < this.menuNumPages; k++) {
			if (k == menuCurrPage)
				strPage += "F ";
			else
				strPage += "E ";
		}
		drawString(canvas, strPage, (virtualWidth / 2) * iSlot, (virtualHeight / 2) * iSlot, 5, 1);
		// While a page turn slides, buttons are drawn movMenu slots off their place, without the
		// blink frame.
		if ((tm_sleep.enabled) && (movMenu != 0)) {
			v = 0;
			u = 0;
			for (k = 0; k < menuItemsXPage; k++) {
				if (cont < stages.size()) {
					// pF counts the stars whose bits are set in the level's mask.
					pF = 0;
					if ((stages.get(cont).Param[3] & 1) != 0)
						pF = 1;
					if ((stages.get(cont).Param[3] & 2) != 0)
						pF++;
					if ((stages.get(cont).Param[3] & 4) != 0)
						pF++;

					// A level that cannot be selected shows "B". If its predecessor is finished it
					// shows "BNGX" plus the stars needed; for example, 12 gives "B" on one line
					// and "GX12" on the next.
					if (stages.get(cont).Param[5] == 0) {

						strPage = "B";
						posInPage = cont;
						if (stages.get( posInPage).Param[1] > 0)
							if (stages.get( cont - 1).Param[5] == 2) {
								strPage = "BNGX" + stages.get( posInPage).Param[1];
							}

						drawButton(canvas, (movMenu + ((virtualWidth / 2) - 11) + u * 6) * iSlot, ((virtualHeight / 2) - 4 + (v * 5)) * iSlot, strPage, 4, 3, 0xff777777, 0xffffffff);
					} else if (stages.get( cont).Param[5] == 1) {
						drawButton(canvas, (movMenu + ((virtualWidth / 2) - 11) + u * 6) * iSlot, ((virtualHeight / 2) - 4 + (v * 5)) * iSlot, Integer.toString(cont), 4, 3, 0xffffe26d, 0xffffffff);

					} else if (stages.get( cont).Param[5] == 2) {												
						// A finished level shows its number on the first line and one star glyph
						// per star of the level on the second line.
						strPage = "" + cont + "N";
						for (int tz = 0; tz < stages.get( cont).Param[2]; tz++) {
							if (pF > tz) {
								strPage += "G";
							} else {
								strPage += "C";
							}
						}

						// A finished level's button is drawn with the page preview (picStyle =
						// menuCurrPage), so the page index must stay within the five previews.
						drawButton(canvas, (movMenu + ((virtualWidth / 2) - 11) + u * 6) * iSlot, ((virtualHeight / 2) - 4 + (v * 5)) * iSlot, strPage, 4, 3, 0xff4dd3fd, menuCurrPage);
					}

				}
				// Four buttons per row, 6 slots apart, and rows 5 slots apart.
				u++;
				if (u == 4) {
					v++;
					u = 0;
				}
				cont++;
			}
			// Moves one slot toward 0 per frame.
			if (movMenu < 0) {
				movMenu = movMenu + 1;
			} else if (movMenu > 0) {
				movMenu = movMenu - 1;
			}
		} else {
			// The static layout also clears any slide that was left.
			movMenu = 0;
			v = 0;
			u = 0;
			for (k = 0; k < menuItemsXPage; k++) {
				if (cont < stages.size()) {
					pF = 0;
					if ((stages.get(cont).Param[3] & 1) != 0)
						pF = 1;
					if ((stages.get(cont).Param[3] & 2) != 0)
						pF++;
					if ((stages.get(cont).Param[3] & 4) != 0)
						pF++;

					if (stages.get( cont).Param[5] == 0) {

						strPage = "B";
						posInPage = cont;
						if (stages.get( posInPage).Param[1] > 0)
							if (stages.get( cont - 1).Param[5] == 2) {
								strPage = "BNGX" + stages.get( posInPage).Param[1];
							}

						drawButton(canvas, ((virtualWidth / 2) - 11 + u * 6) * iSlot, ((virtualHeight / 2) - 4 + (v * 5)) * iSlot, strPage, 4, 3, 0xff777777, 0xffffffff, tm_blink.getCurrentFrame(), false);
					} else if (stages.get( cont).Param[5] == 1) {
						drawButton(canvas, ((virtualWidth / 2) - 11 + u * 6) * iSlot, ((virtualHeight / 2) - 4 + (v * 5)) * iSlot, Integer.toString(cont), 4, 3, 0xffffe26d, 0xffffffff, tm_blink.getCurrentFrame(), false);

					} else if (stages.get( cont).Param[5] == 2) {												
						strPage = "" + cont + "N";
						for (int tz = 0; tz < stages.get( cont).Param[2]; tz++) {
							if (pF > tz) {
								strPage += "G";
							} else {
								strPage += "C";
							}
						}

						drawButton(canvas, ((virtualWidth / 2) - 11 + u * 6) * iSlot, ((virtualHeight / 2) - 4 + (v * 5)) * iSlot, strPage, 4, 3, 0xff8fccd9, menuCurrPage);
					}

				}
				u++;
				if (u == 4) {
					v++;
					u = 0;
				}
				cont++;
			}
		}

		// The arrows appear only where another page exists; the touch handler checks the same
		// limits.
		if (menuCurrPage > 0)
			drawButton(canvas, ((virtualWidth / 2) - 15) * iSlot, ((virtualHeight / 2) - 1) * iSlot, "L", 2, 2, 0xffbbbbbb, 0xffffffff);
		if (menuCurrPage < menuNumPages - 1)
			drawButton(canvas, ((virtualWidth / 2) + 13) * iSlot, ((virtualHeight / 2) - 1) * iSlot, "R", 2, 2, 0xffbbbbbb, 0xffffffff);

	}
    
    private void doDrawPlaying(Canvas canvas) {
        // The background window follows the map's scroll position.
        drawBackground(mapa.getCurrentPos());
        canvas.drawBitmap(background, bgSrc, bgDst, null);
        for(int i = 0;i < this.tMisc.length;i++) {
            // Objects are drawn only when their vertical extent, shifted by cameraPos, overlaps 0
            // to scrHeight.
            if((tMisc[i].enabled) && (tMisc[i].Y + cameraPos < scrHeight) && (tMisc[i].Y + tMisc[i].H + cameraPos > 0))
                switch (tMisc[i].style) {
                    case 0:
                        // sign with its symbol
                        canvas.drawBitmap(bmpSign, tMisc[i].X * scrVar, (tMisc[i].Y + cameraPos + 1) * scrVar + iSlot / 10, null);
                        // The last argument is true once the player has passed the sign, which
                        // stops the symbol's bobbing in drawSymbol.
                        this.drawSymbol(canvas, tMisc[i].extraParam, (int) (tMisc[i].X * scrVar), (int) ((tMisc[i].Y + cameraPos + 1) * scrVar) + iSlot / 10,player.X > tMisc[i].X);
                        break;
                    case 1:
                        break;
                    case 2:
                        // top part, then a part stretched by extraParam slots
                        elSrc.set(0, 0, 3 * iSlot, 4 * iSlot);
                        // The + 1 is the same one-unit downward shift the other decorations
                        // use.
                        elDst.set((int) (tMisc[i].X * scrVar), (int) ((tMisc[i].Y + cameraPos + 1) * scrVar) + iSlot / 10, (int) (tMisc[i].X * scrVar) + tMisc[i].Width * iSlot, (int) ((tMisc[i].Y + cameraPos + 1) * scrVar) + tMisc[i].Height * iSlot + iSlot / 10);
                        // Style 2: the top 4 slots of bmpMisc are stretched to the object's size,
                        // then the slot below them is stretched over extraParam more slots.
                        canvas.drawBitmap(bmpMisc, elSrc, elDst, null);
                        elSrc.set(0, 4 * iSlot, 3 * iSlot, 5 * iSlot);
                        elDst.set((int) (tMisc[i].X * scrVar), (int) ((tMisc[i].Y + cameraPos + 1) * scrVar) + tMisc[i].Height * iSlot + iSlot / 10, (int) (tMisc[i].X * scrVar) + tMisc[i].Width * iSlot, (int) ((tMisc[i].Y + cameraPos + 1) * scrVar) + tMisc[i].Height * iSlot + iSlot / 10 + tMisc[i].extraParam * iSlot);
                        canvas.drawBitmap(bmpMisc, elSrc, elDst, null);
                        break;
                    case 3:
                        elSrc.set(3 * iSlot, 0, 5 * iSlot, 4 * iSlot);
                        elDst.set((int) (tMisc[i].X * scrVar), (int) ((tMisc[i].Y + cameraPos + 1) * scrVar) + iSlot / 10, (int) (tMisc[i].X * scrVar) + tMisc[i].Width * iSlot, (int) ((tMisc[i].Y + cameraPos + 1) * scrVar) + tMisc[i].Height * iSlot + iSlot / 10);
                        canvas.drawBitmap(bmpMisc, elSrc, elDst, null);
                        break;
                    case 4:
                        // row of slots: left end, middle pieces, right end
                        for (int k = 0 ;k < tMisc[i].Width ;k++) {
                            // Style 4: one slot per column, using the left end, the middle or the
                            // right end piece from row 5 of bmpMisc.
                            if(k == 0) elSrc.set(0, 5 * iSlot, iSlot, 6 * iSlot);
                            else if(k == tMisc[i].Width-1) elSrc.set(2 * iSlot, 5 * iSlot, 3 * iSlot, 6 * iSlot);
                            else elSrc.set(iSlot, 5 * iSlot, 2 * iSlot, 6 * iSlot);
                            elDst.set((int) (tMisc[i].X * scrVar) + iSlot*k, (int) ((tMisc[i].Y + cameraPos + 1) * scrVar) + iSlot / 10, (int) (tMisc[i].X * scrVar) + iSlot*(k+1), (int) ((tMisc[i].Y + cameraPos + 1) * scrVar) + tMisc[i].Height * iSlot + iSlot / 10);
                            canvas.drawBitmap(bmpMisc, elSrc, elDst, null);
                        }
                        break;
                    case 5:
                        elSrc.set(3 * iSlot, 4 * iSlot, 5 * iSlot, 6 * iSlot);
                        elDst.set((int) (tMisc[i].X * scrVar), (int) ((tMisc[i].Y + cameraPos + 1) * scrVar) + iSlot / 10, (int) (tMisc[i].X * scrVar) + tMisc[i].Width * iSlot, (int) ((tMisc[i].Y + cameraPos + 1) * scrVar) + tMisc[i].Height * iSlot + iSlot / 10);
                        canvas.drawBitmap(bmpMisc, elSrc, elDst, null);
                        break;
                    case 6:
                        // shadow
                        canvas.drawBitmap(bmpShadow, tMisc[i].X * scrVar, (tMisc[i].Y + cameraPos + 1) * scrVar, null);
                        break;
                    case 7:
                        // glasses
                        canvas.drawBitmap(bmpGlasses, tMisc[i].X * scrVar, (tMisc[i].Y + cameraPos + 1) * scrVar, null);
                        break;

                }
        }

        for(int i = 0;i < this.tCollect.length;i++) {
            if((tCollect[i].enabled) && (tCollect[i].Y + cameraPos < scrHeight) && (tCollect[i].Y + tCollect[i].H + cameraPos > 0)) {
                // Style 0 is a point candy: extraParam 1 draws texture 9 (with "X3") and any other
                // value texture 0.
                if(tCollect[i].style == 0) {
                    if (tCollect[i].extraParam == 1)
                        drawCollectable(canvas, 9, (int) (tCollect[i].X * scrVar), (int) ((tCollect[i].Y + cameraPos) * scrVar));
                    else
                        drawCollectable(canvas, 0, (int) (tCollect[i].X * scrVar), (int) ((tCollect[i].Y + cameraPos) * scrVar));
                } else if(tCollect[i].style == 4) {
                    // life item
                    if(tCollect[i].extraParam == 0) {
                        drawCollectable(canvas, tCollect[i].style, (int) (tCollect[i].X * scrVar), (int) ((tCollect[i].Y + cameraPos) * scrVar));
                    }
                } else if(tCollect[i].style == 11) {
                    // life item with X3 label
                    drawCollectable(canvas, 4, (int) (tCollect[i].X * scrVar), (int) ((tCollect[i].Y + cameraPos) * scrVar));
                    drawString(canvas,"X3", (int) (tCollect[i].X * scrVar + iSlot * 2),(int) ((tCollect[i].Y + cameraPos) * scrVar + iSlot * 2), 5, 1);
                } else if((tCollect[i].style != 5) && (tCollect[i].style != 6) && (tCollect[i].style != 1)) {
                    // Styles 1, 5 and 6 are not drawn. A portal (style 2) is drawn only when
                    // Global.portal says it is visible.
                    if((tCollect[i].style != 2) || (Global.portal[tCollect[i].extraParam].Visible()))
                        drawCollectable(canvas, tCollect[i].style, (int) (tCollect[i].X * scrVar), (int) ((tCollect[i].Y + cameraPos) * scrVar));
                }
            }
        }
        
        for(int i = 0; i < this.tFloor.length;i++) {
            // Floor style 6 is not drawn.
            if ((tFloor[i].enabled) && (tFloor[i].style != 6)) {
                int k =0;
                // Floors are tiled in 2x2-slot pieces (20 units). Rows stop once a row's top is
                // below Global.HEIGHT, and rows entirely above the top are skipped.
                for (int m = 0; (m < tFloor[i].Height) && !(tFloor[i].Y + cameraPos + 1 + m * 2 * 10 > Global.HEIGHT); m++) {
                    if(tFloor[i].Y + cameraPos + 1 + (m + 1) * 2 * 10 >= 0) {
                        int l =0;
                        // Columns stop past x 320 and skip pieces entirely left of 0.
                        while( (l < tFloor[i].Width) && !(tFloor[i].X + l * 20 > 320)) {
                            if (tFloor[i].X + (l + 1) * 20 >= 0) {
                                // Style 4 reads from 2 slots lower, the part of bmpAlphaFlr where
                                // svg_floor4 was drawn.
                                int m1= tFloor[i].style == 4 ? (2 * iSlot) : 0;
                                if(l == 0) elSrc.set(0, k * iSlot + m1, 2 * iSlot, (2 + k) * iSlot + m1);
                                else if(l == tFloor[i].Width - 1) elSrc.set(4 * iSlot, k * iSlot + m1, 6 * iSlot, (2 + k) * iSlot + m1);
                                else elSrc.set(2 * iSlot, k * iSlot + m1, 4 * iSlot, (2 + k) * iSlot + m1);
                                elDst.set((int) (tFloor[i].X * scrVar + iSlot * 2 * l), (int) ((tFloor[i].Y + cameraPos + 1) * scrVar + iSlot * 2 * m), (int) (tFloor[i].X * scrVar + iSlot * 2 * l + iSlot * 2), (int) ((tFloor[i].Y + cameraPos + 1) * scrVar + iSlot * 2 * (m + 1)));
                                // styles 2 and 4 use the alpha floor bitmap
                                if((tFloor[i].style == 2) || (tFloor[i].style == 4))
                                    canvas.drawBitmap(bmpAlphaFlr, elSrc, elDst, null);
                                else
                                    canvas.drawBitmap(bmpFlr, elSrc, elDst, null);
                            }
                            l++;
                        }
                    }
                    // The first row takes the top row of pieces (k = 0), and each later row takes
                    // the piece row 2 slots down.
                    k = 2;
                }
            }
        }

        // At speed 3 two translucent copies trail the player at its two earlier positions.
        if(player.getSpeed() == 3) {
            paint.setColor(0x50000000);
            drawPlayer(canvas,(int) (player.oX2 * scrVar), (int) ((player.oY2 + cameraPos + 1) * scrVar), player.getState(), helmet == 1, paint);
            drawPlayer(canvas,(int) (player.oX1 * scrVar), (int) ((player.oY1 + cameraPos + 1) * scrVar), player.getState(), helmet == 1, paint);
            paint.setColor(0xFF000000);
        }
        drawPlayer(canvas,(int) (player.X * scrVar), (int) ((player.Y + cameraPos + 1) * scrVar), player.getState(), helmet == 1, null);
  
        // Blocks use the tile of the current decoration: cDeco selects a one-slot column of
        // bmpBlocks.
        elSrc.set(iSlot * cDeco, 0, (cDeco + 1) * iSlot, iSlot);
        for(int i = 0; i < this.tBlock.length;i++) {
            if(tBlock[i].enabled) {
                for (int m = 0; (m < tBlock[i].Height) && !(tBlock[i].Y + cameraPos + 1 + m * 10 > Global.HEIGHT); m++) {
                    if(tBlock[i].Y + cameraPos + 1 + (m + 1) * (10) >= 0) {
                        for (int k = 0; (k < tBlock[i].Width) && !(tBlock[i].X + k * 10 > 320); k++) {
                            if (tBlock[i].X + (k + 1) * 10 >= 0) {
                                paint.setColor(0xFF000000);
                                if (tBlock[i].locked) {
                                    // A locked block goes translucent when the player is close.
                                    // With speed 1.5 the reach ahead is (int)(4.5) * 30 = 120
                                    // units, with 90 units behind and 90 above and below.
                                    if ((player.X + ((int) (player.getSpeed() * 3)) * 30 >= tBlock[i].X) && (player.X - 90 <= (tBlock[i].X + tBlock[i].W)) && (player.Y + 90 >= tBlock[i].Y) && (player.Y - 90 <= (tBlock[i].Y + tBlock[i].H))) {
                                        paint.setColor(0x50000000);
                                    }
                                }
                                elDst.set((int) (tBlock[i].X * scrVar + iSlot * k), (int) ((tBlock[i].Y + cameraPos + 1) * scrVar + iSlot * m), (int) (tBlock[i].X * scrVar + iSlot * (k + 1)), (int) ((tBlock[i].Y + cameraPos + 1) * scrVar + iSlot * (m + 1)));
                                canvas.drawBitmap(bmpBlocks, elSrc, elDst, paint);
                            }
                        }
                    }
                }
            }
        }

        for(int i = 0; i < this.tEnemy.length;i++) {
            if((tEnemy[i].enabled) && (tEnemy[i].Y + cameraPos < scrHeight) && (tEnemy[i].Y + tEnemy[i].H + cameraPos > 0)) {
                switch(tEnemy[i].style) {
                    case 1:
                       // flame
                       elSrc.set(iSlot * 2 * tm_monster.getCurrentFrame(), 0, iSlot * 2 * (tm_monster.getCurrentFrame() + 1), iSlot * 2);
                       elDst.set((int) (tEnemy[i].X * scrVar), (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar), (int) (tEnemy[i].X * scrVar) + iSlot * 2, (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar) + iSlot * 2);
                       canvas.drawBitmap(bmpFlame, elSrc, elDst, null);
                       break;
                    case 2:
                       // red crow
                       elSrc.set(iSlot * 3 * tm_monster.getCurrentFrame(), 0, iSlot * 3 * (tm_monster.getCurrentFrame() + 1), iSlot * 2);
                       elDst.set((int) (tEnemy[i].X * scrVar), (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar), (int) (tEnemy[i].X * scrVar) + iSlot * 3, (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar) + iSlot * 2);
                       canvas.drawBitmap(bmpRedCrow, elSrc, elDst, null);
                       break;
                    case 3:
                       // blue crow
                       elSrc.set(iSlot * 3 * tm_monster.getCurrentFrame(), 0, iSlot * 3 * (tm_monster.getCurrentFrame() + 1), iSlot * 2);
                       elDst.set((int) (tEnemy[i].X * scrVar), (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar), (int) (tEnemy[i].X * scrVar) + iSlot * 3, (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar) + iSlot * 2);
                       canvas.drawBitmap(bmpBlueCrow, elSrc, elDst, null);
                       break;
                    case 4:
                       // piranha, frame chosen by direction
                       if (tEnemy[i].deltaOnBounds < 0) {
                          elSrc.set(0,0,2*iSlot,3*iSlot);
                       } else {
                          elSrc.set(2*iSlot,0,4*iSlot,3*iSlot);
                       }
                       elDst.set((int) (tEnemy[i].X * scrVar), (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar), (int) (tEnemy[i].X * scrVar) + iSlot * 2, (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar) + iSlot * 3);
                       canvas.drawBitmap(bmpPiranha, elSrc, elDst, null);
                       break;
                    case 5:
                       // rat
                       elSrc.set(iSlot * tm_Platform.getCurrentFrame() * 4, tEnemy[i].extraParam*iSlot*2, iSlot * (tm_Platform.getCurrentFrame() + 1) * 4, (tEnemy[i].extraParam + 1)*iSlot*2);
                       elDst.set((int) (tEnemy[i].X * scrVar), (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar), (int) (tEnemy[i].X * scrVar) + iSlot * 4, (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar) + iSlot * 2);
                       canvas.drawBitmap(bmpRat, elSrc, elDst, null);
                       break;
                    case 6:
                       // toad
                       elSrc.set(iSlot * 3 * tEnemy[i].extraParam, 0, iSlot * 3 * (tEnemy[i].extraParam + 1), iSlot * 2);
                       elDst.set((int) (tEnemy[i].X * scrVar), (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar), (int) (tEnemy[i].X * scrVar) + iSlot * 3, (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar) + iSlot * 2);
                       canvas.drawBitmap(bmpToad, elSrc, elDst, null);
                      break;
                    case 9: case 10: case 11: case 12:
                       // spikes, one tile per slot
                       elSrc.set(iSlot * (tEnemy[i].style-9), 0, iSlot * (tEnemy[i].style - 9 + 1), iSlot);
                       for(int k1 = 0 ;k1 < tEnemy[i].Width;k1++) {
                          for(int sy = 0;sy < tEnemy[i].Height;sy++) {
                             if((k1 > 320) || (iSlot + k1 < 0) || (sy < 0)) continue;
                             elDst.set((int)( tEnemy[i].X * scrVar + iSlot * k1),(int)((tEnemy[i].Y + cameraPos + 1) * scrVar + iSlot * sy),(int)(tEnemy[i].X*scrVar + iSlot * (k1 + 1)),(int)((tEnemy[i].Y + cameraPos + 1)*scrVar + iSlot*(sy+1)));
                             canvas.drawBitmap(bmpSpikes, elSrc, elDst, null);
                          }
                       }
                       break;
                    case 0:
                       // worm
                       if (tEnemy[i].cStatus == 2) {
                          // Worm: animated frames only while cStatus is 2; otherwise the first
                          // cell.
                          elSrc.set((tm_Platform.getCurrentFrame()+1) * 4 * iSlot, 0, (tm_Platform.getCurrentFrame() + 2) * 4 * iSlot, iSlot * 2);
                       } else {
                          elSrc.set(0,0,iSlot*4,iSlot*2);
                       }
                       elDst.set((int)(tEnemy[i].X * scrVar), (int)((tEnemy[i].Y + 1 + cameraPos)*scrVar), (int)(tEnemy[i].X*scrVar) + iSlot*4, (int)((tEnemy[i].Y + 1 + cameraPos)*scrVar) + iSlot*2);
                       canvas.drawBitmap(bmpWorm, elSrc, elDst, null);
                       break;
                    case 13:
                       // flame
                       elSrc.set(iSlot * 2 * tm_monster.getCurrentFrame(), 0, iSlot * 2 * (tm_monster.getCurrentFrame() + 1), iSlot * 2);
                       elDst.set((int) (tEnemy[i].X * scrVar), (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar), (int) (tEnemy[i].X * scrVar) + iSlot * 2, (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar) + iSlot * 2);
                       canvas.drawBitmap(bmpFlame, elSrc, elDst, null);
                       break;
                    case 7: case 8:
                       // fireball
                       if(tEnemy[i].style == 7)
                          elSrc.set(iSlot * tm_monster.getCurrentFrame(), 0, iSlot * (tm_monster.getCurrentFrame() + 1), iSlot);
                       else
                          elSrc.set(iSlot * tm_monster.getCurrentFrame(), 0, iSlot * (tm_monster.getCurrentFrame() + 1), iSlot);
                       elDst.set((int)(tEnemy[i].X*scrVar), (int)((tEnemy[i].Y+1+cameraPos)*scrVar), (int)(tEnemy[i].X*scrVar)+iSlot, (int)((tEnemy[i].Y+1+cameraPos)*scrVar)+iSlot);
                       canvas.drawBitmap(bmpFireball, elSrc, elDst, null);
                       break;
                    case 17:
                       // boss
                       elSrc.set(iSlot * 4 * tm_monster.getCurrentFrame(), 0, iSlot * 4 * (tm_monster.getCurrentFrame() + 1), iSlot * 4);
                       elDst.set((int)(tEnemy[i].X * scrVar), (int)((tEnemy[i].Y + 1 + cameraPos)*scrVar), (int)(tEnemy[i].X*scrVar) + iSlot * 4, (int)((tEnemy[i].Y + 1 + cameraPos)*scrVar) + iSlot * 4);
                       canvas.drawBitmap(bmpBoss, elSrc, elDst, null);
                 }
            }
        }

        for(int i = 0; i < this.tPlatform.length;i++) {
            if ((tPlatform[i].enabled) && (tPlatform[i].Y + cameraPos < scrHeight) && (tPlatform[i].Y + tPlatform[i].H + cameraPos > 0)) {
                // style 2 is a spring
                if(tPlatform[i].style == 2) {
                    // Springs show their second cell while locked.
                    if(!tPlatform[i].locked) elSrc.set(0,0,iSlot*2,iSlot*2);
                    else elSrc.set(iSlot*2,0,iSlot*4,iSlot*2);
                    elDst.set((int)(tPlatform[i].X * scrVar), (int)((tPlatform[i].Y + 1 + cameraPos)*scrVar), (int)(tPlatform[i].X*scrVar) + iSlot * 2, (int)((tPlatform[i].Y + 1 + cameraPos)*scrVar) + iSlot * 2);
                    canvas.drawBitmap(bmpSpring, elSrc, elDst, null);
                } else {
                    // Other platforms step through 3-slot cells by tm_Platform's frame.
                    elSrc.set(tm_Platform.getCurrentFrame() * 3 * iSlot, 0, (tm_Platform.getCurrentFrame() + 1) * 3 * iSlot, iSlot * 2);
                    elDst.set((int)(tPlatform[i].X * scrVar), (int)((tPlatform[i].Y + 1 + cameraPos)*scrVar), (int)(tPlatform[i].X*scrVar) + iSlot * 3, (int)((tPlatform[i].Y + 1 + cameraPos)*scrVar) + iSlot * 2);
                    canvas.drawBitmap(bmpPlatform, elSrc, elDst, null);
                }
            }
        }

        for(int i = 0; i < this.tAnim.length;i++) {
            if(tAnim[i].enabled && (tAnim[i].Y + cameraPos < scrHeight) && (tAnim[i].Y + tAnim[i].H + cameraPos > 0))
                drawAnimation(canvas, tAnim[i].style , (int) (tAnim[i].X * scrVar), (int) ((tAnim[i].Y + cameraPos) * scrVar),tAnim[i].extraParam);
        }

        // A dizzy player gets animation 11 instead of the HUD; the HUD is drawn only while
        // PLAYING.
        if(player.isDizzy) {
            drawAnimation(canvas, 11, (int) (player.X * scrVar), (int) ((player.Y + cameraPos) * scrVar),0);
        } else if(gameState == PLAYING) {
            // draw LIFE icon in top left
            drawCollectable(canvas, 4, iSlot, iSlot);
            // draw LIFE number count
            drawString(canvas," X" +lifes, (iSlot * 2), (iSlot * 2), ALIGN_VCENTER, 1);
            
            if(!mapa.bossMode) {
                // draw player energy: "E" for jumps left, "F" for used ones
                int p3 = player.getEnergy() - player.getJumpsLeft();
                String cNRG = "";
                for(int i =0;i < player.getEnergy();i++) {
                    if (i >= p3)
                        cNRG = cNRG + "E";
                    else
                        cNRG = cNRG + "F";
                }
                drawString(canvas, cNRG, (iSlot * 3) + (iSlot * 3), iSlot * 2, ALIGN_VCENTER, 1.0f);
           }

           // draw collected points in top right corner 
           if(stages.get(cLevel).Param[5] != 2) {
               // Points are shown only for a level not yet finished, matching the rule that points
               // count only there.
               drawCollectable(canvas, 0, (virtualWidth - 8) * iSlot, 0);
               drawString(canvas," X" + points, (virtualWidth - 7) * iSlot, iSlot, ALIGN_VCENTER, 1); 
           }
           
           // draw level stars, collected ones opaque
           for(int k = 0; k < stages.get(cLevel).Param[2];k++) {
              // Collected stars draw texture 3 opaque, and missing ones draw texture 10 at alpha
              // 0x40.
              if (starsCount > k) {
                 paint.setColor(0xFF000000);
                 drawCollectable(canvas, 3, (k*2+1) * iSlot, iSlot*3, paint);
              } else {
                 paint.setColor(0x40000000);
                 drawCollectable(canvas, 10, (k*2+1) * iSlot, iSlot*3,paint);
              }
           }

           if (bonus != 0) {
               drawString(canvas,"bonus",iSlot, 0, 0, 1);
           } else {
               drawString(canvas,"level "+ Integer.toString(cLevel),iSlot, 0, 0, 1);
           }
           // draw game pause button in top right corner
           drawButton(canvas, (virtualWidth -3)*iSlot, 0, "P", 2, 2, 0xFFFFE26D, 0xFFFFFFFF);
        }
        
    }

    /**
     * Fills a box given in slots with iHexColor, optionally over a black shadow offset down-right.
     * A pattern of 2x2-slot tiles from bmpCollectables is laid over it at alpha 0x20, so the tiles
     * show at about one eighth opacity. Rows run bottom to top and columns right to left, every 4
     * slots, with odd rows shifted 2 slots left. pic gives each row's first tile.
     */
    private void drawFrame(Canvas c, int iX, int iY, int iAmpX, int iAmpY, int iHexColor, boolean bFading, boolean bShadow) {

        int pic[] = {0, 3, 1, 0, 2, 1, 3, 2};
        int aux = 0;
        int x, y;

        Paint pnt = new Paint();
        pnt.setColor(0xff000000);

        iX *= iSlot;
        iY *= iSlot;

        if (bShadow)
            c.drawRect(iX - 0.1f * iSlot, iY - 0.1f * iSlot, iX + 0.4f * iSlot + iAmpX * iSlot, iY + 0.4f * iSlot + iAmpY * iSlot, pnt);
        pnt.setColor(iHexColor);
        c.drawRect(iX, iY, iX + iAmpX * iSlot, iY + iAmpY * iSlot, pnt);

        // A fading frame drifts the pattern by a tenth of a slot per call and wraps after 32
        // slots.
        if (bFading) {
            frameC += iSlot * 0.1f;
            if (frameC >= (32 * iSlot))
                frameC = 0.0f;
        } else
            frameC = 0.0f;
        pnt.setColor(0x20ffffff);
        y = iY + ((iAmpY - 2) * iSlot) + (int) frameC;
        aux = 0;
        // Rows continue upward while any part of a 2-slot tile can still reach the box top.
        for (int i = 0; y + (iSlot * 2) > iY; i++) {
            // each row starts at its own tile of the pattern and then cycles through the four tiles
            int tile = pic[aux];
            if (i % 2 == 1)
                x = (iX + (iAmpX - 2) * iSlot) + (int) frameC;
            else
                x = (iX + iAmpX * iSlot) + (int) frameC;
            while (x + (iSlot * 2) > iX) {
                elDst.set(x, y, x + 2 * iSlot, y + 2 * iSlot);
                switch (tile) {
                    case 0:
                        elSrc.set(0, 0, 2 * iSlot, 2 * iSlot);
                        break;
                    case 1:
                        elSrc.set(14 * iSlot, 0, 16 * iSlot, 2 * iSlot);
                        break;
                    case 2:
                        elSrc.set(12 * iSlot, 0, 14 * iSlot, 2 * iSlot);
                        break;
                    case 3:
                        elSrc.set(16 * iSlot, 0, 18 * iSlot, 2 * iSlot);
                        break;
                }
                // Only tiles whose top-left corner lies inside the box are drawn, so a tile near
                // the right or bottom edge can run past it.
                if (x < iX + iAmpX * iSlot && y < iY + iAmpY * iSlot)
                    c.drawBitmap(bmpCollectables, elSrc, elDst, pnt);
                if (++tile >= 4) tile = 0;
                x -= iSlot * 4;
            }
            if (++aux >= pic.length) aux = 0;
            y -= iSlot * 4;
        }
    }

    /**
     * Short form: font size 0 and onoff true.
     */
    private void drawButton(Canvas c, int x, int y, String sLabel, int amp_x, int amp_y, int col, int picStyle) {
        drawButton(c, x, y, sLabel, amp_x, amp_y, col, picStyle, 0, true);
    }

    /**
     * Draws a button of amp_x by amp_y slots with a black border a tenth of a slot wide. picStyle
     * -1 fills it with col; 0 to 4 fills it with that page preview instead, and col is ignored.
     * The label is centred and pulses through TEXTANIM.
     */
    private void drawButton(Canvas c, int x, int y, String sLabel, int amp_x, int amp_y, int col, int picStyle, int fontStyle, boolean onoff) {

        int iHeight = iSlot * amp_y;
        int iWidth = iSlot * amp_x;

        paint.setColor(0xff000000);
        if (picStyle == -1) {
            c.drawRoundRect(new RectF(x, y, x + iWidth, y + iHeight), iSlot / 10, iSlot / 10, paint);
            paint.setColor(col);
            c.drawRoundRect(new RectF(x + iSlot / 10, y + iSlot / 10, x + iWidth - iSlot / 10, y + iHeight - iSlot / 10), iSlot / 10, iSlot / 10, paint);
        } else {
            c.drawRect(x, y, x + iWidth, y + iHeight, paint);
            // Preview cell picStyle is cut from previews, 3 slots per cell.
            Rect rIn = new Rect(0 + picStyle * iSlot * 3, 0, (picStyle + 1) * iSlot * 3, iSlot * 3);
            Rect rOut = new Rect(x + iSlot / 10, y + iSlot / 10, x + iWidth - iSlot / 10, y + iHeight - iSlot / 10);
            c.drawBitmap(previews, rIn, rOut, paint);
        }

        // ALIGN_HCENTER + ALIGN_VCENTER centres the label both ways on the button. The current
        // frame of tm_PlyDizzy must stay in 0..6 to index TEXTANIM.
        if (onoff)
            drawString(c, fontStyle, sLabel, x + iWidth / 2, y + iHeight / 2, ALIGN_HCENTER + ALIGN_VCENTER, TEXTANIM[tm_PlyDizzy.getCurrentFrame()]);
        else
            drawString(c, fontStyle, sLabel, x + iWidth / 2, y + iHeight / 2, ALIGN_HCENTER + ALIGN_VCENTER, TEXTANIM[tm_PlyDizzy.getCurrentFrame()]);
    }

    /**
     * Short form using the size-0 sheet.
     */
    private void drawString(Canvas c, String sParagraph, int horiz, int vertic, int alignment, float tAnim) {
        drawString(c, 0, sParagraph, horiz, vertic, alignment, tAnim);
    }

    /**
     * Draws text from glyph sheet bmpFont[size]; size 1 doubles the cell and size 2 takes 0.8 of
     * it. Each glyph is drawn square and gap = tAnim * w wide, and glyphs step by gap - sep = 0.8
     * * tAnim * w, so neighbours overlap by a fifth. For example, at size 0, iSlot 34 and tAnim 1,
     * "level 3" is 7 * 34 - 6 * 6.8 = 197.2 px wide, so ALIGN_HCENTER starts it 98.6 px left of
     * horiz.
     */
    private void drawString(Canvas c, int size, String sParagraph, int horiz, int vertic, int alignment, float tAnim) {

        float w, h, x, y;
        Rect elS = new Rect();
        RectF elD = new RectF();

        w = h = iSlot;
        if (size == 1) {
            w *= 2.0f;
            h *= 2.0f;
        } else if (size == 2) {
            w *= 0.8f;
            h *= 0.8f;
        }

        float sep = 0.2f * tAnim * w;
        float gap = tAnim * w;

        int limw = 0;
        int pic, i, j;
        // lines are separated by 'N'
        String sPalabras[] = sParagraph.split("N");
        // ALIGN_VCENTER centres the block of lines on vertic and takes precedence over ALIGN_BOTTOM,
        // which ends the block at vertic. Otherwise the first line's top sits at vertic.
        if ((alignment & ALIGN_VCENTER) == ALIGN_VCENTER)
            y = vertic - ((h * sPalabras.length) / 2.0f);
        else if ((alignment & ALIGN_BOTTOM) == ALIGN_BOTTOM)
            y = vertic - (h * sPalabras.length);
        else
            y = vertic;
        // Lines step by h, which tAnim does not scale.
        for (j = 0; j < sPalabras.length; j++, y += h) {
            // ALIGN_HCENTER centres each line on horiz, ALIGN_RIGHT ends it at horiz, and otherwise
            // it starts there. The width used equals the span of the drawn glyphs.
            if ((alignment & ALIGN_HCENTER) == ALIGN_HCENTER)
                x = horiz - ((sPalabras[j].length() * gap) - (sPalabras[j].length() - 1) * sep) / 2.0f;
            else if ((alignment & ALIGN_RIGHT) == ALIGN_RIGHT)
                x = horiz - ((sPalabras[j].length() * gap) - (sPalabras[j].length() - 1) * sep);
            else
                x = horiz;
            for (i = 0; i < sPalabras[j].length(); i++) {
                // pic is the glyph column, limw the glyph row in the font sheet
                switch (sPalabras[j].charAt(i)) {
                    case '0':
                        pic = 0 + 0;
                        limw = 0;
                        break;
                    case '1':
                        pic = 1 + 0;
                        limw = 0;
                        break;
                    case '2':
                        pic = 2 + 0;
                        limw = 0;
                        break;
                    case '3':
                        pic = 3 + 0;
                        limw = 0;
                        break;
                    case '4':
                        pic = 4 + 0;
                        limw = 0;
                        break;
                    case '5':
                        pic = 5 + 0;
                        limw = 0;
                        break;
                    case '6':
                        pic = 6 + 0;
                        limw = 0;
                        break;
                    case '7':
                        pic = 7 + 0;
                        limw = 0;
                        break;
                    case '8':
                        pic = 8 + 0;
                        limw = 0;
                        break;
                    case '9':
                        pic = 9 + 0;
                        limw = 0;
                        break;
                    case ':':
                        pic = 10 + 0;
                        limw = 0;
                        break;
                    case 'a':
                        pic = 0 + 0;
                        limw = 1;
                        break;
                    case 'b':
                        pic = 1 + 0;
                        limw = 1;
                        break;
                    case 'c':
                        pic = 2 + 0;
                        limw = 1;
                        break;
                    case 'd':
                        pic = 3 + 0;
                        limw = 1;
                        break;
                    case 'e':
                        pic = 4 + 0;
                        limw = 1;
                        break;
                    case 'f':
                        pic = 5 + 0;
                        limw = 1;
                        break;
                    case 'g':
                        pic = 6 + 0;
                        limw = 1;
                        break;
                    case 'h':
                        pic = 7 + 0;
                        limw = 1;
                        break;
                    case 'i':
                        pic = 8 + 0;
                        limw = 1;
                        break;
                    case 'j':
                        pic = 9 + 0;
                        limw = 1;
                        break;
                    case 'k':
                        pic = 10 + 0;
                        limw = 1;
                        break;
                    case 'l':
                        pic = 0 + 0;
                        limw = 2;
                        break;
                    case 'm':
                        pic = 1 + 0;
                        limw = 2;
                        break;
                    case 'n':
                        pic = 2 + 0;
                        limw = 2;
                        break;
                    case 'o':
                        pic = 3 + 0;
                        limw = 2;
                        break;
                    case 'p':
                        pic = 4 + 0;
                        limw = 2;
                        break;
                    case 'q':
                        pic = 5 + 0;
                        limw = 2;
                        break;
                    case 'r':
                        pic = 6 + 0;
                        limw = 2;
                        break;
                    case 's':
                        pic = 7 + 0;
                        limw = 2;
                        break;
                    case 't':
                        pic = 8 + 0;
                        limw = 2;
                        break;
                    case 'u':
                        pic = 9 + 0;
                        limw = 2;
                        break;
                    case 'v':
                        pic = 10 + 0;
                        limw = 2;
                        break;
                    case 'w':
                        pic = 0 + 0;
                        limw = 3;
                        break;
                    case 'x':
                        pic = 1 + 0;
                        limw = 3;
                        break;
                    case 'y':
                        pic = 2 + 0;
                        limw = 3;
                        break;
                    case 'z':
                        pic = 3 + 0;
                        limw = 3;
                        break;
                    case '+':
                        pic = 3 + 0;
                        limw = 5;
                        break;
                    case 'Í':
                    case 'í':
                        pic = 2 + 0;
                        limw = 5;
                        break;
                    case 'Á':
                    case 'á':
                        pic = 0 + 0;
                        limw = 5;
                        break;
                    case 'É':
                    case 'é':
                        pic = 1 + 0;
                        limw = 5;
                        break;
                    case 'Ó':
                    case 'ó':
                        pic = 3 + 0;
                        limw = 5;
                        break;
                    case 'Ú':
                    case 'ú':
                        pic = 4 + 0;
                        limw = 5;
                        break;
                    case 'Ñ':
                    case 'ñ':
                        pic = 5 + 0;
                        limw = 5;
                        break;
                    case '%':
                        pic = 10 + 0;
                        limw = 3;
                        break;
                    case 'P':
                        pic = 10 + 0;
                        limw = 5;
                        break;
                    case '?':
                        pic = 6 + 0;
                        limw = 3;
                        break;
                    case 'U':
                        pic = 6 + 0;
                        limw = 5;
                        break;
                    case ',':
                        pic = 7 + 0;
                        limw = 3;
                        break;
                    case 'R':
                        pic = 7 + 0;
                        limw = 5;
                        break;
                    case '-':
                        pic = 8 + 0;
                        limw = 3;
                        break;
                    case 'D':
                        pic = 8 + 0;
                        limw = 5;
                        break;
                    case 'L':
                        pic = 9 + 0;
                        limw = 5;
                        break;
                    case '(':
                        pic = 3 + 0;
                        limw = 4;
                        break;
                    case 'X':
                        pic = 0 + 0;
                        limw = 4;
                        break;
                    case ')':
                        pic = 4 + 0;
                        limw = 4;
                        break;
                    case 'T':
                        pic = 5 + 0;
                        limw = 5;
                        break;
                    case '!':
                        pic = 5 + 0;
                        limw = 3;
                        break;
                    case 'G':
                        pic = 5 + 0;
                        limw = 4;
                        break;
                    case '.':
                        pic = 4 + 0;
                        limw = 3;
                        break;
                    case 'C':
                        pic = 7 + 0;
                        limw = 4;
                        break;
                    case '\'':
                        pic = 9 + 0;
                        limw = 3;
                        break;
                    case 'F':
                        pic = 9 + 0;
                        limw = 4;
                        break;
                    case 'S':
                        pic = 6 + 0;
                        limw = 4;
                        break;
                    case 'Z':
                        pic = 2 + 0;
                        limw = 5;
                        break;
                    case 'W':
                        pic = 2 + 0;
                        limw = 4;
                        break;
                    case 'E':
                        pic = 8 + 0;
                        limw = 4;
                        break;
                    case 'M':
                        pic = 1 + 0;
                        limw = 5;
                        break;
                    case 'H':
                        pic = 1 + 0;
                        limw = 4;
                        break;
                    case 'B':
                        pic = 10 + 0;
                        limw = 4;
                        break;
                    // Characters without a case, the space included, draw nothing but still take
                    // their place, because positions come from the index i.
                    default:
                        pic = -1;
                        break;
                }
                if (pic != -1) {
                    // The source cell is column pic, row limw, each w pixels. For example, 'a' is
                    // (0, 1), so at iSlot 34 and size 0 it spans x 0 to 34 and y 34 to 68.
                    elS.set((int) (pic * w), (int) (limw * w), (int) ((pic + 1) * w), (int) ((limw + 1) * w));
                    elD.set(i * gap + x - (i * sep), y, (i + 1) * gap + x - (i * sep), y + gap);
                    c.drawBitmap(bmpFont[size], elS, elD, null);
                }
            }
        }
    }

	/**
	 * Draws effect iAnim at a pixel position: 0 four faded block tiles, 1 and 2 gradient circles
	 * with a word, 12, 14 and 15 pulsing icons or cues, 6 to 10 and 13 a growing item, 3 to 5
	 * score text, 11 a three-piece cluster. iSizeRef is a spread for 0 and the item column for the
	 * growing item; the other effects ignore it. Unknown ids draw nothing.
	 */
	private void drawAnimation(Canvas canvas, int iAnim, int intX, int intY, int iSizeRef) {
		if (iAnim == 0) {
			paint.setColor(0x60000000);
			elSrc.set(cDeco * iSlot, 0, (cDeco + 1) * iSlot, iSlot);
			// Two tiles above are pushed apart by iSizeRef * scrVar / 100 pixels, and two below
			// sit half a slot further out.
			elDst.set(intX - (int) (iSizeRef * scrVar / 100), intY - iSlot,
					intX + iSlot - (int) (iSizeRef * scrVar / 100), intY);
			canvas.drawBitmap(bmpBlocks, elSrc, elDst, paint);
			elDst.set(intX + (int) (iSizeRef * scrVar / 100), intY - iSlot, intX + iSlot + (int) (iSizeRef * scrVar / 100),
					intY);
			canvas.drawBitmap(bmpBlocks, elSrc, elDst, paint);
			elDst.set(intX - (int) (iSizeRef * scrVar / 100) - iSlot / 2, intY + iSlot,
					intX + iSlot - (int) (iSizeRef * scrVar / 100) - iSlot / 2, intY + 2 * iSlot);
			canvas.drawBitmap(bmpBlocks, elSrc, elDst, paint);
			elDst.set(intX + (int) (iSizeRef * scrVar / 100) + iSlot / 2, intY + iSlot,
					intX + iSlot + (int) (iSizeRef * scrVar / 100) + iSlot / 2, intY + 2 * iSlot);
			canvas.drawBitmap(bmpBlocks, elSrc, elDst, paint);
		} else if (iAnim == 1) {
			int[] iRed = { 0xBBFFDA00, 0xBBFFDA00, 0xBBFF0000 };

			// The circle's radius grows with tm_monster's frame: (3 + frame / 2) slots, halved.
			paint.setShader(new RadialGradient(intX + iSlot * 3 / 2, intY + iSlot * 3 / 2, (iSlot * 3 + tm_monster
					.getCurrentFrame() * iSlot / 2)
					/ 2, iRed, null, Shader.TileMode.MIRROR));
			canvas.drawCircle(intX + iSlot * 3 / 2, intY + iSlot * 3 / 2, (iSlot * 3 + tm_monster
					.getCurrentFrame() * iSlot / 2)
					/ 2, paint);
			paint.setShader(null);

			// The word's sheet index is tm_Platform's frame, so that frame must stay within 0 to
			// 2.
			drawString(canvas, tm_Platform.getCurrentFrame(), "crash!", intX + iSlot * 3 / 2, intY + iSlot * 3 / 2, 5,
					TEXTANIM[0]);
		} else if (iAnim == 2) {
			int[] iBlue = { 0x90FFFFFF, 0x90FFFFFF, 0x900068FF };

			paint.setShader(new RadialGradient(intX + iSlot * 3 / 2, intY + iSlot * 3 / 2, (iSlot * 3 + tm_monster
					.getCurrentFrame() * iSlot / 2)
					/ 2, iBlue, null, Shader.TileMode.MIRROR));
			canvas.drawCircle(intX + iSlot * 3 / 2, intY + iSlot * 3 / 2, (iSlot * 3 + tm_monster
					.getCurrentFrame() * iSlot / 2)
					/ 2, paint);
			paint.setShader(null);

			drawString(canvas, tm_Platform.getCurrentFrame(), "puff!", intX + iSlot * 3 / 2, intY + iSlot * 3 / 2, 5,
					TEXTANIM[0]);
		} else if (iAnim == 12) {
			// Icon cell from the 1.5-scale row of bmpCollects. A translucent circle's size and
			// strength follow tm_PlyDizzy, strongest at frames 0 and 4, where a bobbing right
			// arrow (symbol 3) is added.
			elSrc.set(iSlot * 9, iSlot, iSlot * 12, iSlot * 4);
			switch (tm_PlyDizzy.getCurrentFrame()) {
				case 0 :
				case 4 :
					elDst.set(intX - iSlot, intY - iSlot, intX + iSlot, intY + iSlot);
					paint.setColor(0x6000E0FF);
					break;
				case 1 :
				case 3 :
					elDst.set(intX - (int) (0.7 * iSlot), intY - (int) (0.7 * iSlot), intX + (int) (1.3 * iSlot), intY
							+ (int) (1.3 * iSlot));
					paint.setColor(0x3000E0FF);
					break;
				case 2 :
					elDst.set(intX - (int) (0.4 * iSlot), intY - (int) (0.4 * iSlot), intX + (int) (1.6 * iSlot), intY
							+ (int) (1.6 * iSlot));
					paint.setColor(0x1000E0FF);
			}
			canvas.drawCircle(intX - iSlot, intY - iSlot, 2*(iSlot), paint);

			paint.setColor(Color.BLACK);
			canvas.drawBitmap(bmpCollects, elSrc, elDst, null);
			if (tm_PlyDizzy.getCurrentFrame() == 0 || tm_PlyDizzy.getCurrentFrame() == 4) {
				drawSymbol(canvas, 3, intX - (int) (1.5f * iSlot), intY - (int) (2.5 * iSlot), false);
			}
		} else if (iAnim == 15) {
			elSrc.set(iSlot * 9, iSlot, iSlot * 12, iSlot * 4);
			// Tap cue tied to tm_LongClick: frames such as 3, 4, 11 and 12 show the icon large
			// with "tap!", neighbouring frames half-pressed, and all others faint.
			switch (tm_LongClick.getCurrentFrame()) {
				case 2 :
				case 5 :
				case 10 :
				case 13 :
				case 18 :
				case 21 :
				case 26 :
				case 29 :
				case 34 :
				case 37 :
				case 43 :
				case 46 :
					elDst.set(intX - (int) (0.7 * iSlot), intY - (int) (0.7 * iSlot), intX + (int) (1.3 * iSlot), intY
							+ (int) (1.3 * iSlot));
					paint.setColor(0x66FFD42A);
					break;
				case 3 :
				case 4 :
				case 11 :
				case 12 :
				case 19 :
				case 20 :
				case 27 :
				case 28 :
				case 35 :
				case 36 :
				case 44 :
				case 45 :
					elDst.set(intX - iSlot, intY - iSlot, intX + iSlot, intY + iSlot);
					drawString(canvas, 2, "tap!", intX + iSlot, intY - 2 * iSlot, 5, 1);
					paint.setColor(0xAAFFD42A);
					break;
				default :
					elDst.set(intX - (int) (0.4 * iSlot), intY - (int) (0.4 * iSlot), intX + (int) (1.6 * iSlot), intY
							+ (int) (1.6 * iSlot));
					paint.setColor(0x10FFD42A);
					break;
			}
			canvas.drawCircle(intX - iSlot, intY - iSlot, iSlot, paint);

			paint.setColor(0x99000000);
			canvas.drawBitmap(bmpCollects, elSrc, elDst, paint);
			paint.setColor(Color.BLACK);
		} else if (iAnim == 14) {
			elSrc.set(iSlot * 9, iSlot, iSlot * 12, iSlot * 4);
			// Hold cue: "hold!" and the large icon on most frames; only frames 0 to 2, 16 to 18
			// and 32 to 34 show the smaller sizes.
			switch (tm_LongClick.getCurrentFrame()) {
				case 1 :
				case 17 :
				case 33 :
					elDst.set(intX - (int) (0.4 * iSlot), intY - (int) (0.4 * iSlot), intX + (int) (1.6 * iSlot), intY
							+ (int) (1.6 * iSlot));
					paint.setColor(0x10FFD42A);
					break;
				case 0 :
				case 2 :
				case 16 :
				case 18 :
				case 32 :
				case 34 :
					elDst.set(intX - (int) (0.7 * iSlot), intY - (int) (0.7 * iSlot), intX + (int) (1.3 * iSlot), intY
							+ (int) (1.3 * iSlot));
					paint.setColor(0x66FFD42A);
					break;
				default :
					elDst.set(intX - iSlot, intY - iSlot, intX + iSlot, intY + iSlot);
					drawString(canvas, 2, "hold!", intX + iSlot, intY - 2 * iSlot, 5, 1);
					paint.setColor(0xAAFFD42A);
					break;
			}
			canvas.drawCircle(intX - iSlot, intY - iSlot, iSlot, paint);

			paint.setColor(0x99000000);
			canvas.drawBitmap(bmpCollects, elSrc, elDst, paint);
			paint.setColor(Color.BLACK);
		} else if (iAnim == 6 || iAnim == 8 || iAnim == 9 || iAnim == 7 || iAnim == 13 || iAnim == 10) {
			paint.setColor(0x88000000);
			// The item grows over tm_monster's frames: a 1-slot cell from bmpCollects, then a
			// 2-slot cell from bmpCollectables, then a 3-slot cell from the 1.5-scale row of
			// bmpCollects.
			switch (tm_monster.getCurrentFrame()) {
				case 0 :
					elSrc.set(iSizeRef * iSlot, 0, (iSizeRef + 1) * iSlot, iSlot);
					elDst.set(intX - iSlot / 2, intY - iSlot / 2, intX + iSlot / 2, intY + iSlot / 2);
					canvas.drawBitmap(bmpCollects, elSrc, elDst, paint);
					break;
				case 1 :
					elSrc.set(iSizeRef * 2 * iSlot, 0, (iSizeRef + 1) * 2 * iSlot, iSlot * 2);
					elDst.set(intX - iSlot, intY - iSlot, intX + iSlot, intY + iSlot);
					canvas.drawBitmap(bmpCollectables, elSrc, elDst, paint);
					break;
				case 2 :
					elSrc.set(iSizeRef * 3 * iSlot, iSlot, (iSizeRef + 1) * 3 * iSlot, iSlot * 4);
					elDst.set(intX - (int) (1.5 * iSlot), intY - (int) (1.5 * iSlot), intX + (int) (1.5 * iSlot), intY
							+ (int) (1.5 * iSlot));
					canvas.drawBitmap(bmpCollects, elSrc, elDst, paint);
					break;
			}
			if (iAnim == 13) {
				drawString(canvas, tm_Platform.getCurrentFrame(), "x3", intX + iSlot * 3 / 2, intY + iSlot * 3 / 2, 5,
						TEXTANIM[0]);
			}
		} else if (iAnim == 5) {
			// Score pops: 5 shows "+5", 3 "+1" and 4 "+3", matching the points that updatePhysics
			// adds for items 3/5, 0 and 9.
			drawString(canvas, 2, "+5", intX + iSlot, intY, 5, 1);
		} else if (iAnim == 3) {
			drawString(canvas, 2, "+1", intX + iSlot, intY, 5, 1);
		} else if (iAnim == 4) {
			drawString(canvas, 2, "+3", intX + iSlot, intY, 5, 1);
		} else if (iAnim == 11) {
			// Three pieces from bmpCollectables cells 0, 8 and 6. The first and last grow with
			// tm_monster's frame while the middle one shrinks.
			paint.setColor(0xAA000000);
			elSrc.set(0, 0, iSlot * 2, iSlot * 2);
			elDst.set(intX + (int) (iSlot * 1.5f)
					- (int) (tm_monster.getCurrentFrame()
					* iSlot * 0.2f),
					intY + (int) (iSlot * 0.7f)
							- (int) (tm_monster.getCurrentFrame()
							* iSlot * 0.2f),
					intX + (int) (iSlot * 1.5f)
							+ (tm_monster.getCurrentFrame() + 2)
							* (int) (iSlot * 0.2f),
					intY + (int) (iSlot * 0.7f)
							+ (tm_monster.getCurrentFrame() + 2)
							* (int) (iSlot * 0.2f));
			canvas.drawBitmap(bmpCollectables, elSrc, elDst, paint);
			elSrc.set(iSlot * 16, 0, iSlot * 18, iSlot * 2);
			elDst.set(intX + 2 * iSlot - (int) ((3 - tm_monster.getCurrentFrame()) * iSlot * 0.18f),
					intY + (int) (iSlot * 1.2f) - (int) ((3 - tm_monster.getCurrentFrame()) * iSlot * 0.18f),
					intX + 2 * iSlot + (3 - tm_monster.getCurrentFrame() + 2) * (int) (iSlot * 0.18f),
					intY + (int) (iSlot * 1.2f) + (3 - tm_monster.getCurrentFrame() + 2) * (int) (iSlot * 0.18f));
			canvas.drawBitmap(bmpCollectables, elSrc, elDst, paint);
			elSrc.set(iSlot * 12, 0, iSlot * 14, iSlot * 2);
			elDst.set(intX + (int) (iSlot * 2.5f)
					- (int) (tm_monster.getCurrentFrame()
					* iSlot * 0.15f),
					intY + (int) (iSlot * 0.7f)
							- (int) (tm_monster.getCurrentFrame()
							* iSlot * 0.15f),
					intX + (int) (iSlot * 2.5f)
							+ (tm_monster.getCurrentFrame() + 2)
							* (int) (iSlot * 0.15f),
					intY + (int) (iSlot * 0.7f)
							+ (tm_monster.getCurrentFrame() + 2)
							* (int) (iSlot * 0.15f));
			canvas.drawBitmap(bmpCollectables, elSrc, elDst, paint);
		}
	}

    /**
     * Draws a sign's symbol: type 0 the current level number, 1 to 4 the arrows L, U, R and D, 5
     * "H", 6 "W", 7 the next level number. Before the player passes the sign (symbol false) the
     * glyph bobs by tm_monster frame * iSlot / 8 in its direction; afterwards it sits still.
     */
    private void drawSymbol(Canvas canvas, int type, int x, int y, boolean symbol) {// 0 number, 1 left, 2 up,3 right, 4 down...

        // The level number is drawn for type 0 whatever the symbol flag, since neither switch has
        // a case 0.
        if (type == 0) {
            drawString(canvas, 0, Integer.toString(cLevel),x + iSlot, (y + (iSlot / 2)), ALIGN_HCENTER, 1);

        }
        if (!symbol) {
            switch (type) {
                case 1:
                    drawString(canvas, 0, "L",x + iSlot - ((tm_monster.getCurrentFrame() * iSlot) / 8), (y + (iSlot / 2)), ALIGN_HCENTER, 1);
                    break;
                case 2:
                    drawString(canvas, 0, "U",x + iSlot, (y+ (iSlot / 2) - ((tm_monster.getCurrentFrame() * iSlot)/8)), ALIGN_HCENTER, 1);

                    break;
                case 3:
                    drawString(canvas, 0, "R",x + iSlot + ((tm_monster.getCurrentFrame() * iSlot)/8), (y + (iSlot / 2)), ALIGN_HCENTER, 1);

                    break;
                case 4:
                    drawString(canvas, 0, "D",x + iSlot, (y + (iSlot / 2) + ((tm_monster.getCurrentFrame() * iSlot)/8)), ALIGN_HCENTER, 1);

                    break;
                case 5:
                    drawString(canvas, 1, "H", x + iSlot + ((tm_monster.getCurrentFrame() * iSlot)/8), y, ALIGN_HCENTER, 1);
                    break;
                case 6:
                    drawString(canvas, 1, "W",x + iSlot, y+ (tm_monster.getCurrentFrame() * iSlot)/8, ALIGN_HCENTER, 1);
                    break;
                case 7:
                    drawString(canvas, 0, Integer.toString(cLevel + 1),x + iSlot, (y + (iSlot / 2) - ((tm_monster.getCurrentFrame() * iSlot) / 8)), ALIGN_HCENTER, 1);
                    break;

            }
        }else{
            switch (type) {
                case 1:
                    drawString(canvas, 0, "L",x + (iSlot ), (y + (iSlot / 2)), ALIGN_HCENTER, 1);
                    break;
                case 2:
                    drawString(canvas, 0, "U",x + (iSlot ), (y + (iSlot / 2)), ALIGN_HCENTER, 1);
                    break;
                case 3:
                    drawString(canvas, 0, "R",x + (iSlot ), (y + (iSlot / 2)), ALIGN_HCENTER, 1);
                    break;
                case 4:
                    drawString(canvas, 0, "D",x + (iSlot ), (y + (iSlot / 2)), ALIGN_HCENTER, 1);
                    break;

                case 5:
                    drawString(canvas, 0, "H",x + (iSlot ), (y + (iSlot / 2)), ALIGN_HCENTER, 1);
                    break;
                case 6:
                    drawString(canvas, 0, "W",x + (iSlot ), (y + (iSlot / 2)), ALIGN_HCENTER, 1);

                    break;
                case 7:
                    drawString(canvas, 0, Integer.toString(cLevel+1),x + (iSlot ), (y + (iSlot / 2)), ALIGN_HCENTER, 1);
                    break;


            }
        }
    }
    /**
     * Short form that draws with no Paint, so the bitmap is opaque.
     */
    private void drawCollectable(Canvas canvas, int Texture, int x, int y) {
        drawCollectable(canvas, Texture, x, y, null);
    }

    private void drawCollectable(Canvas canvas, int Texture, int x, int y, Paint paint) {
        // Texture 2 is a portal: a circle whose radius grows with tm_monster. Its gradient colours
        // come from PORTALCOLORS by tm_PlyDizzy's frame, which therefore must stay below 5.
        if (Texture == 2) {
            // animated portal drawn as a pulsing radial gradient
            this.paint.setShader(new RadialGradient(x + (iSlot * 3 / 2), y + (iSlot * 3 / 2), (iSlot * 3 + ((tm_monster.getCurrentFrame() * iSlot)/2)) / 2, PORTALCOLORS[tm_PlyDizzy.getCurrentFrame()], null, Shader.TileMode.MIRROR));
            canvas.drawCircle(x + (iSlot * 3 / 2), y + (iSlot * 3 / 2), (iSlot * 3 + ((tm_monster.getCurrentFrame() * iSlot)/2)) / 2, this.paint);
            this.paint.setShader(null);
            return;

        } else {

            // Textures map to 2-slot cells of bmpCollectables: 10 to cell 1, 0 and 9 to cell 8, 3
            // to cell 4 or 1 by tm_Platform's frame, 4 to cell 2 and 7 to cell 5.
            if (Texture == 10) {
                elSrc.set(iSlot * 2, 0, iSlot * 4, iSlot * 2);
            } else if (Texture == 9 || Texture == 0) {
                elSrc.set(iSlot * 16, 0, iSlot * 18, iSlot * 2);
            } else {
                if (Texture == 3) {


                    if (tm_Platform.getCurrentFrame() == 0) {
                        elSrc.set(iSlot * 8, 0, iSlot * 10, iSlot * 2);
                    } else {
                        elSrc.set(iSlot * 2, 0, iSlot * 4, iSlot * 2);
                    }
                } else if (Texture == 4) {

                    elSrc.set(iSlot * 4, 0, iSlot * 6, iSlot * 2);
                } else if (Texture == 7) {

                    elSrc.set(iSlot * 10, 0, iSlot * 12, iSlot * 2);
                } else {

                    // Textures above 10 move down five cells, so 12 uses cell 7 (slots 14 to 16).
                    // After the shift the cell must be 0 to 8 to stay inside the 18-slot sheet.
                    if (Texture > 10) {
                        Texture -= 5;
                    }
                    elSrc.set(iSlot * 2 * Texture, 0, iSlot * 2 * (Texture + 1), iSlot * 2);

                }
            }

        }
        elDst.set(x, y, 2 * iSlot + x, y + 2 * iSlot);
        canvas.drawBitmap(bmpCollectables, elSrc, elDst, paint);
        // Texture 9 adds an "X3" label at size 2.
        if (Texture == 9) {
            drawString(canvas, 2, "X3",x + iSlot, y + iSlot, 0, 1);
        }
    }


    /**
     * Draws the player from 3x3-slot cells of bmpPlayer: column i, row k. Dizzy or game over uses
     * column 5 of row 0. Mode 0 running at speed 1.5 or more walks along row 1, modes 1 and 3 use
     * the flying frames or column 4, and everything else uses the first cell. An idle overlay and
     * the helmet may be drawn on top.
     */
    private void drawPlayer(Canvas canvas, int x, int y, int Mode, boolean shield, Paint paint)
    {
        int i, k; // sprite column and row
        elDst.set(x, y, x + 3 * iSlot, y + 3 * iSlot);
        if (player.isDizzy || gameState == GAMEOVER) {
            i = 5;
            k = 0;
        } else {

            if (Mode == 0 && !player.idle) {
                if (player.getSpeed() >= 1.5f) {
                    i = tm_PlyWalking.getCurrentFrame();
                    k = 1;
                } else {
                    i = 0;
                    k = 0;
                }
            } else if (Mode == 1 || Mode ==3) {
                k = 0;
                if (tm_PlyFlying.enabled) {
                    i = tm_PlyFlying.getCurrentFrame() + 2;
                } else {
                    i = 4;
                }
            }else {
                i = 0;
                k = 0;
            }
        }
        // For example, walking frame 2 takes x 6 to 9 slots and y 3 to 6 slots.
        elSrc.set(3 * i * iSlot, 3 * k * iSlot, 3 * (i + 1) * iSlot, 3 * (k + 1) * iSlot);

        canvas.drawBitmap(bmpPlayer, elSrc, elDst, paint);
        // extra overlay drawn during the last frames of the stand timer
        if (player.isPlayerRunning()) {
            // In the last two frames of the stand timer a one-slot piece is drawn over the head.
            // At the last frame the timer gets a new random length of 20 to 49.
            if (tm_PlyStand.getCurrentFrame() >= tm_PlyStand.getFrames() - 2) {
                elDst.set(x + iSlot, y, x + iSlot * 2, y + iSlot);
                elSrc.set(iSlot * 4, 0, iSlot * 5, iSlot);
                canvas.drawBitmap(bmpPlayer, elSrc, elDst, paint);
                if (tm_PlyStand.getCurrentFrame() >= tm_PlyStand.getFrames() - 1) {
                    tm_PlyStand.setFrames(rand.nextInt(30) + 20); // random new length once the last frame is reached
                }

            }
        }

        // The helmet covers the top two slots of the player's cell with part of the sheet at slots
        // 3 to 6 across and 1 to 3 down.
        if (shield) {
            elSrc.set(iSlot * 3, iSlot, iSlot * 6, iSlot * 3);
            elDst.set(x, y, x + 3 * iSlot, y + 2 * iSlot);
            canvas.drawBitmap(bmpPlayer, elSrc, elDst, paint);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

  /**
   * During play only the pause corner and the jump press and release matter. In other states the
   * press position is stored and the release is dispatched by gameState. Most buttons fire only
   * when both the press and the release fall inside them, and a handled release plays click sound
   * 3. Returning true keeps the following events of the gesture coming to this view.
   */
  @Override
  public boolean onTouchEvent(MotionEvent motionEvent) {
    if (gameState == PLAYING) {
      // The pause area (4 slots from the right edge, 3 slots tall) covers the 2x2 pause button,
      // and a press there does not count as a jump.
      if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !player.isDizzy) {
        if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), virtualWidth - 4, 0, 4,
            3)) {
          setState(PAUSED);
          return(true);
        }
        jumpPress = 1;
      } else if (motionEvent.getAction() == MotionEvent.ACTION_UP && !player.isDizzy) {
        if (!clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), virtualWidth - 4, 0, 4,
            3)) {
          jumpPress = -1;
        }
      }
    } else {
      if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
        // A press during the sleep stores -1, so button checks that use gblX fail for that
        // gesture.
        if (tm_sleep.enabled) {
          gblX = -1;
          gblY = -1;
        } else {
          gblX = (int) motionEvent.getX();
          gblY = (int) motionEvent.getY();
        }

        if (gameState == STAGEINFO) {
          clickOn(gblX, gblY, 7, virtualHeight / 2 - 1, 3, 2);
          clickOn(gblX, gblY, 10, virtualHeight / 2 - 1, 3, 2);
          clickOn(gblX, gblY, 14, virtualHeight / 2 - 1, 3, 2);
          clickOn(gblX, gblY, 17, virtualHeight / 2 - 1, 3, 2);
          clickOn(gblX, gblY, 22, virtualHeight / 2 - 1, 3, 2);
          clickOn(gblX, gblY, 25, virtualHeight / 2 - 1, 3, 2);
        }
      }

      boolean s = false;
      if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
        // while the sleep timer runs, only states 0 and 12 react to a release
        if (!tm_sleep.enabled || gameState == CINEMATIC || gameState == START) {
          switch (gameState) {
            case START:
              setState(PLAYING);
              s = true;
              break;
            case GAMEOVER:
              // Leaving GAMEOVER waits for the level countdown to finish, then shows a full-screen
              // ad before level select.
              if (cScriptLine == 0) {
                aInterface.launchFullScreenAd();
                setState(LEVELSELECT);
                s = true;
                break;
              }
              break;
            case PLAYERLOST:
              // PLAYERLOST: the "Á" button opens level select, and any other tap goes to the stage
              // info screen to retry.
              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), 2,
                  virtualHeight / 2 - 1, 4, 2) && clickOn(gblX, gblY, 2, virtualHeight / 2 - 1, 4,
                  2)) {
                setState(LEVELSELECT);
                s = true;
                break;
              }
              setState(STAGEINFO);
              s = true;
              break;
            case NEXTLEVEL:
              // After a bonus map the level it started from comes back. Its info screen follows if
              // that level is open; otherwise level select follows.
              if (bonus != 0) {
                cLevel = bonus;
                bonus = 0;
                maxLevel = checkForLevels();
                if (stages.get(cLevel).Param[5] != 0) {
                  mapa.loadMap("level" + cLevel, stages.get(cLevel));
                  reload();
                  setState(STAGEINFO);
                  s = true;
                  break;
                }
                setState(LEVELSELECT);
                s = true;
                break;
              }

              // "Ú" at slot 2 replays the level, and "Á" at slot 26 opens level select.
              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), 2,
                  virtualHeight / 2 - 1, 4, 2) && clickOn(gblX, gblY, 2, virtualHeight / 2 - 1, 4,
                  2)) {
                reload();
                setState(STAGEINFO);
                s = true;
                break;
              }

              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), 26,
                  virtualHeight / 2 - 1, 4, 2) && clickOn(gblX, gblY, 26, virtualHeight / 2 - 1, 4,
                  2)) {
                setState(LEVELSELECT);
                s = true;
                break;
              }
              // Any other tap moves to the next level and unlocks what the new star total allows.
              cLevel++;
              maxLevel = checkForLevels();
              if (stages.get(cLevel).Param[5] != 0) {
                mapa.loadMap("level" + cLevel, stages.get(cLevel));
                setState(STAGEINFO);
                s = true;
                break;
              }
              setState(LEVELSELECT);
              s = true;
              break;
            case PAUSED:
              // The three buttons match doDrawPaused: resume, crash-and-jump (ending the current
              // life), and sound.
              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), virtualWidth / 2 - 3,
                  virtualHeight / 2 - 3, 6, 2) && clickOn(gblX, gblY, virtualWidth / 2 - 3,
                  virtualHeight / 2 - 3, 6, 2)) {
                aInterface.hideAd();
                gameState = PLAYING;
                s = true;
                break;
              }

              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), virtualWidth / 2 - 3,
                  virtualHeight / 2 + 3, 6, 2) && clickOn(gblX, gblY, virtualWidth / 2 - 3,
                  virtualHeight / 2 + 3, 6, 2)) {
                aInterface.hideAd();
                gameState = PLAYING;
                player.crash();
                player.forceJump(2);
                s = true;
                break;
              }

              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), virtualWidth / 2 - 3,
                  virtualHeight / 2, 6, 2) && clickOn(gblX, gblY, virtualWidth / 2 - 3,
                  virtualHeight / 2, 6, 2)) {
                sound = !sound;
                s = true;
                break;
              }
              break;
            case LEVELSELECT:
              // "Ú" in the top bar erases progress after the ERASE confirmation, and "M" returns
              // to the main menu.
              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), virtualWidth / 2 + 11,
                  1, 4, 2) && clickOn(gblX, gblY, virtualWidth / 2 + 11, 1, 4, 2)) {
                setState(ERASE);
                s = true;
                break;
              }

              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), virtualWidth / 2 - 15,
                  1, 4, 2) && clickOn(gblX, gblY, virtualWidth / 2 - 15, 1, 4, 2)) {
                setState(MAINMENU);
                s = true;
                break;
              }

              // movMenu is set after setState(LEVELSELECT), because that call resets it to 0.
              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), virtualWidth / 2 - 15,
                  virtualHeight / 2 - 1, 2, 2) && clickOn(gblX, gblY, virtualWidth / 2 - 15,
                  virtualHeight / 2 - 1, 2, 2)) {
                if (menuCurrPage - 1 >= 0) {
                  menuCurrPage--;
                  setState(LEVELSELECT);
                  movMenu = -33;
                  s = true;
                  break;
                }
                break;
              }

              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), virtualWidth / 2 + 13,
                  virtualHeight / 2 - 1, 2, 2) && clickOn(gblX, gblY, virtualWidth / 2 + 13,
                  virtualHeight / 2 - 1, 2, 2)) {
                if (menuCurrPage + 1 < menuNumPages) {
                  menuCurrPage++;
                  setState(LEVELSELECT);
                  movMenu = 33;
                  s = true;
                  break;
                }
                break;
              }

              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), virtualWidth / 2 - 12,
                  virtualHeight / 2 - 4, 22, 8) && clickOn(gblX, gblY, virtualWidth / 2 - 12,
                  virtualHeight / 2 - 4, 22, 8)) {
                // level grid: 4 columns, 2 rows per page
                int selectedLevel = ((((gblX / iSlot) - ((virtualWidth / 2) - 11)) / 6) + ((gblY
                    / iSlot) / (virtualHeight / 2)) * 4) + (menuCurrPage * 8) + 1;
                // For example, with iSlot 34, virtualWidth 32 and virtualHeight 57, a press at
                // (580, 1000) gives column (17 - 5) / 6 = 2 and row 29 / 28 = 1, so on page 0 it
                // selects level 2 + 4 + 1 = 7. Only a level with Param[5] other than 0 opens.
                if (stages.get(selectedLevel).Param[5] != 0) {
                  cLevel = selectedLevel;
                  mapa.loadMap("level" + cLevel, stages.get(cLevel));
                  setState(STAGEINFO);
                  s = true;
                  break;
                }
                break;
              }
              break;
            case MAINMENU:
              // The sound button toggles music at once; a tap anywhere else opens level select.
              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), virtualWidth / 2 - 1,
                  virtualHeight / 2 + 4, 2, 2) && clickOn(gblX, gblY, virtualWidth / 2 - 1,
                  virtualHeight / 2 + 4, 2, 2)) {
                sound = !sound;
                playLoop();
                s = true;
              } else {
                setState(LEVELSELECT);
                s = true;
              }
              break;
            case ERASE:
              // The left button cancels, and the right button erases all progress through
              // resetLevels.
              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), virtualWidth / 2 - 8,
                  virtualHeight / 2 + 1, 4, 2) && clickOn(gblX, gblY, virtualWidth / 2 - 8,
                  virtualHeight / 2 + 1, 4, 2)) {
                setState(LEVELSELECT);
                s = true;
                break;
              }

              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), virtualWidth / 2 + 4,
                  virtualHeight / 2 + 1, 4, 2) && clickOn(gblX, gblY, virtualWidth / 2 + 4,
                  virtualHeight / 2 + 1, 4, 2)) {
                resetLevels();
                setState(LEVELSELECT);
                s = true;
              }
              break;
            case SCRIPT:
              // Each tap advances one script line and holds input for 5 frames.
              cScriptLine++;
              tm_sleep.setFrames(5);
              tm_sleep.enabled = true;
              stSound = false;
              s = true;
              break;
            case CINEMATIC:
              // A tap skips to the last scene line; doDrawCinematic leaves for the main menu when
              // that line's time runs out.
              cScriptLine = (Global.SCENE_SCRIPT[cScript].length - 1);
              stSound = false;
              s = true;
              break;
            case STAGEINFO:
              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), 7,
                  virtualHeight / 2 - 1, 3, 2)) {
                clickOn(gblX, gblY, 7, virtualHeight / 2 - 1, 3, 2);
              }

              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), 10,
                  virtualHeight / 2 - 1, 3, 2)) {
                clickOn(gblX, gblY, 10, virtualHeight / 2 - 1, 3, 2);
              }

              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), 14,
                  virtualHeight / 2 - 1, 3, 2)) {
                clickOn(gblX, gblY, 14, virtualHeight / 2 - 1, 3, 2);
              }

              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), 17,
                  virtualHeight / 2 - 1, 3, 2)) {
                clickOn(gblX, gblY, 17, virtualHeight / 2 - 1, 3, 2);
              }

              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), 22,
                  virtualHeight / 2 - 1, 3, 2)) {
                clickOn(gblX, gblY, 22, virtualHeight / 2 - 1, 3, 2);
              }

              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), 25,
                  virtualHeight / 2 - 1, 3, 2)) {
                clickOn(gblX, gblY, 25, virtualHeight / 2 - 1, 3, 2);
              }

              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), virtualWidth / 2 - 2,
                  virtualHeight / 2 + 3, 4, 2)) {
                clickOn(gblX, gblY, virtualWidth / 2 - 2, virtualHeight / 2 + 3, 4, 2);
              }

              // "Á" opens level select.
              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), 2,
                  virtualHeight / 2 - 1, 4, 2) && clickOn(gblX, gblY, 2, virtualHeight / 2 - 1, 4,
                  2)) {
                setState(LEVELSELECT);
                s = true;
                break;
              }

              // With the reward offered, the centre button asks for a reward ad and leaves the
              // state unchanged, so no click sound plays.
              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), virtualWidth / 2 - 4,
                  virtualHeight / 2 - 2, 8, 4) && clickOn(gblX, gblY, virtualWidth / 2 - 4,
                  virtualHeight / 2 - 2, 8, 4) && unlockGift == 2) {
                aInterface.showRewardAd();
                break;
              }
              // A tap anywhere else starts the level.
              reload();
              setState(START);
              s = true;
              break;
            default:
              break;
          }

          // Clears the press after each dispatched release, so a later release needs a new press.
          gblX = -1;
          gblY = -1;
        }
      }

      // SCRIPT and MAINMENU record the press x even during the sleep, which lets the extra
      // hotspots below work then.
      if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && tm_sleep.enabled) {
        if (gameState == SCRIPT || gameState == MAINMENU) {
          gblX = (int) motionEvent.getX();
        }
      }
      // gblY takes the y of every event here, so only gblX keeps the blocking -1.
      gblY = (int) motionEvent.getY();
      if (motionEvent.getAction() == MotionEvent.ACTION_UP && tm_sleep.enabled) {
        if (gameState == SCRIPT && clickOn(gblX, gblY, 23, virtualHeight / 2 + 1, 4, 1)
            && clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), 23,
            virtualHeight / 2 + 1, 4, 1)) {
          setState(NEXTLEVEL);
          s = true;
        }

        // During the main-menu sleep three more hotspots work: level select, sound, and one that
        // exits the process.
        if (gameState == MAINMENU && clickOn(gblX, gblY, 12, virtualHeight - 6, 4, 3)
            && clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), 12, virtualHeight - 6,
            4, 3)) {
          setState(LEVELSELECT);
          s = true;
        } else if (gameState == MAINMENU && clickOn(gblX, gblY, 26, virtualHeight - 6, 3, 2)
            && clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), 26, virtualHeight - 6,
            3, 2)) {
          sound = !sound;
          playLoop();
          s = true;
        } else if (gameState == MAINMENU && clickOn(gblX, gblY, 20, virtualHeight - 4, 4, 1)
            && clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), 20, virtualHeight - 4, 4,
            1)) {
          System.exit(0);
          s = true;
        }
      }
      // Any handled action plays the button sound.
      if (s) {
        playSound(3);
      }
    }
    return true;
  }

  // true when the screen point lies inside the box given in slot units
  private boolean clickOn(int screenX, int screenY, int bX, int bY, int bW, int bH) {
    // Bounds are inclusive, in slots converted to pixels. For example, with iSlot 34 the box (2,
    // 27, 4, 2) spans x 68 to 204 and y 918 to 986.
    return screenX >= bX * iSlot && screenX <= (bX + bW) * iSlot && screenY >= bY * iSlot
        && screenY <= (bY + bH) * iSlot;
  }

  /**
   * Called from the loop when the reward ad reports an earned reward. It keeps the current level
   * in bonus, loads the "bonus" map with stage 1's header and goes to START.
   */
  public void rewardEarn() {
    bonus = cLevel;
    unlockGift = 0;
    mapa.loadMap("bonus", stages.get(1));
    reload();
    setState(START);
  }

  /**
   * Handles the host's request to go back or pause, depending on the state. Play pauses unless the
   * player is dizzy, PAUSED and START resume play directly, the main menu exits the process, and
   * result or info screens go to level select once their sleep is over. Cinematics skip to their
   * last line, scripts run their pending commands, and any other state opens the main menu.
   */
  public void pauseApp() {
    switch (gameState) {
      case PLAYING:
        if (!player.isDizzy) {
          setState(PAUSED);
        }
        return;
      case PAUSED:
      case START:
        if (tm_sleep.enabled) {
          return;
        }
        // Resuming skips setState, so the level's timers and bitmaps are left as they are.
        aInterface.hideAd();
        gameState = PLAYING;
        return;
      case MAINMENU:
        System.exit(0);
        return;
      case NEXTLEVEL:
      case PLAYERLOST:
      case REWIND:
      case GAMEOVER:
      case ERASE:
      case STAGEINFO:
        if (!tm_sleep.enabled) {
          if (gameState == GAMEOVER) {
            aInterface.launchFullScreenAd();
          }
          setState(LEVELSELECT);
          return;
        }
        return;
      case CINEMATIC:
        cScriptLine = (Global.SCENE_SCRIPT[cScript].length - 1);
        return;
      case SCRIPT:
        // Runs consecutive command lines from the current one. At the first non-command line
        // cScriptLine stops advancing, so the remaining iterations change nothing.
        for (int i = cScriptLine; i < Global.SCENE_SCRIPT[cScript].length; i++) {
          if (Global.SCENE_SCRIPT[cScript][cScriptLine].startsWith("{") && Global.SCENE_SCRIPT[
              cScript][cScriptLine].endsWith("}") && Global.SCENE_SCRIPT[cScript][cScriptLine]
              .length() > 2) {
            rScript(Global.SCENE_SCRIPT[cScript][cScriptLine].substring(1,
                Global.SCENE_SCRIPT[cScript][cScriptLine].length() - 1));
            cScriptLine++;
          }
        }
        return;
      default:
        setState(MAINMENU);
    }
  }

  /**
   * Stops the music and, during play, pauses and saves. It then releases both audio objects and
   * sets them to null, so playSound and playLoop skip them until appResume rebuilds them.
   */
  public void toBackground() {
    stopLoop();
    byte gameState = this.gameState;
    if (gameState == PLAYING || gameState == PAUSED) {
      setState(PAUSED);
      // Other states already saved progress when they were entered.
      droidFile.saveData(stages, lifes, gStars, points, sound, context);
    }
    SoundPool soundPool = this.soundP;
    if (soundPool != null) {
      soundPool.release();
    }
    soundP = null;
    MediaPlayer mediaPlayer = this.mediaP;
    if (mediaPlayer != null) {
      mediaPlayer.release();
    }
    mediaP = null;
  }

  /**
   * Rebuilds whatever toBackground released: the sound pool with its effects (by API level), and
   * the music player, which then resumes if the state calls for it.
   */
  public void appResume() {
    if (soundP == null) {
      if (Build.VERSION.SDK_INT >= 21) {
        initializeRecentAPISoundPool();
      } else {
        initializeDeprecatedAPISoundPool();
      }
      addSounds();
    }
    // toBackground released the music player too: build it again and resume the loop.
    if (mediaP == null) {
      mediaP = MediaPlayer.create(this.context, R.raw.loop_cine);
      playLoop();
    }
  }

  public void playSound(int ID) {
    // Plays only with sound on and a pool present. The ID is also passed as the stream priority,
    // and any exception is printed rather than thrown.
    if (sound) {
      SoundPool soundPool = this.soundP;
      if (soundPool != null) {
        try {
          soundPool.play(soundID[ID], 1.0f, 1.0f, ID, 0, 1.0f);
        } catch (Exception e) {
          System.out.println("Error! | " + e);
        }
      }
    }
  }

  private void playLoop() {
    MediaPlayer mediaPlayer = this.mediaP;
    if (mediaPlayer != null) {
      try {
        // Music plays only in states 7 and 12 with sound on, and is stopped otherwise.
        if (sound && (gameState == MAINMENU || gameState == CINEMATIC)) {
          // Only starts when not already playing. The player is reset and prepared from the
          // packaged resource each time, then loops.
          if (!mediaP.isPlaying()) {
            mediaP.reset();
            mediaP.setDataSource(context, Uri.parse(
                "android.resource://com.zaldenia.ohmyglasses/2131361854"));
            mediaP.prepare();
            mediaP.setLooping(true);
            mediaP.start();
          }
        } else if (mediaPlayer.isPlaying()) {
          mediaP.stop();
        }
      } catch (Exception e) {
        Log.i("Exception", "Exception: " + e);
      }
    }
  }

  /**
   * Stops the music whatever the state, without releasing the player.
   */
  private void stopLoop() {
    MediaPlayer mediaPlayer = this.mediaP;
    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
      Log.i("Map", "Stop loop...");
      mediaP.stop();
    }
  }

  /**
   * Builds the Integer list that restoreData reads. Play is paused first; states other than
   * PLAYING and PAUSED also save progress here. The values added after the player's own values
   * must stay in the order of restoreData's indices from 5 on, which assumes the player part fills
   * indices 0 to 4.
   */
  ArrayList<Integer> getDataForBundle() {
    if (gameState == PLAYING) {
      setState(PAUSED);
    }
    ArrayList<Integer> d = new ArrayList<>();
    byte gameState = this.gameState;
    if (gameState != PLAYING && gameState != PAUSED) {
      droidFile.saveData(
          stages,
          lifes,
          gStars,
          points,
          sound,
          context
      );
    }

    d = player.getDataForBundle();
    d.add(tmpStars);
    d.add(gStars);
    d.add(lifes);
    d.add(cLevel);

    // Stored inverted: 0 means sound on.
    if (sound) {
      d.add(0);
    } else {
      d.add(1);
    }

    d.add((int) (cameraPos));
    d.add(points);
    d.add(mapa.getLevelScore());

    d.add(mapa.getItemPicked());
    d.add(mapa.getSeek());
    d.add(helmet);
    d.add(cScript);

    // One entry per collectible slot: its style, or -1 when disabled.
    for (int i = 0; i < tCollect.length; i++) {
      if (tCollect[i].enabled) {
        d.add(tCollect[i].style);
      } else {
        d.add(-1);
      }

    }

    return d;
  }

  /**
   * These getters, together with getDataForBundle, supply the values that restoreData takes as
   * separate arguments.
   */
  public double getPlayerDeltaYforBundle() {
    return player.getDeltaY();
  }

  public byte getPlayerStateforBundle() {
    return player.getState();
  }

  public float getPlayerXforBundle() {
    return player.getPosX();
  }

  public float getPlayerYforBundle() {
    return player.getPosY();
  }

  public boolean getPlayerDizzyforBundle() {
    return player.dizzy();
  }

  public boolean getMapFinishforBundle() {
    return mapa.mapFinish();
  }

  public float getPlayerSpeedforBundle() {
    return player.getSpeed();
  }

  boolean netAvailable() {
    NetworkInfo networkInfo = ((ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    // A null NetworkInfo means no active network; the loop uses the result to decide whether to
    // offer the reward.
    return networkInfo != null && networkInfo.isConnectedOrConnecting();
  }

  /**
   * REWIND draws only the level underneath, because this overlay is empty.
   */
  private void doDrawRewind(Canvas canvas) {}

  /**
   * Empty: the loop locks the holder's canvas on every pass without waiting for these callbacks.
   */
  @Override
  public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {}
  @Override
  public void surfaceCreated(SurfaceHolder surfaceholder) {}
  @Override
  public void surfaceDestroyed(SurfaceHolder surfaceholder) {}
}
