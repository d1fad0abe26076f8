/*
 * Runs one side-scrolling level. Each frame, movePlayer handles jump input, block collisions and
 * the player's horizontal move, then update scrolls every sprite pool by the same step, resolves
 * monster contact and pickups, and loads the next tile column each time 10 units have scrolled.
 * Every object lives in a fixed-size sprite pool whose slots are reused through the enabled flag
 * (getFreePlace). Tiles are consumed in column order through the cIndex cursor, so loadMap and
 * reload must run before any frame; reload calls seek to fast-forward to the start column. Boss
 * mode stops tile streaming and generates random floor segments instead.
 */
package com.zaldenia.ohmyglasses;

import java.util.ArrayList;
import java.util.Random;

public class Map {
    /**
     * cIndex is the read cursor into tiles; currentPortal stays -1 until a portal pickup sets it.
     * randX, randY, randMX and randMY are jitter ranges set by type-6 control tiles.
     */
    private int cIndex, currentPortal, randX, randY, randMX, randMY;
    /**
     * realTime counts movePlayer calls since the last reload; currentScript holds the last script
     * pickup's extraParam.
     */
    private int realTime, currentScript;
    /**
     * tick is the tm_world frame of the next spawn check, and mapTime counts those checks down to
     * a timed enemy spawn.
     */
    private int mapTime, tick;
    /**
     * adv holds the scroll within the current 10-unit column; timer grows by 0.05 per unit
     * scrolled.
     */
    private float timer, adv;
    /**
     * Style of the item picked this frame, or -1; update overrides it with 8 or 9 for some
     * variants.
     */
    private int lstItemPicked;
    private int mapLength;
    /**
     * objectsInMap is how many tiles entries loadMap filled; seeker is the next column loadTile
     * will read.
     */
    private int objectsInMap, seeker;
    /**
     * Preallocated so that loadMap can fill entries in place.
     */
    TileMap tiles[] = new TileMap[300];
    private boolean finish, lastObject;
    private int cDeco, cBg;
    /**
     * The tick arithmetic in movePlayer and updateTick wraps values at 1000 to follow this timer's
     * frame count.
     */
    private Timer tm_world = new Timer(1000, 1);
    private Player player;
    private int stars;
    /**
     * Total distance scrolled outside boss mode, used for getMapPercent.
     */
    private float realPos;
    private Sprite sprite_monster[];
    private Sprite sprite_block[];
    private Sprite sprite_platform[];
    private Sprite sprite_floor[];
    private Sprite sprite_collect[];
    private Sprite sprite_misc[];
    private Sprite sprite_anim[];
    private static Random rand = new Random();
    // Bosses
    private int floorGen;
    /**
     * Set to 5 by activeBoss and reduced by each stomp in climb.
     */
    int bossHP;
    boolean bossMode;

    //TUTORIAL
    float tutoX, tutoY;
    /**
     * Remaining choices 0 to 3 for the random-reward tile (style 6, extra 29). Each draw removes
     * one choice, and reload refills all four.
     */
    private ArrayList<Integer> randomList = new ArrayList<Integer>();
    private StageInfo info;
    private World world;

