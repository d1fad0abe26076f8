/*
 * Declares ad operations that an implementing class supplies; it has no fields or bodies.
 */
package com.zaldenia.ohmyglasses;

public interface tInterface {
	void loadRewardAd();
	void showRewardAd();
	boolean earn();
	void showAd();
	void launchFullScreenAd();
	void hideAd();
}
