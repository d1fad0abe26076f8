/*
 * Sets up sprites and moves them one tick at a time for a side-scrolling game. The load methods
 * reset a Sprite's position, size, speed and state for a numeric type code. The move and update
 * methods then advance it by one tick per call. Each style reuses the same fields for its own
 * purpose: cPosOnBounds as the distance travelled within a range, deltaOnBounds as the current
 * step or a stop limit, cStatus as the state, and wakeUp or upperBound as a deadline matched
 * against the caller's tick counter. Move methods return -1 once the sprite is past the left edge,
 * and a positive value on certain state changes the caller is meant to act on.
 */
package com.zaldenia.ohmyglasses;

import java.util.Random;

public final class UpdateSprites {
    /**
     * One generator shared by every sprite. It picks the random wait lengths, the random start
     * offsets and the random next states used below.
     */
    private static Random rand = new Random();

    /**
     * Scrolls the sprite left by x. Returns true once its right edge (X + W) is left of 0, meaning
     * it is fully off screen.
     */
    public static boolean update(Sprite sprite, float x) {
        sprite.X -= x;
        return sprite.X + sprite.W < 0;
    }

    /**
     * Makes a collectable bob. deltaOnBounds counts 0..30 and back, and cPosOnBounds holds the
     * direction (0 rising, 1 falling).
     */
    public static void moveCollectables(Sprite sprite) {
        // Styles 6 and 2 stay still. Every other style bobs.
        if (sprite.style == 6 || sprite.style == 2) {
        } else if (sprite.cPosOnBounds == 0) {
            // Going up, the counter takes the values 0..29. Only 9, 12, ..., 27 are multiples of 3
            // above 6, so there are seven 0.6 steps and Y drops by 4.2 in total (upward on screen,
            // since the loaders set Y = HEIGHT - row*10).
            if (sprite.deltaOnBounds % 3 == 0 && sprite.deltaOnBounds > 6) sprite.Y -= 0.6f;
            sprite.deltaOnBounds++;
            if (sprite.deltaOnBounds >= 30) sprite.cPosOnBounds = 1;
        }else {
            // Coming back down, the counter takes 30..1. The values 21, 18, ..., 3 give seven 0.6
            // steps, so Y returns by the same 4.2 and the bob does not drift.
            if (sprite.deltaOnBounds % 3 == 0 && sprite.deltaOnBounds < 24) sprite.Y += 0.6f;
            sprite.deltaOnBounds--;
            if (sprite.deltaOnBounds <= 0) sprite.cPosOnBounds = 0;
        }
    }

    /**
     * Uses the same counter scheme as moveCollectables, but only for style 1 with extraParam 2,
     * and with 1.2 steps. That is 8.4 up and 8.4 back per cycle.
     */
    public static void moveMisc(Sprite sprite) {
        if (sprite.style == 1 && sprite.extraParam == 2) {
            if (sprite.cPosOnBounds == 0) {
                if (sprite.deltaOnBounds % 3 == 0 && sprite.deltaOnBounds > 6) sprite.Y -= 1.2f;
                sprite.deltaOnBounds++;
                if (sprite.deltaOnBounds >= 30) sprite.cPosOnBounds = 1;
            } else {
                if (sprite.deltaOnBounds % 3 == 0 && sprite.deltaOnBounds < 24) sprite.Y += 1.2f;
                sprite.deltaOnBounds--;
                if (sprite.deltaOnBounds <= 0) sprite.cPosOnBounds = 0;
            }
        }
    }

    public static float getDelta(Sprite sprite) {
        return sprite.deltaOnBounds;
    }

    /**
     * Moves one platform by one tick according to its style. nMoveCounter is compared with the
     * deadlines set by addWaitTime. Returns -1 when the platform is off screen, 1 when a shaking
     * platform starts to fall, and 0 otherwise.
     */
    public static int movePlatform(Sprite sprite, int nMoveCounter) {
        switch (sprite.style) {
            case 0: //horizontal
                // Ping-pong between 0 and upperBound. The step only flips once cPosOnBounds
                // reaches or passes a bound, so with steps of 1.2 it can overshoot a bound by less
                // than one step before reversing.
                if (sprite.cPosOnBounds <= 0) {
                    sprite.deltaOnBounds = sprite.deltaX;
                } else if (sprite.cPosOnBounds >= sprite.upperBound) {
                    sprite.deltaOnBounds = -sprite.deltaX;
                }
                sprite.cPosOnBounds += sprite.deltaOnBounds;
                // With a zero range the platform keeps a fixed X, although its counter still
                // oscillates.
                if (sprite.upperBound > 0) sprite.X += sprite.deltaOnBounds;
                break;
            case 1: //vertical
                // Here the counter is subtracted. At 0 the step becomes -deltaX, so cPosOnBounds
                // grows and Y grows by 1.2 each tick (downward). At upperBound it turns back
                // toward smaller Y.
                if (sprite.cPosOnBounds <= 0) {
                    sprite.deltaOnBounds = -sprite.deltaX;
                } else if (sprite.cPosOnBounds >= sprite.upperBound) {
                    sprite.deltaOnBounds = sprite.deltaX;
                }
                sprite.cPosOnBounds -= sprite.deltaOnBounds;
                if (sprite.upperBound > 0) sprite.Y -= sprite.deltaOnBounds;
                break;
            case 2:
            {
                // A platform only changes state here once something else has set locked. States 0
                // and 2 start a 10-tick wait. States 1 and 3 clear locked when the wait ends. So
                // it can go through the lock-unlock cycle twice, then stays in state 4.
                if (sprite.locked && (sprite.cStatus == 0 || sprite.cStatus == 2)) {
                    addWaitTime(sprite, nMoveCounter, 10);
                    sprite.cStatus++;
                } else if ((sprite.cStatus == 1 || sprite.cStatus == 3) && nMoveCounter == sprite.wakeUp) {
                    sprite.locked = false;
                    sprite.cStatus++;
                }
            }
            break;
            case 3://shakes, then falls
            {
                // After locked is set, it waits 6 ticks. States 1 and 2 then shift X by -2 and +2
                // on alternate ticks, shaking it in place.
                if (sprite.locked && sprite.cStatus == 0) {
                    addWaitTime(sprite, nMoveCounter, 6);
                    sprite.cStatus = 1;
                } else if (sprite.cStatus == 1) {
                    sprite.X -= 2;
                    sprite.cStatus = 2;
                    // If the deadline lands on the left-shift tick, it switches to falling without
                    // returning 1, and keeps the 2-pixel offset.
                    if (nMoveCounter == sprite.wakeUp) sprite.cStatus = 3;
                } else if (sprite.cStatus == 2) {
                    sprite.X += 2;
                    sprite.cStatus = 1;
                    // If the deadline lands on the right-shift tick, the 1 returned tells the
                    // caller the fall has begun.
                    if (nMoveCounter == sprite.wakeUp) {
                        sprite.cStatus = 3;
                        return 1;
                    }
                } else if (sprite.cStatus == 3) {
                    // Falls 2 per tick and is disabled once its top passes Global.HEIGHT.
                    sprite.Y += 2;
                    if (sprite.Y > Global.HEIGHT) sprite.enabled = false;
                }
            }
            break;
        }

        // A horizontal platform's X is shifted by its position in the range, so upperBound is
        // added to leave room for the far end of its travel before it counts as off screen.
        if (sprite.style == 0 && sprite.X + sprite.W + sprite.upperBound < 0) return -1;
        if (sprite.style != 0 && sprite.X + sprite.W < 0) return -1;
        return 0;
    }

