/*
 * Connects the game to Google Play Games through a GoogleApiClient and reports sign-in state and
 * achievements back to the game. onAppCreated must run first, because it builds the client that
 * connect, disconnect, onStop and signOut use without a null check; only isConnected guards
 * against a missing client. Client callbacks drive the state: onConnected leads to
 * onSignInSuccess, which stores the player id and name and may resume a pending scenario
 * submission, while failures clear the stored player info and dismiss the connecting dialog. A
 * failure that has a resolution launches a resolution activity, whose result comes back through
 * onActivityResult under REQUEST_CODE_RESOLVE_ERR.
 */
package com.altarex.comet.android.gamesapi.google;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.altarex.comet.android.CometAndroidActivity;
import com.altarex.comet.android.R;
import com.altarex.comet.android.gamesapi.CometGamesApiRuntimeAndroid;
import com.altarex.comet.model.type.CometAchievementType;
import com.altarex.comet.model.type.CometSoundType;

public class CometGamesApiRuntimeAndroidImplGooglePlay extends CometGamesApiRuntimeAndroid
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Request code passed to startResolutionForResult; onActivityResult ignores any result whose
	 * request code differs.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 7721;

	private GoogleApiClient googlePlayGamesApi;
	/**
	 * True from the moment a resolution intent is launched until its result arrives, a sign-in
	 * succeeds, or the launch fails. While it is true, onConnectionFailed does nothing, so
	 * repeated failure callbacks do not stack resolution screens.
	 */
	private boolean isCurrentlyResolvingError;
	/**
	 * Set by setScenarioToSubmitAfterConnect and read in onSignInSuccess, which passes it on for
	 * every successful sign-in while it is non-null.
	 */
	private String scenarioTokenToSubmit = null; //scenario to continue submitting once signed in

	public CometGamesApiRuntimeAndroidImplGooglePlay(final CometAndroidActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public void connect() {
		// Results arrive asynchronously through onConnected or onConnectionFailed, not from this
		// call.
		googlePlayGamesApi.connect();
	}



	@Override
	public void disconnect() {
		googlePlayGamesApi.disconnect();

		// Player id and name are cleared before the game is told about the sign-out, so the stored
		// info is already empty when onGamesApiSignOut runs.
		baseActivity.cometGame.prefsManager.setGamesApiPlayerInfo(null, null);
		baseActivity.cometGame.onGamesApiSignOut();
	}
	
	@Override
	public boolean isConnected() {
		// Covers calls made before onAppCreated has built the client.
		if (googlePlayGamesApi == null) {
			return false;
		}
		return googlePlayGamesApi.isConnected();
	}
	
	@Override
	public void onAppCreated() {
		final GoogleApiClient.Builder builder = new GoogleApiClient.Builder(baseActivity, this, this);
		// The Games options carry no settings; only the API and the games scope are requested on
		// the client.
		final Games.GamesOptions emptyOptions = Games.GamesOptions.builder().build();
		builder.addApi(Games.API, emptyOptions).addScope(Games.SCOPE_GAMES);
		googlePlayGamesApi = builder.build();
	}
	
	@Override
	public void onStop() {
		// Going through disconnect also clears the stored player info and signals a sign-out to
		// the game each time the activity stops while connected.
		if (googlePlayGamesApi.isConnected()) {
			disconnect();
		}
	}
	
	public void signOut() {
		if (googlePlayGamesApi.isConnected()) {
			// The player is signed out of the Games service first, then disconnect drops the
			// client and clears local state; nothing happens when not connected.
			Games.signOut(googlePlayGamesApi);
			disconnect();
		}
	}
	
	@Override
	public void onActivityResult(final int reqCode, final int responseCode, final Intent intent) {
		if (reqCode == REQUEST_CODE_RESOLVE_ERR) {
			// Cleared first, so that a later connection failure may start a new resolution.
			isCurrentlyResolvingError = false;
			
			// A successful resolution retries the connection, and so does code 10001; a cancel
			// disconnects and reports failure, and any other code only reports failure.
			if (responseCode == Activity.RESULT_OK) {
				connect();
			} else if (responseCode == 10001) {
				connect();
			} else if (responseCode == Activity.RESULT_CANCELED) {
				disconnect();
				onSignInFailed();
			} else {
				onSignInFailed();
			}
		}
	}
	
	@Override
	public void onConnectionFailed(final ConnectionResult connResult) {
		if (!isCurrentlyResolvingError) {
			// Failure is reported right away, clearing player info and dismissing the connecting
			// dialog, even when a resolution is about to be attempted.
			this.onSignInFailed();
			if (connResult.hasResolution()) {
				try {
					// Raised before launching, so the flag is already up if another failure
					// callback arrives meanwhile.
					isCurrentlyResolvingError = true;
					connResult.startResolutionForResult(baseActivity, REQUEST_CODE_RESOLVE_ERR);
				} catch (final IntentSender.SendIntentException e) {
					isCurrentlyResolvingError = false;
					// When the resolution intent cannot be sent, the connect retry is posted to
					// the main thread through the game's runtime manager rather than called
					// directly.
					baseActivity.cometGame.runtimeManager.postRunnableOnMainThread(new Runnable() {
						@Override
						public void run() {
							googlePlayGamesApi.connect();
						}
					});
				}
			} else {
				/*
				 * not resolvable... so show an error message
				 */
				baseActivity.cometGame.showToast("Error signing in on Google Games: " + connResult.getErrorCode());
				isCurrentlyResolvingError = false;
			}
		}
	}
	
	@Override
	public void onConnected(final Bundle connectionHint) {
		this.onSignInSuccess();
	}
	
	@Override
	public void onConnectionSuspended(final int cause) {
		// A suspended connection is handled as a full sign-out followed by a failed sign-in.
		disconnect();
		this.onSignInFailed();
	}
	
	@Override
	public void onSignInFailed() {
		baseActivity.cometGame.prefsManager.setGamesApiPlayerInfo(null, null);
		baseActivity.cometGame.dismissConnectingDialogIfApplicable(false);
	}
	
	@Override
	public void onSignInSuccess() {
		this.isCurrentlyResolvingError = false;
		// A null player is only logged, which leaves prefs, the connecting dialog and any pending
		// scenario untouched.
		final Player loggedInPlayer = Games.Players.getCurrentPlayer(googlePlayGamesApi);
		if (loggedInPlayer == null) {
			Gdx.app.log(this.getClass().getName(), "getPlayerName: Player NULL!");
		} else {
			baseActivity.cometGame.soundManager.playSound(CometSoundType.GAMES_API_LOGIN);
			baseActivity.cometGame.prefsManager.setGamesApiPlayerInfo(loggedInPlayer.getPlayerId(), loggedInPlayer.getDisplayName());
			
			baseActivity.cometGame.onGamesApiSignIn();
			baseActivity.cometGame.dismissConnectingDialogIfApplicable(true);

			if (this.scenarioTokenToSubmit != null) {
				baseActivity.cometGame.continueSubmittingScenarioIfApplicable(this.scenarioTokenToSubmit);
			}
		}
	}

	@Override
	public String getGamesApiNeededDialogText(final boolean isTitle) {
		return isTitle ? "Google Play Games needed" : "Google Play Games is needed to submit scenarios. Connect now?";
	}

	@Override
	public void setScenarioToSubmitAfterConnect(final String scenarioToken) {
		this.scenarioTokenToSubmit = scenarioToken;
	}

	@Override
	public TextureRegion getIconTexture() {
		return baseActivity.cometGame.texManager.commonBtnGoogleGamesApi;
	}

	/**
	 * Maps an achievement type and tier index to an achievement id read from string resources. For
	 * tiered types the index picks a tier, and any index past the listed ones, including negative
	 * ones, falls to the last tier: for ACE_OFFICIAL_LEVELS, 0 gives the 5-levels id, 2 the
	 * 50-levels id, and 3 or 7 the 100-levels id. Types without a case yield an empty string.
	 */
	private String getAchievementId(final CometAchievementType achievType, final int levelIndex) {
		String achievementId;
		switch (achievType) {
			case FINISH_TUTORIAL:
				achievementId = baseActivity.getString(R.string.achievement_graduate);
				break;
			case ACE_OFFICIAL_LEVELS:
				achievementId = levelIndex == 0 ? baseActivity.getString(R.string.achievement_ace_5_official_levels)
												: levelIndex == 1 ? baseActivity.getString(R.string.achievement_ace_10_official_levels)
																	: levelIndex == 2 ? baseActivity.getString(R.string.achievement_ace_50_official_levels)
																						: baseActivity.getString(R.string.achievement_ace_100_official_levels);
				break;
			case ACE_CUSTOM_LEVELS:
				achievementId = levelIndex == 0 ? baseActivity.getString(R.string.achievement_ace_10_custom_levels)
												: levelIndex == 1 ? baseActivity.getString(R.string.achievement_ace_50_custom_levels)
																	: levelIndex == 2 ? baseActivity.getString(R.string.achievement_ace_100_custom_levels)
																						: levelIndex == 3 ? baseActivity.getString(R.string.achievement_ace_200_custom_levels)
																											: levelIndex == 4 ? baseActivity.getString(R.string.achievement_ace_500_custom_levels)
																																: baseActivity.getString(R.string.achievement_ace_1000_custom_levels);
				break;
			case HEADSHOT_FIRST_TRY_MEDIUM:
				achievementId = baseActivity.getString(R.string.achievement_headshot__medium);
				break;
			case HEADSHOT_FIRST_TRY_HARD:
				achievementId = baseActivity.getString(R.string.achievement_headshot__hard);
				break;
			case RAPID_FIRE_COMET_LAUNCHES:
				achievementId = levelIndex == 0 ? baseActivity.getString(R.string.achievement_rapid_fire__10k)
												: levelIndex == 1 ? baseActivity.getString(R.string.achievement_rapid_fire__50k)
																	: baseActivity.getString(R.string.achievement_rapid_fire__100k);
				break;
			case ARMAGEDDON_COMET_CRASHES:
				achievementId = levelIndex == 0 ? baseActivity.getString(R.string.achievement_armageddon__1k)
												: baseActivity.getString(R.string.achievement_armageddon__10k);
				break;
			case WORMHOLE_SMASHER_GOALS_HIT:
				achievementId = levelIndex == 0 ? baseActivity.getString(R.string.achievement_wormhole_smasher__100)
												: levelIndex == 1 ? baseActivity.getString(R.string.achievement_wormhole_smasher__1k)
																	: baseActivity.getString(R.string.achievement_wormhole_smasher__10k);
				break;
			case ANCIENT_VICTORY:
				achievementId = baseActivity.getString(R.string.achievement_ancient_victory);
				break;
			case ANCIENT_DISASTER:
				achievementId = baseActivity.getString(R.string.achievement_ancient_disaster);
				break;
			case GRANDPA_COMET:
				achievementId = baseActivity.getString(R.string.achievement_grandpa_comet);
				break;
			case DESIGNER_CUSTOM_LEVELS:
				achievementId = levelIndex == 0 ? baseActivity.getString(R.string.achievement_beginner_designer)
												: levelIndex == 1 ? baseActivity.getString(R.string.achievement_adept_designer)
																	: levelIndex == 2 ? baseActivity.getString(R.string.achievement_master_designer)
																						: baseActivity.getString(R.string.achievement_grandmaster_designer);
				break;
				
			default:
				achievementId = "";
		}
		return achievementId;
	}

	@Override
	public void setAchievementUnlocked(final CometAchievementType achievType, final int levelIndex) {
		// Calls made while disconnected are dropped, not queued.
		if (this.isConnected()) {
			final String achievementId = this.getAchievementId(achievType, levelIndex);
			Games.Achievements.unlock(googlePlayGamesApi, achievementId);
		}
	}

	@Override
	public void setAchievementPercentComplete(final CometAchievementType achievType, final int levelIndex, final int percentComplete) {
		if (this.isConnected()) {
			final String achievementId = this.getAchievementId(achievType, levelIndex);
			// percentComplete is passed as the step count, so the achievement's steps on the
			// service are set to that number directly.
			Games.Achievements.setSteps(googlePlayGamesApi, achievementId, percentComplete);
		}
	}
}