    /**
     * Keeps the caller's sprite arrays as its pools and updates them in place, so the renderer
     * sees the same objects. Fields are zeroed here, but a level only becomes playable after
     * loadMap.
     */
    public Map(Player player, Sprite sprite_monster[], Sprite sprite_block[], Sprite sprite_platform[], Sprite sprite_collect[], Sprite sprite_floor[], Sprite sprite_misc[], Sprite sprite_anim[], int stage, World world) {
        stars = 0;
        lstItemPicked = -1;
        finish = false;
        mapLength = 0;
        realPos = 0;
        objectsInMap = 0;
        timer = 0;
        seeker = 0;
        cIndex = 0;
        currentPortal = -1;
        currentScript = -1;
        adv = 0;
        cDeco = 0;
        cBg = 0;
        randX = 0;
        randY = 0;
        randMX = 0;
        randMY = 0;
        lastObject = false;
        mapTime = 0;
        tick = 0;
        realTime = 0;
        // Bosses
        floorGen = 0;
        bossHP = 0;
        bossMode = false;
        //TUTORIAL 
        tutoX = 0;
        tutoY = 0;

        this.sprite_monster = sprite_monster;
        this.sprite_block = sprite_block;
        this.sprite_platform = sprite_platform;
        this.sprite_collect = sprite_collect;
        this.sprite_floor = sprite_floor;
        this.sprite_misc = sprite_misc;
        this.sprite_anim = sprite_anim;
        this.world = world;
        this.player = player;

        // Every slot holds a zeroed TileMap, so no entry is null.
        for (int i = 0; i < tiles.length; i++)
            tiles[i] = new TileMap(0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Returns -1 while a portal is pending, 0 when the player is held from below at speed 3, and
     * otherwise update's result: 1 for a monster hit, 4 for a pickup, -1 for nothing.
     */
    int movePlayer() {
        realTime++;

        // Once a portal pickup sets currentPortal, the world stops advancing until reload clears
        // it.
        if (currentPortal != -1)
            return -1;

        if (tm_world.getCurrentFrame() == tick && !bossMode) {
            // Example: at frame 950 the next check is at 1050, which wraps to 50.
            tick = tm_world.getCurrentFrame() + 100;

            if (tick >= 1000)
                tick -= 1000;

            if (mapTime == 0) {
                this.loadEnemy((int) player.X, (int) player.Y, 3, 3);
                mapTime = 5;
            }

            mapTime--;

        }

        tm_world.refresh(1);

        // A jumpPress of 1 is a pending jump. A jump result of 0 leaves it pending, so it is
        // retried next frame. A result of -1 plays sound 13 and 1 plays sound 0, and both consume
        // the request. A jumpPress of -1 asks for a fall.
        if (world.jumpPress == 1) {
            switch (player.jump(bossMode)) {
                case -1:
                    world.playSound(13);
                    world.jumpPress = 0;
                    break;
                case 0:
                    break;
                case 1:
                    world.jumpPress = 0;
                    world.playSound(0);

                    break;
            }
        } else if (world.jumpPress == -1) {
            player.fall();
            world.jumpPress = 0;
        }


        int col = blockCollision();

        // Returns before moving the player or updating any sprite.
        if ((col & 4) == 4 && player.getSpeed() == 3.0f)
            return 0;

        // With negative speed, the player moves left unless a block is on the left, and X is
        // clamped at 0. The world never scrolls backwards, so update runs with step 0.
        if (player.getSpeed() < 0) {
            if ((col & 1) != 1) {
                player.X += player.getSpeed();

                if (player.X < 0)
                    player.X = 0;

            }

            return update(0);
        } else {
            // When blocked on the right, the player is stopped, and the world still animates and
            // checks contacts with step 0.
            if ((col & 2) == 2) {
                player.setIdle();
                return update(0);
            } else {
                // MOVE VIEWPORT
                if (player.X + 30 < 80 || lastObject) {
                    // Keeps the 30-wide player inside the 320-wide view: X + 30 >= 320 pins X at
                    // 290.
                    if (player.X + 30 >= 320)
                        player.X = 290;
                    else
                        player.X += player.getSpeed();

                    return update(0);
                } else {
                    mapTime = 5;
                    return update(player.getSpeed());
                }
            }
        }

    }

    /**
     * Returns the index of the first enabled, unlocked block whose box contains the player's top
     * probe (uBlock with a 6-pixel inset), or -1 if none does.
     */
    int breakWalls() {
        for (int i = 0; i < sprite_block.length; i++) {
            if (sprite_block[i].enabled && !sprite_block[i].locked && uBlock(player, sprite_block[i], 6))
                return i;
        }

        return -1;
    }

    // bit 1: blocked on the left, bit 2: blocked on the right, bit 4: blocked from below
    private int blockCollision() {
        // The bits are ORed across all enabled, unlocked blocks, each tested with a 4-pixel inset
        // from the player's 30x30 box.
        int col = 0;
        for (int i = 0; i < sprite_block.length; i++) {
            if (sprite_block[i].enabled && !sprite_block[i].locked) {
                if (lBlock(player, sprite_block[i], 4))
                    col |= 1;

                if (rBlock(player, sprite_block[i], 4))
                    col |= 2;

                if (sBlock(player, sprite_block[i], 4))
                    col |= 4;

            }
        }

        return col;
    }

    /**
     * step is the scroll distance this frame, and every pool is shifted by it. The monster loop
     * runs before the collectable loop, so a monster hit (result 1) prevents any pickup in the
     * same frame.
     */
    int update(float step) {
        lstItemPicked = -1;

        // A negative step, or player state 4, freezes scrolling while sprites still animate and
        // collide.
        if (step < 0 || player.getState() == 4)
            step = 0;


        // The tutorial marker scrolls with the world only while it is set; reload sets both
        // coordinates to -1.
        if (tutoX != -1 && tutoY != -1)
            tutoX -= step;

        for (int i = 0; i < sprite_anim.length; i++) {
            if (sprite_anim[i].enabled) {
                // A true result from update means the sprite has left the playfield, which frees
                // its slot.
                if (UpdateSprites.update(sprite_anim[i], step))
                    sprite_anim[i].enabled = false;
                else
                    UpdateSprites.updateAnimation(sprite_anim[i], tm_world.getCurrentFrame(), (int) player.X, (int) player.Y);

            }
        }

        for (int i = 0; i < sprite_block.length; i++) {
            if (sprite_block[i].enabled) {
                if (UpdateSprites.update(sprite_block[i], step))

                    sprite_block[i].enabled = false;
            }
        }

        int result = -1;
        for (int i = 0; i < sprite_monster.length; i++) {
            if (sprite_monster[i].enabled) {
                UpdateSprites.update(sprite_monster[i], step);

                if (result == -1) {
                    // The first test uses a 16x16 core of the player. The second uses a box inset
                    // 6 pixels horizontally, and counts only when player.Y + 24 < monster.Y and
                    // the monster is not crusheable. Only the first monster hit sets result.
                    if (collision(player, sprite_monster[i], 7, 7))
                        result = 1;
                    else if (collision(player, sprite_monster[i], 6, 0) && player.Y + 30 - 6 < sprite_monster[i].Y && !sprite_monster[i].crusheable)
                        result = 1;

                }

                // A return of -1 removes the monster. A positive value is the fire pattern plus
                // one, and after the decrement, 9 fires nothing. Example: 6 becomes pattern 5, so
                // a style-13 or style-17 monster spawns three style-8 shots through loadEnemy.
                int shoot = UpdateSprites.moveEnemies(sprite_monster[i], (int) player.X, (int) player.Y, tm_world.getCurrentFrame(), (step != 0));

                if (shoot == -1)
                    sprite_monster[i].enabled = false;
                else if (shoot > 0) {
                    shoot--;

                    if (shoot != 9) {
                        switch (sprite_monster[i].style) {
                            case 13:
                            case 17:
                                this.loadEnemy((int) sprite_monster[i].X, (int) sprite_monster[i].Y, 8, shoot);
                                break;
                            case 1:
                                this.loadEnemy((int) sprite_monster[i].X, (int) sprite_monster[i].Y, 7, shoot);
                                break;
                        }
                    }
                }
            }
        }

        for (int i = 0; i < sprite_collect.length; i++) {
            if (sprite_collect[i].enabled) {
                // A monster hit this frame blocks pickups, and result 4 limits pickups to one per
                // frame.
                if (collision(player, sprite_collect[i], 7, 7) && result == -1 && !player.dizzy()) {
                    // Records the style, which the branches below can override: style 0 with
                    // extraParam 1 reports 9, and style 4 with extraParam -1 reports 8.
                    lstItemPicked = sprite_collect[i].style;

                    switch (sprite_collect[i].style) {
                        case 11:
                            this.loadAnimation((int) (player.X + 20), (int) player.Y, 13);
                            break;
                        case 0:
                            // extraParam 1 marks the large energy pickup: 6 energy instead of 2.
                            if (sprite_collect[i].extraParam == 1) {
                                player.addEnergy(6);
                                lstItemPicked = 9;
                            } else
                                player.addEnergy(2);

                            break;
                        case 1:
                            // Toggles between 3.0 and 1.5. Any other speed becomes 3.0.
                            if (player.getSpeed() == 3.0f)
                                player.setSpeed(1.5f);
                            else
                                player.setSpeed(3.0f);

                            break;
                        case 4:
                            if (sprite_collect[i].extraParam == -1)
                                lstItemPicked = 8;

                            this.loadAnimation((int) (player.X + 20), (int) player.Y, 7);
                            break;
                        case 2:
                            // From the next frame, movePlayer returns -1 until reload.
                            currentPortal = sprite_collect[i].extraParam;
                            break;
                        case 6:
                            currentScript = sprite_collect[i].extraParam;
                            break;
                        case 7:
                            this.loadAnimation((int) (player.X + 20), (int) player.Y, 10);
                            break;
                        case 3:
                        case 5:
                            stars += sprite_collect[i].extraParam;
                            this.loadAnimation((int) (player.X + 20), (int) player.Y, 6);
                            break;
                    }

                    // Disabling the slot and setting result to 4 stops any further pickup this
                    // frame.
                    sprite_collect[i].enabled = false;
                    result = 4;

                }

                UpdateSprites.moveCollectables(sprite_collect[i]);

                if (UpdateSprites.update(sprite_collect[i], step))
                    sprite_collect[i].enabled = false;

            }

        }


        for (int i = 0; i < sprite_platform.length; i++) {
            if (sprite_platform[i].enabled) {
                UpdateSprites.update(sprite_platform[i], step);

                // A return of -1 from movePlatform removes the platform.
                if (UpdateSprites.movePlatform(sprite_platform[i], tm_world.getCurrentFrame()) == -1)
                    sprite_platform[i].enabled = false;
            }
        }

        for (int i = 0; i < sprite_floor.length; i++) {
            if (sprite_floor[i].enabled) {
                if (UpdateSprites.update(sprite_floor[i], step))

                    sprite_floor[i].enabled = false;
            }

        }


        for (int i = 0; i < sprite_misc.length; i++) {
            if (sprite_misc[i].enabled) {
                if (UpdateSprites.update(sprite_misc[i], step))
                    sprite_misc[i].enabled = false;
            }
        }

        if (!bossMode) {

            // Each full 10 units of adv loads one tile column at x = 320 - remainder, so the new
            // objects line up with the scroll already applied. Example: adv 12 loads column seeker
            // at x 318 and keeps 2. At most one column loads per call.
            adv += step;

            realPos += step;
            if (adv >= 10) {
                adv -= 10;
                loadTile(seeker, (int) (320 - adv));
                seeker++;
            }

            // At 0.05 per unit, getCurrentPos advances by 1 every 20 units scrolled.
            timer += step * 0.05f;
        } else {
            adv += step;

            if (adv >= 10) {
                adv -= 10;

                floorGen--;
            }

            // Spawns a floor segment at x 320, with l from 5 to 9, hi from 1 to 5 and height hi*2.
            // The next segment comes after 2l + f columns. Example: l 6, f 7 gives floorGen 19.
            if (floorGen <= 0) {
                int p = getFreePlace(sprite_floor);
                int l = rand.nextInt(5) + 5;
                int f = rand.nextInt(5) + 5;
                int hi = rand.nextInt(5) + 1;

                floorGen = (l * 2) + f;

                UpdateSprites.loadFloor(sprite_floor[p], 320, hi * 2, 5, l, hi);
                p = getFreePlace(sprite_collect);

                // Runs only when bossHP is exactly 0. The decrement to -1 makes this reward, a
                // collectable and a misc sprite at x 320 + l*10, spawn only once.
                if (bossHP <= 0 && bossHP == 0) {
                    UpdateSprites.loadCollectable(sprite_collect[p], 320 + (l * 10), (hi * 2) + 10, 6, 4, false, 1, 10);
                    p = getFreePlace(sprite_misc);
                    UpdateSprites.loadMisc(sprite_misc[p], 320 + (l * 10), (hi * 2) + 3, 0, 3, 0, 0);
                    bossHP--;
                }
            }
        }

        return result;
    }

    /**
     * Uses the same contact tests as update. The first monster in contact decides the result:
     * styles 1, 9 to 13 and 17 can't be removed and give false, and any other style is disabled
     * and gives true. Returns false at once when jump is false.
     */
    boolean disableMonster(boolean jump) {
        if (!jump)
            return false;

        for (int i = 0; i < sprite_monster.length; i++) {
            if (sprite_monster[i].enabled && (collision(player, sprite_monster[i], 7, 7) || (collision(player, sprite_monster[i], 6, 0) && player.Y + 30 - 6 < sprite_monster[i].Y && !sprite_monster[i].crusheable))) {
                switch (sprite_monster[i].style) {
                    case 1:
                    case 17:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        return false;
                    default:
                        sprite_monster[i].enabled = false;
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Besides setting finish, clears all collectables and animations so nothing more can be picked
     * up; Finish sets only the flag.
     */
    void setFinish() {
        finish = true;

        for (int i = 0; i < sprite_collect.length; i++)
            sprite_collect[i].enabled = false;

        for (int i = 0; i < sprite_anim.length; i++)
            sprite_anim[i].enabled = false;
    }

    /**
     * floorGen 0 makes the next update generate a floor segment at once. Loads a style-17 monster
     * at x 320, then disables the first misc sprite of style 6, whether it is enabled or not.
     */
    void activeBoss() {
        bossHP = 5;
        floorGen = 0;
        bossMode = true;

        int p = getFreePlace(sprite_monster);
        UpdateSprites.loadMonster(sprite_monster[p], 320, 0, 17, 0, 4, 4);

        for (int i = 0; i < sprite_misc.length; i++) {
            if (sprite_misc[i].style == 6) {
                sprite_misc[i].enabled = false;

                break;
            }
        }
    }

    int getPortal() {
        return currentPortal;
    }

    int getScript() {
        return currentScript;
    }

    /**
     * Fast-forwards the world one 10-unit column per loop, without player collisions or pickups,
     * loading each column as it goes. With x = -1, the limit keeps moving one column ahead until
     * loadTile reports the player-start marker. The limit then becomes marker column + 33, so 32
     * more columns load past it.
     */
    void seek(int x) {
        boolean restore = false;
        if (x == -1) {
            x = seeker + 1;
            restore = true;
        }

        while (seeker < x) {
            for (int i = 0; i < sprite_anim.length; i++) {
                if (sprite_anim[i].enabled) {
                    if (UpdateSprites.update(sprite_anim[i], 10))
                        sprite_anim[i].enabled = false;
                }
            }

            for (int i = 0; i < sprite_block.length; i++) {
                if (sprite_block[i].enabled) {
                    if (UpdateSprites.update(sprite_block[i], 10))
                        sprite_block[i].enabled = false;
                }
            }


            for (int i = 0; i < sprite_monster.length; i++) {
                if (sprite_monster[i].enabled) {
                    UpdateSprites.update(sprite_monster[i], 10);

                    // Frame 0 is passed as the animation time, and true marks the pass as
                    // scrolling.
                    if (UpdateSprites.moveEnemies(sprite_monster[i], (int) player.X, (int) player.Y, 0, true) == -1)
                        sprite_monster[i].enabled = false;
                }
            }

            for (int i = 0; i < sprite_collect.length; i++) {
                if (sprite_collect[i].enabled) {
                    if (UpdateSprites.update(sprite_collect[i], 10))
                        sprite_collect[i].enabled = false;
                }

            }

            for (int i = 0; i < sprite_platform.length; i++) {
                if (sprite_platform[i].enabled) {
                    UpdateSprites.update(sprite_platform[i], 10);

                    if (UpdateSprites.movePlatform(sprite_platform[i], 0) == -1)
                        sprite_platform[i].enabled = false;

                }
            }

            for (int i = 0; i < sprite_floor.length; i++) {
                if (sprite_floor[i].enabled && UpdateSprites.update(sprite_floor[i], 10))
                    sprite_floor[i].enabled = false;
            }


            for (int i = 0; i < sprite_misc.length; i++) {
                if (sprite_misc[i].enabled) {
                    if (UpdateSprites.update(sprite_misc[i], 10))
                        sprite_misc[i].enabled = false;
                }
            }

            // Because adv rises by a whole column each loop, the check below always runs, and this
            // pass loads exactly one column.
            adv += 10;
            realPos += 10;

            if (adv >= 10) {
                // From a column boundary, adv is 10 here, so the column loads at x 320.
                if (loadTile(seeker, (int) (320 - (adv - 10))) && restore) {
                    x = seeker + 33;
                    restore = false;
                }

                if (restore)
                    x++;

                seeker++;
                adv -= 10;
            }

            // Matches update's 0.05 per unit for a 10-unit column.
            timer += 0.5f;
        }
    }

    int getCurrentPos() {
        return (int) timer;
    }

    int getRealTime() {
        return realTime;
    }

    int getWorldTime() {
        return tm_world.getCurrentFrame();
    }

    /**
     * reload sets the interval to 3, and the first call here switches it back to 1 before
     * advancing the timer.
     */
    void externalRefreshTime() {
        if (tm_world.getInterval() == 3) {
            tm_world.setInterval(1);
        }

        tm_world.refresh(1);
    }

    public int getItemPicked() {
        return lstItemPicked;
    }

    /**
     * Returns the slot only for styles 0, 2 and 3; for styles 7 and 8 it returns -1 even when
     * shots were placed. For styles 7 and 8, extra picks the shot parameters. Patterns 0 to 4
     * place one shot, and 5 to 12 place up to three with nearby parameters, each extra shot
     * needing its own free slot. Other styles place nothing.
     */
    int loadEnemy(int x, int y, int style, int extra) {
        int p = getFreePlace(sprite_monster);

        if (p != -1) {
            if (style == 0 || style == 2 || style == 3) {
                UpdateSprites.loadMonster(sprite_monster[p], x, y, style, extra, true, 1, 1);
                return p;
            } else if (style == 7 || style == 8) {
                switch (extra) {
                    case 0:
                        // Shots start 10 units to the right of the shooter.
                        UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -16, true, 1, 1);
                        break;
                    case 1:
                        UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -99, true, 1, 1);
                        break;
                    case 2:
                        UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -4, true, 1, 1);
                        break;
                    case 3:
                        UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -8, true, 1, 1);
                        break;
                    case 4:
                        UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -12, true, 1, 1);
                        break;
                    case 5:
                        UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -15, true, 1, 1);
                        p = getFreePlace(sprite_monster);

                        if (p != -1)
                            UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -99, true, 1, 1);

                        p = getFreePlace(sprite_monster);

                        if (p != -1)
                            UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -1, true, 1, 1);

                        break;
                    case 6:
                        UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -3, true, 1, 1);
                        p = getFreePlace(sprite_monster);

                        if (p != -1)
                            UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -4, true, 1, 1);