    /**
     * Moves one enemy by one tick. proposedX and proposedY are the target point the enemy aims at
     * or follows. The return value is -1 when the enemy is off screen, positive on transitions
     * that signal the caller, and 0 otherwise. bIsStopped is not read.
     */
    public static int moveEnemies(Sprite sprite, int proposedX, int proposedY, int nMoveCounter, boolean bIsStopped) {
        switch (sprite.style) {
            // Style 17 loops through these states: enter (0→12), pause/signal (1-3), aim at target
            // (4/8), fly off left (5/9), re-enter (6/10), return to centre (7/11). Entering at 8
            // skips the first loop.
            case 17: // state machine, states 1-12
                switch (sprite.cStatus) {
                    // Starts at the bottom edge, horizontally at proposedX + 240, which is also
                    // the x of the centre point.
                    case 0: // start below the screen
                        sprite.X = proposedX + 240;
                        sprite.Y = Global.HEIGHT;

                        // Speed is split by Manhattan distance, so |deltaX| + |deltaY| = 1.8. Here
                        // dx is 0 and dy is -120, so deltaX = 0 and deltaY = -1.8: a straight
                        // rise, plus the 1.5 x drift state 12 adds.
                        sprite.deltaX = (1.8000001f / (Math
                                .abs(proposedX + 240 - sprite.X)
                                + Math.abs(Global.HEIGHT - 120 - sprite.Y)))
                                * ((proposedX + 240) - sprite.X);
                        sprite.deltaY = (1.8000001f / (Math
                                .abs(proposedX + 240 - sprite.X)
                                + Math.abs(Global.HEIGHT - 120 - sprite.Y)))
                                * ((Global.HEIGHT - 120) - sprite.Y);

                        sprite.cStatus = 12;
                        break;
                    // Velocity is zero after arriving, so only the 1.5 drift moves it. Each
                    // deadline schedules a new 20-29 tick wait, returns 1, and moves on one state.
                    case 1:
                    case 2:
                        sprite.X = sprite.X + sprite.deltaX + 1.5f;
                        sprite.Y += sprite.deltaY;

                        if (nMoveCounter == sprite.wakeUp) {
                            addWaitTime(sprite, nMoveCounter, 20
                                    + rand.nextInt(10));
                            sprite.cStatus++;
                            return 1;
                        }

                        break;
                    case 3:
                        sprite.X = sprite.X + sprite.deltaX + 1.5f;
                        sprite.Y += sprite.deltaY;

                        if (nMoveCounter == sprite.wakeUp) {
                            addWaitTime(sprite, nMoveCounter, 20
                                    + rand.nextInt(10));
                            // rand.nextInt(2) gives 4 or 5, and 5 is mapped to 8, so each of the
                            // two attack loops is chosen with even odds.
                            sprite.cStatus = 4 + rand.nextInt(2);
                            if (sprite.cStatus == 5)
                                sprite.cStatus = 8;
                            return 1;
                        }

                        break;
                    // Drifts until the deadline, then aims at (proposedX + 15, proposedY) at total
                    // speed 4.8. For example, dx = 30 and dy = -90 give 4.8 / 120 = 0.04, so
                    // deltaX = 1.2 and deltaY = -3.6.
                    case 4: // wait, then aim at the player
                    case 8:
                        sprite.X += 1.5f;
                        if (nMoveCounter == sprite.wakeUp) {
                            sprite.deltaX = 4.8f / (Math
                                    .abs(proposedX + 15 - sprite.X) + Math
                                    .abs(proposedY - sprite.Y))
                                    * (proposedX + 15 - sprite.X);
                            sprite.deltaY = 4.8f / (Math
                                    .abs(proposedX + 15 - sprite.X) + Math
                                    .abs(proposedY - sprite.Y))
                                    * (proposedY - sprite.Y);
                            sprite.cStatus++;
                        }
                        break;
                    // Keeps the aimed velocity until the right edge reaches 0. It then jumps back
                    // to the bottom start point and waits 10-19 ticks.
                    case 5: // fly until out of the screen on the left
                    case 9:
                        sprite.X += sprite.deltaX;
                        sprite.Y += sprite.deltaY;
                        if (sprite.X + sprite.W <= 0) {
                            sprite.X = proposedX + 240;
                            sprite.Y = Global.HEIGHT;
                            sprite.cStatus++;
                            addWaitTime(sprite, nMoveCounter, 10 + rand
                                    .nextInt(10));
                        }
                        break;
                    // At the deadline it aims from the bottom start back to the centre (proposedX
                    // + 240, HEIGHT - 120) at total speed 3.6.
                    case 6: // wait, then aim back at the center
                    case 10:
                        sprite.X += 1.5f;
                        if (nMoveCounter == sprite.wakeUp) {
                            sprite.deltaX = 3.6000001f / (Math.abs(proposedX
                                    + 240 - sprite.X) + Math
                                    .abs(Global.HEIGHT - 120 - sprite.Y))
                                    * ((proposedX + 240) - sprite.X);
                            sprite.deltaY = 3.6000001f / (Math.abs(proposedX
                                    + 240 - sprite.X) + Math
                                    .abs(Global.HEIGHT - 120 - sprite.Y))
                                    * ((Global.HEIGHT - 120) - sprite.Y);
                            sprite.cStatus++;
                        }
                        break;
                    // onDest judges arrival by the sign of deltaX and deltaY only. An axis with
                    // zero velocity always counts as reached.
                    case 7: // flying back to the center
                    case 11:
                        sprite.X = sprite.X + sprite.deltaX + 1.5f;
                        sprite.Y += sprite.deltaY;

                        if (onDest(sprite, proposedX + 240, Global.HEIGHT - 120)) {
                            addWaitTime(sprite, nMoveCounter, 20
                                    + rand.nextInt(10));
                            // State 11 ends the second loop, so velocity is cleared and a pause
                            // state 1-3 is picked. State 7 goes on to 8, the second attack.
                            if (sprite.cStatus==11)
                            {
                                sprite.deltaX=0;
                                sprite.deltaY=0;
                                sprite.cStatus=1+rand.nextInt(3);
                            }
                            else
                                sprite.cStatus++;
                        }
                        break;
                    // Velocity is set once, in state 0. The 1.5 drift adds to X on top of it each
                    // tick.
                    case 12: // flying to the center after entering
                        sprite.X = sprite.X + sprite.deltaX + 1.5f;
                        sprite.Y += sprite.deltaY;
                        if (onDest(sprite, proposedX + 240, Global.HEIGHT - 120)){
                            sprite.deltaX=0;
                            sprite.deltaY=0;
                            // nextInt(5) gives 1..5, and 5 is remapped to 8. So the first state
                            // after entry is 1, 2, 3, 4 or 8.
                            sprite.cStatus=1+rand.nextInt(5);
                            if (sprite.cStatus==5)
                                sprite.cStatus=8;
                            addWaitTime(sprite, nMoveCounter, 20+ rand.nextInt(10));
                        }
                        break;
                }
                break;
            // Styles 1 and 13 never move. On their first call they switch to state 1 with a 50 or
            // 60 tick wait (20 + 3*10 or 20 + 4*10).
            case 13:
            case 1: // periodically signals the caller, no movement
                if (sprite.cStatus == 1) {
                    // Each deadline returns 1 + extraParam, so the loaded magnitude sets the value
                    // the caller sees. A new wait of 100-119 ticks is then scheduled.
                    if (nMoveCounter == sprite.wakeUp) {
                        addWaitTime(sprite, nMoveCounter, 100 + rand.nextInt(20));
                        return 1 + sprite.extraParam;
                    }
                } else {
                    sprite.cStatus = 1;
                    addWaitTime(sprite, nMoveCounter, 20 + (3 + rand.nextInt(2)) * 10);
                }
                break;
            // Chases proposedX at deltaX * 1.8 (2.592 for the loaded 1.44) while cPosOnBounds
            // stays inside 0..upperBound. extraParam is set to 1 for right and 0 for left, and
            // keeps its last value when the enemy stops.
            case 0: // follows the player horizontally within its bounds
                if (sprite.X < proposedX
                        && sprite.cPosOnBounds < sprite.upperBound) {
                    sprite.extraParam = 1;
                    sprite.deltaOnBounds = sprite.deltaX * 1.8000001f;
                } else if (sprite.X > proposedX && sprite.cPosOnBounds > 0) {
                    sprite.extraParam = 0;
                    sprite.deltaOnBounds = -sprite.deltaX * 1.8000001f;
                } else {
                    sprite.deltaOnBounds = 0;
                }
                sprite.cStatus = 1;
                // It only moves while its vertical extent overlaps the band proposedY..proposedY +
                // 30. Outside the band the step is computed but not applied.
                if (sprite.Y + sprite.H >= proposedY
                        && sprite.Y <= proposedY + 30) {
                    sprite.cPosOnBounds += sprite.deltaOnBounds;
                    sprite.X += sprite.deltaOnBounds;
                    // cStatus 2 marks a moving tick whose last direction was right. Every other
                    // tick ends in state 1.
                    if (sprite.extraParam == 1)
                        sprite.cStatus = 2;
                }
                break;
            // Moves left at a constant deltaX (2.4 as loaded).
            case 2:
                sprite.X -= sprite.deltaX;
                break;
            // Same vertical ping-pong as platform style 1, while also moving left at deltaX.
            case 3: // vertical movement
                if (sprite.cPosOnBounds <= 0)
                    sprite.deltaOnBounds = -sprite.deltaX;
                else if (sprite.cPosOnBounds >= sprite.upperBound)
                    sprite.deltaOnBounds = sprite.deltaX;
                sprite.cPosOnBounds -= sprite.deltaOnBounds;
                if (sprite.upperBound > 0)
                    sprite.Y -= sprite.deltaOnBounds;
                sprite.X -= sprite.deltaX;
                break;
            // Cycles through states 0..13. Odd states wait for wakeUp, and 13 wraps back to 0.
            // States 0, 4, 8 and 12 move back to cPosOnBounds 0; states 2, 6 and 10 move out to
            // upperBound. Y follows cPosOnBounds, so it drops and rises by the range.
            case 4:
                if (sprite.cStatus % 2 == 1) {
                    // delay state
                    if (nMoveCounter == sprite.wakeUp) {
                        sprite.cStatus++;
                        if (sprite.cStatus > 12)
                            sprite.cStatus = 0;
                    }
                } else if (sprite.cStatus == 0 || sprite.cStatus == 4
                        || sprite.cStatus == 8 || sprite.cStatus == 12) {
                    // Arriving at 0 starts a 10-tick pause. Otherwise it returns at a fixed speed
                    // of deltaY * extraParam * 0.2. For example, 2.4 * 10 * 0.2 = 4.8 per tick,
                    // with extraParam capped at 30 by loadMonster.
                    if (sprite.cPosOnBounds <= 0) {
                        sprite.cStatus++;
                        sprite.deltaOnBounds = 0;
                        addWaitTime(sprite, nMoveCounter, 10);
                    } else
                        sprite.deltaOnBounds = -sprite.deltaY * (sprite.extraParam * 0.2f);
                    // The last step is clamped so cPosOnBounds lands exactly on 0 instead of going
                    // below it.
                    if (sprite.cPosOnBounds + sprite.deltaOnBounds < 0)
                        sprite.deltaOnBounds = -sprite.cPosOnBounds;
                } else if (sprite.cStatus == 2 || sprite.cStatus == 6
                        || sprite.cStatus == 10 || sprite.cStatus == 14) {
                    // At the far end, speed resets to 0 and the pause is 18 - extraParam ticks,
                    // but at least 1. extraParam 10 gives 8 ticks, and 20 or more gives 1.
                    if (sprite.cPosOnBounds >= sprite.upperBound) {
                        sprite.deltaX = 0;
                        sprite.deltaOnBounds = 0;
                        addWaitTime(sprite, nMoveCounter, Math.max(1, 18 - sprite.extraParam));
                        sprite.cStatus++;
                    } else {
                        sprite.deltaOnBounds = sprite.deltaX;
                        // The outward move starts from rest and speeds up by 0.025 each tick.
                        sprite.deltaX += 0.025f;
                    }
                }
                sprite.cPosOnBounds += sprite.deltaOnBounds;
                sprite.Y += sprite.deltaOnBounds;
                break;
            // Patrols between 0 and upperBound. extraParam is 0 while moving toward larger X and 1
            // while moving back.
            case 5: // horizontal movement
            {
                if (sprite.cPosOnBounds <= 0) {
                    sprite.deltaOnBounds = sprite.deltaX;
                    sprite.extraParam = 0;
                } else if (sprite.cPosOnBounds >= sprite.upperBound) {
                    sprite.deltaOnBounds = -sprite.deltaX;
                    sprite.extraParam = 1;
                }
                sprite.cPosOnBounds += sprite.deltaOnBounds;
                sprite.X += sprite.deltaOnBounds;
            }
            break;
            // Holds still until it comes within 120 of proposedX. It starts flying on the next
            // tick, with the fixed velocity chosen by loadMonster.
            case 6: // starts flying once close to the player
                if (sprite.X < proposedX + 120 && sprite.cStatus == 0)
                    sprite.cStatus = 1;
                else if (sprite.cStatus == 1) {
                    sprite.extraParam = 1;
                    sprite.X += sprite.deltaX;
                    sprite.Y += sprite.deltaY;
                    // It is removed only once it is more than four screen heights above proposedY.
                    if (sprite.Y < proposedY - Global.HEIGHT * 4)
                        return -1;
                }
                break;
            // The vertical window is proposedY ± HEIGHT, recomputed every tick so it follows the
            // target.
            case 7: // slow shot aimed at the player
                sprite.cPosOnBounds = proposedY
                        - Global.HEIGHT;
                sprite.upperBound = sprite.cPosOnBounds + 2
                        * Global.HEIGHT;
                // Only shots loaded in state 0 (magnitude 16 or more) aim here. They wait until X
                // ≤ 320, then aim at (proposedX + 15, proposedY + 15) with |deltaX| + |deltaY| =
                // 0.6.
                if (sprite.cStatus == 0 && sprite.X <= 320) {
                    sprite.deltaX = 0.6f / (Math
                            .abs(proposedX + 15 - sprite.X) + Math
                            .abs(proposedY + 15 - sprite.Y))
                            * (proposedX + 15 - sprite.X);
                    sprite.deltaY = 0.6f / (Math
                            .abs(proposedX + 15 - sprite.X) + Math
                            .abs(proposedY + 15 - sprite.Y))
                            * (proposedY + 15 - sprite.Y);
                    sprite.cStatus = 1;
                } else if (sprite.cStatus == 1) {
                    sprite.X += sprite.deltaX;
                    sprite.Y += sprite.deltaY;
                    // Removed when moving right past X 320, or when leaving the vertical window in
                    // the direction it is moving.
                    if ((sprite.X > 320 && sprite.deltaX > 0)
                            || (sprite.Y < sprite.cPosOnBounds && sprite.deltaY < 0)
                            || (sprite.Y > sprite.upperBound && sprite.deltaY > 0))
                        return -1;
                }
                break;
            // Same as style 7, but the aimed total speed is 1.8.
            case 8: // fast shot aimed at the player
                sprite.cPosOnBounds = proposedY
                        - Global.HEIGHT;
                sprite.upperBound = sprite.cPosOnBounds + 2
                        * Global.HEIGHT;
                if (sprite.cStatus == 0 && sprite.X <= 320) {
                    sprite.deltaX = 1.8000001f / (Math
                            .abs(proposedX + 15 - sprite.X) + Math
                            .abs(proposedY + 15 - sprite.Y))
                            * (proposedX + 15 - sprite.X);
                    sprite.deltaY = 1.8000001f / (Math
                            .abs(proposedX + 15 - sprite.X) + Math
                            .abs(proposedY + 15 - sprite.Y))
                            * (proposedY + 15 - sprite.Y);
                    sprite.cStatus = 1;
                } else if (sprite.cStatus == 1) {
                    sprite.X += sprite.deltaX;
                    sprite.Y += sprite.deltaY;
                    if ((sprite.X > 320 && sprite.deltaX > 0)
                            || (sprite.Y < sprite.cPosOnBounds && sprite.deltaY < 0)
                            || (sprite.Y > sprite.upperBound && sprite.deltaY > 0))
                        return -1;
                }
                break;
        }

        // For patrolling styles 5 and 0, X moves within the range, so upperBound is added before
        // the enemy counts as off screen.
        if (sprite.style == 5 || sprite.style == 0) {
            if (sprite.X + sprite.W + sprite.upperBound < 0)
                return -1;
        } else {
            if (sprite.X + sprite.W < 0)
                return -1;
        }
        return 0;
    }

