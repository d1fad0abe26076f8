package com.zaldenia.ohmyglasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Random;

public class World extends SurfaceView implements Runnable, SurfaceHolder.Callback {
    /**
     * This is static, so the helmet is shared by every World and outlives a single instance.
     */
    static public int helmet = 0;
    /*Conjunto de recursos del juego*/
    private Player player;
    private Map mapa;
    private Sprite[] tBlock = new Sprite[16];
    private Sprite[] tEnemy = new Sprite[12];
    private Sprite[] tPlatform = new Sprite[8];
    private Sprite[] tCollect = new Sprite[16];
    private Sprite[] tFloor = new Sprite[8];
    private Sprite[] tAnim = new Sprite[8];
    private Bitmap background;
    private Bitmap bmpFlr;
    private Bitmap bmpComic;
    private Bitmap bmpMisc;
    private Bitmap bmpGlasses;
    private Bitmap bmpShadow;
    private Bitmap bmpBoss;
    private Bitmap bmpTutorial;
    /*estados*/
    byte gameState = 0;
    private int tmpPortal = -1;
    /*de entorno*/
    private float cameraPos = 0;
    private int iSlot = 0;
    private int colorStatus = 0;
    private int colorTempo = 0;
    private int unlockGift = 0;
    private int bonus = 0;
    private int tmpStars = 0;
    private int gStars = 0;
    private int points = 0;
    private int lifes = 0;
    private int cLevel = 0;
    private int maxLevel = 0;
    private int cDeco = 0;
    private int starsCount = 0;
    private Timer tm_PlyWalking = new Timer(6, 220);
    private Timer tm_PlyDizzy = new Timer(5, 80);
    private Timer tm_PlyStand = new Timer(50, 120);
    private Timer tm_PlyFlying = new Timer(2, 40);
    private Timer tm_monster = new Timer(3, 72);
    private Timer tm_Platform = new Timer(2, 100);
    private Timer tm_blink = new Timer(2, 240);
    private Timer tm_sleep = new Timer(10, 50, 1);
    private Timer tm_LongClick = new Timer(48, 80);
    private ArrayList<StageInfo> stages = new ArrayList<StageInfo>();
    private int cBground = 0;
    private boolean sound = true;
    private Random rand = new Random();
    private int virtualHeight = 0;
    private int menuItemsXPage = 0;
    private int menuCurrPage = 0;
    private boolean stSound = false;
    private int cScriptLine = 0;
    private int cScript = 0;
    private byte loses = 0;
    private int movMenu = 0;
    private float cameraMov = 0;
    /**
     * This table is indexed by cDeco, and index 5 is used for the level menu, so cDeco must stay
     * within 0 to 5.
     */
    final static private int BGCOLORS[] = {
            0x5DC4FF,
            0xC0DCEC,
            0x2D96D2,
            0x1A4D6A,
            0xBCADC8,
            0xAAAAAA
    };
    private Context context;
    tInterface aInterface;
    int jumpPress = 0;

