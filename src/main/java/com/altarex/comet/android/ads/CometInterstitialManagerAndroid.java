package com.altarex.comet.android.ads;

import com.altarex.comet.android.CometAndroidActivity;
import com.altarex.comet.model.entity.CometInterstitialUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every interstitial unit preloaded and, at a point that can show one, shows a ready unit,
 * priority units first.
 */
public class CometInterstitialManagerAndroid {

	/**
	 * Units are asked to preload at most this often, since onUpdateTick runs every frame.
	 */
	private static final long PRELOAD_CHECK_INTERVAL_MS = 5000;

	private final CometAndroidActivity baseActivity;
	private final List<CometInterstitialUnit> interstitialUnits = new ArrayList<>();
	private long lastPreloadCheckMs;

	public CometInterstitialManagerAndroid(CometAndroidActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	public void addInterstitialOption(CometInterstitialUnit interstitialUnit) {
		interstitialUnits.add(interstitialUnit);
	}

	/**
	 * Runs on the game thread; loading is posted to the UI thread, as the ad SDKs need.
	 */
	public void onUpdateTick() {
		if (interstitialUnits.isEmpty() || lastPreloadCheckMs + PRELOAD_CHECK_INTERVAL_MS > System.currentTimeMillis()) {
			return;
		}
		lastPreloadCheckMs = System.currentTimeMillis();

		baseActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (CometInterstitialUnit interstitialUnit : interstitialUnits) {
					interstitialUnit.preloadIfNeeded();
				}
			}
		});
	}

	/**
	 * Called on the UI thread. Shows at most one interstitial.
	 */
	public boolean onPointThatCanShowInterstitial() {
		CometInterstitialUnit unitToShow = null;
		for (CometInterstitialUnit interstitialUnit : interstitialUnits) {
			if (interstitialUnit.isReadyToShow() && (unitToShow == null || (interstitialUnit.isPriority() && !unitToShow.isPriority()))) {
				unitToShow = interstitialUnit;
			}
		}

		if (unitToShow == null) {
			return false;
		}
		unitToShow.showInterstitial();
		return true;
	}

}
