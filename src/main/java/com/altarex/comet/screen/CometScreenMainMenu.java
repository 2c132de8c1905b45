/*
 * Runs the game's main menu as a libGDX stage: showInner builds every widget once, and render
 * drives the stage each frame. Menu navigation is split into a target state kept on cometGame and
 * the state shown here in currentAnimState. Every 200 ms processMenuTransitionAnimation compares
 * the two and asks the animator to hide the old panel and show the new one. Buttons and list
 * callbacks only change the target state, start a match or editor, or make network calls. Network
 * replies hide the loading animation and show results only if the target state is still the one
 * that made the request.
 */
package com.altarex.comet.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.altarex.comet.CometGame;
import com.altarex.comet.comm.ApiGetRequestCallback;
import com.altarex.comet.comm.ApiPostRequestCallback;
import com.altarex.comet.comm.GameRawResponse;
import com.altarex.comet.manager.CometErrorManager;
import com.altarex.comet.manager.runtime.CometGamesApiBaseRuntime;
import com.altarex.comet.model.entity.CometScenarioCategorySlotInfo;
import com.altarex.comet.model.entity.CometScenarioEditSlotInfo;
import com.altarex.comet.model.entity.CometScenarioId;
import com.altarex.comet.model.entity.rawdef.CometScenarioCategoryRawDef;
import com.altarex.comet.model.entity.rawdef.CometScenarioPlayDataRaw;
import com.altarex.comet.model.entity.rawdef.CometScenarioRawDef;
import com.altarex.comet.model.type.CometAdminMode;
import com.altarex.comet.model.type.CometIapPurchasableItemType;
import com.altarex.comet.model.type.CometMainMenuState;
import com.altarex.comet.model.type.CometMenuScenarioButtonType;
import com.altarex.comet.model.type.CometScenarioCategoryDifficultyType;
import com.altarex.comet.model.type.CometScenarioCategorySlotType;
import com.altarex.comet.model.type.CometScenarioIdType;
import com.altarex.comet.model.type.CometScreenType;
import com.altarex.comet.model.type.CometSoundType;
import com.altarex.comet.screen.dialogs.CometDefaultDialog;
import com.altarex.comet.screen.mainmenu.CometMainMenuAnimator;
import com.altarex.comet.screen.mainmenu.CometMainMenuAnimatorImplDynamic;
import com.altarex.comet.screen.mainmenu.CometMainMenuPanelCategoryLocked;
import com.altarex.comet.screen.mainmenu.scenario.CometMenuScenarioButtonCallback;
import com.altarex.comet.screen.mainmenu.scenario.CometMenuScenarioCategorySlot;
import com.altarex.comet.screen.mainmenu.scenario.CometMenuScenarioToastCustom;
import com.altarex.comet.screen.mainmenu.scenario.CometMenuScenarioToastOfficial;
import com.altarex.comet.screen.mainmenu.scenario.CometScenarioCategoryButtonCallback;
import com.altarex.comet.util.CometConfigDebug;

import java.util.List;
import java.util.Random;

/**
 * The gap between currentAnimState and cometGame's target state is what triggers panel
 * transitions. The rectangle and square scroll tables are shared by every list this screen shows.
 */
public class CometScreenMainMenu extends CometBaseScreen {

	/**
	 * Circle i draws cometGame.texManager.loadingTextures[i], so that array needs at least this
	 * many entries.
	 */
	private static final int LOADING_NUMBER_OF_CIRCLES = 5;

	/**
	 * Current rotation of each loading circle in degrees, wrapped back into 0..360 every frame.
	 */
	private final float[] loadingCircleAnglesDeg = new float[LOADING_NUMBER_OF_CIRCLES];

	/**
	 * Angular speed of each circle in degrees per second. It takes a random walk clamped to
	 * ±(i+1)*10, so outer indices can spin faster.
	 */
	private final float[] loadingCircleAnglesSpeed = new float[LOADING_NUMBER_OF_CIRCLES];

	private long lastClickedLogoutGamesApiMs;

	/**
	 * Time of the last accepted games api login click; clicks within 2000 ms of it are ignored.
	 */
	private long lastClickedLoginGamesApiMs;

	/**
	 * Time of the last transition check, used to run processMenuTransitionAnimation at most every
	 * 200 ms.
	 */
	private long lastProcessedTransitionAnimMs;

	/**
	 * Seeded from the clock; used only for the loading circles' speeds.
	 */
	private final Random rand = new Random(System.currentTimeMillis());

	/**
	 * Starts as EMPTY, which never equals a real target, so the first transition check always
	 * fires. EMPTY has no case in animateHideState, so that first pass only shows the target
	 * panel. While set to ANIMATING, new transitions are held back.
	 */
	private CometMainMenuState currentAnimState = CometMainMenuState.EMPTY;

	/**
	 * Set at the end of showInner; until then render skips transition checks, because the widgets
	 * the animator moves do not exist yet.
	 */
	private boolean screenInitialized = false;

	/** True if MY_SCENARIOS_LIST was opened from HOME, false if opened from the play categories */
	private boolean isHomePrevFromMyScenarios = true;

	/**
	 * Read every frame by drawLoadingIfApplicable; the spinner is drawn over the stage only while
	 * this is true.
	 */
	public boolean isShowingLoading = false;

	/**
	 * Guards the completed-scenario update in addScenarioCategoriesOfficialScenarios. showInner
	 * never resets it, so the update runs once for the life of this screen object.
	 */
	private boolean hasCalculatedUnlockPercentData = false;

	// /////////////////
	// UI elements
	// /////////////////

	public Table topTitleBar;
	/**
	 * Title text in the top bar; populateDownloadScenariosScreen replaces its initial text.
	 */
	public Label panelTitleTableLabel;
	/**
	 * Kept so dismissConnectingDialogIfApplicable can hide the "Connecting..." dialog later; null
	 * when none is open.
	 */
	private Dialog currentConnectingToGamesApiDialog;

	// /////////////////
	// table rectangle scenario slots
	// /////////////////
	public ScrollPane scrollRectToastsContainer;
	/**
	 * Single-column table reused by the category list, My Scenarios, saved downloads and freshly
	 * downloaded lists. Every refresh clears it first.
	 */
	public Table scrollRectToastsDataTable;

	// /////////////////
	// table square scenario slots
	// /////////////////
	public ScrollPane scrollSquareToastsContainer;
	/**
	 * Wrapping grid of official scenario toasts for the selected category, filled by
	 * refreshTableOfficialScenariosOfCategory.
	 */
	public Table scrollSquareToastsDataTable;

	// /////////////////
	// HOME controls
	// /////////////////
	public ImageButton panelHomeBtnPlayHome;
	public ImageButton panelHomeBtnOnlineScenarios;
	public ImageButton panelHomeBtnMyScenarios;

	/**
	 * Set when delete is pressed and read by the dialog's Yes listener. A second delete press
	 * before confirming replaces the scenario that will be deleted.
	 */
	private CometScenarioId scenarioClickedToDelete;

	public ImageButton btnReturnButton;
	public ImageButton btnRefreshDownloadedScenarios;
	public ImageButton btnAddNewScenario;
	public ImageButton btnToggleSound;

	/**
	 * Stays null when the games api runtime gives no icon texture.
	 */
	public ImageButton btnLoginGamesApi;

	//backgrounds
	public Image mainMenuHomeBkgImage;

	//comet logo
	public Image homeCometLogo;

	//for locked categories
	public CometMainMenuPanelCategoryLocked panelCategoryLocked;

	/**
	 * The only animator; getMainMenuAnimator returns it, and all panel moves go through it.
	 */
	private final CometMainMenuAnimator mainMenuAnimatorLandscape;

