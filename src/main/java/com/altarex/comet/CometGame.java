/*
 * Holds the shared game state and one instance of each gameplay, storage, ads, sound and tracking
 * manager, and passes platform events to whichever screen is showing. The platform layer builds it
 * with a CometRuntimeManager and gets a back-reference in return, and libGDX then drives create,
 * render and dispose. create catches the back and menu keys and opens the splash screen, and
 * setCurrentScreen swaps screens after that. Most callbacks cast the current screen to
 * CometBaseScreen and forward to it, doing nothing when no screen is set. A few act only when the
 * main menu or the match screen is showing.
 */
package com.altarex.comet;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Screen;
import com.altarex.comet.manager.CometAchievementManager;
import com.altarex.comet.manager.CometAdsManager;
import com.altarex.comet.manager.CometApiManager;
import com.altarex.comet.manager.CometBackgroundSpaceManager;
import com.altarex.comet.manager.CometDatabaseManager;
import com.altarex.comet.manager.CometDragManager;
import com.altarex.comet.manager.CometErrorManager;
import com.altarex.comet.manager.CometGravityManager;
import com.altarex.comet.manager.CometInterMatchManager;
import com.altarex.comet.manager.CometIntraMatchManager;
import com.altarex.comet.manager.CometParticleManager;
import com.altarex.comet.manager.CometPlayTrackingManager;
import com.altarex.comet.manager.CometPrefsManager;
import com.altarex.comet.manager.CometSoundManager;
import com.altarex.comet.manager.CometTextureManager;
import com.altarex.comet.model.entity.CometCurrentMatch;
import com.altarex.comet.model.type.CometAdminMode;
import com.altarex.comet.model.type.CometMainMenuState;
import com.altarex.comet.model.type.CometScreenType;
import com.altarex.comet.screen.CometBaseScreen;
import com.altarex.comet.screen.CometScreenMainMenu;
import com.altarex.comet.screen.CometScreenMatch;
import com.altarex.comet.screen.CometScreenSplash;

public class CometGame extends Game {

	/**
	 * Assigned first, so it is already non-null when each manager constructor below receives this.
	 */
	public final CometRuntimeManager runtimeManager;
	public CometAdminMode adminMode = CometAdminMode.PLAYMODE_NOTADMIN;
	public int selectedCategoryId = 0;
	public InputAdapter backKeyHandler;
	public long lastPressedRemoveAdsMs = 0;

	public final CometTextureManager texManager;
	public final CometInterMatchManager interMatchManager;
	public final CometIntraMatchManager intraMatchManager;
	public final CometDatabaseManager databaseManager;
	public final CometApiManager apiManager;
	public final CometBackgroundSpaceManager backgroundSpaceManager;
	public final CometDragManager dragManager;
	public final CometGravityManager gravityManager;
	public final CometParticleManager particleManager;
	public final CometPlayTrackingManager playTrackingManager;
	public final CometAdsManager adsManager;
	public final CometSoundManager soundManager;
	public final CometPrefsManager prefsManager;
	public final CometAchievementManager achievementManager;

	public CometCurrentMatch currentMatch;

    private long lastEscPressedMs;
	private CometMainMenuState targetMainMenuState = CometMainMenuState.HOME;


    /**
     * setCometGame runs before any manager field is assigned, so at that moment all of them are
     * still null. The managers are then built in the listed order, and each constructor gets a
     * game on which only the managers created before it are set.
     */
    public CometGame(CometRuntimeManager runtimeManagerParam) {
		runtimeManager = runtimeManagerParam;
		runtimeManagerParam.setCometGame(this);

		texManager = new CometTextureManager(this);
		interMatchManager = new CometInterMatchManager(this);
		intraMatchManager = new CometIntraMatchManager(this);
		databaseManager = new CometDatabaseManager(this);
		apiManager = new CometApiManager(this);
		backgroundSpaceManager = new CometBackgroundSpaceManager(this);
		dragManager = new CometDragManager(this);
		gravityManager = new CometGravityManager(this);
		particleManager = new CometParticleManager(this);
		playTrackingManager = new CometPlayTrackingManager(this);
		adsManager = new CometAdsManager(this);
		soundManager = new CometSoundManager(this);
		prefsManager = new CometPrefsManager(this);
		achievementManager = new CometAchievementManager(this);
	}

	@Override
    public void create() {
		// Catching these keys makes Android deliver back and menu as key events instead of
		// handling them itself.
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);
		// Stored for other code to install, because create does not register it with Gdx.input.
		// BACK and MENU are always reported as consumed, whatever the screen returns. Other keys
		// fall through to InputAdapter, which returns false.
		backKeyHandler  = new InputAdapter() {
			@Override
			public boolean keyDown(int keycode) {
				boolean consumed = true;

				if (keycode == Input.Keys.BACK) {
					onBackPressed();
				} else if (keycode == Input.Keys.MENU) {
                    onMenuKeyPressed();
				}else {
					consumed = super.keyDown(keycode);
				}

				return consumed;
			}
		};

