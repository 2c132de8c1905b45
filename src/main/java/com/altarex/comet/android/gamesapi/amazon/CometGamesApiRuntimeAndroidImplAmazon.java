/*
 * Reuses the dummy games API runtime unchanged, so sign-in, icons and achievements behave as in
 * the dummy; the constructor only adds a debug log entry.
 */
package com.altarex.comet.android.gamesapi.amazon;

import android.util.Log;

import com.altarex.comet.android.CometAndroidActivity;
import com.altarex.comet.android.gamesapi.CometGamesApiRuntimeAndroidImplDummy;

public class CometGamesApiRuntimeAndroidImplAmazon extends CometGamesApiRuntimeAndroidImplDummy {

	public CometGamesApiRuntimeAndroidImplAmazon(CometAndroidActivity baseActivity) {
		super(baseActivity);
		Log.d(getClass().getName(), "CometGamesApiRuntimeAndroidImplAmazon: DUMMY!!!! IMPLEMENTAR!!! XXXXXXXXXXXXX");
	}


}
