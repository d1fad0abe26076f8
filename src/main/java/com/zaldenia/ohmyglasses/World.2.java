package com.zaldenia.ohmyglasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

public class World extends SurfaceView implements Runnable, SurfaceHolder.Callback{

    private Context context;

    public static int helmet=0;
    /**
     * 24-bit RGB without alpha, indexed by decoration, 0 to 5.
     */
    private static final int BGCOLORS[]={0x5DC4FF, 0xC0DCEC, 0x2D96D2, 0x1A4D6A, 0xBCADC8, 0xAAAAAA};

    private Sprite tBlock[] = new Sprite[16];
    private Sprite tEnemy[] = new Sprite[12];
    private Sprite tPlatform[] = new Sprite[8];
    private Sprite tCollect[] = new Sprite[16];
    private Sprite tFloor[] = new Sprite[8];
    private Sprite tMisc[] = new Sprite[10];
    private Sprite tAnim[] = new Sprite[8];
    byte gameState=0;
    private int tmpPortal=-1;
    private float cameraPos=0;
    private int scrWidth=0;
    private int iSlot=0;
    tInterface aInterface;
    private int unlockGift=0;

    private int tmpStars=0;
    private int gStars=0;
    private int points=0;
    private int lifes=0;

    private int cLevel=0;
    private int maxLevel=0;
    private int cDeco=0;
    private ArrayList <StageInfo> stages= new ArrayList<>();
    private ArrayList <Integer> listStars=new ArrayList<>();
    private int cBground=0;
    private boolean sound=true;
    private int menuItemsXPage=0;
    private int menuCurrPage=0;
    private int cScriptLine=0;
    private int cScript=0;
    private byte loses=0;
    int jumpPress=0;

    private Thread hilo;
    private Player player;
    private Map mapa;
    private Bitmap background;
    private Bitmap previews;
    private Bitmap bmpComic;
    private Bitmap bmpFlr;
    private Bitmap bmpMisc;