    /**
     * Advances an effect sprite by one tick and disables it when its motion or timer ends. oriX
     * and oriY are only read by style 11.
     */
    static void updateAnimation(Sprite sprite, int nMoveCounter,int oriX, int oriY) {
        switch (sprite.style) {
            // These styles rise at 1.44 per tick (deltaY -1.44) until 80 above the start that
            // loadAnimation stored in deltaOnBounds. That takes 56 ticks, since 80 / 1.44 ≈ 55.6.
            case 4:
            case 3:
            case 5:
                sprite.Y += sprite.deltaY;
                if (sprite.Y < sprite.deltaOnBounds)
                    sprite.enabled = false;
                break;
            // The first call stores the end tick, wrapped at 1000, in upperBound. The sprite is
            // disabled on the tick when the counter equals it.
            case 9: // lasts 40 ticks
                if (sprite.cStatus == 0) {
                    sprite.upperBound = nMoveCounter + 40;
                    if (sprite.upperBound >= 1000)
                        sprite.upperBound -= 1000;
                    sprite.cStatus = 1;
                } else if (sprite.cStatus == 1
                        && nMoveCounter == sprite.upperBound) {
                    sprite.enabled = false;
                }
                break;
            // Starts moving upward at 1.5 and slows by 0.2 each tick. After 8 ticks it reverses
            // and falls, and it is disabled 100 below the start.
            case 8:
                sprite.Y -= sprite.deltaY;
                sprite.deltaY -= sprite.deltaX;
                if (sprite.Y >= sprite.deltaOnBounds)
                    sprite.enabled = false;
                break;
            // deltaX drops from 140 by 2 per tick to 40, which takes 50 ticks, and extraParam sums
            // it. Fall speed grows by 0.02 up to 2. The sprite is disabled 60 below the start.
            case 0:
                if (sprite.deltaX > 40)
                    sprite.deltaX -= 2;
                if (sprite.deltaY < 2)
                    sprite.deltaY += 0.02f;
                sprite.Y += sprite.deltaY;
                sprite.extraParam += sprite.deltaX;
                if (sprite.Y >= sprite.deltaOnBounds)
                    sprite.enabled = false;
                break;
            // Pinned each tick to the position the caller passes.
            case 11:
                sprite.X=oriX;
                sprite.Y=oriY;
                break;
            // lasts 20 ticks
            default:
                // Any other style ends 20 ticks after its first call, with the same wrap as style
                // 9.
                if (sprite.cStatus == 0) {
                    sprite.upperBound = nMoveCounter + 20;
                    if (sprite.upperBound >= 1000)
                        sprite.upperBound -= 1000;

                    sprite.cStatus = 1;
                } else if (sprite.cStatus == 1
                        && nMoveCounter == sprite.upperBound) {
                    sprite.enabled = false;
                }
                return;
        }
    }

