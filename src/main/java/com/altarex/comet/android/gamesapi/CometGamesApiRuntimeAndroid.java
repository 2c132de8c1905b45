/*
 * Adds Android lifecycle hooks to the shared games API runtime: implementations receive activity
 * results, app creation and stop events, and reach the game through the stored activity.
 */
package com.altarex.comet.android.gamesapi;

import android.content.Intent;

import com.altarex.comet.android.CometAndroidActivity;
import com.altarex.comet.manager.runtime.CometGamesApiBaseRuntime;

public abstract class CometGamesApiRuntimeAndroid extends CometGamesApiBaseRuntime {

	protected final CometAndroidActivity baseActivity;

	public CometGamesApiRuntimeAndroid(CometAndroidActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void onAppCreated();

	public abstract void onStop();

}