    /**
     * Every state change resets the shared timers first. The new gameState is stored only after
     * the per-state setup, so branches that read gameState still see the old state.
     */
    private void setState(byte n) {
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
        if(n == 1) {
            prepareLevel();
            aInterface.hideAd();
            updatePhisic();
            tm_PlyStand.setFrames(rand.nextInt(30) + 20);
            player.setSpeed(1.5f);
            player.idle = false;
            mapa.updateTick();
        } else if(n == 13) {
            aInterface.showAd();
            tm_sleep.setFrames(35);
            reload();
            cameraPos = 0;
            prepareBackground(background, cBground, BGCOLORS[cDeco], false);
            drawBackground(0);
        }else if(n == 0){
            prepareLevel();
            // State 0 stores gameState early, before decoding its bitmaps.
            gameState = n;
            bmpMisc.eraseColor(0x00000000);
            decodePaths(context, "svg_misc"+cDeco, bmpMisc, 1, new int[] { 0 }, new int[] { 0 } );
            bmpFlr.eraseColor(0x00000000);
            // For cDeco 2 and 5 no floor paths are decoded, so bmpFlr stays transparent.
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
        } else if(n == 2) {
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
        } else if(n == 4) {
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
        } else if(n == 10) {
            gameState = n;
            player.setIdle();
            aInterface.hideAd();
            cScriptLine = 0;
            tm_sleep.setFrames(5);
            tm_LongClick.reset();
        } else if(n == 12) {
            // In a script line split on "/", field 2 is the frame count for this line, and every
            // field from 3 on names a vignette drawn onto the same bitmap.
            String ar[] = Global.SCENE_SCRIPT[cScript][cScriptLine].split("/");
            tm_sleep.setFrames(Integer.parseInt(ar[2]));
            bmpComic.eraseColor(0x00000000);
            for(i=3; i<ar.length; i++) decodePaths(context, "svg_vign"+ar[i], bmpComic, 3, new int[] { 0 }, new int[] { 0 } );
        } else if(n == 3) {
            player.setIdle();
            aInterface.showAd();
            playSound(12);
            if(loses >= 5) {
                loses = 0;
                aInterface.lauchFullScreenAd();
            }
            for (i = 0; i < tEnemy.length; i++) tEnemy[i].enabled = false;
            tm_sleep.setFrames(45);
            droidFile.saveData(stages, lifes, gStars, points, sound, context);
        } else if(n == 7) {
            colorStatus = 0;
            colorTempo = 0;
            bmpComic.eraseColor(0x00000000);
            decodePaths(context, "svg_ohmyglasses", bmpComic, 3, new int[] { 0 }, new int[] { 0 } );
            tm_PlyStand.setFrames(rand.nextInt(30) + 20);
            tm_sleep.setFrames(30);
        } else if(n == 8) {
            tm_sleep.setFrames(90);
            colorStatus = 0;
            colorTempo = rand.nextInt(3) + 2;
        } else if(n == 6) {
            droidFile.saveData(stages, lifes, gStars, points, sound, context);
            movMenu = 0;
            // The ad is shown only when entering the menu from another state.
            if(gameState != n) aInterface.showAd();
            tm_sleep.setFrames(11);
            cLevel = checkForLevels();
            maxLevel = cLevel;
            prepareBackground(background, menuCurrPage+15, BGCOLORS[5], true);
            drawBackground(0);
        } else if(n == 9) {
            aInterface.showAd();
            tm_sleep.setFrames(3);
        } else if(n == 5) {
            tm_sleep.setFrames(3);
            aInterface.showAd();
        }
        gameState = n;
        playLoop();
    }