    /**
     * Loads a monster whose Y is taken as a row number.
     */
    static public void loadMonster(Sprite sprite, int proposedX,
                                   int proposedY, int monsterType, int monsterMagnitude, int Width, int Height) {
        loadMonster(sprite, proposedX, proposedY, monsterType, monsterMagnitude, false, Width, Height);
    }
    /**
     * Resets the common state, then sets speed, size, start X and any per-type fields for
     * monsterType. The numbers chosen here are what moveEnemies expects for the style of the same
     * code. An unknown type only gets the common reset and its style.
     */
    static public void loadMonster(Sprite sprite, int proposedX,
                                   int proposedY, int monsterType, int monsterMagnitude, boolean absoluteY, int Width, int Height) {
        // A negative magnitude is made positive and marks the shot as starting at its proposed
        // point. Only types 7 and 8 read this flag.
        boolean toRight = monsterMagnitude < 0;
        if (toRight)
            monsterMagnitude *= -1;
        sprite.crusheable = false;
        // Rows count up from the bottom in steps of 10. Row 3, for example, gives Y = HEIGHT - 30.
        if(absoluteY)
            sprite.Y=proposedY;
        else
            sprite.Y = Global.HEIGHT - proposedY * 10;
        sprite.deltaOnBounds = 0;
        sprite.cPosOnBounds = 0;
        sprite.cStatus = 0;
        sprite.enabled = true;
        switch (monsterType) {
            case 17:{
                sprite.crusheable = true;
                sprite.deltaX = 0;
                sprite.deltaY = 0;
                sprite.W = 40;
                sprite.H = 40;
                sprite.X = proposedX;
                sprite.extraParam = monsterMagnitude;
                sprite.Width = 4;
                sprite.Height = 4;

                break;
            }
            // Magnitude 0 gives state 0 with extraParam 1. Otherwise the chase range is
            // magnitude*10. deltaOnBounds is replaced by moveEnemies on the first tick.
            case 0:
                sprite.deltaX = 1.44f;
                sprite.X = proposedX;
                sprite.extraParam = 0;
                if (monsterMagnitude == 0) {
                    sprite.cStatus = 0;
                    sprite.extraParam = 1;
                } else {
                    sprite.cStatus = 1;
                    sprite.upperBound = monsterMagnitude * 10;
                }
                sprite.deltaOnBounds = 2;
                sprite.W = 30;
                sprite.H = 20;
                sprite.crusheable = true;
                break;
            case 1:
                sprite.extraParam = monsterMagnitude;
                sprite.X = proposedX;
                sprite.deltaX = 0;
                sprite.W = 20;
                sprite.H = 20;
                break;
            // Start X is proposedX + 400 plus a random 0..magnitude-1 tiles of 10. Magnitude 5,
            // for example, gives 400-440.
            case 2:
                if (monsterMagnitude > 0)
                    monsterMagnitude = rand.nextInt(monsterMagnitude);
                sprite.deltaX = 2.4f;
                sprite.X = proposedX + (40 + monsterMagnitude) * 10;
                sprite.W = 30;
                sprite.H = 20;
                sprite.crusheable = true;
                break;
            case 3: // vertical movement
                sprite.X = proposedX + 210;
                sprite.deltaX = (float) 1.2;
                sprite.W = 30;
                sprite.H = 20;
                sprite.crusheable = true;
                sprite.upperBound = monsterMagnitude * 10; // vertical
                // magnitude
                sprite.cPosOnBounds = 0;
                sprite.deltaOnBounds = 2;
                break;
            // Sets the drop depth (magnitude*10) and the return speed factor. The factor is capped
            // at 30, so the return speed stays at or below 2.4 * 30 * 0.2 = 14.4.
            case 4:
                sprite.upperBound = monsterMagnitude * 10; // vertical
                // magnitude
                sprite.cPosOnBounds = 0;
                sprite.X = proposedX;
                sprite.deltaX = 0;
                sprite.extraParam = monsterMagnitude;
                if (sprite.extraParam > 30)
                    sprite.extraParam = 30;
                sprite.cStatus = 0;
                sprite.deltaY = 2.4f;
                sprite.W = 20;
                sprite.H = 20;
                break;
            // The patrol is set up as if it had already travelled 200 units. Both branches below
            // fold that distance back into the range.
            case 5: // horizontal movement
                sprite.deltaX = (float) 1.2;
                sprite.extraParam = 1;// direction
                sprite.upperBound = monsterMagnitude * 10; // horizontal
                // magnitude
                sprite.cPosOnBounds = 200;

                // A range of 200 or more holds the 200 as is, moving back toward 0.
                if (sprite.upperBound >= sprite.cPosOnBounds) {
                    sprite.deltaOnBounds = -sprite.deltaX;
                } else if (sprite.upperBound != 0) {
                    // An even number of whole range lengths keeps the remainder and moves back.
                    // upperBound 80, for example, gives 200 / 80 = 2, so cPosOnBounds = 40, moving
                    // back. An odd count mirrors it: upperBound 60 gives 3, so 60 - 20 = 40,
                    // moving forward.
                    if (((int) (sprite.cPosOnBounds / sprite.upperBound)) % 2 == 0) {
                        sprite.cPosOnBounds = sprite.cPosOnBounds
                                % (sprite.upperBound);
                        sprite.deltaOnBounds = -sprite.deltaX;
                    } else {
                        sprite.cPosOnBounds = sprite.upperBound
                                - (sprite.cPosOnBounds % sprite.upperBound);
                        sprite.deltaOnBounds = sprite.deltaX;
                        sprite.extraParam = 0;
                    }
                } else
                    sprite.cPosOnBounds = 0;
                // X is offset by the folded position, so the start point is the left end of the
                // patrol.
                sprite.X = proposedX + sprite.cPosOnBounds;
                sprite.W = 40;
                sprite.H = 20;
                sprite.crusheable = true;
                break;
            // Start X is offset by a random 0..magnitude-1 tiles. The flight direction is chosen
            // from six angles.
            case 6:
                if (monsterMagnitude > 0)
                    monsterMagnitude = rand.nextInt(monsterMagnitude);
                sprite.X = proposedX + monsterMagnitude * 10;
                sprite.cStatus = 0;

                // 15 + nextInt(6) gives 15..20, and % 20 turns 20 into 0. Times 18, that is 270,
                // 288, 306, 324, 342 or 0 degrees.
                double shootAt = ((15 + rand.nextInt(6)) % 20) * 18;
                // sin gives x and -cos gives y, so 270° is straight left (deltaX -2.16) and 0°
                // straight up (deltaY -2.16). Dividing by |sin| + |cos| makes |deltaX| + |deltaY|
                // = 2.16.
                sprite.deltaX = 2.16f / (Math.abs((float) Math.sin(Math
                        .toRadians(shootAt)))
                        + Math.abs((float) Math.cos(Math.toRadians(shootAt))))
                        * (float) Math.sin(Math.toRadians(shootAt));
                sprite.deltaY = -2.16f / (Math.abs((float) Math.sin(Math
                        .toRadians(shootAt)))
                        + Math.abs((float) Math.cos(Math.toRadians(shootAt))))
                        * (float) Math.cos(Math.toRadians(shootAt));
                sprite.W = 30;
                sprite.H = 20;
                sprite.extraParam = 0;
                sprite.crusheable = true;
                break;
            // Shots. Magnitudes 0..15 (and 99, treated as 0) fire in one of 16 directions, 22.5°
            // apart. Larger magnitudes wait in state 0 and aim later in moveEnemies.
            case 7:
            case 8:
                sprite.X = proposedX;
                if (monsterMagnitude == 99)
                    monsterMagnitude = 0;
                if (monsterMagnitude < 16) {
                    sprite.cStatus = 1;
                    if (monsterType == 7) {
                        // Magnitude 4 is 90°, which gives deltaX 1.44 and deltaY about 0. At 45°
                        // each axis gets 0.72.
                        shootAt = (monsterMagnitude % 16) * 22.5;

                        sprite.deltaX = 1.44f / (Math.abs((float) Math.sin(Math
                                .toRadians(shootAt)))
                                + Math.abs((float) Math.cos(Math.toRadians(shootAt))))
                                * (float) Math.sin(Math.toRadians(shootAt));
                        sprite.deltaY = -1.44f / (Math.abs((float) Math.sin(Math
                                .toRadians(shootAt)))
                                + Math.abs((float) Math.cos(Math.toRadians(shootAt))))
                                * (float) Math.cos(Math.toRadians(shootAt));
                    } else {
                        shootAt = (monsterMagnitude % 16) * 22.5;

                        sprite.deltaX = 2.7f / (Math.abs((float) Math.sin(Math
                                .toRadians(shootAt)))
                                + Math.abs((float) Math.cos(Math.toRadians(shootAt))))
                                * (float) Math.sin(Math.toRadians(shootAt));
                        sprite.deltaY = -2.7f / (Math.abs((float) Math.sin(Math
                                .toRadians(shootAt)))
                                + Math.abs((float) Math.cos(Math.toRadians(shootAt))))
                                * (float) Math.cos(Math.toRadians(shootAt));
                    }
                    // Unless the magnitude was negative, the start is moved back 180 ticks along
                    // its path, so the shot reaches the proposed point after 180 ticks. For 90° at
                    // 1.44 that is proposedX - 259.2.
                    if (!toRight) {
                        sprite.X = sprite.X - sprite.deltaX * 180;
                        sprite.Y = sprite.Y - sprite.deltaY * 180;
                    }
                } else {
                    sprite.cStatus = 0;
                    sprite.deltaX = 0;
                    sprite.deltaY = 0;
                }
                sprite.W = 10;
                sprite.H = 10;
                break;
            case 13:
                sprite.extraParam = monsterMagnitude;
                sprite.X = proposedX;
                sprite.deltaX = 0;
                sprite.W = 20;
                sprite.H = 20;
                break;
            // Sized in 10-pixel tiles from Width. Width and Height keep the tile counts.
            case 9: // horizontal, Width tiles wide
            case 11:{
                sprite.X = proposedX; // tile start pos
                sprite.W = Width * 10;
                sprite.H = 10;
                sprite.Width = Width;
                sprite.Height = 1;
                break;
            }
            case 10: // vertical, Height tiles high
            case 12:
                sprite.X = proposedX; // tile start pos
                sprite.W = 10;
                sprite.H = Height * 10;
                sprite.Width = 1;
                sprite.Height = Height;
                break;
        }

        // Set last, so none of the cases above can read a stale style.
        sprite.style = monsterType;
    }