                        p = getFreePlace(sprite_monster);

                        if (p != -1)
                            UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -5, true, 1, 1);

                        break;
                    case 7:
                        UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -7, true, 1, 1);
                        p = getFreePlace(sprite_monster);

                        if (p != -1)
                            UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -8, true, 1, 1);

                        p = getFreePlace(sprite_monster);

                        if (p != -1)
                            UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -9, true, 1, 1);

                        break;
                    case 8:
                        UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -11, true, 1, 1);
                        p = getFreePlace(sprite_monster);

                        if (p != -1)
                            UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -12, true, 1, 1);

                        p = getFreePlace(sprite_monster);

                        if (p != -1)
                            UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -13, true, 1, 1);

                        // The slot found here is not used.
                        getFreePlace(sprite_monster);
                        break;
                    case 9:
                        UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -2, true, 1, 1);
                        p = getFreePlace(sprite_monster);

                        if (p != -1)
                            UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -3, true, 1, 1);

                        p = getFreePlace(sprite_monster);

                        if (p != -1)
                            UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -4, true, 1, 1);

                        break;
                    case 10:
                        UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -5, true, 1, 1);
                        p = getFreePlace(sprite_monster);

                        if (p != -1)
                            UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -6, true, 1, 1);

                        p = getFreePlace(sprite_monster);

                        if (p != -1)
                            UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -7, true, 1, 1);

                        break;
                    case 11:
                        UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -9, true, 1, 1);
                        p = getFreePlace(sprite_monster);

                        if (p != -1)
                            UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -10, true, 1, 1);

                        p = getFreePlace(sprite_monster);

                        if (p != -1)
                            UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -11, true, 1, 1);

                        break;
                    case 12:
                        UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -12, true, 1, 1);
                        p = getFreePlace(sprite_monster);

                        if (p != -1)
                            UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -13, true, 1, 1);

                        p = getFreePlace(sprite_monster);

                        if (p != -1)
                            UpdateSprites.loadMonster(sprite_monster[p], x + 10, y, style, -14, true, 1, 1);

                        break;
                }
            }
        }

        return -1;
    }

    /**
     * With floorStyle 0, draws 0 to 1099, or 0 to 3199 when info.Param[5] is 2. Below 200 gives an
     * energy item of type 4 reported as 8; below 600 gives the large energy pickup; anything else
     * gives plain energy. Other floor styles use 1000. Style 2 gives type 4; bit 0x10 gives type 3
     * with extra floorStyle - 16, for example 18 gives extra 2; style 4 gives the large energy
     * pickup.
     */
    void loadRandomCollect(int x, int y, int floorStyle, boolean enabled) {
        int randomNum;
        int type = -1;

        if (floorStyle == 0) {
            if (info.Param[5] == 2)
                randomNum = rand.nextInt(3200);
            else
                randomNum = rand.nextInt(1100);
        } else
            randomNum = 1000;


        if (randomNum < 200 && floorStyle == 0) {
            type = 4;
            enabled = true;
        } else if (randomNum < 600 && floorStyle == 0)
            type = 99;
        else if (randomNum >= 150 && floorStyle > 1) {
            if (floorStyle == 2)
                type = 4;
            else if ((floorStyle & 0x10) == 16)
                type = 3;
        }

        int p = getFreePlace(sprite_collect);

        if (p == -1)
            return;

        if (type == 3) {
            // A set bit in info.Param[3] replaces the type-3 item with plain energy.
            if ((info.Param[3] & (floorStyle - 16)) == 0)
                UpdateSprites.loadCollectable(sprite_collect[p], x, y, type, floorStyle - 16, true, 0, 0);
            else
                UpdateSprites.loadCollectable(sprite_collect[p], x, y, 0, 3, true, 0, 0);
        } else if (type == 4) {
            // A forced type 4 gets extra -1. Otherwise type 4 appears only when info.Param[4] is
            // 0, and plain energy takes its place.
            if (enabled)
                UpdateSprites.loadCollectable(sprite_collect[p], x, y, type, -1, true, 0, 0);
            else if (info.Param[4] == 0)
                UpdateSprites.loadCollectable(sprite_collect[p], x, y, type, 0, true, 0, 0);
            else
                UpdateSprites.loadCollectable(sprite_collect[p], x, y, 0, 0, true, 0, 0);
        } else if (type == 99 || floorStyle == 4)
            UpdateSprites.loadCollectable(sprite_collect[p], x, y, 0, 1, true, 0, 0);
        else
            UpdateSprites.loadCollectable(sprite_collect[p], x, y, 0, 3, true, 0, 0);

    }

    /**
     * Does nothing when the animation pool is full.
     */
    void loadAnimation(int x, int y, int style) {
        int p = getFreePlace(sprite_anim);

        if (p != -1) {
            UpdateSprites.loadAnimation(sprite_anim[p], x, y, style);
        }
    }

    /**
     * info must be set here before any tile loads, since loadTile and loadRandomCollect read its
     * Param flags. reload(-1) then fast-forwards to the player-start marker.
     */
    void loadMap(String mapName, StageInfo info) {
        this.info = info;
        objectsInMap = droidFile.loadMap(tiles, mapName, world.getContext());
        mapLength = droidFile.getFinishPos(mapName, world.getContext());

        this.reload(-1);
    }

    /**
     * Progress in percent: realPos minus 180, over 10 units per map column. mapLength 200 and
     * realPos 1180 give 50. The result is capped at 99, so 100 is never returned.
     */
    int getMapPercent() {
        float p = (realPos - 180) / (mapLength * 10.0f) * 100;

        if (p >= 100)
            p = 99;

        return (int) p;
    }

    void playerFall() {
        player.fall();
    }

    /**
     * pos is the column to fast-forward to, or -1 to stop 32 columns past the player-start marker.
     */
    void reload(int pos) {
        reload(pos, -1, -1);
    }

    /**
     * Resets progress, scoring, the scroll cursor and jitter, then seeks. currentScript, cDeco,
     * cBg and bossHP keep their values.
     */
    void reload(int pos, int playerX, int playerY) {
        bossMode = false;
        realTime = 0;
        stars = 0;
        finish = false;
        timer = 0;
        tm_world.setInterval(3);
        lstItemPicked = -1;
        currentPortal = -1;
        cIndex = 0;
        randX = 0;
        randY = 0;
        randMX = 0;
        randMY = 0;
        seeker = 0;
        adv = 0;
        lastObject = false;
        player.reload(0, 0);
        realPos = 0;
        // Restores all four random-reward choices for this run.
        randomList.clear();
        randomList.add(0);
        randomList.add(1);
        randomList.add(2);
        randomList.add(3);

        // Must come after seeker, cIndex and adv are reset, because seek reads tiles from the
        // start.
        seek(pos);
        // playerX only gates the call; X is always set to 0.
        if (playerX != -1 && playerY != -1)
            player.setPos(0, playerY);

        // -1 hides the tutorial marker until a type-6, subtype-10 tile sets it.
        mapTime = 5;
        tutoY = -1;
        tutoX = -1;
    }

    /**
     * Schedules the next spawn check 80 frames ahead, wrapped at 1000, and restarts the spawn
     * countdown.
     */
    void updateTick() {
        tick = tm_world.getCurrentFrame() + 80;

        if (tick >= 1000)
            tick -= 1000;

        mapTime = 5;
    }

    /**
     * Loads every tile whose column (Param[1]) equals seek, starting at cIndex. It stops at the
     * first tile with a higher column and leaves cIndex there, so tiles must be sorted by column
     * and seek must not go down. The jitter offsets are drawn once before the loop, so every
     * object in the column shares them. Returns true when the column holds a player-start marker.
     */
    boolean loadTile(int seek, int pos) {
        int rx, ry, rmx, rmy;
        boolean restore = false;

        rx = 0;
        // randX and randMX count whole columns, so offsets are multiples of 10; randY and randMY
        // are raw units.
        if (randX > 0)
            rx = rand.nextInt(randX) * 10;

        ry = 0;
        if (randY > 0)
            ry = rand.nextInt(randY);

        rmx = 0;
        if (randMX > 0)
            rmx = rand.nextInt(randMX) * 10;

        rmy = 0;
        if (randMY > 0)
            rmy = rand.nextInt(randMY);

        for (int i = cIndex; i < objectsInMap; i++) {
            cIndex = i;

            if (tiles[i].Param[1] == seek) {
                // Param[0] is the object kind, Param[2] the y position, and Param[3] to Param[6]
                // the kind-specific values.
                switch (tiles[i].Param[0]) {
                    case 0:
                        int p = getFreePlace(sprite_block);

                        if (p != -1) {
                            UpdateSprites.loadBlock(sprite_block[p], pos + rx, tiles[i].Param[2] + ry, tiles[i].Param[3], tiles[i].Param[4], tiles[i].Param[5], tiles[i].Param[6]);
                        }

                        break;
                    case 2:
                        p = getFreePlace(sprite_floor);

                        if (p != -1) {
                            // Floors take only vertical jitter, and Param[4] is not passed.
                            UpdateSprites.loadFloor(sprite_floor[p], pos, tiles[i].Param[2] + ry, tiles[i].Param[3], tiles[i].Param[5], tiles[i].Param[6]);
                        }

                        break;
                    case 3:
                        p = getFreePlace(sprite_platform);

                        if (p != -1) {
                            UpdateSprites.loadPlatform(sprite_platform[p], pos + rx, tiles[i].Param[2] + ry, tiles[i].Param[3], tiles[i].Param[4]);
                        }

                        break;
                    case 1:
                        p = getFreePlace(sprite_monster);

                        if (p != -1) {
                            // Monster styles 9 to 14 skip the extra monster jitter rmx and rmy.
                            if (tiles[i].Param[3] >= 9 && tiles[i].Param[3] <= 14)
                                UpdateSprites.loadMonster(sprite_monster[p], pos + rx, tiles[i].Param[2] + ry, tiles[i].Param[3], tiles[i].Param[4], tiles[i].Param[5], tiles[i].Param[6]);
                            else
                                UpdateSprites.loadMonster(sprite_monster[p], pos + rx + rmx, tiles[i].Param[2] + ry + rmy, tiles[i].Param[3], tiles[i].Param[4], tiles[i].Param[5], tiles[i].Param[6]);
                        }

                        break;
                    case 4:
                        p = getFreePlace(sprite_collect);

                        if (p != -1) {
                            if (tiles[i].Param[3] == 3 || tiles[i].Param[3] == 5) {
                                // Star items (styles 3 and 5) load only when their Param[4] bit is
                                // clear in info.Param[3]; otherwise the slot stays free.
                                if ((info.Param[3] & tiles[i].Param[4]) == 0) {
                                    UpdateSprites.loadCollectable(sprite_collect[p], pos + rx, tiles[i].Param[2] + ry, tiles[i].Param[3], tiles[i].Param[4], tiles[i].Param[5], tiles[i].Param[6]);

                                }
                            } else if (tiles[i].Param[3] == 4) {
                                if (info.Param[4] == 0)
                                    UpdateSprites.loadCollectable(sprite_collect[p], pos + rx, tiles[i].Param[2] + ry, tiles[i].Param[3], tiles[i].Param[4], tiles[i].Param[5], tiles[i].Param[6]);

                            } else if (tiles[i].Param[3] == 6 && tiles[i].Param[4] == 29) {
                                // At most four such tiles can load per reload, since nextInt(0)
                                // throws once randomList is empty. Choice 3 gives style 7 only
                                // while World.helmet is 0, and style 4 otherwise.
                                int x = rand.nextInt(randomList.size());

                                switch (randomList.get(x)) {
                                    case 0:
                                        UpdateSprites.loadCollectable(sprite_collect[p], pos + rx, tiles[i].Param[2] + ry, 9, 0, tiles[i].Param[5], tiles[i].Param[6]);
                                        break;
                                    case 1:
                                        UpdateSprites.loadCollectable(sprite_collect[p], pos + rx, tiles[i].Param[2] + ry, 4, 0, tiles[i].Param[5], tiles[i].Param[6]);
                                        break;
                                    case 3:

                                        if (World.helmet == 0)
                                            UpdateSprites.loadCollectable(sprite_collect[p], pos + rx, tiles[i].Param[2] + ry, 7, 0, tiles[i].Param[5], tiles[i].Param[6]);
                                        else
                                            UpdateSprites.loadCollectable(sprite_collect[p], pos + rx, tiles[i].Param[2] + ry, 4, 0, tiles[i].Param[5], tiles[i].Param[6]);
                                        break;
                                    case 2:
                                        UpdateSprites.loadCollectable(sprite_collect[p], pos + rx, tiles[i].Param[2] + ry, 11, 0, tiles[i].Param[5], tiles[i].Param[6]);
                                        break;
                                }

                                randomList.remove(x);
                            } else {
                                // Writes back into the tile table: any style-0 tile not marked 1
                                // becomes extra 3, so update gives it 2 energy.
                                if (tiles[i].Param[3] == 0 && tiles[i].Param[4] != 1)
                                    tiles[i].Param[4] = 3;

                                UpdateSprites.loadCollectable(sprite_collect[p], pos + rx, tiles[i].Param[2] + ry, tiles[i].Param[3], tiles[i].Param[4], tiles[i].Param[5], tiles[i].Param[6]);
                            }
                        }

                        break;
                    case 5:
                        p = getFreePlace(sprite_misc);

                        if (p != -1) {
                            UpdateSprites.loadMisc(sprite_misc[p], pos, tiles[i].Param[2] + ry, tiles[i].Param[3], tiles[i].Param[4], tiles[i].Param[5], tiles[i].Param[6]);
                        }

                        break;
                    case 6:
                        // Control tiles. Subtypes 0 to 3 set the jitter ranges from Param[4], and
                        // 0 clears them; these take effect from the next column, because this
                        // call's offsets are already drawn. Subtype 4 sets lastObject, 5 is the
                        // player-start marker, 6 sets the decoration, 8 the background and 10 the
                        // tutorial marker.
                        if (tiles[i].Param[3] == 0) {
                            if (tiles[i].Param[4] == 0)
                                randX = 0;
                            else
                                randX = tiles[i].Param[4];
                        } else if (tiles[i].Param[3] == 1) {
                            if (tiles[i].Param[4] == 0)
                                randY = 0;
                            else
                                randY = tiles[i].Param[4];
                        }

                        if (tiles[i].Param[3] == 2) {
                            if (tiles[i].Param[4] == 0)
                                randMX = 0;
                            else
                                randMX = tiles[i].Param[4];

                        } else if (tiles[i].Param[3] == 3) {
                            if (tiles[i].Param[4] == 0)
                                randMY = 0;
                            else
                                randMY = tiles[i].Param[4];
                        }

                        if (tiles[i].Param[3] == 4)
                            lastObject = true;
                        else if (tiles[i].Param[3] == 5) {
                            player.setPos(0, tiles[i].Param[2]);
                            restore = true;
                        } else if (tiles[i].Param[3] == 6)
                            cDeco = tiles[i].Param[4];
                        else if (tiles[i].Param[3] == 8)
                            cBg = tiles[i].Param[4];
                        else if(tiles[i].Param[3]==10) {
                        	tutoX=pos;
                        	// Example: Param[2] of 5 puts the marker 50 units below Global.HEIGHT.
                        	tutoY=Global.HEIGHT - (tiles[i].Param[2] * 10);
                        }
                        break;
                }

            } else if (tiles[i].Param[1] > seek)
                return restore;
        }

        return restore;
    }

    int getCurrentDecoration() {
        return cDeco;
    }

    int getCurrentBackground() {
        return cBg;
    }


    /**
     * Returns the first disabled slot, or -1 when every slot is in use.
     */
    int getFreePlace(Sprite[] TABLE) {
        for (int i = 0; i < TABLE.length; i++) {
            if (!TABLE[i].enabled) {
                return i;
            }
        }

        return -1;
    }

    // 0x800 | monster, 0x400 circled platform, 0x100 | platform, 0x200 | block, plain index for floor
    int climb() {
        // A dizzy player can't land on anything.
        if (player.dizzy())
            return -1;

        // Checks in a fixed order: monsters, platforms, blocks, floors. The first match wins.
        for (int i = 0; i < sprite_monster.length; i++) {
            if (sprite_monster[i].enabled && sprite_monster[i].crusheable && collision(player, sprite_monster[i], 6, 0)) {
                // A stomp counts only when player.Y + 24 < monster.Y. In boss mode each stomp
                // lowers bossHP, and at 0 the monster is removed. Example: from 5, the fifth stomp
                // removes it and lets update spawn the boss reward once.
                if (player.Y + 30 - 6 < sprite_monster[i].Y) {
                    if (bossMode) {
                        bossHP--;

                        if (bossHP <= 0)
                            sprite_monster[i].enabled = false;
                    }

                    return 0x800 | i;
                }
            }
        }


        for (int i = 0; i < sprite_platform.length; i++) {
            if (sprite_platform[i].enabled) {
                if (collision(player, sprite_platform[i], 10, 0)) {
                    // Landing needs player.Y + 18 < the sprite's Y, within a 10-pixel horizontal
                    // inset. A landed platform is locked, and style 2 returns 0x400 without an
                    // index.
                    if (player.Y + 18 < sprite_platform[i].Y) {
                        sprite_platform[i].locked = true;

                        if (sprite_platform[i].style == 2)
                            return 0x400;

                        return 0x100 | i;
                    }
                }
            }
        }


        for (int i = 0; i < sprite_block.length; i++) {
            if (sprite_block[i].enabled && !sprite_block[i].locked) {
                if (collision(player, sprite_block[i], 10, 0)) {
                    if (player.Y + 18 < sprite_block[i].Y)
                        return 0x200 | (i);

                }
            }
        }

        for (int i = 0; i < sprite_floor.length; i++) {
            if (sprite_floor[i].enabled) {
                if (collision(player, sprite_floor[i], 10, 0)) {
                    if (player.Y + 18 < sprite_floor[i].Y) {
                        return (i);
                    }
                }
            }

        }

        return -1;
    }

    boolean mapFinish() {
        return finish;
    }

    void Finish() {
        finish = true;
    }

    int getLevelScore() {
        return stars;
    }

    void setLevelScore(int stars) {
        this.stars = stars;
    }

    /**
     * Two probes. The first tests the right edge, like rBlock. The second tests a horizontal span
     * inset by x against the single row at player.Y + 3. Returns false early only for a disabled
     * sprite with a nonzero extraParam.
     */
    private boolean sBlock(Player p, Sprite s, int x) {
        if (!s.enabled && s.extraParam != 0)
            return false;

        int xx, xxx, yy, yyy;

        xx = (int) player.X + 30 - x;
        yy = (int) player.Y + x;
        yyy = (int) player.Y + 30 - x;

        if (xx >= s.X && xx <= s.X + s.W && yyy >= s.Y && yy <= (s.Y + s.H))
            return true;

        xx = (int) player.X + x;
        xxx = (int) player.X + 30 - x;
        yy = (int) player.Y + (3);

        return xxx >= s.X && xx <= s.X + s.W && yy >= s.Y && yy <= (s.Y + s.H);
    }

    /**
     * Probes the right edge (X + 30 - x) over the player's height inset by x. On a hit while
     * running and not idle, it pushes the player back so the probe sits on the block's left side.
     * Example: X 100, x 4 gives a probe at 126; a block at 120 moves X to 94.
     */
    private boolean rBlock(Player p, Sprite s, int x) {
        if (!s.enabled && s.extraParam != 0)
            return false;

        int xx, yy, yyy;

        xx = (int) p.X + 30 - x;
        yy = (int) p.Y + x;
        yyy = (int) p.Y + 30 - x;

        if (xx >= s.X && xx <= s.X + s.W && yyy >= s.Y && yy <= (s.Y + s.H)) {
            if (player.isPlayerRunning() && !player.idle) {
                player.setIdle();
                player.X -= xx - s.X;
            }

            return true;
        }

        return false;
    }

    /**
     * Same as rBlock, but probes the left edge at X + x and never moves the player.
     */
    private boolean lBlock(Player p, Sprite s, int x) {
        if (!s.enabled && s.extraParam != 0)
            return false;

        int xx, yy, yyy;

        xx = (int) p.X + x;
        yy = (int) p.Y + x;
        yyy = (int) p.Y + 30 - x;

        if (xx >= s.X && xx <= s.X + s.W) {
            if (yyy >= s.Y && yy <= (s.Y + s.H))
                return true;
        }

        return false;
    }

    /**
     * Tests the row at player.Y + 1 across the player's width inset by x; unlike the other probes,
     * it has no enabled check.
     */
    private boolean uBlock(Player p, Sprite s, int x) {
        int xx, xxx, yy;

        xx = (int) player.X + x;
        xxx = (int) player.X + 30 - x;
        yy = (int) player.Y + (1);

        if (xxx >= s.X && xx <= s.X + s.W) {
            if (yy >= s.Y && yy <= (s.Y + s.H))
                return true;
        }

        return false;
    }

    /**
     * Treats the player as 30x30, shrunk by x on each side horizontally and by y vertically, and
     * tests it for overlap with the sprite box. Example: x 7 spans X + 7 to X + 23.
     */
    private boolean collision(Player p, Sprite s, int x, int y) {
        float xx, xxx, yy, yyy;

        xx = player.X + 30 - x;
        xxx = player.X + x;
        yy = player.Y + 30 - y;
        yyy = player.Y + y;

        if (xx >= s.X && xxx <= s.X + s.W) {
            if (yy >= s.Y && yyy <= (s.Y + s.H))
                return true;
        }

        return false;
    }

    public int getSeek() {
        return seeker;
    }

    /**
     * Only finish, stars and the last item are stored.
     */
    void setData(boolean finish, float realPos, int stars, int lstItem) {
        this.finish = finish;
        this.stars = stars;
        this.lstItemPicked = lstItem;
    }

}
