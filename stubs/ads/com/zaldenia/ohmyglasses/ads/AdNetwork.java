package com.zaldenia.ohmyglasses.ads;

/**
 * Stand-in for the ad network SDK, which cannot run here: it keeps the banner's visibility,
 * counts full-screen ads, and has one rewarded ad that is always reported loaded and, when
 * shown, watched to the end. No ad is fetched or drawn.
 */
public class AdNetwork {
	/** Called once a rewarded ad is ready, and once it has been watched to the end. */
	public interface RewardListener {
		void onLoaded();
		void onRewarded();
	}

	private boolean bannerVisible = false;
	private boolean rewardedReady = false;
	private int fullScreenShown = 0;

	public void showBanner() {
		bannerVisible = true;
	}

	public void hideBanner() {
		bannerVisible = false;
	}

	public void showFullScreen() {
		fullScreenShown++;
	}

	public int getFullScreenShown() {
		return fullScreenShown;
	}

	public void loadRewarded(RewardListener listener) {
		rewardedReady = true;
		listener.onLoaded();
	}

	/** Shows the loaded rewarded ad; false when none is loaded. */
	public boolean showRewarded(RewardListener listener) {
		if (!rewardedReady)
			return false;
		rewardedReady = false;
		listener.onRewarded();
		return true;
	}
}
