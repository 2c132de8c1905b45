/*
 * Simulates a games API sign-in without any external service. connect sets the connected flag and
 * stores fixed player info in a runnable posted with Gdx.app.postRunnable, then runs the success
 * path. That path plays the login sound, closes the connecting dialog and resumes any scenario
 * submission set earlier through setScenarioToSubmitAfterConnect. disconnect, onStop and
 * onSignInFailed clear the flag and the player info. Achievements and activity results are
 * ignored.
 */
package com.altarex.comet.android.gamesapi;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.altarex.comet.android.CometAndroidActivity;
import com.altarex.comet.model.type.CometAchievementType;
import com.altarex.comet.model.type.CometSoundType;

public class CometGamesApiRuntimeAndroidImplDummy extends CometGamesApiRuntimeAndroid {

	private TextureAtlas.AtlasRegion btnGamesApiTex;

	/**
	 * Set only by connect's posted runnable and reset by the disconnect paths, so it becomes true
	 * some time after connect returns.
	 */
	private boolean isConnected = false;
	/**
	 * Stored before connecting and never cleared in this class, so each later sign-in success
	 * resubmits the same token until it is replaced.
	 */
	private String scenarioTokenToSubmit = null;

	public CometGamesApiRuntimeAndroidImplDummy(CometAndroidActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public boolean isConnected() {
		return isConnected;
	}

	@Override
	public void connect() {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				isConnected = true;

				baseActivity.cometGame.prefsManager.setGamesApiPlayerInfo("54312312233", "Joe");
				onSignInSuccess();
			}
		});
	}

	@Override
	public void disconnect() {
		isConnected = false;
		baseActivity.cometGame.prefsManager.setGamesApiPlayerInfo(null, null);
	}

	@Override
	public void onSignInFailed() {
		isConnected = false;
		baseActivity.cometGame.prefsManager.setGamesApiPlayerInfo(null, null);
		baseActivity.cometGame.dismissConnectingDialogIfApplicable(false);
	}

	@Override
	public void onSignInSuccess() {
		baseActivity.cometGame.soundManager.playSound(CometSoundType.GAMES_API_LOGIN);
		baseActivity.cometGame.dismissConnectingDialogIfApplicable(true);

		//continue the menuScreen behavior if is the case
		if (scenarioTokenToSubmit != null) {
			baseActivity.cometGame.continueSubmittingScenarioIfApplicable(scenarioTokenToSubmit);
		}
	}

	@Override
	public void onAppCreated() {
		//nao faz nada - nao usado pra dummy
	}

	@Override
	public void onStop() {
		disconnect();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//nao faz nada - nao usado pra dummy
	}

	@Override
	public void setAchievementUnlocked(CometAchievementType achievType, int levelIndex) {
		//nao faz nada - nao usado pra dummy
	}

	@Override
	public void setAchievementPercentComplete(CometAchievementType achievType, int levelIndex, int percentComplete) {
		//nao faz nada - nao usado pra dummy
	}

	@Override
	public String getGamesApiNeededDialogText(boolean isTitle) {
		return isTitle ? "Games API Dummy" : "Connect to Dummy Store??";
	}

	@Override
	public void setScenarioToSubmitAfterConnect(String scenarioToken) {
		this.scenarioTokenToSubmit = scenarioToken;
	}

	@Override
	public TextureRegion getIconTexture() {
		int randTex;
		if (btnGamesApiTex != null) {
			return btnGamesApiTex;
		} else {
			randTex = MathUtils.random(2);
			if (randTex == 0) {
				btnGamesApiTex = baseActivity.cometGame.texManager.commonBtnGoogleGamesApi;
			} else if (randTex == 1) {
				btnGamesApiTex = baseActivity.cometGame.texManager.commonBtnAppleGamesApi;
			} else {
				btnGamesApiTex = baseActivity.cometGame.texManager.commonBtnAmazonGamesApi;
			}
			return btnGamesApiTex;
		}
	}

}