    /**
     * Loads a collectable whose Y is taken as a row number.
     */
    static public void loadCollectable(Sprite sprite, int proposedX,
                                       int proposedY, int collectableType, int collectableMagnitude, int width, int height) {
        loadCollectable(sprite, proposedX, proposedY, collectableType, collectableMagnitude, false,width, height);
    }

    /**
     * cPosOnBounds is not reset here, but deltaOnBounds is, so the bob in moveCollectables
     * restarts its counter.
     */
    static public void loadCollectable(Sprite sprite, int proposedX,
                                       int proposedY, int collectableType, int collectableMagnitude, boolean absoluteY, int width, int height) {
        if(absoluteY)
            sprite.Y=proposedY;
        else
            sprite.Y = Global.HEIGHT - proposedY * 10;
        sprite.enabled = true;
        sprite.deltaX = 0;
        sprite.deltaOnBounds = 0;

        // Type 2 is a fixed 3x3 tiles. Types 6 and 1 take their tile size from width and height.
        // Every other type is one 10x10 tile.
        if (collectableType == 2) {
            sprite.W = 30;
            sprite.H = 30;
            sprite.Width = 3;
            sprite.Height = 3;
        } else if (collectableType == 6 || collectableType == 1) {
            sprite.W = width * 10;
            sprite.H = height * 10;
            sprite.Width = width;
            sprite.Height = height;
        } else {
            sprite.H = sprite.W = 10;
        }
        sprite.extraParam = collectableMagnitude;
        // Type 0 magnitudes above 1 are shifted by 9, so 2 becomes 11 and 3 becomes 12. Magnitudes
        // 0 and 1 are kept as they are.
        if (collectableType == 0 && collectableMagnitude > 1) {
            sprite.extraParam = collectableMagnitude + 9;
        }
        sprite.X = proposedX;
        sprite.style = collectableType;
    }

