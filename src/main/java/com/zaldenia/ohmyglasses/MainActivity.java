/*
 * Hosts the game view and relays ads between it and the ad network. onCreate builds a World,
 * restoring it from the saved Bundle when that Bundle holds the "data" key, and
 * onSaveInstanceState writes the same keys back. Lifecycle and back-key events go on to World.
 * World reaches the ads through the tInterface methods, and the network's callbacks set
 * Global.isLoadRewardAd and a reward flag that earn() hands out.
 */
package com.zaldenia.ohmyglasses;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zaldenia.ohmyglasses.ads.AdNetwork;

/**
 * Starts the game: World draws on its own thread and calls back through tInterface for ads.
 */
public class MainActivity extends Activity implements tInterface, AdNetwork.RewardListener {
	World world;
	final AdNetwork ads = new AdNetwork();
	// Set on the main thread, read by World's thread through earn().
	private volatile boolean rewarded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a Bundle holding "data" is taken as a saved game; restoreData reads back each key
		// that onSaveInstanceState writes, so a key added there must be read here too.
		if (savedInstanceState != null && savedInstanceState.containsKey("data")) {
			world = new World(this, true);
			world.restoreData(savedInstanceState.getByte("gameState"),
					savedInstanceState.getIntegerArrayList("data"),
					(float) savedInstanceState.getDouble("deltaY"),
					savedInstanceState.getByte("playerState"),
					savedInstanceState.getFloat("x"),
					savedInstanceState.getFloat("y"),
					savedInstanceState.getBoolean("dizzy"),
					savedInstanceState.getBoolean("finish"),
					savedInstanceState.getFloat("speed"));
		} else {
			world = new World(this, false);
		}
		setContentView(world);
		// A rewarded ad is requested on every creation, restored or fresh; onLoaded later marks it
		// ready in Global.
		loadRewardAd();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// getDataForBundle pauses a running stage, so the state is read after it.
		outState.putIntegerArrayList("data", world.getDataForBundle());
		outState.putByte("gameState", world.gameState);
		outState.putDouble("deltaY", world.getPlayerDeltaYforBundle());
		outState.putByte("playerState", world.getPlayerStateforBundle());
		outState.putFloat("x", world.getPlayerXforBundle());
		outState.putFloat("y", world.getPlayerYforBundle());
		outState.putBoolean("dizzy", world.getPlayerDizzyforBundle());
		outState.putBoolean("finish", world.getMapFinishforBundle());
		outState.putFloat("speed", world.getPlayerSpeedforBundle());
	}

	@Override
	protected void onPause() {
		super.onPause();
		world.toBackground();
	}

	@Override
	protected void onResume() {
		super.onResume();
		world.appResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and handed to World's pause handling, so the activity is not
		// closed by it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			world.pauseApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void loadRewardAd() {
		ads.loadRewarded(this);
	}

	@Override
	public void showRewardAd() {
		ads.showRewarded(this);
	}

	/** True once for each reward the network reported. */
	@Override
	public boolean earn() {
		// The flag is read and then cleared, so a second call returns false until onRewarded sets
		// it again.
		boolean r = rewarded;
		rewarded = false;
		return r;
	}

	@Override
	public void showAd() {
		ads.showBanner();
	}

	@Override
	public void launchFullScreenAd() {
		ads.showFullScreen();
	}

	@Override
	public void hideAd() {
		ads.hideBanner();
	}

	@Override
	public void onLoaded() {
		Global.isLoadRewardAd = true;
	}

	@Override
	public void onRewarded() {
		// The ready flag drops together with the reward; only onLoaded sets it back to true.
		Global.isLoadRewardAd = false;
		rewarded = true;
	}
}