	//dialog button that goes back to HOME
	private InputListener btnCallbackReturnToHome = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			// Used as the OK action of the download error dialogs, so dismissing them also leaves
			// the download list for HOME.
			cometGame.setTargetMainMenuState(CometMainMenuState.HOME);
		}
	};

	//transition block
	private long redrawCurrentStateNeededAtMs;

	/**
	 * Time a scroll-to-top was requested; 0 means none is pending. render retries the scroll 50 ms
	 * later, once the table has real content height.
	 */
	private long pendingScrollUpRectToastsMs;

	/**
	 * Set when My Scenarios is opened and the current custom scenario number is 0.
	 * handlePressedCreateScenario clears it.
	 */
	public boolean forwardToScenarioCreation = false;
	
	//admin mode
	protected int cornerAdminTouchesCount;

	public CometScreenMainMenu(CometGame cometGameParam) {
		super(cometGameParam, CometScreenType.MAIN_MENU);

		// The animator gets both the game and this screen, so it can read this screen's public
		// widgets and call back into it.
		mainMenuAnimatorLandscape = new CometMainMenuAnimatorImplDynamic(this.cometGame, this);
	}

	@Override
	public void resize(int width, int height) {
		// Passing true recenters the camera on the new viewport size.
		mainStage.getViewport().update(width, height, true);
		// Layout is redone 300 ms later, not now. For example, a resize at t=1000 makes render
		// call animateShowState(currentAnimState) on the first frame after t=1300.
		redrawCurrentStateNeededAtMs = System.currentTimeMillis() + 300;
	}

	@Override
	public void render(float deltaTime) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// The stage is acted on and drawn first, so the loading spinner and any transition
		// triggered this frame come after it.
		mainStage.act();
		mainStage.draw();

		// Drawn after the stage so the spinner sits on top of every widget.
		drawLoadingIfApplicable();

		if (screenInitialized) {
			processMenuTransitionAnimation();
		}

		if (redrawCurrentStateNeededAtMs > 0 && redrawCurrentStateNeededAtMs < System.currentTimeMillis()) {
			// If currentAnimState is ANIMATING, no case matches, so nothing is redrawn, yet the
			// pending flag is still cleared.
			animateShowState(currentAnimState);
			redrawCurrentStateNeededAtMs = 0;
		}

		// Waits until the table is taller than 100 units, a sign that layout has placed slots, and
		// until at least 50 ms have passed since the request.
		if (pendingScrollUpRectToastsMs > 0 && scrollRectToastsDataTable.getHeight() > 100
				&& pendingScrollUpRectToastsMs + 50 < System.currentTimeMillis()) {
			pendingScrollUpRectToastsMs = 0;
			// Scroll pane y grows upward, so asking for a y past the table's height scrolls to the
			// very top. The two false flags turn off centering.
			scrollRectToastsContainer.scrollTo(0 , scrollRectToastsDataTable.getHeight() + 100, 1, 1,
					false, false);
		}
	}

	/**
	 * Draws the loading spinner: five textures stacked on the screen center, each rotating at its
	 * own randomly drifting speed.
	 */
	private void drawLoadingIfApplicable() {
		if (!isShowingLoading) {
			return;
		}
		final float centerX = getScreenWidth() / 2;
		final float centerY = getScreenHeight() / 2;

		// Opens a separate batch pass, because mainStage.draw() has already ended its own.
		mainStage.getBatch().begin();
		for (int i = 0; i < LOADING_NUMBER_OF_CIRCLES; i++) {
			// loading circles rotating animation
			loadingCircleAnglesSpeed[i] += rand.nextInt(7) - 3;
			// max speed is 10 * numberOfCircleRank
			final int maxSpeed = (i + 1) * 10;
			if (loadingCircleAnglesSpeed[i] < -maxSpeed) {
				loadingCircleAnglesSpeed[i] = -maxSpeed;
			} else if (loadingCircleAnglesSpeed[i] > maxSpeed) {
				loadingCircleAnglesSpeed[i] = maxSpeed;
			}
			// Scaling by frame time makes the speed degrees per second. At 50 deg/s a frame adds
			// far less than 360, so the single wrap below is enough.
			loadingCircleAnglesDeg[i] += loadingCircleAnglesSpeed[i] * Gdx.graphics.getDeltaTime();
			if (loadingCircleAnglesDeg[i] < 0) {
				loadingCircleAnglesDeg[i] += 360f;
			}
			if (loadingCircleAnglesDeg[i] > 360f) {
				loadingCircleAnglesDeg[i] -= 360f;
			}

			final TextureRegion loadingTex = cometGame.texManager.loadingTextures[i];
			// Drawn at half the texture size, scaled by screenSizeFactor; a 200-pixel region at
			// factor 1 draws 100 units wide.
			final float imageWidth = loadingTex.getRegionWidth() * 0.5f * screenSizeFactor;
			final float imageHeight = loadingTex.getRegionHeight() * 0.5f * screenSizeFactor;
			// center the image in the screen
			mainStage.getBatch().draw(loadingTex, centerX - (imageWidth / 2), centerY - (imageHeight / 2),
					imageWidth / 2, imageHeight / 2, imageWidth, imageHeight, 1, 1,
					loadingCircleAnglesDeg[i]);
		}
		mainStage.getBatch().end();
	}

	@Override
	public void showInner() {
		for (int i = 0; i < LOADING_NUMBER_OF_CIRCLES; i++) {
			final int maxSpeed = (i + 1) * 10;
			// Starts each speed uniformly in [-max, max]. For i=2, max is 30 and the value is
			// nextInt(61) - 30.
			loadingCircleAnglesSpeed[i] = rand.nextInt(maxSpeed * 2 + 1) - maxSpeed;
		}

		// flush the write cache if possible
		cometGame.databaseManager.launchTryFlushCache();
		
		//load texture pack
		cometGame.texManager.loadMainMenuUiPack();

		cometGame.adsManager.hideBanner();

		// Removes every actor, so showing the screen again cannot leave duplicate widgets from the
		// last build.
		mainStage.clear();

		//back key, corner taps and then the stage
		final InputMultiplexer multiplexer = new InputMultiplexer();
		// Order matters: the back key handler sees input first, then the corner tap counter, then
		// the stage.
		multiplexer.addProcessor(cometGame.backKeyHandler);
		multiplexer.addProcessor(new InputAdapter() {
			@Override
			public boolean touchDown(int screenPixelX, int screenPixelY, int pointer, int button) {
				//taps on the top left corner toggle the approval mode
				if (screenPixelX < screenSizeFactor * 100 && screenPixelY < screenSizeFactor * 100) {
					cornerAdminTouchesCount++;
					// The count cycles through 20. Counts 10 to 19 pick approval mode, and every
					// other count picks play mode. The toast appears only at 11, 31, 51 and so on,
					// the second tap into approval mode.
					if ( (cornerAdminTouchesCount % 20) < 10) {
						cometGame.adminMode = CometAdminMode.PLAYMODE_NOTADMIN;
					} else {
						cometGame.adminMode = CometAdminMode.APPROVALMODE_NOTADMIN;
						if (cornerAdminTouchesCount % 20 == 11) {
							cometGame.showToast("Der Komet");
						}
					}
				}
				// Returning false lets the tap go on to the stage, so a button in the corner still
				// gets it.
				return false;
			}
		});
		multiplexer.addProcessor(mainStage);
		Gdx.input.setInputProcessor(multiplexer);

		final Label.LabelStyle labelTitleStyle = new Label.LabelStyle();
		labelTitleStyle.font = cometGame.texManager.fontBebasWhiteBig;
		labelTitleStyle.fontColor = Color.WHITE;

		//build background
		mainMenuHomeBkgImage = buildBkgImageWithBordersCut();
		mainStage.addActor(mainMenuHomeBkgImage);

		//comet logo
		homeCometLogo = new Image(cometGame.texManager.mainMenuCometLogo);
		homeCometLogo.setSize(342 * screenSizeFactor, 240.29999f * screenSizeFactor);
		mainStage.addActor(homeCometLogo);

		//if menu home
		final Sprite homeBtnPlaySprite = new Sprite(cometGame.texManager.mainMenuBtnHomePlay);
		homeBtnPlaySprite.setSize(342 * screenSizeFactor, 205.2f * screenSizeFactor);
		panelHomeBtnPlayHome = new ImageButton(new SpriteDrawable(homeBtnPlaySprite));
		mainStage.addActor(panelHomeBtnPlayHome);
		panelHomeBtnPlayHome.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// All home and navigation buttons route here; handleButtonPressed tells them apart
				// by actor identity.
				handleButtonPressed(event.getListenerActor());
			}
		});

		//if menu home
		final Sprite homeBtnDownloadScenariosSprite = new Sprite(cometGame.texManager.mainMenuBtnHomeDownloadScenarios);
		homeBtnDownloadScenariosSprite.setSize(243 * screenSizeFactor, 153 * screenSizeFactor);
		panelHomeBtnOnlineScenarios = new ImageButton(new SpriteDrawable(homeBtnDownloadScenariosSprite));
		mainStage.addActor(panelHomeBtnOnlineScenarios);
		panelHomeBtnOnlineScenarios.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				handleButtonPressed(event.getListenerActor());
			}
		});

		//if menu home
		final Sprite homeBtnMyScenariosSprite = new Sprite(cometGame.texManager.mainMenuBtnHomeCustomScenario);
		homeBtnMyScenariosSprite.setSize(234 * screenSizeFactor, 153 * screenSizeFactor);
		panelHomeBtnMyScenarios = new ImageButton(new SpriteDrawable(homeBtnMyScenariosSprite));
		mainStage.addActor(panelHomeBtnMyScenarios);
		panelHomeBtnMyScenarios.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				handleButtonPressed(event.getListenerActor());
			}
		});

		//title bar
		final Sprite greyAlphaRect = new Sprite(cometGame.texManager.commonGreyAlphaHorizRect);
		greyAlphaRect.setSize(getScreenWidth(), 50 * screenSizeFactor);
		greyAlphaRect.setAlpha(0.30f);
		// The bar's size matches its background sprite: the full screen width and
		// 50*screenSizeFactor high, which is also what getContainersHeight(false) subtracts.
		topTitleBar = new Table();//holds the background and the title label
		topTitleBar.setBackground(new SpriteDrawable(greyAlphaRect));
		topTitleBar.setSize(getScreenWidth(), 50 * screenSizeFactor);
		mainStage.addActor(topTitleBar);


		// Debug builds draw table cell outlines.
		if (CometConfigDebug.is_DEBUG_ALL_TABLES()) {
			topTitleBar.debug();
		}
		panelTitleTableLabel = new Label("My Scenarios", labelTitleStyle);
		panelTitleTableLabel.setFontScale(1.1f * screenSizeFactor);

		// Expanding the single cell and centering it keeps the title in the middle of the bar.
		topTitleBar.add(panelTitleTableLabel).expand().center();

		//if menu my scenario list
		final Sprite btnReturnSprite = new Sprite(cometGame.texManager.commonBtnReturn);
		btnReturnSprite.setSize(42 * screenSizeFactor, 42 * screenSizeFactor);
		btnReturnButton = new ImageButton(new SpriteDrawable(btnReturnSprite));
		btnReturnButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				handleButtonPressed(event.getListenerActor());
			}
		});
		mainStage.addActor(btnReturnButton);

		final Sprite btnRefreshScenariosSprite = new Sprite(cometGame.texManager.commonBtnRefresh);
		btnRefreshScenariosSprite.setSize(37.800003f * screenSizeFactor, 36.600002f * screenSizeFactor);
		btnRefreshDownloadedScenarios = new ImageButton(new SpriteDrawable(btnRefreshScenariosSprite));
		btnRefreshDownloadedScenarios.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				handleButtonPressed(event.getListenerActor());
			}
		});
		mainStage.addActor(btnRefreshDownloadedScenarios);

		//if menu my scenario list
		final Sprite btnAddNewScenarioSprite = new Sprite(cometGame.texManager.mainMenuBtnNewScenario);
		btnAddNewScenarioSprite.setSize(198 * screenSizeFactor, 178.2f * screenSizeFactor);
		btnAddNewScenario = new ImageButton(new SpriteDrawable(btnAddNewScenarioSprite));
		btnAddNewScenario.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Opens the editor directly, without handleButtonPressed's locked-panel check.
				handlePressedCreateScenario();
			}
		});
		mainStage.addActor(btnAddNewScenario);

		//create togglesound button
		final Sprite btnSoundOnSprite = new Sprite(cometGame.texManager.mainMenuBtnSoundOn);
		btnSoundOnSprite.setSize(52 * screenSizeFactor, 52 * screenSizeFactor);
		final Sprite btnSoundOffSprite = new Sprite(cometGame.texManager.mainMenuBtnSoundOff);
		btnSoundOffSprite.setSize(52 * screenSizeFactor, 52 * screenSizeFactor);
		final ImageButton.ImageButtonStyle toggleSoundStyle = new ImageButton.ImageButtonStyle();
		// Unchecked shows the sound-off image and checked shows sound-on, so the checked state
		// mirrors the sound preference.
		toggleSoundStyle.imageUp = new SpriteDrawable(btnSoundOffSprite);
		toggleSoundStyle.imageChecked = new SpriteDrawable(btnSoundOnSprite);
		btnToggleSound = new ImageButton(toggleSoundStyle);
		btnToggleSound.setSize(52 * screenSizeFactor, 52 * screenSizeFactor);

		btnToggleSound.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The button's own toggle listener was added in its constructor and runs before
				// this one, so isChecked already holds the new state.
				cometGame.prefsManager.setSoundEnabled(btnToggleSound.isChecked());
			}
		});
		mainStage.addActor(btnToggleSound);
		// setChecked fires a change event, not a click, so setting the initial state does not
		// write the preference back.
		btnToggleSound.setChecked(cometGame.prefsManager.isSoundEnabled());

		//games api button
		final TextureRegion btnGamesApiTexture = cometGame.runtimeManager.getGamesApiRuntime().getIconTexture();
		// Without an icon texture no login button is created, and btnLoginGamesApi stays null.
		if (btnGamesApiTexture != null) {
			final Sprite btnGamesApiSprite = new Sprite(btnGamesApiTexture);
			btnGamesApiSprite.setSize(52 * screenSizeFactor, 52 * screenSizeFactor);
			btnLoginGamesApi = new ImageButton(new SpriteDrawable(btnGamesApiSprite));
			btnLoginGamesApi.setSize(52 * screenSizeFactor, 52 * screenSizeFactor);

			btnLoginGamesApi.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					handlePressedLoginOnGamesApi();
				}
			});
			mainStage.addActor(btnLoginGamesApi);
		}

		//now add the tables for the scenario slots, first for rectangle
		scrollRectToastsDataTable = new Table();

		if (CometConfigDebug.is_DEBUG_ALL_TABLES()) {
			scrollRectToastsDataTable.debug();
		}

		scrollRectToastsDataTable.setWidth(430 * screenSizeFactor);
		scrollRectToastsContainer = new ScrollPane(scrollRectToastsDataTable);
		// Height is the screen minus the 50-unit title bar (getContainersHeight(false)).
		scrollRectToastsContainer.setSize(430 * screenSizeFactor, getContainersHeight(false));
		// Parked off screen; the animator slides it into place when a list panel is shown.
		scrollRectToastsContainer.setPosition(-400, -400);//will be moved in animations only
		scrollRectToastsContainer.setFadeScrollBars(false);//discrete scrollbars
		// Only vertical scrolling is allowed.
		scrollRectToastsContainer.setScrollingDisabled(true, false);
		mainStage.addActor(scrollRectToastsContainer);

		//table square scenario slots
		scrollSquareToastsDataTable = new Table();

		if (CometConfigDebug.is_DEBUG_ALL_TABLES()) {
			scrollSquareToastsDataTable.debug();
		}

		// The grid table is as wide as the screen, which is the width
		// refreshTableOfficialScenariosOfCategory uses to wrap rows.
		scrollSquareToastsDataTable.setWidth(getScreenWidth());
		//to enable scrollpane
		scrollSquareToastsContainer = new ScrollPane(scrollSquareToastsDataTable);
		scrollSquareToastsContainer.setPosition(-400, -400);//will be moved in animations only
		scrollSquareToastsContainer.setFadeScrollBars(false);//discrete scrollbars
		scrollSquareToastsContainer.setWidth(getScreenWidth());

		mainStage.addActor(scrollSquareToastsContainer);


		// Must run after every widget above exists, since the animator positions them.
		getMainMenuAnimator().initializeElementsPositions();

		screenInitialized = true;

		// Submits a scenario left waiting for the games api to connect. The token is cleared
		// whatever the outcome, so it is tried only once.
		if (cometGame.apiManager.pendingSubmitToServerScenarioToken != null) {
			//a scenario submission was pending until the games api connected
			handlePressedSubmitScenario(cometGame.apiManager.pendingSubmitToServerScenarioToken);
			//and now clear it anyway
			cometGame.apiManager.pendingSubmitToServerScenarioToken = null;
		}

		// Analytics failures are logged and swallowed so they cannot stop the menu from showing.
		try {
			cometGame.runtimeManager.sendAnalyticsScreenView("MainMenu");
		} catch (Exception e) {
			CometErrorManager.logHandledException("MAINMENU_TRACK_EXCEPT", e);
		}
	}

	/**
	 * Debounced: after a click at t, clicks before t+2000 do nothing, and a click at exactly
	 * t+2000 is accepted.
	 */
	protected void handlePressedLoginOnGamesApi() {
		if (lastClickedLoginGamesApiMs + 2000 > System.currentTimeMillis()) {
			//do nothing
		} else {
			lastClickedLoginGamesApiMs = System.currentTimeMillis();
			cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);
			final CometGamesApiBaseRuntime gamesApiRuntime = cometGame.runtimeManager.getGamesApiRuntime();
			// connect() is called only when not already connected; a click while connected just
			// plays the sound.
			if (!gamesApiRuntime.isConnected()) {
				gamesApiRuntime.connect();
			}
		}
	}

	/**
	 * Scales the background to cover the whole screen, keeping its aspect ratio and cutting off
	 * the overflow equally on both sides.
	 */
	private Image buildBkgImageWithBordersCut() {
		final Image bkgImage = new Image(cometGame.texManager.commonBkgSplashAndMainMenu);
		final float imageWidth = bkgImage.getWidth();
		final float imageHeight = bkgImage.getHeight();
		final float imageHeightToWidthRatio = imageHeight / imageWidth;
		final float imageWidthToHeightRatio = imageWidth / imageHeight;

		float imageNewWidth = getScreenWidth();
		float imageNewHeight = imageNewWidth * imageHeightToWidthRatio;
		// Example: a 1000x500 image on an 800x600 screen first becomes 800x400. That is shorter
		// than the screen, so it becomes 1200x600 at x=-200, cutting 200 from each side.
		if (imageNewHeight < getScreenHeight()) {
			imageNewHeight = getScreenHeight();
			imageNewWidth = imageNewHeight * imageWidthToHeightRatio;
		}
		bkgImage.setSize(imageNewWidth, imageNewHeight);
		bkgImage.setPosition((getScreenWidth() - imageNewWidth) / 2,
				(getScreenHeight() - imageNewHeight) / 2);
		return bkgImage;
	}

	/**
	 * Adds a category button as a full-width row with a 4-unit pad.
	 */
	private void addPlayCategorySlot(CometScenarioCategorySlotInfo categorySlotInfo,
			CometScenarioCategoryButtonCallback buttonCallback) {
		final CometMenuScenarioCategorySlot newSlot = new CometMenuScenarioCategorySlot(cometGame, this,
				categorySlotInfo, buttonCallback);

		final Cell<CometMenuScenarioCategorySlot> addedCell = scrollRectToastsDataTable.add(newSlot).pad(
				4 * screenSizeFactor).expandX().fillX(); //element must fill x and expand x
		// A child count of 1 means this slot is the first in the table, so it alone gets the extra
		// 20-unit top margin.
		if (scrollRectToastsDataTable.getChildren().size == 1) {
			addedCell.padTop(20 * screenSizeFactor);
		}
		addedCell.row();
	}

	/**
	 * Same row layout as addPlayCategorySlot, but with a custom-scenario toast, used for the
	 * player's own scenarios.
	 */
	private void addCustomScenarioSlot(CometScenarioEditSlotInfo scenarioSlotInfo,
	                                   CometMenuScenarioButtonCallback buttonCallback) {
		final CometMenuScenarioToastCustom newSlot = new CometMenuScenarioToastCustom(cometGame, this,
				scenarioSlotInfo, buttonCallback);
		final Cell<CometMenuScenarioToastCustom> addedCell = scrollRectToastsDataTable.add(newSlot).pad(
				4 * screenSizeFactor).expandX().fillX(); //element must fill x and expand x
		if (scrollRectToastsDataTable.getChildren().size == 1) {
			addedCell.padTop(20 * screenSizeFactor);
		}
		addedCell.row();
	}

	/**
	 * Same layout, used for downloaded scenarios already saved in the database.
	 */
	private void addSavedDownloadedScenarioSlot(CometScenarioEditSlotInfo scenarioSlotInfo,
	                                            CometMenuScenarioButtonCallback buttonCallback) {
		final CometMenuScenarioToastCustom newSlot = new CometMenuScenarioToastCustom(cometGame, this,
				scenarioSlotInfo, buttonCallback);
		final Cell<CometMenuScenarioToastCustom> addedCell = scrollRectToastsDataTable.add(newSlot).pad(
				4 * screenSizeFactor).expandX().fillX(); //element must fill x and expand x
		if (scrollRectToastsDataTable.getChildren().size == 1) {
			addedCell.padTop(20 * screenSizeFactor);
		}
		addedCell.row();
	}

	/**
	 * Same layout, used for the list just fetched from the server.
	 */
	private void addDownloadedScenarioSlot(CometScenarioEditSlotInfo scenarioSlotInfo,
	                                       CometMenuScenarioButtonCallback buttonCallback) {
		final CometMenuScenarioToastCustom newSlot = new CometMenuScenarioToastCustom(cometGame, this,
				scenarioSlotInfo, buttonCallback);
		final Cell<CometMenuScenarioToastCustom> addedCell = scrollRectToastsDataTable.add(newSlot).pad(
				4 * screenSizeFactor).expandX().fillX(); //element must fill x and expand x
		if (scrollRectToastsDataTable.getChildren().size == 1) {
			addedCell.padTop(20 * screenSizeFactor); //extra margin above the first slot
		}
		addedCell.row();
	}

	/**
	 * Rebuilds the rectangle table from the api manager's last downloaded list. An empty or null
	 * list sends the menu back to HOME instead.
	 */
	protected void populateDownloadScenariosScreen() {
		scrollRectToastsDataTable.clear();
		final List<CometScenarioRawDef> downloadScenariosRaw = cometGame.apiManager.lastDownloadedScenariosList;
		if (downloadScenariosRaw == null || downloadScenariosRaw.size() == 0) {
			cometGame.setTargetMainMenuState(CometMainMenuState.HOME);
		} else {
			for (int i = 0; i < downloadScenariosRaw.size(); i++) {
				final CometScenarioRawDef scenarioRaw = downloadScenariosRaw.get(i);
				// Each raw scenario definition is passed as the slot info. Only the play button
				// has an action here; any other button type is logged.
				addDownloadedScenarioSlot(scenarioRaw, new CometMenuScenarioButtonCallback() {
					@Override
					public void handleButtonPress(CometScenarioEditSlotInfo scenarioInfo, CometMenuScenarioButtonType buttonType) {
						switch (buttonType) {
							case LEFT_BUTTON_PLAY:
								handlePressedPlayDownloadedScenario(scenarioInfo);
								break;
							default:
								CometErrorManager.logHandledException("DOWNLOADED_SCEN_SLOT_UNKNOWN_BUTTON", "Unknown button: " + buttonType);
						}
					}
				});
			}
			// The admin title appears only for APPROVALMODE_ADMIN; corner taps set
			// APPROVALMODE_NOTADMIN, which gets the normal title.
			if (cometGame.adminMode == CometAdminMode.APPROVALMODE_ADMIN) {
				panelTitleTableLabel.setText("ADMIN - Approval Mode");
			} else {
				panelTitleTableLabel.setText("Suggested Scenarios");
			}
			// Scrolls to the top first, then asks the animator to bring the filled container in.
			setPendingScrollUpRectangleToastsContainer();
			getMainMenuAnimator().animateScrollSlotsContainer(true);
		}
	}

	private CometMainMenuAnimator getMainMenuAnimator() {
		return mainMenuAnimatorLandscape;
	}

	/**
	 * Checks for internet first and shows a dialog without touching the table. Otherwise it clears
	 * the list, starts the loading animation, and picks the endpoint by admin approval mode.
	 */
	public void downloadOnlineScenarios() {
		if (!cometGame.hasInternetConnection()) {
			new CometDefaultDialog(cometGame, "Internet Needed")
					.text("Internet needed to download new scenarios")
					.button("OK")
					.show(mainStage);
		} else {
			scrollRectToastsDataTable.clear();
			getMainMenuAnimator().animDownloadLoadingAnimation(true);
			if (cometGame.adminMode.isApprovalMode) {
				downloadOnlineScenariosForAdminApproval();
			} else {
				downloadOnlineScenariosForPlaying();
			}
		}
	}

	private void downloadOnlineScenariosForPlaying() {
		// Every callback stops the loading animation first. It then acts only if the target state
		// is still DOWNLOAD_RANDOM_SCENARIOS_LIST, so a reply that arrives after the user left
		// neither fills the table nor opens a dialog.
		cometGame.apiManager.doDownloadScenariosForPlaying(new ApiGetRequestCallback() {
			@Override
			public void onSuccess(String contents) {
				getMainMenuAnimator().animDownloadLoadingAnimation(false);
				if (cometGame.getTargetMainMenuState() == CometMainMenuState.DOWNLOAD_RANDOM_SCENARIOS_LIST) {
					// The contents string is not used; populateDownloadScenariosScreen reads the
					// list from apiManager.lastDownloadedScenariosList.
					populateDownloadScenariosScreen();
				}
			}

			@Override
			public void onFailedNoInternet() {
				getMainMenuAnimator().animDownloadLoadingAnimation(false);
				if (cometGame.getTargetMainMenuState() == CometMainMenuState.DOWNLOAD_RANDOM_SCENARIOS_LIST) {
					new CometDefaultDialog(cometGame, "Internet Needed")
							.text("Internet needed to download new scenarios")
							.button("OK", btnCallbackReturnToHome)
							.show(mainStage);
				}
			}

			@Override
			public void onCommException(Throwable e) {
				getMainMenuAnimator().animDownloadLoadingAnimation(false);
				// Logged even when the user has left the download list, though no dialog is shown
				// then.
				CometErrorManager.logHandledException("DOWNLOAD_SCENARIOS_PLAY_COMM_EXCEPT", e);
				if (cometGame.getTargetMainMenuState() == CometMainMenuState.DOWNLOAD_RANDOM_SCENARIOS_LIST) {
					new CometDefaultDialog(cometGame, "Internet Error")
							.text("Failed communicating to server. Please try again soon.")
							.button("OK", btnCallbackReturnToHome)
							.show(mainStage);
				}
			}
		});
	}

	private void downloadOnlineScenariosForAdminApproval() {
		// Same flow as downloadOnlineScenariosForPlaying, with a post request that also reports a
		// server refusal through onResponseNOK.
		cometGame.apiManager.doDownloadScenariosForApproval(new ApiPostRequestCallback() {
			@Override
			public void onResponseOK(GameRawResponse rawResp) {
				getMainMenuAnimator().animDownloadLoadingAnimation(false);
				if (cometGame.getTargetMainMenuState() == CometMainMenuState.DOWNLOAD_RANDOM_SCENARIOS_LIST) {
					populateDownloadScenariosScreen();
				}
			}

			@Override
			public void onResponseNOK(String reason, GameRawResponse rawResp) {
				CometErrorManager.logHandledException("DOWNLOAD_SCENARIOS_APPROVAL_COMM_NOK", "Error reason: " + reason);
				getMainMenuAnimator().animDownloadLoadingAnimation(false);
				if (cometGame.getTargetMainMenuState() == CometMainMenuState.DOWNLOAD_RANDOM_SCENARIOS_LIST) {
					new CometDefaultDialog(cometGame, "Download Failed")
							.text("Please try again soon.")
							.button("OK", btnCallbackReturnToHome)
							.show(mainStage);
				}
			}

			@Override
			public void onFailedNoInternet() {
				getMainMenuAnimator().animDownloadLoadingAnimation(false);
				if (cometGame.getTargetMainMenuState() == CometMainMenuState.DOWNLOAD_RANDOM_SCENARIOS_LIST) {
					new CometDefaultDialog(cometGame, "Internet Needed")
							.text("Internet needed to download new scenarios")
							.button("OK", btnCallbackReturnToHome)
							.show(mainStage);
				}
			}

			@Override
			public void onCommException(Throwable e) {
				CometErrorManager.logHandledException("DOWNLOAD_SCENARIOS_APPROVAL_COMM_EXCEPT", e);
				getMainMenuAnimator().animDownloadLoadingAnimation(false);
				if (cometGame.getTargetMainMenuState() == CometMainMenuState.DOWNLOAD_RANDOM_SCENARIOS_LIST) {
					new CometDefaultDialog(cometGame, "Internet Error")
							.text("Failed communicating to server. Please try again soon.")
							.button("OK", btnCallbackReturnToHome)
							.show(mainStage);
				}
			}
		});
	}

	/**
	 * Lists My Scenarios, then Downloaded Scenarios, then the official categories. The first two
	 * appear only when they have scenarios, so the first official category can be the row that
	 * gets the top margin.
	 */
	public void refreshTableScenarioCategories() {
		scrollRectToastsDataTable.clear();
		addScenarioCategoryMyScenarios();
		addScenarioCategoryDownloadedScenarios();
		addScenarioCategoriesOfficialScenarios();

		setPendingScrollUpRectangleToastsContainer();
	}

	/**
	 * Scrolls right away, then records the time so render scrolls again once layout has settled
	 * and the table has real height.
	 */
	private void setPendingScrollUpRectangleToastsContainer() {
		//scroll to top
		scrollRectToastsContainer.scrollTo(0 , scrollRectToastsContainer.getHeight() + 100, 1, 1);
		pendingScrollUpRectToastsMs = System.currentTimeMillis();
	}

	private void addScenarioCategoriesOfficialScenarios() {
		final List<CometScenarioCategoryRawDef> categoriesRaw = cometGame.databaseManager.getAllScenarioCategories();
		for (final CometScenarioCategoryRawDef categ : categoriesRaw) {
			// Categories with no scenarios are left out of the list.
			if (categ.thisCategTotalScenarios <= 0) {
				continue;
			}
			if (!hasCalculatedUnlockPercentData) {
				//update completed scenarios and unlock data once per screen
				cometGame.databaseManager.updateAndPropagateCompletedScenarios(categ.categoryId);
			}
			// Read again: the update above, and those of earlier categories, changed its counts.
			addPlayCategorySlot(cometGame.databaseManager.getCategoryById(categ.categoryId), new CometScenarioCategoryButtonCallback() {
				@Override
				public void handleButtonPress(CometScenarioCategorySlotInfo categoryInfo) {
					handlePressedCategoryOfficial(categoryInfo);
				}
			});
		}

		// Set after the loop, so every category in that first pass gets updated.
		if (!hasCalculatedUnlockPercentData) {
			hasCalculatedUnlockPercentData = true;
		}
	}

	/**
	 * Adds a category row for downloaded scenarios, shown only when the database has any. It is
	 * never locked, has category id 0, and opens the saved list.
	 */
	private void addScenarioCategoryDownloadedScenarios() {
		final List<CometScenarioRawDef> allCustomScenarios = cometGame.databaseManager
				.getAllCustomScenarios(CometScenarioIdType.CUSTOM_DOWNLOADED);
		if (allCustomScenarios == null || allCustomScenarios.size() == 0) {
			return;//nothing to show
		}

		addPlayCategorySlot(new CometScenarioCategorySlotInfo() {
			@Override
			public boolean isLocked() {
				return false;
			}

			@Override
			public CometScenarioCategorySlotType getCategorySlotType() {
				return CometScenarioCategorySlotType.DOWNLOADED_SCENARIOS;
			}

			@Override
			public String getCategoryName() {
				return "Downloaded Scenarios";
			}

			@Override
			public int getCategoryId() {
				return 0;
			}

			@Override
			public CometScenarioCategoryDifficultyType getCategoryDifficulty() {
				return CometScenarioCategoryDifficultyType.OTHERS;
			}
		}, new CometScenarioCategoryButtonCallback() {
			@Override
			public void handleButtonPress(CometScenarioCategorySlotInfo scenarioInfo) {
				handlePressedCategoryDownloadedScenarios();
			}
		});
	}

	/**
	 * Adds a category row for the player's own scenarios, shown only when any exist. It is never
	 * locked and has category id 0.
	 */
	private void addScenarioCategoryMyScenarios() {
		//my scenarios fake category / menu
		final List<CometScenarioRawDef> allCustomScenarios = cometGame.databaseManager
				.getAllCustomScenarios(CometScenarioIdType.CUSTOM_PLAYER);
		if (allCustomScenarios == null || allCustomScenarios.size() == 0) {
			return;//nothing to show
		}

		addPlayCategorySlot(new CometScenarioCategorySlotInfo() {
			@Override
			public boolean isLocked() {
				return false;
			}

			@Override
			public CometScenarioCategorySlotType getCategorySlotType() {
				return CometScenarioCategorySlotType.MY_SCENARIOS;
			}

			@Override
			public String getCategoryName() {
				return "My Scenarios";
			}

			@Override
			public int getCategoryId() {
				return 0;
			}

			@Override
			public CometScenarioCategoryDifficultyType getCategoryDifficulty() {
				return CometScenarioCategoryDifficultyType.OTHERS;
			}
		}, new CometScenarioCategoryButtonCallback() {
			@Override
			public void handleButtonPress(CometScenarioCategorySlotInfo scenarioInfo) {
				handlePressedCategoryMyScenarios();
			}
		});
	}

	/**
	 * Rebuilds the rectangle table with saved downloaded scenarios. Only the play button does
	 * anything; other button types fall through the switch.
	 */
	public void refreshTableSavedOnlineScenarios() {
		scrollRectToastsDataTable.clear();
		final List<CometScenarioRawDef> playerScenariosRaws = cometGame.databaseManager
				.getAllCustomScenarios(CometScenarioIdType.CUSTOM_DOWNLOADED);

		for (int i = 0; i < playerScenariosRaws.size(); i++) {
			final CometScenarioRawDef scenarioRaw = playerScenariosRaws.get(i);
			addSavedDownloadedScenarioSlot(scenarioRaw,new CometMenuScenarioButtonCallback(){
				@Override
				public void handleButtonPress(CometScenarioEditSlotInfo scenarioInfo, CometMenuScenarioButtonType buttonType) {
					switch (buttonType) {
						case LEFT_BUTTON_PLAY:
							handlePressedPlaySavedOnlineScenario(scenarioInfo);
							break;
					}
				}
			});
		}
		setPendingScrollUpRectangleToastsContainer();
	}

	/**
	 * Fills the square grid with the selected category's official scenarios, wrapping rows by
	 * width.
	 */
	public void refreshTableOfficialScenariosOfCategory() {
		scrollSquareToastsDataTable.clear();
		final List<CometScenarioRawDef> playerScenariosRaws = cometGame.databaseManager
				.getAllOfficialScenariosOfCategory(cometGame.selectedCategoryId);

		final float paddingAmount = 2 * screenSizeFactor;
		Cell newCell;
		CometMenuScenarioToastOfficial newSlot;
		float currentLineWidth = 0;
		for (int i = 0; i < playerScenariosRaws.size(); i++) {
			final CometScenarioRawDef scenarioRaw = playerScenariosRaws.get(i);

			// Sequence numbers start at 1, so the first toast is numbered 1.
			final int scenarioSeqNum = i + 1;//start in 1

			newSlot = new CometMenuScenarioToastOfficial(cometGame, this,
					scenarioRaw, new CometMenuScenarioButtonCallback() {
				@Override
				public void handleButtonPress(
						CometScenarioEditSlotInfo scenarioInfo,
						CometMenuScenarioButtonType buttonType) {
					handlePressedPlayOfficialScenario(scenarioInfo.getScenarioId());
				}
			}, scenarioSeqNum);
			newCell = scrollSquareToastsDataTable.add(newSlot).pad(paddingAmount).fillX();
			final float slotWidth = newCell.getPrefWidth()
					+newCell.getPadLeft() + newCell.getPadRight();
			currentLineWidth += slotWidth;
			// The new row starts when one more slot of the same width would not fit, and never
			// after the last slot, so no empty row is made. Example: table width 1000 and slots
			// 300 wide. After the first slot the line is 300, and 600 fits. After the second it is
			// 600, and 900 fits. After the third it is 900, and 1200 does not, so the fourth slot
			// starts a new row.
			if (i < playerScenariosRaws.size() - 1
					&& currentLineWidth + slotWidth > scrollSquareToastsDataTable.getWidth()) {
				scrollSquareToastsDataTable.row();
				currentLineWidth = 0;
			}

		}
	}

	/**
	 * Rebuilds the list of player-made scenarios and resets the selected category to 0. Both edit
	 * buttons open the editor; the others play, delete or submit.
	 */
	public void refreshTableMyScenarios() {
		cometGame.selectedCategoryId = 0;
		scrollRectToastsDataTable.clear();
		final List<CometScenarioRawDef> playerScenariosRaws = cometGame.databaseManager
				.getAllCustomScenarios(CometScenarioIdType.CUSTOM_PLAYER);

		for (int i = 0; i < playerScenariosRaws.size(); i++) {
			final CometScenarioRawDef scenarioRaw = playerScenariosRaws.get(i);
			addCustomScenarioSlot(scenarioRaw,new CometMenuScenarioButtonCallback(){
				@Override
				public void handleButtonPress(CometScenarioEditSlotInfo scenarioInfo, CometMenuScenarioButtonType buttonType) {
					switch (buttonType) {
						case LEFT_BUTTON_EDIT:
						case RIGHT_BUTTON_EDIT:
							handlePressedEditScenario(scenarioInfo);
							break;
						case LEFT_BUTTON_PLAY:
							handlePressedPlayPlayerScenario(scenarioInfo);
							break;
						case RIGHT_BUTTON_DELETE:
							handlePressedDeleteScenario(scenarioInfo);
							break;
						case RIGHT_BUTTON_SUBMIT:
							// Submits by token; handlePressedSubmitScenario rebuilds the id as
							// CUSTOM_PLAYER.
							handlePressedSubmitScenario(scenarioInfo.getScenarioId().scenToken);
							break;
					}
				}
			});
		}
		setPendingScrollUpRectangleToastsContainer();
	}

	protected void handlePressedCategoryDownloadedScenarios() {
		cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);
		cometGame.setTargetMainMenuState(CometMainMenuState.SAVED_ONLINE_SCENARIOS_LIST);
	}

	protected void handlePressedCategoryMyScenarios() {
		cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);
		cometGame.setTargetMainMenuState(CometMainMenuState.MY_SCENARIOS_LIST);
		// Remembers that this list was opened from the play categories, so the return button goes
		// back to PLAY_HOME, not HOME.
		isHomePrevFromMyScenarios = false;
	}

	protected void handlePressedCategoryOfficial(CometScenarioCategorySlotInfo categoryInfo) {
		cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);
		// The category id is stored before the state change, so both the locked panel and the
		// match grid see it.
		cometGame.selectedCategoryId = categoryInfo.getCategoryId();
		// A debug flag lets locked categories open straight to match selection.
		if (categoryInfo.isLocked() && !CometConfigDebug.is_DEBUG_SKIP_CATEGORY_PREREQ()) {
			cometGame.setTargetMainMenuState(CometMainMenuState.PLAY_CATEGORY_LOCKED);
		} else {
			cometGame.setTargetMainMenuState(CometMainMenuState.PLAY_SELECT_MATCH);
		}
	}

	/**
	 * Checks each rule in order: the scenario is playable, it has a three-star victory, there is
	 * internet, and the games api is connected. The first check that fails shows its dialog and
	 * stops; a debug flag can skip only the victory check.
	 */
	protected void handlePressedSubmitScenario(final String customScenarioToken) {
		cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);
		final CometScenarioId customScenarioId = new CometScenarioId(customScenarioToken, CometScenarioIdType.CUSTOM_PLAYER);

		final boolean isScenarioPlayable = cometGame.interMatchManager.isScenarioPlayable(customScenarioId);
		if (!isScenarioPlayable) {
			CometDefaultDialog.showScenarioNotPlayableToSubmit(cometGame, mainStage);
		} else {
			final CometScenarioPlayDataRaw scenarioPlayData = cometGame.interMatchManager.getScenarioPlayData(customScenarioId);

			if (scenarioPlayData.playerCountVictoryThreeStars <= 0) { //we need to check if it has won with 3 stars
				if (!CometConfigDebug.is_SKIP_SUBMIT_SCENARIO_VICTORY_CHECK()) {
					CometDefaultDialog.showPerfectVictoryNeeded(cometGame, mainStage);
					return;
				} else {
					Gdx.app.log(this.getClass().getName(), "handlePressedSubmitScenario - Skipping 3 stars check of scenario");
				}
			}

			//also need to check for internet
			if (!cometGame.hasInternetConnection()) {
				new CometDefaultDialog(cometGame, "Internet Needed")
						.text("Internet connection needed to send the scenario!")
						.button("OK")
						.show(mainStage);
			} else if (!cometGame.runtimeManager.getGamesApiRuntime().isConnected()) {
				//logged in mandatory for submitting
				final String gamesApiNeededTitleText = cometGame.runtimeManager.getGamesApiRuntime()
						.getGamesApiNeededDialogText(true);
				final String gamesApiNeededBodyText = cometGame.runtimeManager.getGamesApiRuntime()
						.getGamesApiNeededDialogText(false);

				new CometDefaultDialog(cometGame, gamesApiNeededTitleText)
						.text(gamesApiNeededBodyText)
						.button("Connect", new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								// Connecting passes the token along, so the submission can go
								// ahead once the connection is made.
								handleStartConnectToGamesApi(customScenarioToken);
								super.clicked(event, x, y);
							}
						})
						.button("Cancel")
						.show(mainStage);
			} else {
				handleSubmitCustomScenario(customScenarioToken);
			}
		}
	}

	/**
	 * Closes any earlier connecting dialog so only one is open. It then shows a new one and gives
	 * the runtime the token before calling connect().
	 */
	private void handleStartConnectToGamesApi(String scenarioToken) {
		cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);
		dismissConnectingDialogIfApplicable();

		final String gamesApiNeededTitleText = cometGame.runtimeManager.getGamesApiRuntime()
				.getGamesApiNeededDialogText(true);

		currentConnectingToGamesApiDialog = new CometDefaultDialog(cometGame, gamesApiNeededTitleText)
				.text("Connecting...")
				.button("Cancel")
				.show(mainStage);

		final CometGamesApiBaseRuntime gamesApiRuntime = cometGame.runtimeManager.getGamesApiRuntime();
		gamesApiRuntime.setScenarioToSubmitAfterConnect(scenarioToken);
		gamesApiRuntime.connect();
	}

	private void handlePressedEditScenario(CometScenarioEditSlotInfo scenarioInfo) {
		cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);
		cometGame.interMatchManager.startScenarioEditorForExistingScenario(scenarioInfo.getScenarioId());
	}

	/**
	 * Asks for confirmation. Yes deletes the scenario and rebuilds the My Scenarios list so the
	 * row disappears.
	 */
	protected void handlePressedDeleteScenario(CometScenarioEditSlotInfo scenarioInfo) {
		cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);
		scenarioClickedToDelete = scenarioInfo.getScenarioId();
		new CometDefaultDialog(cometGame, "Delete Scenario")
				.text("The scenario will be deleted permanently. Are you sure?")
				.button("Yes", new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						cometGame.interMatchManager.deleteScenario(scenarioClickedToDelete);
						refreshTableMyScenarios();
					}
				}).button("Cancel")
				.show(mainStage);
	}

	protected void handlePressedPlayOfficialScenario(CometScenarioId scenarioId) {
		cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);
		cometGame.interMatchManager.startNewMatch(scenarioId);
	}

	protected void handlePressedPlayPlayerScenario(CometScenarioEditSlotInfo scenarioInfo) {
		// Unplayable scenarios show a dialog and make no click sound.
		final boolean isScenarioPlayable = cometGame.interMatchManager.isScenarioPlayable(scenarioInfo.getScenarioId());
		if (!isScenarioPlayable) {
			CometDefaultDialog.showScenarioNotPlayableToPlay(cometGame, mainStage);
		} else {
			cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);
			cometGame.interMatchManager.startNewMatch(scenarioInfo.getScenarioId());
		}
	}

	protected void handlePressedPlaySavedOnlineScenario(CometScenarioEditSlotInfo scenarioInfo) {
		cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);
		cometGame.interMatchManager.startNewMatch(scenarioInfo.getScenarioId());
	}

	/**
	 * Finds the full definition in the last downloaded list by scenario id, saves it to the
	 * database, and only then starts the match. If the save fails, it logs and does not start; if
	 * no match is found, it does nothing.
	 */
	protected void handlePressedPlayDownloadedScenario(CometScenarioEditSlotInfo scenarioInfo) {
		if (cometGame.apiManager.lastDownloadedScenariosList == null) {
			return;//nothing loaded to play...
		}
		cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);

		CometScenarioRawDef correctScenario = null;
		for (CometScenarioRawDef downloadedScen : cometGame.apiManager.lastDownloadedScenariosList) {
			if (downloadedScen.scenarioId.equals(scenarioInfo.getScenarioId())) {
				correctScenario = downloadedScen;
				break;
			}
		}

		if (correctScenario != null) {
			boolean saveSuccessful = cometGame.databaseManager.saveDownloadedScenario(correctScenario);
			if (!saveSuccessful) {
				CometErrorManager.logHandledException("DOWNLOAD_SCEN_FAILED_SAVE_DB", "ScenId : " + correctScenario.scenarioId);
			} else {
				cometGame.interMatchManager.startNewMatch(correctScenario.scenarioId);
			}
		}
	}

	/**
	 * Clears the forward flag first, so the automatic jump to creation does not repeat.
	 */
	public void handlePressedCreateScenario() {
		forwardToScenarioCreation = false;
		cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);
		cometGame.interMatchManager.startScenarioEditorForNewScenario();
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		// The stage owns its actors and batch, and disposing it frees them.
		mainStage.dispose();
	}

	/**
	 * Ignores every button while the locked-category panel is showing. Play is also ignored
	 * mid-animation.
	 */
	protected void handleButtonPressed(Actor refButton) {
		if (!hasDialogOpen()) {
			if (refButton == panelHomeBtnPlayHome) {
				if (currentAnimState == CometMainMenuState.ANIMATING) {
					//do nothing!
				} else {
					cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);
					cometGame.setTargetMainMenuState(CometMainMenuState.PLAY_HOME);
				}
			} else if (refButton == panelHomeBtnMyScenarios) {
				cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);
				cometGame.setTargetMainMenuState(CometMainMenuState.MY_SCENARIOS_LIST);
				isHomePrevFromMyScenarios = true;

				//forward immediately to adding a scenario
				if (cometGame.prefsManager.getCurrentCustomScenarioNumberInCateg() == 0) {
					forwardToScenarioCreation = true;
				}
			} else if (refButton == panelHomeBtnOnlineScenarios) {
				cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);
				cometGame.setTargetMainMenuState(CometMainMenuState.DOWNLOAD_RANDOM_SCENARIOS_LIST);
			} else if (refButton == btnRefreshDownloadedScenarios) {
				handlePressedRefreshDownloadedScenarios();
			} else if (refButton == btnReturnButton) {
				handlePressedReturnButton();
			}
		}
	}

	/**
	 * Tries an automatic games api login at most once ever: the preference flag is set before
	 * connecting. Returns true only when connect() was called.
	 */
	public boolean tryToForceLoginGamesApiIfApplicable() {

		boolean didTryLogin = false;

		//if we haven't force logged already
		if (!cometGame.runtimeManager.getGamesApiRuntime().isConnected()
				&& !cometGame.prefsManager.hasForceTriedToLoginToGamesApi()) {

			cometGame.prefsManager.setForceTriedToLoginToGamesApi();
			cometGame.runtimeManager.getGamesApiRuntime().connect();

			didTryLogin = true;
		}
		return didTryLogin;
	}

	private boolean hasDialogOpen() {
		// True only while the locked-category panel exists and is the state on screen.
		return panelCategoryLocked != null && currentAnimState == CometMainMenuState.PLAY_CATEGORY_LOCKED;
	}

	private void handlePressedRefreshDownloadedScenarios() {
		if (currentAnimState == CometMainMenuState.DOWNLOAD_RANDOM_SCENARIOS_LIST) {
			cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);
			// Downloads again only if nothing has been downloaded yet or the last download was at
			// least 5000 ms ago; faster presses just click.
			if (cometGame.apiManager.lastDownloadedScenariosMs <= 0
					|| cometGame.apiManager.lastDownloadedScenariosMs + 5000 <= System.currentTimeMillis()) {
				downloadOnlineScenarios();
			}
		}
	}

	/**
	 * Closes an open dialog first. Otherwise it moves one level back based on the target state:
	 * select match or locked to PLAY_HOME, play home or download list to HOME, saved list to
	 * PLAY_HOME, and My Scenarios to wherever it was opened from. Returns false only at HOME.
	 * Other states play the click sound but change nothing.
	 */
	private boolean handlePressedReturnButton() {
		boolean handled = true;
		if (currentShowingDialog != null && currentShowingDialog.isVisible()) {
			//if have a dialog open we are not actually returning
			currentShowingDialog.hide();
			currentShowingDialog.setVisible(false);
			currentShowingDialog.remove();
			currentShowingDialog = null;
		} else {
			final CometMainMenuState currentScreenState = cometGame.getTargetMainMenuState();
			if(currentScreenState == CometMainMenuState.HOME){
				handled = false;
			} else {
				cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);
				if (currentScreenState == CometMainMenuState.PLAY_SELECT_MATCH ||
						currentScreenState == CometMainMenuState.PLAY_CATEGORY_LOCKED) {
					cometGame.setTargetMainMenuState(CometMainMenuState.PLAY_HOME);
				}
				if (currentScreenState == CometMainMenuState.PLAY_HOME ||
						currentScreenState == CometMainMenuState.DOWNLOAD_RANDOM_SCENARIOS_LIST) {
					cometGame.setTargetMainMenuState(CometMainMenuState.HOME);
				}
				if (currentScreenState == CometMainMenuState.SAVED_ONLINE_SCENARIOS_LIST) {
					cometGame.setTargetMainMenuState(CometMainMenuState.PLAY_HOME);
				}
				if (currentScreenState == CometMainMenuState.MY_SCENARIOS_LIST) {
					if (isHomePrevFromMyScenarios) {
						cometGame.setTargetMainMenuState(CometMainMenuState.HOME);
					} else {
						cometGame.setTargetMainMenuState(CometMainMenuState.PLAY_HOME);
					}
				}
			}
		}
		return handled;
	}

	@Override
	public boolean onBackPressed() {
		if(!handlePressedReturnButton()){
			// Back at HOME closes the app; every other back press is used for navigation.
			Gdx.app.exit();
		}
		return true;//always handle back pressed on Android MainMenu
	}

	/**
	 * Throttled to one check per 200 ms. When the target differs from the shown state and nothing
	 * is animating, it hides the old panel, shows the new one, and moves the games api buttons. It
	 * never changes currentAnimState itself; without setCurrentAnimStateAnimating or
	 * setCurrentAnimationFinished being called, the same transition would rerun every 200 ms.
	 */
	private void processMenuTransitionAnimation() {
		if (lastProcessedTransitionAnimMs + 200 > System.currentTimeMillis()) {
			//check at most every 200 ms
			return;
		}
		lastProcessedTransitionAnimMs = System.currentTimeMillis();

		if (currentAnimState != cometGame.getTargetMainMenuState() && currentAnimState != CometMainMenuState.ANIMATING) {
			final CometMainMenuState stateToHide = currentAnimState;
			final CometMainMenuState stateToShow = cometGame.getTargetMainMenuState();
			// a new transition must be made and its not animating
			// now
			animateHideState(stateToHide);
			animateShowState(stateToShow);
			getMainMenuAnimator().refreshPositionOfGamesApiButtons(stateToHide, stateToShow);
		}
	}

	/**
	 * States with no case, such as EMPTY and ANIMATING, show nothing.
	 */
	private void animateShowState(CometMainMenuState stateToShow) {
		final CometMainMenuAnimator animator = getMainMenuAnimator();
		switch (stateToShow) {
			case HOME: animator.animateHome(true); break;
			case PLAY_HOME: animator.animatePlayHome(true); break;
			case PLAY_SELECT_MATCH: animator.animatePlaySelectMatch(true); break;
			case PLAY_CATEGORY_LOCKED: animator.animatePlayCategoryLocked(true); break;
			case MY_SCENARIOS_LIST: animator.animateMyScenariosList(true); break;
			case DOWNLOAD_RANDOM_SCENARIOS_LIST: animator.animateDownloadRandomScenariosList(true); break;
			case SAVED_ONLINE_SCENARIOS_LIST: animator.animateSavedOnlineScenariosList(true); break;
		}
	}

	private void animateHideState(CometMainMenuState stateToHide) {
		final CometMainMenuAnimator animator = getMainMenuAnimator();
		switch (stateToHide) {
			case HOME: animator.animateHome(false); break;
			case PLAY_HOME: animator.animatePlayHome(false); break;
			case PLAY_SELECT_MATCH: animator.animatePlaySelectMatch(false); break;
			case PLAY_CATEGORY_LOCKED: animator.animatePlayCategoryLocked(false); break;
			case MY_SCENARIOS_LIST: animator.animateMyScenariosList(false); break;
			case DOWNLOAD_RANDOM_SCENARIOS_LIST: animator.animateDownloadRandomScenariosList(false); break;
			case SAVED_ONLINE_SCENARIOS_LIST: animator.animateSavedOnlineScenariosList(false); break;
		}
	}

	@Override
	public void onGamesApiSignIn() {
		// Passes null as the hidden state and uses the panel now on screen, so only the games api
		// buttons move.
		getMainMenuAnimator().refreshPositionOfGamesApiButtons(null, currentAnimState);
	}

	@Override
	public void onIapPurchaseUpdated() {
		cometGame.adsManager.isAdsRemoved();
	}

	/**
	 * Holds back transitions until setCurrentAnimationFinished is called.
	 */
	public void setCurrentAnimStateAnimating() {
		currentAnimState = CometMainMenuState.ANIMATING;
	}

	public void setCurrentAnimationFinished() {
		// Takes the target state as shown; if the target changed during the animation, the next
		// check starts another transition.
		currentAnimState = cometGame.getTargetMainMenuState();
	}

	public void handlePressedPurchaseUnlockLevels() {
		cometGame.runtimeManager.getIapRuntime().buyPurchasableItem(
				CometIapPurchasableItemType.comet_unlock_and_remove_ads_v1);
	}

	@Override
	public void onGamesApiSignOut() {
		getMainMenuAnimator().refreshPositionOfGamesApiButtons(null, currentAnimState);
	}

	/**
	 * Sends the scenario and reports the result in a dialog. On success it marks the token held by
	 * apiManager as submitted, not the parameter, and rebuilds My Scenarios.
	 */
	public void handleSubmitCustomScenario(final String scenarioTokenToSubmit) {
		cometGame.apiManager.doSendScenarioToServer(scenarioTokenToSubmit, new ApiPostRequestCallback() {
			@Override
			public void onResponseOK(GameRawResponse rawResp) {
				cometGame.databaseManager.setPlayerScenarioSubmittedToServer(cometGame.apiManager.lastPlayerScenarioSubmittedToServerToken);
				refreshTableMyScenarios();
				new CometDefaultDialog(cometGame, "Scenario Sent!")
						.text("Scenario was successfully sent. Thank you!")
						.button("OK")
						.show(mainStage);
			}

			@Override
			public void onResponseNOK(String reason, GameRawResponse rawResp) {
				CometErrorManager.logHandledException("SEND_SCENARIO_COMM_NOK", "Error reason: " + reason);
				new CometDefaultDialog(cometGame, "Failed to Send")
						.text("Failed to send scenario. Error: " + reason)
						.button("OK")
						.show(mainStage);
			}

			@Override
			public void onFailedNoInternet() {
				new CometDefaultDialog(cometGame, "Internet Needed")
						.text("Internet connection needed to send the scenario!")
						.button("OK")
						.show(mainStage);
			}

			@Override
			public void onCommException(Throwable e) {
				CometErrorManager.logHandledException("SEND_SCENARIO_COMM_EXCEPT", e);
				new CometDefaultDialog(cometGame, "Connection Error")
						.text("Failed to contact server.\nPlese try again later.")
						.button("OK")
						.show(mainStage);
			}
		});
	}

	/**
	 * Safe to call when no dialog is open; the field is cleared so the next call does nothing.
	 */
	public void dismissConnectingDialogIfApplicable() {
		if (currentConnectingToGamesApiDialog != null) {
			currentConnectingToGamesApiDialog.hide();
			currentConnectingToGamesApiDialog = null;
		}
	}

	public void showWelcomeToGamesApi() {
		String playerName = cometGame.prefsManager.getGamesApiPlayerName();
		// Null or empty names fall back to "Player".
		if (playerName == null || playerName.length() == 0) {
			playerName = "Player";
		}
		cometGame.showToast("Welcome, " + playerName);
	}

	/**
	 * Returns the screen height minus the title bar, or minus a larger 205-unit band when
	 * isSmallerSize is true. At factor 1 on a 720-high screen, that gives 670 or 515.
	 */
	public float getContainersHeight(boolean isSmallerSize) {
		if (isSmallerSize) {
			return getScreenHeight() - (205 * screenSizeFactor);
		} else {
			return getScreenHeight() - (50 * screenSizeFactor);
		}
	}
}
