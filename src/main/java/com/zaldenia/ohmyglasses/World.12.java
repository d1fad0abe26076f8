package com.zaldenia.ohmyglasses;

import android.content.Context;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

public class World extends SurfaceView implements Runnable, SurfaceHolder.Callback {

  public static int helmet = 0;
  private Sprite[] tCollect = new Sprite[16];
  byte gameState = 0;
  private float cameraPos = 0.0f;
  private int iSlot = 0;
  private int unlockGift = 0;
  private int bonus = 0;
  private int tmpStars = 0;
  private int gStars = 0;
  private int points = 0;
  private int lifes = 0;
  private int cLevel;
  private int maxLevel;
  private Timer tm_sleep = new Timer(10, 50, 1);
  private ArrayList<StageInfo> stages = new ArrayList<>();
  private boolean sound = true;
  private int virtualWidth = 0;
  private int virtualHeight = 0;
  private int menuNumPages = 0;
  private int menuCurrPage = 0;
  private MediaPlayer mediaP = null;
  private SoundPool soundP = null;
  private int[] soundID = new int[17];
  private boolean stSound = false;
  private int cScriptLine = 0;
  private int cScript = 0;
  private int gblX = 0;
  private int gblY = 0;
  private int movMenu = 0;
  int jumpPress = 0;
  private Context context;
  tInterface aInterface;
  private Player player;
  private Map mapa;