    private void prepareLevel(){
        // Every level starts from 1x1 placeholders, so the large bitmaps exist only on level 1 and
        // level 40. Sizes are in iSlot units, for example 128x96 for glasses when iSlot is 32.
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

    private void updateSprites(int freq) {
        tm_blink.refresh(freq);
        tm_monster.refresh(freq);
        tm_Platform.refresh(freq);
        tm_PlyDizzy.refresh(freq);
        tm_PlyFlying.refresh(freq);
        tm_PlyStand.refresh(freq);
        tm_sleep.refresh(freq);
        // In states 4 and 10 the camera follows and the long-click timer runs, while the walking
        // animation stays frozen.
        if(gameState == 4 || gameState == 10) {
            adjustCamera();
            tm_LongClick.refresh(freq);
        } else tm_PlyWalking.refresh(freq);
    }

    private void updatePhisic() {
        int j;
        int cel = -1;
        // Speed is zeroed first, so only style 0 platforms carry the player sideways with their
        // delta. Style 1 platforms move the player's Y instead.
        if(player.getStandOver() != -1) {
            player.setSpeed(0);
            if(tPlatform[player.getStandOver()].style==0) {
                player.setSpeed(tPlatform[player.getStandOver()].deltaOnBounds);
            }else if(tPlatform[player.getStandOver()].style==1) {
                player.Y -= tPlatform[player.getStandOver()].deltaOnBounds;
            }
        }
        cel = mapa.movePlayer();
        // Collisions, items and portals are ignored while the player is dizzy.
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
                    // The helmet decides whether touching the monster defeats it. It is used up on
                    // any monster contact.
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
                    switch (mapa.getItemPicked()) {
                    	case 0: // puntos
                        	playSound(16);
                            // Points count only on stages not yet cleared (Param[5] 2 is set once
                            // a stage is finished), in state 1, and outside boss mode.
                            if(stages.get(cLevel).Param[5] != 2 && gameState == 1 && !mapa.bossMode) {
                        		mapa.loadAnimation((int)(player.X+20), (int)player.Y, 3);
                            	points++;
                        	}
                    		// Every 100 points become one collectible of type 2 and lose 100. For
                    		// example, 98 + 5 = 103 spawns one and leaves 3.
                    		if(points>=100) {
                    			mapa.loadRandomCollect((int)player.X, (int)player.Y, 2, true);
                            	points=points-100;
                            }
                    		break;
                    	case 1:
                            // At speed 3 the walking animation runs faster, with an interval of 30
                            // instead of 50.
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
                    		// Portal 0 is redirected to portal 27 once 65 stars are held and stage
                    		// 40 is cleared.
                    		if(tmpPortal == 0 && gStars >= 65 && stages.get(40).Param[5] == 2) tmpPortal = 27; //secret 1
                    		break;
                    	case 3: // bonus extra
                    	case 5:
                    		starsCount++;
                        	playSound(7);
                            if(gameState == 1 && !mapa.bossMode) {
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
                    		// Scripts marked "{FIRSTTIME}" are skipped on stages already cleared.
                    		if(Global.SCENE_SCRIPT[cScript][0].compareTo("{FIRSTTIME}")==0 && stages.get(cLevel).Param[5]==2) cScript = -1;
                    		break;
                    	case 7:
                    		playSound(7);
                            helmet = 1;
                    		break;
                    	case 9: // bonus extra2
                        	playSound(16);
                            if(stages.get(cLevel).Param[5] != 2 && gameState == 1 && !mapa.bossMode) {
                                points += 3;
                        	    mapa.loadAnimation((int)(player.X+20), (int)player.Y, 4);
                            }
                    		if(points>=100) {
                    			mapa.loadRandomCollect((int)player.X, (int)player.Y, 2, true);
                            	points=points-100;
                            }
                    		break;
                    	// There is no break here on purpose: unlocking the stage for free also
                    	// grants the extra life below.
                    	case 4: // desbloquear gratis
                    		stages.get(cLevel).Param[4]=1;
                    	case 8: // vida extra
                    	case 11:
                    		playSound(8);
                            if(gameState == 1) {
                            	// Item 11 gives three lives, and the others one. Lives are only
                            	// granted in state 1 and are capped at 99.
                            	if(mapa.getItemPicked()==11) lifes += 3;
                            	else lifes++;
                            }
                            if(lifes>99) lifes = 99;
                    		break;
                    }
                    break;
            }
            // Walls break only while jumping with no portal pending. A hit ends the rise at once,
            // and a style 0 block drops its collectible and disappears.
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
                // The else belongs to the innermost if, so the scene script starts only when this
                // script has lines and either its first line is not "{RESUME}" or the stage is not
                // yet cleared. When cScript is -1 or the script is empty, nothing happens.
                if (cScript != -1) if (Global.SCENE_SCRIPT[cScript].length > 0) if (Global.SCENE_SCRIPT[cScript][0].compareTo("{RESUME}") == 0 && stages.get(cLevel).Param[5] == 2) {
                    cScript = -1;
                } else setState((byte) 10);
                
                // A pending portal ends the map at once, so mapFinish() below succeeds.
                if(tmpPortal!=-1) mapa.setFinish();
                if (mapa.mapFinish()) {
                    tmpStars = mapa.getLevelScore();
                    if(tmpPortal==-1) {
                        // Stars are banked and the stage marked cleared only while bonus is 0.
                        // unlockGift is set only the first time.
                        if(bonus == 0) {
                            addStars();
                            if(stages.get(cLevel).Param[5] != 2) unlockGift = 1;
                            stages.get(cLevel).Param[5]=2;
                        }
                        setState((byte) 4);
                    }else{
                        // score carried over when the portal stays in the same level, -1 otherwise
                        int tmpStar;
                        if(Global.portal[tmpPortal].Level() != cLevel) {
                            addStars();
                            stages.get(cLevel).Param[5]=2;
                            tmpStar = -1;
                        } else tmpStar = tmpStars;
                        // The energy is kept in j across the map load and reload(), then set back,
                        // so it carries through the portal.
                        j = player.getEnergy();
                        cLevel = Global.portal[tmpPortal].Level();
                        mapa.loadMap("level"+cLevel, stages.get(cLevel));
                        // This keeps the portal index so it can still position the player after
                        // reload().
                        int startPortal = tmpPortal;
                        reload();
                        playSound(15);
                        player.setSpeed(0);
                        if(tmpStar!=-1){ 
                            mapa.setLevelScore(tmpStar);
                            tmpStars = mapa.getLevelScore();
                        }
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
        if (!player.isPlayerJumping() && !player.dizzy()) {
            // climb result: 0x100 platform, 0x200 block, 0x800 enemy, otherwise a floor index
            cel = mapa.climb();
            if (cel==-1) {
                player.fall();
                if(player.getSpeed() != 3) player.setSpeed(1.5f);
            }
            else if(((cel & 0x100) == 0x100)) {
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
                player.Y = tFloor[cel].Y - 30;
                if(player.getSpeed() != 3) player.setSpeed(1.5f);
                player.run();
            }
        }
        player.update(cameraPos);
        // The camera stays put while a portal is pending or the player is dizzy.
        if(tmpPortal==-1 && !player.isDizzy) adjustCamera(); 
        if(player.cliff == 1) {
            player.crash();
            playSound(6);
            aInterface.showAd();
            player.setSpeed(0);
        }
        // Player state 4 costs a life. Reaching zero lives ends the game in state 2, and
        // menuItemsXPage must be non-zero here. For example, with level 13 and 12 items per page,
        // the menu opens on page 1.
        if(player.getState()==4) {
            lifes--;
            helmet = 0;
            if(lifes <= 0) {
            	penalize(cScriptLine);
            	menuCurrPage = (cLevel-1) / menuItemsXPage;
                setState((byte) 2);
            }
            else {
                // Losses count up to the full-screen ad shown in state 3 at five.
                loses++;
                setState((byte) 3);
            }
        }
    }

    private void adjustCamera() {
        // Below the midline (HEIGHT - iSlot) / 2 the camera rests at 0. Above it, cameraPos keeps
        // the player on that line. For example, with a line at 200 and Y at 150, cameraPos is 50.
        if(player.Y > (Global.HEIGHT-iSlot)/2.0f) {
        	cameraPos = 0f;
            cameraMov = 0;
        } else {
            cameraPos = (Global.HEIGHT-iSlot)/2.0f - player.Y;
            // While falling, the camera lags by a growing 0.1 per call. The lag is applied only if
            // cameraPos stays positive.
            if(player.isPlayerFalling()) {
            	if((Global.HEIGHT-iSlot)/2.0f > cameraMov+0.1f) cameraMov += 0.1f;
            	if(cameraPos-cameraMov > 0) cameraPos -= cameraMov;
            } else cameraMov = 0;
        }
    }

    // adds the star bit mask to the stage and turns tmpStars into a star count
    private void addStars() {
        // Param[3] grows by the raw mask, and each set bit adds one to gStars. For example, mask 5
        // adds 5 to Param[3], adds 2 to gStars, and leaves tmpStars at 2. A mask of 0 or 1 is
        // already its own count and passes through the default case.
        stages.get(cLevel).Param[3] = stages.get(cLevel).Param[3] + tmpStars;
        if((tmpStars & 1) != 0) gStars++;
        if((tmpStars & 2) != 0) gStars++;
        if((tmpStars & 4) != 0) gStars++;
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
}