    SurfaceHolder holder;
    /**
     * Draws one shape from a token list onto bmp. Header tokens: str[0] fill colour as hex or
     * "none", str[2] stroke colour or "none", str[3] stroke width, str[5] join (1 round, 2 bevel,
     * else miter), str[6] cap (1 round, 2 square, else butt).
     */
    private void renderPath(Bitmap bmp,String str[], int offx, int offy, float fScale, int iA[], int iB[]){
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
        p.setFillType(Path.FillType.EVEN_ODD);
        Paint pt = new Paint();
        pt.setAntiAlias(true);

        tCanvas=new Canvas(bmp);
        bfill=(str[0].compareTo("none")!=0);
        if(bfill){
            fillColor = Integer.parseInt(str[0].replace("0x", ""), 16);
        }
        bstroke=(str[2].compareTo("none")!=0);
        if(bstroke){
            strokeColor=Integer.parseInt(str[2].replace("0x",""),16);
        }
        strokeSize=Integer.parseInt(str[3]);

        switch (Integer.parseInt(str[5])) {
            case 1:
                strokeJoin = Paint.Join.ROUND;
                break;
            case 2:
                strokeJoin = Paint.Join.BEVEL;
                break;
        }

        switch (Integer.parseInt(str[6])) {
            case 1:
                strokeCap= Paint.Cap.ROUND;
                break;
            case 2:
                strokeCap= Paint.Cap.SQUARE;
                break;
        }
        // The scan starts at index 0, so header tokens pass through here too. Only tokens longer
        // than two characters with a comma or dot count as coordinates; any other token clears
        // lastCommand.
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
                        // As in SVG, further pairs after a move are drawn as lines: absolute after
                        // M, relative after m.
                        lastCommand=2;
                        break;
                    case 1:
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
                        // Q takes two pairs: the control point, then the end point, which becomes
                        // the new current point.
                        j++;
                        lastX=getCoordX(str[j] ,fScale);
                        lastY=getCoordY(str[j] ,fScale);
                        p.quadTo(getCoordX(c,fScale), getCoordY(c,fScale),lastX, lastY);
                        break;
                    case 5:
                        // Both relative pairs are offset from the point before this segment; lastX
                        // and lastY move only afterwards.
                        p.quadTo(lastX + getCoordX(c,fScale),lastY + getCoordY(c,fScale),
                                lastX + getCoordX(str[j + 1],fScale),
                                lastY + getCoordY(str[j + 1],fScale));
                        lastX += getCoordX(str[j + 1],fScale);
                        lastY += getCoordY(str[j + 1],fScale);
                        j++;
                        break;
                    case 6:
                        lastX=getCoordX(c,fScale);
                        lastY=getCoordY(c,fScale);
                        // C takes three pairs: two control points, then the end point.
                        j++;
                        c=str[j];
                        j++;
                        p.cubicTo(lastX, lastY,getCoordX(c,fScale),getCoordY(c,fScale),
                                getCoordX(str[j],fScale), getCoordY(str[j],fScale));
                        lastX=getCoordX(str[j],fScale);
                        lastY=getCoordY(str[j],fScale);
                        break;
                    case 7:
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
                        lastX=getCoordX(c,fScale);
                        p.lineTo(lastX, lastY);
                        break;
                    case 10:
                        // A vertical token holds one number with no comma, so getCoordX reads it.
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
        // iA={1,2} and iB={2,3} turn 1 into 3. iA must be at least as long as iB.
        for (int i=0;i<iB.length;i++){
            if(fillColor==iA[i]){
                fillColor=iB[i];
            }
            if(strokeColor==iA[i]){
                strokeColor=iB[i];
            }
        }
        if(bfill){
            // Colours are 24-bit RGB. Subtracting 0x1000000 sets the alpha to opaque, for example
            // 0x5DC4FF becomes 0xFF5DC4FF.
            pt.setColor(fillColor-0x1000000);
            p.offset(offx, offy);
            tCanvas.drawPath(p, pt);
        }
        if(bstroke){
            pt.setColor(strokeColor-0x1000000);
            pt.setStyle(Paint.Style.STROKE);
            pt.setStrokeWidth(strokeSize);
            pt.setStrokeJoin(strokeJoin);
            pt.setStrokeCap(strokeCap);
            p.offset(offx, offy);
            tCanvas.drawPath(p, pt);
            pt.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * Source coordinates are in 64ths of a slot. For example, 32 with iSlot 48 and scale 1 gives
     * 24 px.
     */
    private float getCoordX(String Str,float f){
        float d1;
        d1=Float.parseFloat(Str.split(",")[0]);
        return (d1*iSlot*f)/64.0f;
    }

    private float getCoordY(String Str,float f){
        String [] str;
        float d1;
        str=Str.split(",");
        // A token without a second field gives y 0.
        if(str.length<2){
            return 0;
        }
        d1=Float.parseFloat(str[1]);
        return (d1*iSlot*f)/64.0f;
    }

    /**
     * Renders backgrounds 1, 4, 7, 10 and 13 with the first five colours into 3×iSlot squares side
     * by side. Each preview is the lower three quarters of the left half. This overwrites
     * background, so it holds the last preview afterwards.
     */
    private void loadPreviews(){
        Canvas tCanvas;
        Rect r1;
        Rect r2=new Rect();
        tCanvas=new Canvas(previews);
        r1=new Rect(0,background.getHeight()/4,background.getWidth()/2,background.getHeight());
        for (int i=0;i<5;i++){
            r2.set(i*iSlot*3,0,(i+1)*iSlot*3,iSlot*3);
            prepareBackground(background,i*3+1,BGCOLORS[i],false);
            tCanvas.drawBitmap(background, r1, r2, null);
        }
    }

    /**
     * myVec layout: 0–2 and 4 player, 5 level stars, 6 total stars, 7 lives, 8 level, 9 sound (0
     * means on), 10 camera, 11 points, 12–13 map, 14 seek position, 15 helmet, 16 onward
     * collectibles. The collectible loop reads up to index 32.
     */
    void restoreData(byte b,ArrayList <Integer> myVec,float f1,byte b1,float f2,float f3,
                     boolean b2,boolean b3,float f4) {
        Log.i("Map", "Restoring data...");
        cLevel=myVec.get(8);
        sound = (myVec.get(9)==0);
        mapa.loadMap("level" + cLevel,stages.get(cLevel));
        // reload clears traps and level counters, so the saved values must be applied after it.
        reload();
        cDeco=mapa.getCurrentDecoration();
        cBground=mapa.getCurrentBackground();
        prepareBackground(background,cBground,BGCOLORS[cDeco],false);
        mapa.seek(myVec.get(14));
        helmet=myVec.get(15);
        mapa.setData(b3,f4,myVec.get(12),myVec.get(13));
        player.setData(f1,b1,f2,b2,myVec.get(0),myVec.get(1),myVec.get(2),f3,myVec.get(4));
        tmpStars=myVec.get(5);
        gStars=myVec.get(6);
        lifes=myVec.get(7);
        cameraPos=myVec.get(10);
        points=myVec.get(11);
        adjustCamera();
        for(int i=0;i<tCollect.length;i++){
            if(myVec.get(i+17)==-1){
                tCollect[i].style=0;
                tCollect[i].enabled=false;
            }else{
                tCollect[i].style=myVec.get(i+16);
            }
        }

        // States 1 and 5 rebuild the level graphics and always resume in state 5.
        if(b!=1 && b!=5) {
            setState(b);
            droidFile.loadData(stages, context);
        }else{
            bmpComic.eraseColor(0);
            decodePaths(context, "svg_misc" + cDeco, bmpMisc,1.0f, new int[] {0x0}, new int[]{0x0});
            bmpFlr.eraseColor(0);
            switch (cDeco){
                case 0: decodePaths(context, "svg_floor0", bmpFlr, 1.0f, new int[] {0x0},new int[]{0x0});break;
                case 1: decodePaths(context, "svg_floor3", bmpFlr, 1.0f, new int[] {0x0},new int[]{0x0});break;
                case 3: decodePaths(context, "svg_floor1", bmpFlr, 1.0f, new int[] {0x0},new int[]{0x0});break;
                case 4: decodePaths(context, "svg_floor4", bmpFlr, 1.0f, new int[] {0x0},new int[]{0x0});break;
            }
            prepareLevel();
            setState((byte)5);
        }
        // A Thread starts only once; a second call here throws IllegalThreadStateException.
        hilo.start();

    }

    /**
     * Unlocks stage j (Param[5] 0 to 1) once the total stars reach Param[1], provided stage j-1
     * has Param[5] 2 or j is 1. A newly unlocked stage is 1, not 2, so one call never chains
     * unlocks. Returns the highest stage unlocked, or 0. Stage 0 is never checked.
     */
    private int checkForLevels(){
        int i=0;
        for(int j=1;j<stages.size();j++) {
            if (gStars >= stages.get(j).Param[1] && stages.get(j).Param[5] == 0) {
                if (stages.get(j - 1).Param[5] == 2 || j == 1) {
                    stages.get(j).Param[5] = 1;
                    i=j;
                    // menuItemsXPage must be nonzero once any stage unlocks.
                    menuCurrPage=(cLevel-1)/menuItemsXPage;
                }
            }
        }
        return i;
    }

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
     * Encodes each set bit of Param[3] as stage*10+bit. For example, stage 3 with Param[3]=5 gives
     * 31 and 34.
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

    private void penalize(int iBt){
        cScriptLine=0;
        // From level 5 up, the current and previous stages are locked again and play moves back
        // two levels, for example 7 to 5.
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
        maxLevel=cLevel;
        lifes=3;
    }

    /**
     * Must run before disableTraps or restoreData, which dereference every slot.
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
     * Parked sprites sit at the right screen edge.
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
        disableTraps();
        mapa.reload(-1);
        cDeco=mapa.getCurrentDecoration();
        cBground=mapa.getCurrentBackground();
        adjustCamera();
        tmpStars=0;
        cScript=-1;
        tmpPortal=-1;
        player.setSpeed(0);
        jumpPress =0;
    }

    @Override
    public void run() {
        Canvas c = null;
        // Both loops differ only in the canvas lock: a hardware canvas from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            while(true){
                long tIni = System.currentTimeMillis();
                if(gameState==1) {
                    updatePhisic();
                }
                try{
                    // A failed draw is swallowed; a locked canvas is still posted in finally.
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
                // For a short frame, sprites advance by the sleep length. For example, 10 ms of
                // work means sleeping 6 ms and advancing 6 ms. An interrupted sleep skips the
                // advance for that frame.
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
                // State 13 polls for an earned reward and moves the gift from 1 to 2 only when
                // online with an ad loaded.
                if(gameState==13){
                    if(aInterface.earn()){
                        rewardEarn();
                    }
                    if(unlockGift==1){
                        if(netAvalible()&& Global.isLoadRewardAd){
                            unlockGift=2;
                        }
                    }
                }
            }
        }else{
            Canvas tCanvas = null;
            while (true) {
                long ti=System.currentTimeMillis();
                if(gameState==1) {
                    updatePhisic();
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
                if(gameState==13){
                    if(aInterface.earn()){
                        rewardEarn();
                    }
                    if(unlockGift==1){
                        if(netAvalible()&& Global.isLoadRewardAd){
                            unlockGift=2;
                        }
                    }
                }
            }

        }
    }

}