  @Override
  public boolean onTouchEvent(MotionEvent motionEvent) {
    if (gameState == 1) {
      if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !player.isDizzy) {
        // The pause box is the top-right corner, 4 slots wide and 3 high. A press there pauses the
        // game and returns before jumpPress is set, so it never starts a jump.
        if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), virtualWidth - 4, 0, 4,
            3)) {
          setState((byte) 5);
          return(true);
        }
        jumpPress = 1;
      } else if (motionEvent.getAction() == MotionEvent.ACTION_UP && !player.isDizzy) {
        // A release inside the pause box leaves jumpPress alone, so the press that paused the game
        // is not followed by a release signal.
        if (!clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), virtualWidth - 4, 0, 4,
            3)) {
          jumpPress = -1;
        }
      }
    } else {
      if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
        // While the sleep timer runs, the press point is set to -1. Every two-point check below
        // then fails for boxes at non-negative slot coordinates, so taps are swallowed until the
        // timer ends.
        if (tm_sleep.enabled) {
          gblX = -1;
          gblY = -1;
        } else {
          gblX = (int) motionEvent.getX();
          gblY = (int) motionEvent.getY();
        }

        if (gameState == 13) {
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
        if (!tm_sleep.enabled || gameState == 12 || gameState == 0) {
          switch (gameState) {
            case 0:
              setState((byte) 1);
              s = true;
              break;
            case 2:
              if (cScriptLine == 0) {
                aInterface.lauchFullScreenAd();
                setState((byte) 6);
                s = true;
                break;
              }
              break;
            case 3:
              // Most menu buttons test both the press point (gblX, gblY) and the release point. A
              // tap counts only if it starts and ends in the same box. In state 3, any other
              // release goes to state 13.
              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), 2,
                  virtualHeight / 2 - 1, 4, 2) && clickOn(gblX, gblY, 2, virtualHeight / 2 - 1, 4,
                  2)) {
                setState((byte) 6);
                s = true;
                break;
              }
              setState((byte) 13);
              s = true;
              break;
            case 4:
              // bonus holds the level saved by rewardEarn. A nonzero value sends this release to
              // that level instead of the next one, and bonus is cleared first so it is used once.
              if (bonus != 0) {
                cLevel = bonus;
                bonus = 0;
                maxLevel = checkForLevels();
                // The level loads only when its Param[5] is nonzero; otherwise the release returns
                // to menu state 6. cLevel must stay below stages.size(), or get() throws.
                if (stages.get(cLevel).Param[5] != 0) {
                  mapa.loadMap("level" + cLevel, stages.get(cLevel));
                  reload();
                  setState((byte) 13);
                  s = true;
                  break;
                }
                setState((byte) 6);
                s = true;
                break;
              }

              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), 2,
                  virtualHeight / 2 - 1, 4, 2) && clickOn(gblX, gblY, 2, virtualHeight / 2 - 1, 4,
                  2)) {
                reload();
                setState((byte) 13);
                s = true;
                break;
              }

              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), 26,
                  virtualHeight / 2 - 1, 4, 2) && clickOn(gblX, gblY, 26, virtualHeight / 2 - 1, 4,
                  2)) {
                setState((byte) 6);
                s = true;
                break;
              }
              cLevel++;
              maxLevel = checkForLevels();
              if (stages.get(cLevel).Param[5] != 0) {
                mapa.loadMap("level" + cLevel, stages.get(cLevel));
                setState((byte) 13);
                s = true;
                break;
              }
              setState((byte) 6);
              s = true;
              break;
            case 5:
              // The pause menu has three boxes stacked at half height -3, 0 and +3. Top resumes,
              // bottom resumes after crash() and forceJump(2), and middle toggles sound.
              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), virtualWidth / 2 - 3,
                  virtualHeight / 2 - 3, 6, 2) && clickOn(gblX, gblY, virtualWidth / 2 - 3,
                  virtualHeight / 2 - 3, 6, 2)) {
                aInterface.hideAd();
                // gameState is assigned directly rather than through setState.
                gameState = 1;
                s = true;
                break;
              }

              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), virtualWidth / 2 - 3,
                  virtualHeight / 2 + 3, 6, 2) && clickOn(gblX, gblY, virtualWidth / 2 - 3,
                  virtualHeight / 2 + 3, 6, 2)) {
                aInterface.hideAd();
                gameState = 1;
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
            case 6:
              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), virtualWidth / 2 + 11,
                  1, 4, 2) && clickOn(gblX, gblY, virtualWidth / 2 + 11, 1, 4, 2)) {
                setState((byte) 9);
                s = true;
                break;
              }

              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), virtualWidth / 2 - 15,
                  1, 4, 2) && clickOn(gblX, gblY, virtualWidth / 2 - 15, 1, 4, 2)) {
                setState((byte) 7);
                s = true;
                break;
              }

              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), virtualWidth / 2 - 15,
                  virtualHeight / 2 - 1, 2, 2) && clickOn(gblX, gblY, virtualWidth / 2 - 15,
                  virtualHeight / 2 - 1, 2, 2)) {
                // The page arrows do nothing on the first or last page. movMenu starts the page
                // slide at ±33.
                if (menuCurrPage - 1 >= 0) {
                  menuCurrPage--;
                  setState((byte) 6);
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
                  setState((byte) 6);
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
                    / iSlot) / (virtualHeight / 2)) * 4) + (menuCurrPage * 8);
                // Grid cells are zero-based and levels are one-based, so stages index 0 is never
                // picked from the grid.
                int selectedLevel2 = selectedLevel + 1;
                if (stages.get(selectedLevel2).Param[5] != 0) {
                  cLevel = selectedLevel2;
                  mapa.loadMap("level" + cLevel, stages.get(cLevel));
                  setState((byte) 13);
                  s = true;
                  break;
                }
                break;
              }
              break;
            case 7:
              // In state 7, only the sound box reacts here; any other release returns to menu
              // state 6.
              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), virtualWidth / 2 - 1,
                  virtualHeight / 2 + 4, 2, 2) && clickOn(gblX, gblY, virtualWidth / 2 - 1,
                  virtualHeight / 2 + 4, 2, 2)) {
                sound = !sound;
                s = true;
              } else {
                setState((byte) 6);
                s = true;
              }
              break;
            case 9:
              // Left box cancels, right box calls resetLevels(). Any other release leaves state 9
              // unchanged.
              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), virtualWidth / 2 - 8,
                  virtualHeight / 2 + 1, 4, 2) && clickOn(gblX, gblY, virtualWidth / 2 - 8,
                  virtualHeight / 2 + 1, 4, 2)) {
                setState((byte) 6);
                s = true;
                break;
              }

              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), virtualWidth / 2 + 4,
                  virtualHeight / 2 + 1, 4, 2) && clickOn(gblX, gblY, virtualWidth / 2 + 4,
                  virtualHeight / 2 + 1, 4, 2)) {
                resetLevels();
                setState((byte) 6);
                s = true;
              }
              break;
            case 10:
              // Each release advances one script line and arms the sleep timer for 5 frames, which
              // swallows taps in that time.
              cScriptLine++;
              tm_sleep.setFrames(5);
              tm_sleep.enabled = true;
              stSound = false;
              s = true;
              break;
            case 12:
              // A release jumps to the last script line.
              cScriptLine = (Global.SCENE_SCRIPT[cScript].length - 1);
              stSound = false;
              s = true;
              break;
            case 13:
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

              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), 2,
                  virtualHeight / 2 - 1, 4, 2) && clickOn(gblX, gblY, 2, virtualHeight / 2 - 1, 4,
                  2)) {
                setState((byte) 6);
                s = true;
                break;
              }

              // The reward box reacts only while unlockGift is 2. It shows the ad, keeps the state
              // and plays no click sound; rewardEarn carries on from there.
              if (clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), virtualWidth / 2 - 4,
                  virtualHeight / 2 - 2, 8, 4) && clickOn(gblX, gblY, virtualWidth / 2 - 4,
                  virtualHeight / 2 - 2, 8, 4) && unlockGift == 2) {
                aInterface.showRewardAd();
                break;
              }
              // Any other release in state 13 reloads and returns to state 0.
              reload();
              setState((byte) 0);
              s = true;
              break;
            default:
              break;
          }

          // The press point is cleared after each handled release, so a later release needs a
          // fresh press to hit a button.
          gblX = -1;
          gblY = -1;
        }
      }

      // While the timer runs, states 10 and 7 still record the press X, so their buttons below
      // stay usable.
      if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && tm_sleep.enabled) {
        if (gameState == 10 || gameState == 7) {
          gblX = (int) motionEvent.getX();
        }
      }
      // gblY takes the latest event's Y on every event, so the two checks below compare the
      // release Y with itself.
      gblY = (int) motionEvent.getY();
      if (motionEvent.getAction() == MotionEvent.ACTION_UP && tm_sleep.enabled) {
        if (gameState == 10 && clickOn(gblX, gblY, 23, virtualHeight / 2 + 1, 4, 1)
            && clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), 23,
            virtualHeight / 2 + 1, 4, 1)) {
          setState((byte) 4);
          s = true;
        }

        if (gameState == 7 && clickOn(gblX, gblY, 12, virtualHeight - 6, 4, 3)
            && clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), 12, virtualHeight - 6,
            4, 3)) {
          setState((byte) 6);
          s = true;
        } else if (gameState == 7 && clickOn(gblX, gblY, 26, virtualHeight - 6, 3, 2)
            && clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), 26, virtualHeight - 6,
            3, 2)) {
          sound = !sound;
          s = true;
        } else if (gameState == 7 && clickOn(gblX, gblY, 20, virtualHeight - 4, 4, 1)
            && clickOn((int) motionEvent.getX(), (int) motionEvent.getY(), 20, virtualHeight - 4, 4,
            1)) {
          System.exit(0);
          s = true;
        }
      }
      // One click sound per handled release.
      if (s) {
        playSound(3);
      }
    }
    // Every event is consumed, whatever the state.
    return true;
  }

  // true when the screen point lies inside the box given in slot units
  private boolean clickOn(int screenX, int screenY, int bX, int bY, int bW, int bH) {
    return screenX >= bX * iSlot && screenX <= (bX + bW) * iSlot && screenY >= bY * iSlot
        && screenY <= (bY + bH) * iSlot;
  }

  /**
   * Saves the current level in bonus so the next state-4 release resumes it, then loads the
   * "bonus" map using stages entry 1.
   */
  public void rewardEarn() {
    bonus = cLevel;
    unlockGift = 0;
    mapa.loadMap("bonus", stages.get(1));
    reload();
    setState((byte) 0);
  }

  public void pauseApp() {
    switch (gameState) {
      case 1:
        if (!player.isDizzy) {
          setState((byte) 5);
        }
        return;
      case 5:
      case 0:
        if (tm_sleep.enabled) {
          return;
        }
        aInterface.hideAd();
        gameState = 1;
        return;
      case 7:
        System.exit(0);
        return;
      case 4:
      case 3:
      case 11:
      case 2:
      case 9:
      case 13:
        if (!tm_sleep.enabled) {
          if (gameState == 2) {
            aInterface.lauchFullScreenAd();
          }
          setState((byte) 6);
          return;
        }
        return;
      case 12:
        cScriptLine = (Global.SCENE_SCRIPT[cScript].length - 1);
        return;
      case 10:
        // Runs consecutive "{...}" lines from the current line, passing each to rScript without
        // its braces. cScriptLine stops advancing at the first line not in braces. The length test
        // skips "{}".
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
        setState((byte) 7);
    }
  }

  public void toBackground() {
    // The music is stopped before the players are released below.
    stopLoop();
    byte gameState = this.gameState;
    // Data is saved only while playing or paused, and play is forced into pause first.
    if (gameState == 1 || gameState == 5) {
      setState((byte) 5);
      droidFile.saveData(stages, lifes, gStars, points, sound, context);
    }
    SoundPool soundPool = this.soundP;
    if (soundPool != null) {
      soundPool.release();
    }
    // Fields are nulled so appResume rebuilds the SoundPool.
    soundP = null;
    MediaPlayer mediaPlayer = this.mediaP;
    if (mediaPlayer != null) {
      mediaPlayer.release();
    }
    mediaP = null;
  }

  public void appResume() {
    if (soundP == null) {
      // SoundPool.Builder exists from API 21; older devices use the deprecated constructor.
      if (Build.VERSION.SDK_INT >= 21) {
        initializeRecentAPISoundPool();
      } else {
        initializeDeprecatedAPISoundPool();
      }
      addSounds();
    }
  }

  public void playSound(int ID) {
    if (sound) {
      SoundPool soundPool = this.soundP;
      if (soundPool != null) {
        try {
          // soundID has 17 entries, so ID must be 0 to 16. The ID also serves as the stream
          // priority. Failures are only logged.
          soundPool.play(soundID[ID], 1.0f, 1.0f, ID, 0, 1.0f);
        } catch (Exception e) {
          System.out.println("Error! | " + e);
        }
      }
    }
  }

  private void playLoop() {
    MediaPlayer mediaPlayer = this.mediaP;
    if (mediaPlayer != null && sound) {
      try {
        // Music plays only in states 7 and 12 and is stopped in every other state.
        if (gameState == 7 || gameState == 12) {
          if (!mediaP.isPlaying()) {
            // reset() returns the MediaPlayer to its idle state, which setDataSource requires.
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

  private void stopLoop() {
    MediaPlayer mediaPlayer = this.mediaP;
    if (mediaPlayer != null && sound && mediaPlayer.isPlaying()) {
      Log.i("Map", "Stop loop...");
      mediaP.stop();
    }
  }

  ArrayList<Integer> getDataForBundle() {
    if (gameState == 1) {
      setState((byte) 5);
    }
    // The reader must follow this order: the player's data, then the fixed fields, then one entry
    // per tCollect slot (its style, or -1 when disabled).
    ArrayList<Integer> d = new ArrayList<>();
    byte gameState = this.gameState;
    // At this point play has already become 5, so the file save runs only outside play and pause.
    if (gameState != 1 && gameState != 5) {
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

    if (sound) {
      // Sound is stored inverted: 0 means on, 1 means off.
      d.add(0);
    } else {
      d.add(1);
    }

    // cameraPos is truncated to an int.
    d.add((int) (cameraPos));
    d.add(points);
    d.add(mapa.getLevelScore());

    d.add(mapa.getItemPicked());
    d.add(mapa.getSeek());
    d.add(helmet);
    d.add(cScript);

    for (int i = 0; i < tCollect.length; i++) {
      if (tCollect[i].enabled) {
        d.add(tCollect[i].style);
      } else {
        d.add(-1);
      }

    }

    return d;
  }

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

  public float getMapCSpeedforBundle() {
    return player.getSpeed();
  }

  boolean netAvalible() {
    NetworkInfo networkInfo = ((ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    // Reports true while the active network is connected or still connecting; with no active
    // network it is false.
    return networkInfo != null && networkInfo.isConnectedOrConnecting();
  }

  private void doDrawRewind(Canvas canvas) {}

  @Override
  public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {}
  @Override
  public void surfaceCreated(SurfaceHolder surfaceholder) {}
  @Override
  public void surfaceDestroyed(SurfaceHolder surfaceholder) {}
}