    /**
     * Always places the sprite by row, with no absolute-Y variant. Size is fixed per type, except
     * type 4, whose width comes from the argument.
     */
    static public void loadMisc(Sprite sprite, int proposedX, int proposedY,
                                int miscType, int miscMagnitude, int width, int height) {
        sprite.Y = Global.HEIGHT - proposedY * 10;
        sprite.deltaX = 0;
        sprite.extraParam = miscMagnitude;
        sprite.deltaOnBounds = 0;

        // Types 1 and 0 set pixel size only and leave Width and Height as they were.
        switch (miscType) {
            case 1:
                sprite.W = 30;
                sprite.H = 30;
                break;
            case 6:
            case 2:
                sprite.W = 30;
                sprite.H = 40;
                sprite.Width = 3;
                sprite.Height = 4;
                break;
            case 7:
                sprite.W = 40;
                sprite.H = 30;
                sprite.Width = 4;
                sprite.Height = 3;
                break;
            case 5:
                sprite.W = 20;
                sprite.H = 20;
                sprite.Width = 2;
                sprite.Height = 2;
                break;
            case 4:
                sprite.W = width * 10; // tile width
                sprite.H = 10;
                sprite.Width = width;
                sprite.Height = 1;
                break;
            case 3:
                sprite.W = 20;
                sprite.H = 40;
                sprite.Width = 2;
                sprite.Height = 4;
                break;
            case 0:
                sprite.W = 20;
                sprite.H = 30;
                break;
        }

        sprite.enabled = true;
        sprite.style = miscType;
        sprite.X = proposedX;
    }

