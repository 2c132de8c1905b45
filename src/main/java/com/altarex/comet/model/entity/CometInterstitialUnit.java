/*
 * Base type for an interstitial ad unit with preload, readiness and show hooks; units are not
 * priority unless a subclass overrides isPriority.
 */
package com.altarex.comet.model.entity;

public abstract class CometInterstitialUnit {

	public boolean isPriority() {
		return false;
	}

	public abstract void preloadIfNeeded();

	public abstract boolean isReadyToShow();

	public abstract void showInterstitial();
	
}
