/*
 * Stand-in for Facebook Audience Network (an ad service, not served): an interstitial that never
 * has an ad loaded, so nothing is ever shown.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

	private InterstitialAdListener mListener;

	public InterstitialAd(Context context, String placementId) {
	}

	public void setAdListener(InterstitialAdListener listener) {
		mListener = listener;
	}

	/**
	 * The listener is kept but never called here. The SDK's loadAd calls onAdLoaded or onError.
	 */
	public void loadAd() {
	}

	public boolean isAdLoaded() {
		return false;
	}

	public boolean show() {
		return false;
	}
}