    /**
     * Type 0 is a fixed 2x2-tile block that keeps the magnitude in extraParam. Other styles take
     * their size from width and height, and are locked only when the magnitude is 1.
     */
    public static void loadBlock(Sprite sprite, int x, int y, int style, int magnitude, int width, int height) {
        sprite.enabled = true;
        sprite.deltaX = 0;
        sprite.style = style;
        sprite.locked = false;
        sprite.deltaOnBounds = 0;
        if (sprite.style == 0) {
            sprite.extraParam = magnitude;
            sprite.Width = 2;
            sprite.Height = 2;
            sprite.H = 20;
            sprite.W = 20;
        } else {
            sprite.Width = width;
            sprite.Height = height;
            sprite.W = width * 10;
            sprite.H = height * 10;
            sprite.locked = (magnitude == 1);
        }
        sprite.Y = Global.HEIGHT - y * 10;
        sprite.X = x;
    }

    /**
     * The style comes from the magnitude. Pixel size uses 20 per unit, twice the 10 used
     * elsewhere, while Width and Height keep the unit counts.
     */
    public static void loadFloor(Sprite sprite, int x, int y, int magnitude, int width, int height) {
        sprite.style = magnitude;
        sprite.enabled = true;
        sprite.deltaX = 0;
        sprite.W = width * 2 * 10;
        sprite.Width = width;
        sprite.Height = height;
        sprite.Y = Global.HEIGHT - y * 10;
        sprite.H = height * 2 * 10;
        sprite.X = x;
    }
    /**
     * Loads a platform whose Y is taken as a row number.
     */
    static public void loadPlatform(Sprite sprite, int proposedX,
                                    int proposedY, int platformType, int distance) {
        loadPlatform(sprite, proposedX, proposedY, platformType, distance, false);
    }