		setCurrentScreen(CometScreenType.SPLASH);
    }

    public boolean onMenuKeyPressed() {
        boolean menuConsumed = false;
        Screen currentScreenLibgdx = getScreen();

		if (currentScreenLibgdx == null) {
            menuConsumed = false;
        } else {
            CometBaseScreen currentScreenGame = (CometBaseScreen) currentScreenLibgdx;
            menuConsumed = currentScreenGame.onMenuKeyPressed();
        }

        return menuConsumed;
    }

    public void setCurrentScreen(CometScreenType newScreenType) {
		// The new screen is built while the old one is still current. The old screen is then
		// disposed before setScreen runs, because Game.setScreen only hides it and would leave its
		// resources held.
		CometBaseScreen newScreenElem = null;

		switch (newScreenType) {
			case SPLASH:
				newScreenElem = new CometScreenSplash(this);
				break;
			case MAIN_MENU:
				newScreenElem = new CometScreenMainMenu(this);
				break;
			case MATCH:
				newScreenElem = new CometScreenMatch(this);
				break;
		}

        disposeCurrentScreenIfApplicable();
        setScreen(newScreenElem);
	}

	private void disposeCurrentScreenIfApplicable() {
        Screen currentScreen = getScreen();
        if (currentScreen != null) {
            currentScreen.dispose();
        }
    }

    @Override
    public void dispose() {
        // Game.dispose only hides the current screen, so it is disposed here.
        super.dispose();
        disposeCurrentScreenIfApplicable();

		soundManager.dispose();
    }

	@Override
	public void render() {
		// Game.render draws the current screen with the frame delta. The ads tick and the Escape
		// check then run once per frame.
		super.render();

		adsManager.tickUpdates();

		// Escape acts as back at most once per 300 ms while it is held. If lastEscPressedMs is
		// 1000, a held key fires again only once the clock passes 1300. The initial value of 0
		// lets the first press fire at once.
		if(lastEscPressedMs + 300 < System.currentTimeMillis() && Gdx.input.isKeyPressed(Input.Keys.ESCAPE)) {
			lastEscPressedMs = System.currentTimeMillis();
			onBackPressed();
		}

	}

	public boolean hasInternetConnection() {
		return runtimeManager.hasInternetConnection();
	}

	/**
	 * Returns the screen's own answer, or false when no screen is set, so callers can tell whether
	 * back was handled.
	 */
	public boolean onBackPressed() {
		boolean handledBack = false;

		Screen currentScreenLibgdx = getScreen();

		if (currentScreenLibgdx == null) {
			handledBack = false;
		} else {
			CometBaseScreen currentScreenComet = (CometBaseScreen) currentScreenLibgdx;
			handledBack = currentScreenComet.onBackPressed();
		}

		return handledBack;
	}

	public void onIapPurchaseUpdated() {
		adsManager.onIapPurchaseChanged();

		final Screen currentScreenLibgdx = getScreen();
		if(currentScreenLibgdx != null) {
			CometBaseScreen currentScreenComet = (CometBaseScreen) currentScreenLibgdx;
			currentScreenComet.onIapPurchaseUpdated();
		}
	}

	/** Related to player submitting a scenario while app was not connected to server: after it reconnects, it can continue scenario submission */
	public void continueSubmittingScenarioIfApplicable(String scenarioTokenToSubmit) {
		// The pending token is cleared first, so a later connect does not submit it again. If the
		// main menu is not showing, the token is dropped.
		runtimeManager.getGamesApiRuntime().setScenarioToSubmitAfterConnect(null);

		CometBaseScreen currentScreen = (CometBaseScreen) getScreen();
		if(currentScreen != null && currentScreen.screenType == CometScreenType.MAIN_MENU) {
			CometScreenMainMenu screenMainMenu = (CometScreenMainMenu) currentScreen;
			screenMainMenu.handleSubmitCustomScenario(scenarioTokenToSubmit);
		}
	}

	/**
	 * Acts only on the main menu. The welcome is shown after the connecting dialog is dismissed,
	 * and only when requested.
	 */
	public void dismissConnectingDialogIfApplicable(boolean showWelcomeToGamesApi) {
		CometBaseScreen currentScreen = (CometBaseScreen) getScreen();
		if(currentScreen != null && currentScreen.screenType == CometScreenType.MAIN_MENU) {
			CometScreenMainMenu screenMainMenu = (CometScreenMainMenu) currentScreen;
			screenMainMenu.dismissConnectingDialogIfApplicable();

			if(showWelcomeToGamesApi) {
				screenMainMenu.showWelcomeToGamesApi();
			}
		}
	}

	public void onMatchStateChanged() {
		CometBaseScreen currentScreen = (CometBaseScreen) getScreen();
		if(currentScreen != null && currentScreen.screenType == CometScreenType.MATCH) {
			CometScreenMatch screenMatch = (CometScreenMatch) currentScreen;
			screenMatch.onMatchStateChanged();
		}
	}


	public void setTargetMainMenuState(CometMainMenuState newState) {
		targetMainMenuState = newState;
	}



	public CometMainMenuState getTargetMainMenuState() {
		return targetMainMenuState;
	}

	public void launchBrowserWithUrl(String desiredUrl) {
		Gdx.net.openURI(desiredUrl);
	}

	/**
	 * Null or empty text is ignored. Any exception, including the NullPointerException when no
	 * screen is set, is logged with the text instead of being thrown.
	 */
	public void showToast(String toastText) {
		if(toastText == null || toastText.length() == 0) return;

		try {
			CometBaseScreen currentScreen = (CometBaseScreen) getScreen();
			currentScreen.showToast(toastText);
		} catch (Exception e) {
			CometErrorManager.logHandledException("TOAST_EXCEPT", "Toast: " + toastText, e);
		}
	}

	public void onGamesApiSignOut() {
		CometBaseScreen baseScreen = (CometBaseScreen) getScreen();
		if(baseScreen != null) {
			baseScreen.onGamesApiSignOut();
		}
	}

	public void onGamesApiSignIn() {
		CometBaseScreen baseScreen = (CometBaseScreen) getScreen();
		if(baseScreen != null) {
			baseScreen.onGamesApiSignIn();
		}
	}

	public void updateAdminMode(boolean isAdminAuthorized) {
		// Keeps the current approval-mode flag and replaces only the authorization, then rebuilds
		// the mode from the two values.
		adminMode = CometAdminMode.fromParams(adminMode.isApprovalMode, isAdminAuthorized);
	}



}