    /**
     * Resets the platform state and sets the range to distance*10. These are the fields
     * movePlatform reads for the same style.
     */
    static public void loadPlatform(Sprite sprite, int proposedX,
                                    int proposedY, int platformType, int distance, boolean absoluteY) {
        if(absoluteY)
            sprite.Y=proposedY;
        else
            sprite.Y = Global.HEIGHT - proposedY * 10;
        sprite.style = platformType;
        sprite.deltaX = (float) 1.2;
        sprite.upperBound = distance * 10;
        sprite.cPosOnBounds = 0;
        sprite.deltaOnBounds = 0;
        sprite.locked = false;
        sprite.X = proposedX;
        sprite.enabled = true;
        sprite.cStatus = 0;

        switch (sprite.style) {
            case 0: // horizontal
                // As with monster type 5, the horizontal platform starts as if it had travelled
                // 260 units. For example, distance 10 gives a range of 100; 260 / 100 = 2 is even,
                // so it starts at 60 moving back.
                sprite.cPosOnBounds = 260;

                if (sprite.upperBound >= sprite.cPosOnBounds) {
                    sprite.deltaOnBounds = -sprite.deltaX;
                } else if (sprite.upperBound > 0) {
                    if (((int) (sprite.cPosOnBounds / sprite.upperBound)) % 2 == 0) {
                        sprite.cPosOnBounds = sprite.cPosOnBounds
                                % (sprite.upperBound);
                        sprite.deltaOnBounds = -sprite.deltaX;
                    } else {
                        sprite.cPosOnBounds = sprite.upperBound
                                - (sprite.cPosOnBounds % sprite.upperBound);
                        sprite.deltaOnBounds = sprite.deltaX;
                    }
                } else {
                    // With no range the speed is cleared, so the platform stands still.
                    sprite.cPosOnBounds = 0;
                    sprite.deltaX = 0;
                }
                // X is offset by the folded position. Without a break, the code falls through so
                // the horizontal platform gets the 30x20 size.
                sprite.X += sprite.cPosOnBounds;
                // falls through to set the size
            case 1: // vertical
            case 3:
                sprite.W = 30;
                sprite.H = 20;
                break;
            // Type 2 with a non-zero distance is disabled half the time, based on rand.nextInt(2).
            case 2:
                sprite.W = 20;
                sprite.H = 20;
                if (distance != 0 && rand.nextInt(2) == 0)
                    sprite.enabled = false;
                break;
        }
    }

    /**
     * Places an effect at the origin at 20x20. Sets extraParam per style, and sets the start speed
     * and the end limit in deltaOnBounds that updateAnimation checks.
     */
    public static void loadAnimation(Sprite sprite, int originX, int originY, int style) {
        sprite.Y = originY;
        sprite.X = originX;
        sprite.H = 20;
        sprite.W = 20;
        sprite.style = style;
        sprite.extraParam = 0;

        switch (style) {
            case 13:
                sprite.extraParam = 2;
                break;
            case 10:
                sprite.extraParam = 5;
                break;
            case 7:
                sprite.extraParam = 2;
                break;
            case 9:
            case 8:
            case 6:
                sprite.extraParam = 1;
                break;
        }
        sprite.cStatus = 0;
        sprite.deltaOnBounds = 0;
        // The limit is 80 above the start, which these styles reach by rising at 1.44 per tick.
        if (sprite.style == 3 || sprite.style == 4 || sprite.style == 5) {
            sprite.deltaY = -1.44f;
            sprite.deltaOnBounds = sprite.Y - 80;
        } else if (sprite.style == 0) {
            sprite.deltaX = 140;
            sprite.deltaY = 0;
            sprite.extraParam = 0;
            sprite.deltaOnBounds = sprite.Y + 60;
        } else if (sprite.style == 8) {
            sprite.deltaX = (float) (0.1 * 2);
            sprite.deltaY = (float) (0.75 * 2);
            sprite.deltaOnBounds = sprite.Y + 100;
        }
        sprite.locked = false;
        sprite.enabled = true;
    }

    /**
     * Sets the deadline nTime ticks ahead, reduced below 1000. For example, counter 995 + 10 gives
     * 1005, stored as 5.
     */
    private static void addWaitTime(Sprite sprite, int nMoveCounter, int nTime) {
        sprite.wakeUp = nMoveCounter + nTime;
        // A single subtraction is enough because counter + nTime is under 2000 whenever both are
        // below 1000. Callers compare the result with ==, so it only matches a counter in the same
        // range.
        if (sprite.wakeUp >= 1000) sprite.wakeUp -= 1000;
    }

    /**
     * True when both axes are at or past the target in the direction of that axis's velocity. A
     * zero velocity counts as arrived from either side.
     */
    private static boolean onDest(Sprite sprite,float x,float y){
        return (((sprite.deltaX>=0 && sprite.X>=x) || (sprite.X<=x && sprite.deltaX<=0)) &&
                ((sprite.deltaY>=0 && sprite.Y>=y) || (sprite.deltaY<=0 && sprite.Y<=y)));
    }
}
