/*
 * Moves the main menu's widgets between their on-screen spots and parking spots just past a screen
 * edge, using scene2d action sequences, with one show-or-hide routine per menu state. Each
 * coordinate helper returns either the visible position or the parked one, scaled by
 * mainMenu.screenSizeFactor. initializeElementsPositions parks every widget, so the first show
 * slides it in. Most routines first mark the menu as animating, and their show branches queue a
 * run action that marks it finished and starts follow-up work such as filling a table or
 * downloading scenarios. List states show after a 0.3 s delay and most hides start after 0.05–0.15
 * s, so when both are started together the outgoing widgets have mostly left before the incoming
 * ones move.
 */
package com.altarex.comet.screen.mainmenu;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.altarex.comet.CometGame;
import com.altarex.comet.model.entity.rawdef.CometScenarioCategoryRawDef;
import com.altarex.comet.model.type.CometAdminMode;
import com.altarex.comet.model.type.CometMainMenuState;
import com.altarex.comet.screen.CometScreenMainMenu;
import com.altarex.comet.util.CometConfigDebug;

/**
 * Animator variant in which every menu element slides in from, or out to, an off-screen position;
 * the cometGame and mainMenu references used throughout are the ones handed to the superclass
 * constructor.
 */
public class CometMainMenuAnimatorImplDynamic extends CometMainMenuAnimator {

	/**
	 * Only forwards both references to the superclass; this class keeps no state of its own, since
	 * positions live on the mainMenu actors and the animating flag is set through mainMenu.
	 */
	public CometMainMenuAnimatorImplDynamic(final CometGame cometGame, final CometScreenMainMenu mainMenu) {
		super(cometGame, mainMenu);
	}

	/**
	 * Places every widget at the same off-screen position its hide animation uses, so the first
	 * call to a show routine animates it in from outside the view. The play panel is parked 1.5 of
	 * its widths left of the screen, matching the X the hide branch of animateHome sends it to.
	 * The refresh button reuses the return button's hidden Y so both share one row.
	 */
	@Override
	public void initializeElementsPositions() {
		mainMenu.panelHomeBtnPlayHome.setPosition(-1.5f * mainMenu.panelHomeBtnPlayHome.getWidth(), getHomeBtnPlayY());
		mainMenu.panelHomeBtnOnlineScenarios.setPosition(getHomeBtnOnlineScenariosX(), getHomeBtnOnlineScenariosY(false));
		mainMenu.panelHomeBtnMyScenarios.setPosition(getHomeBtnMyScenariosX(), getHomeBtnMyScenariosY(false));
		mainMenu.homeCometLogo.setPosition(getCometLogoX(mainMenu.homeCometLogo.getWidth()), getCometLogoY(false));
		mainMenu.btnReturnButton.setPosition(getBtnReturnX(), getBtnReturnY(false));
		mainMenu.btnRefreshDownloadedScenarios.setPosition(getBtnRefreshScenariosX(mainMenu.btnRefreshDownloadedScenarios.getWidth()), getBtnReturnY(false));
		mainMenu.scrollRectToastsContainer.setPosition(getTablesPositionX(false, mainMenu.scrollRectToastsContainer.getWidth()), getTablesPositionY());
		mainMenu.scrollSquareToastsContainer.setPosition(getTablesPositionX(false, mainMenu.scrollSquareToastsContainer.getWidth()), getTablesPositionY());
		mainMenu.btnAddNewScenario.setPosition(getBtnAddNewScenarioX(false), getBtnAddNewScenarioY());
		mainMenu.topTitleBar.setPosition(0, getTopTitleBarPosY(false));
		mainMenu.btnToggleSound.setPosition(getBtnSoundX(), getBtnSoundY(false));
		mainMenu.btnLoginGamesApi.setPosition(getBtnLoginGamesApiX(), getBtnLoginGamesApiY(false));
	}

	//---------------------------------------------------------------------------------------
	// Coords
	//---------------------------------------------------------------------------------------
	private float getTopTitleBarPosY(final boolean isShow) {
		// Shown: the bar sits flush with the top edge (screen 480, bar 60 gives Y 420); hidden:
		// its bottom edge is 10 scaled units above the top, so it is wholly off-screen.
		return isShow ? getScreenHeight() - mainMenu.topTitleBar.getHeight() : getScreenHeight() + 10 * mainMenu.screenSizeFactor;
	}

	private float getBtnAddNewScenarioY() {
		// Y is the same in both states; only X animates. Positions are bottom-left corners, so the
		// button's bottom edge sits 197 scaled units below the top (480 high at factor 1 gives
		// 283).
		return getScreenHeight() - 197f * mainMenu.screenSizeFactor;
	}

	private float getBtnAddNewScenarioX(final boolean isShow) {
		// Shown: centred horizontally; hidden: its right edge is 100 scaled units left of the
		// screen's left edge.
		return isShow ? ((getScreenWidth() - mainMenu.btnAddNewScenario.getWidth()) / 2) : -mainMenu.btnAddNewScenario.getWidth() - 100 * mainMenu.screenSizeFactor;
	}

	private float getBtnReturnY(final boolean isShow) {
		// Shown: the button's top is 4 scaled units below the screen top; hidden: its bottom is 10
		// scaled units above the top. The refresh button also uses this Y, so it moves on the same
		// row.
		return isShow ? (getScreenHeight() - mainMenu.btnReturnButton.getHeight()) - 4 * mainMenu.screenSizeFactor : getScreenHeight() + 10 * mainMenu.screenSizeFactor;
	}

	private float getCometLogoX(final float logoWidth) {
		// Horizontally centred in both states; only Y changes between shown and hidden.
		return ((getScreenWidth() - logoWidth) / 2);
	}

	private float getCometLogoY(final boolean isShow) {
		// Shown: the logo's top edge lies 140 scaled units below the screen top (height 480, logo
		// 100, factor 1 gives 240); hidden: 30 scaled units above the top edge.
		return isShow ? getScreenHeight() - 140f * mainMenu.screenSizeFactor - mainMenu.homeCometLogo.getHeight() : getScreenHeight() + 30f * mainMenu.screenSizeFactor;
	}

	private float getBtnReturnX() {
		return 15f * mainMenu.screenSizeFactor;
	}

	/**
	 * Right-aligned with a 10 scaled unit margin, the mirror of the return button's left margin.
	 */
	private float getBtnRefreshScenariosX(final float buttonWidth) {
		return getScreenWidth() - buttonWidth - 10f * mainMenu.screenSizeFactor;
	}

	private float getBtnSoundY(final boolean isShow) {
		// Shown: top edge 15 scaled units below the screen top; hidden: 30 scaled units above it.
		// The login button uses the same offsets, so the two sit on one row.
		return isShow ? (getScreenHeight() - 15f * mainMenu.screenSizeFactor - mainMenu.btnToggleSound.getHeight()) : getScreenHeight() + 30f * mainMenu.screenSizeFactor;
	}

	private float getBtnSoundX() {
		return 20f * mainMenu.screenSizeFactor;
	}

	private float getBtnLoginGamesApiY(final boolean isShow) {
		return isShow ? (getScreenHeight() - 15f * mainMenu.screenSizeFactor - mainMenu.btnLoginGamesApi.getHeight()) : getScreenHeight() + 30f * mainMenu.screenSizeFactor;
	}

	private float getBtnLoginGamesApiX() {
		// Placed right of the sound button with a 25 unit gap; at factor 1 with a 64 wide sound
		// button X is 20 + 64 + 25 = 109. It therefore depends on the sound button's current
		// width.
		return getBtnSoundX() + mainMenu.btnToggleSound.getWidth() + 25f * mainMenu.screenSizeFactor;
	}

	/**
	 * Both screen-size getters forward to mainMenu, so every coordinate is computed from the
	 * menu's current size at the moment of the call.
	 */
	public float getScreenWidth() {
		return mainMenu.getScreenWidth();
	}

	public float getScreenHeight() {
		return mainMenu.getScreenHeight();
	}

	// HOME PLAY----------------------------------------------------------------------------------------------------------------------------
	private float getHomeBtnPlayY() {
		// Fixed height above the bottom; shown and hidden differ only in X.
		return 190f * mainMenu.screenSizeFactor;
	}

	private float getHomeBtnOnlineScenariosY(final boolean isShow) {
		// Shown: bottom edge 10 scaled units above the screen bottom; hidden: the panel's top edge
		// is 10 scaled units below the screen bottom.
		return isShow ? (10f * mainMenu.screenSizeFactor) : (-10f * mainMenu.screenSizeFactor) - mainMenu.panelHomeBtnOnlineScenarios.getHeight();
	}

	private float getHomeBtnMyScenariosY(final boolean isShow) {
		return isShow ? (10f * mainMenu.screenSizeFactor) : (-10f * mainMenu.screenSizeFactor) - mainMenu.panelHomeBtnMyScenarios.getHeight();
	}

	private float getHomeBtnPlayX() {
		// Centred horizontally; used only when showing, the hidden X being computed from the panel
		// width inline.
		return (getScreenWidth() - mainMenu.panelHomeBtnPlayHome.getWidth()) / 2;
	}

	private float getHomeBtnMyScenariosX() {
		// Centres the panel on the first quarter of the screen width: 800 wide with a 200 wide
		// panel gives 200 − 100 = 100.
		return 0.25f * getScreenWidth() - mainMenu.panelHomeBtnMyScenarios.getWidth() / 2;
	}

	private float getHomeBtnOnlineScenariosX() {
		// Centres the panel on the three-quarter mark: 800 wide with a 200 wide panel gives 600 −
		// 100 = 500, symmetric with the other bottom panel.
		return 0.75f * getScreenWidth() - mainMenu.panelHomeBtnOnlineScenarios.getWidth() / 2;
	}
	// HOME PLAY----------------------------------------------------------------------------------------------------------------------------

	// toasts ----------------------------------------------------------------------------------------------------------------------------
	private float getToastsTableWidth() {
		// Leaves a fixed 60 unit total margin that is not scaled by screenSizeFactor; 800 wide
		// gives 740, which getTablesPositionX then centres at X 30.
		return getScreenWidth() - 60f;
	}

	private float getTablesPositionY() {
		// List containers stay bottom-aligned in both states and only slide horizontally.
		return 0;
	}

	private float getTablesPositionX(final boolean isShow, final float tableWidth) {
		// Shown: centred horizontally; hidden: the table's right edge is 100 scaled units left of
		// the screen, so it leaves and enters from the left.
		return isShow ? (getScreenWidth() - tableWidth) / 2 : -tableWidth - 100 * mainMenu.screenSizeFactor;
	}
	// toasts over ----------------------------------------------------------------------------------------------------------------------------

	private float getCategoryLockedPanelY(final float panelHeight) {
		// Vertically centred; the panel's hide and show moves differ only in X.
		return (getScreenHeight() - panelHeight) / 2;
	}

	/**
	 * Same rule as getTablesPositionX: centred when shown, parked 100 scaled units past the left
	 * edge when hidden.
	 */
	private float getCategoryLockedPanelX(final boolean isShow, final float panelWidth) {
		return isShow ? (getScreenWidth() - panelWidth) / 2 : -panelWidth - 100f * mainMenu.screenSizeFactor;
	}

	//---------------------------------------------------------------------------------------
	// Events
	//---------------------------------------------------------------------------------------
	@Override
	public void animateScrollSlotsContainer(final boolean isShow) {
		// Only the show case does anything: the container is set to the non-expanded height from
		// getContainersHeight(false) before sliding in after 0.3 s; with false nothing is moved.
		if (isShow) {
			mainMenu.scrollRectToastsContainer.setHeight(mainMenu.getContainersHeight(false));

			mainMenu.scrollRectToastsContainer.addAction(Actions.sequence(Actions.delay(0.3f), //
			                                  Actions.moveTo(getTablesPositionX(isShow, mainMenu.scrollRectToastsContainer.getWidth()), getTablesPositionY(), 0.3f))//
			);
		}
	}

	/**
	 * Shows or hides the home screen: the logo, play panel and the two bottom panels. The title
	 * bar and return button are hidden in both cases, since home has no top bar.
	 */
	@Override
	public void animateHome(final boolean isShow) {
		mainMenu.setCurrentAnimStateAnimating();

		if (isShow) {
			//FORCE DEBUG TOAST
			if(CometConfigDebug.is_DEBUG_FORCE_SHOW_TOAST()) {
				// MathUtils.random(int) is inclusive, so randSize is 0, 1 or 2, picking one of
				// three toast lengths to test wrapping over one, two or three lines.
				final int randSize = MathUtils.random(2);
				if(randSize==0) {
					cometGame.showToast("Force show toast! Testing...");
				} else if(randSize==1) {
					cometGame.showToast("Force show toast! Testing... Big big very big toast with 2 lines");
				} else {
					cometGame.showToast("Force show toast! Testing... Big big big very big toast with at least 2 lines... or maybe even 3 lines if lucky");
				}
			}

			//force play data
			cometGame.apiManager.doRequestPlayData();
			
			// Showing home still sends the title bar and return button to their hidden spots,
			// clearing them from any list state that was on screen.
			mainMenu.topTitleBar.addAction(Actions.sequence(Actions.delay(0.05f), //
			                                  Actions.moveTo(0, getTopTitleBarPosY(false), 0.3f))//
			);

			mainMenu.btnReturnButton.addAction(Actions.sequence(Actions.delay(0.05f), //
			                                   Actions.moveTo(getBtnReturnX(), getBtnReturnY(false), 0.3f))//
			);

			// The elements start in a staggered order (0.05, 0.1, 0.2, 0.25 and 0.3 s), so they
			// arrive one after another instead of all at once.
			mainMenu.btnToggleSound.addAction(Actions.sequence(Actions.delay(0.25f), //
			                                              Actions.moveTo(getBtnSoundX(), getBtnSoundY(true), 0.2f))//
			);

			final float logoWidth = mainMenu.homeCometLogo.getWidth();
			mainMenu.homeCometLogo.addAction(Actions.sequence(Actions.delay(0.1f), //
			                                              Actions.moveTo(getCometLogoX(logoWidth), getCometLogoY(true), 0.3f))//
			);

			mainMenu.panelHomeBtnPlayHome.addAction(Actions.sequence(Actions.delay(0.2f), //
			                                              Actions.moveTo(getHomeBtnPlayX(), getHomeBtnPlayY(), 0.3f))//
			);

			mainMenu.panelHomeBtnOnlineScenarios.addAction(Actions.sequence(Actions.delay(0.3f), //
			                                          Actions.moveTo(getHomeBtnOnlineScenariosX(), getHomeBtnOnlineScenariosY(true), 0.3f))//
			);

			// This sequence starts at 0.3 s and moves for 0.3 s, ending at 0.6 s, the latest of
			// the home moves (title bar 0.35, logo 0.4, sound 0.45, play 0.5). Its run action
			// therefore fires only after everything has arrived, then marks the animation finished
			// and lets the menu try the games-API login.
			mainMenu.panelHomeBtnMyScenarios.addAction(Actions.sequence(Actions.delay(0.3f), //
					                                       Actions.moveTo(getHomeBtnMyScenariosX(), getHomeBtnMyScenariosY(true), 0.3f)//
							,
					                                       Actions.run(new Runnable() {
						                                       @Override
						                                       public void run() {
							                                       mainMenu.setCurrentAnimationFinished();
							                                       mainMenu.tryToForceLoginGamesApiIfApplicable();
						                                       }
					                                       })//
			                                       ));
		} else {
			// The login button may be absent, so it is moved only when it exists; the show branch
			// does not move it, and refreshPositionOfGamesApiButtons decides where it goes.
			if(mainMenu.btnLoginGamesApi != null) {
				mainMenu.btnLoginGamesApi.addAction(Actions.sequence(Actions.delay(0.05f), //
																Actions.moveTo(getBtnLoginGamesApiX(), getBtnLoginGamesApiY(false), 0.3f))//
				);
			}
			
			mainMenu.btnToggleSound.addAction(Actions.sequence(Actions.delay(0.05f), //
					Actions.moveTo(getBtnSoundX(), getBtnSoundY(false), 0.3f))//
		);
			
			mainMenu.homeCometLogo.addAction(Actions.sequence(Actions.delay(0.05f), //
			                                              Actions.moveTo(getCometLogoX(mainMenu.homeCometLogo.getWidth()), getCometLogoY(false), 0.3f))//
			);

			// Keeps the panel's current Y and sends it 1.5 widths left of the screen, the same
			// parking spot initializeElementsPositions uses.
			mainMenu.panelHomeBtnPlayHome.addAction(Actions.sequence(Actions.delay(0.1f), //
			                                              Actions.moveTo(-mainMenu.panelHomeBtnPlayHome.getWidth() * 1.5f, mainMenu.panelHomeBtnPlayHome.getY(), 0.3f))//
			);

			// Keeps the current X and only drops the panel below the screen, while the
			// my-scenarios panel gets its X recomputed as well.
			mainMenu.panelHomeBtnOnlineScenarios.addAction(Actions.sequence(Actions.delay(0.15f), //
			                                          Actions.moveTo(mainMenu.panelHomeBtnOnlineScenarios.getX(), getHomeBtnOnlineScenariosY(false), 0.3f))//
			);

			mainMenu.panelHomeBtnMyScenarios.addAction(Actions.sequence(Actions.delay(0.15f), //
					Actions.moveTo(getHomeBtnMyScenariosX(), getHomeBtnMyScenariosY(false), 0.3f))//
			);
		}
	}

	/**
	 * Slides the login button in only when the state being shown is HOME and the games API runtime
	 * reports it is not connected; in every other case, including a connected home screen, it
	 * slides out. With no login button nothing happens.
	 */
	@Override
	public void refreshPositionOfGamesApiButtons(final CometMainMenuState stateBeingHidden, final CometMainMenuState stateBeingShown) {
		if(mainMenu.btnLoginGamesApi != null) {
			boolean loginShouldBeVisible = false;
			if (stateBeingShown == CometMainMenuState.HOME) {
				if(cometGame.runtimeManager.getGamesApiRuntime().isConnected()) {
					loginShouldBeVisible = false;
				} else {
					loginShouldBeVisible = true;
				}
			}

			if (loginShouldBeVisible) {
				// Showing waits 0.25 s, later than hiding's 0.05 s, matching the sound button's
				// show timing on home so both arrive together.
				mainMenu.btnLoginGamesApi.addAction(Actions.sequence(Actions.delay(0.25f), //
																Actions.moveTo(getBtnLoginGamesApiX(), getBtnLoginGamesApiY(true), 0.2f))//
				);
			} else {
				mainMenu.btnLoginGamesApi.addAction(Actions.sequence(Actions.delay(0.05f), //
																Actions.moveTo(getBtnLoginGamesApiX(), getBtnLoginGamesApiY(false), 0.2f))//
				);
			}
		}
	}

	/**
	 * Shows or hides the category selection list in the rectangular container.
	 */
	@Override
	public void animatePlayHome(final boolean isShow) {
		mainMenu.setCurrentAnimStateAnimating();

		// The container height is set at once, before the scroll and slide-in, so the scroll
		// position below is computed from the non-expanded height.
		if (isShow) {
			mainMenu.scrollRectToastsContainer.setHeight(mainMenu.getContainersHeight(false));
			// The run action fires after the 0.3 s delay but before the bar slides in, so the
			// title text and category table are swapped while the bar is still off-screen from the
			// previous state's hide.
			mainMenu.topTitleBar.addAction(Actions.sequence(Actions.delay(0.3f),//
			                                  Actions.run(new Runnable() {
				                                  @Override
				                                  public void run() {
					                                  mainMenu.panelTitleTableLabel.setText("Select Category");
					                                  mainMenu.refreshTableScenarioCategories();
				                                  }
			                                  }), //
			                                  Actions.moveTo(0, getTopTitleBarPosY(true), 0.3f))//
			);

			// The return button's move ends at 0.6 s, the same moment as the container's, so its
			// run action marks the whole transition finished.
			mainMenu.btnReturnButton.addAction(Actions.sequence(Actions.delay(0.3f), //
			                                   Actions.moveTo(getBtnReturnX(), getBtnReturnY(true), 0.3f),//
			                                   Actions.run(new Runnable() {
				                                   @Override
				                                   public void run() {
					                                   mainMenu.setCurrentAnimationFinished();
				                                   }
			                                   })//
			)
			);

			// Scrolls to a 1×1 area at the container's own height minus one, which in scene2d's
			// y-up coordinates is the top, so the list opens at its start and not at the last
			// scroll position.
			mainMenu.scrollRectToastsContainer.scrollTo(0, mainMenu.scrollRectToastsContainer.getHeight() - 1f, 1, 1);
			mainMenu.scrollRectToastsContainer.addAction(Actions.sequence(Actions.delay(0.3f), //
			                                  Actions.moveTo(getTablesPositionX(isShow, mainMenu.scrollRectToastsContainer.getWidth()), getTablesPositionY(), 0.3f))//
			);
		} else {
			mainMenu.topTitleBar.addAction(Actions.sequence(Actions.delay(0.05f), //
			                                  Actions.moveTo(0, getTopTitleBarPosY(false), 0.3f))//
			);

			mainMenu.btnReturnButton.addAction(Actions.sequence(Actions.delay(0.05f), //
			                                   Actions.moveTo(getBtnReturnX(), getBtnReturnY(false), 0.3f))//
			);

			// Hiding waits 0.1 s, a little longer than the bar and button, so the list leaves just
			// after them.
			mainMenu.scrollRectToastsContainer.addAction(Actions.sequence(Actions.delay(0.1f), //
			                                  Actions.moveTo(getTablesPositionX(isShow, mainMenu.scrollRectToastsContainer.getWidth()), getTablesPositionY(), 0.3f))//
			);
		}
	}

	/**
	 * Shows or hides the user's own scenario list together with the add-new-scenario button.
	 */
	@Override
	public void animateMyScenariosList(final boolean isShow) {
		mainMenu.setCurrentAnimStateAnimating();

		if (isShow) {
			mainMenu.topTitleBar.addAction(Actions.sequence(Actions.delay(0.3f),//
			                                  Actions.run(new Runnable() {
				                                  @Override
				                                  public void run() {
					                                  mainMenu.panelTitleTableLabel.setText("My Scenarios");
					                                  // Unlike the other list states, the expanded height
					                                  // from getContainersHeight(true) is applied inside
					                                  // the run action, after the delay and just before
					                                  // the table refresh, so the resize happens while the
					                                  // container is still off-screen.
					                                  mainMenu.scrollRectToastsContainer.setHeight(mainMenu.getContainersHeight(true));
					                                  mainMenu.refreshTableMyScenarios();
				                                  }
			                                  }), //
			                                  Actions.moveTo(0, getTopTitleBarPosY(true), 0.3f))//
			);

			mainMenu.btnReturnButton.addAction(Actions.sequence(Actions.delay(0.3f), //
			                                   Actions.moveTo(getBtnReturnX(), getBtnReturnY(true), 0.3f))//
			);

			mainMenu.btnAddNewScenario.addAction(Actions.sequence(Actions.delay(0.3f),//
					                                Actions.moveTo(getBtnAddNewScenarioX(true), getBtnAddNewScenarioY(), 0.3f))//
																				  );

			// This scroll runs before the run action above changes the height, so it uses whatever
			// height the container had when the call started.
			mainMenu.scrollRectToastsContainer.scrollTo(0, mainMenu.scrollRectToastsContainer.getHeight() - 1f, 1, 1);
			// The container's sequence ends at 0.6 s; its run action marks the animation finished
			// and, when forwardToScenarioCreation was set, opens scenario creation once the list
			// is in place.
			mainMenu.scrollRectToastsContainer.addAction(Actions.sequence(Actions.delay(0.3f), //
			                                  Actions.moveTo(getTablesPositionX(isShow, mainMenu.scrollRectToastsContainer.getWidth()), getTablesPositionY(), 0.3f),//
			                                  Actions.run(new Runnable() {
				                                  @Override
				                                  public void run() {
					                                  mainMenu.setCurrentAnimationFinished();
					                                  if (mainMenu.forwardToScenarioCreation) {
						                                  mainMenu.handlePressedCreateScenario();
					                                  }
					                                  // The flag is cleared whether or not it was set, so
					                                  // a pending forward fires at most once.
					                                  mainMenu.forwardToScenarioCreation = false;
				                                  }
			                                  })//
			)
			);
		} else {
			// The add button goes first in the hide branch; all elements here share the 0.05 s
			// delay except the container at 0.1 s.
			mainMenu.btnAddNewScenario.addAction(Actions.sequence(Actions.delay(0.05f), //
							Actions.moveTo(getBtnAddNewScenarioX(false), getBtnAddNewScenarioY(), 0.3f))//
			);
																	
			mainMenu.topTitleBar.addAction(Actions.sequence(Actions.delay(0.05f), //
			                                  Actions.moveTo(0, getTopTitleBarPosY(false), 0.3f))//
			);

			mainMenu.btnReturnButton.addAction(Actions.sequence(Actions.delay(0.05f), //
			                                   Actions.moveTo(getBtnReturnX(), getBtnReturnY(false), 0.3f))//
			);

			mainMenu.scrollRectToastsContainer.addAction(Actions.sequence(Actions.delay(0.1f), //
			                                  Actions.moveTo(getTablesPositionX(isShow, mainMenu.scrollRectToastsContainer.getWidth()), getTablesPositionY(), 0.3f))//
			);
		}
	}

	/**
	 * Shows or hides the list of downloaded suggested scenarios, with a refresh button mirroring
	 * the return button on the right.
	 */
	@Override
	public void animateDownloadRandomScenariosList(final boolean isShow) {
		mainMenu.setCurrentAnimStateAnimating();

		if (isShow) {
			mainMenu.topTitleBar.addAction(Actions.sequence(Actions.delay(0.3f),//
			                                  Actions.run(new Runnable() {
				                                  @Override
				                                  public void run() {
					                                  // Admin approval mode changes only the title text;
					                                  // the height and everything else are the same for
					                                  // both modes.
					                                  if (cometGame.adminMode == CometAdminMode.APPROVALMODE_ADMIN) {
						                                  mainMenu.panelTitleTableLabel.setText("ADMIN - Approval Mode");
					                                  } else {
						                                  mainMenu.panelTitleTableLabel.setText("Suggested Scenarios");
					                                  }
					                                  mainMenu.scrollRectToastsContainer.setHeight(mainMenu.getContainersHeight(false));
				                                  }
			                                  }), //
			                                  Actions.moveTo(0, getTopTitleBarPosY(true), 0.3f))//
			);

			// Uses the return button's shown Y so the refresh button lands on the same top row at
			// the right edge.
			mainMenu.btnRefreshDownloadedScenarios.addAction(Actions.sequence(Actions.delay(0.3f), //
			                                  Actions.moveTo(getBtnRefreshScenariosX(mainMenu.btnRefreshDownloadedScenarios.getWidth()), getBtnReturnY(true), 0.3f))//
			);

			mainMenu.btnReturnButton.addAction(Actions.sequence(Actions.delay(0.3f), //
			                                   Actions.moveTo(getBtnReturnX(), getBtnReturnY(true), 0.3f),//
			                                   Actions.run(new Runnable() {
				                                   @Override
				                                   public void run() {
					                                   // Marks the animation finished before starting the
					                                   // download, so the download begins only once the
					                                   // return button has reached its place at 0.6 s.
					                                   mainMenu.setCurrentAnimationFinished();

					                                   mainMenu.downloadOnlineScenarios();
				                                   }
			                                   })//
			)
			);

		} else {
			mainMenu.topTitleBar.addAction(Actions.sequence(Actions.delay(0.05f), //
			                                  Actions.moveTo(0, getTopTitleBarPosY(false), 0.3f))//
			);

			mainMenu.btnReturnButton.addAction(Actions.sequence(Actions.delay(0.05f), //
			                                   Actions.moveTo(getBtnReturnX(), getBtnReturnY(false), 0.3f))//
			);

			mainMenu.btnRefreshDownloadedScenarios.addAction(Actions.sequence(Actions.delay(0.05f), //
			                                  Actions.moveTo(getBtnRefreshScenariosX(mainMenu.btnRefreshDownloadedScenarios.getWidth()), getBtnReturnY(false), 0.3f))//
			);

			mainMenu.scrollRectToastsContainer.addAction(Actions.sequence(Actions.delay(0.1f), //
			                                  Actions.moveTo(getTablesPositionX(isShow, mainMenu.scrollRectToastsContainer.getWidth()), getTablesPositionY(), 0.3f))//
			);

			// Clears the loading flag when leaving this state, so the flag does not stay set for
			// the next screen.
			animDownloadLoadingAnimation(false);
		}
	}

	/**
	 * Shows or hides the list of saved online scenarios in the rectangular container.
	 */
	@Override
	public void animateSavedOnlineScenariosList(final boolean isShow) {
		mainMenu.setCurrentAnimStateAnimating();

		if (isShow) {
			// The height is set before the scroll and again after it with the same argument, so
			// the scroll and the slide-in both use the non-expanded size.
			mainMenu.scrollRectToastsContainer.setHeight(mainMenu.getContainersHeight(false));

			mainMenu.topTitleBar.addAction(Actions.sequence(Actions.delay(0.3f),//
			                                  Actions.run(new Runnable() {
				                                  @Override
				                                  public void run() {
					                                  mainMenu.panelTitleTableLabel.setText("Saved Scenarios");
					                                  mainMenu.refreshTableSavedOnlineScenarios();
				                                  }
			                                  }), //
			                                  Actions.moveTo(0, getTopTitleBarPosY(true), 0.3f))//
			);

			mainMenu.btnReturnButton.addAction(Actions.sequence(Actions.delay(0.3f), //
			                                   Actions.moveTo(getBtnReturnX(), getBtnReturnY(true), 0.3f))//
			);

			mainMenu.scrollRectToastsContainer.scrollTo(0, mainMenu.scrollRectToastsContainer.getHeight() - 1f, 1, 1);
			mainMenu.scrollRectToastsContainer.setHeight(mainMenu.getContainersHeight(false));
			// The container's run action at 0.6 s is the only place this state marks its animation
			// finished; the return button's sequence has none.
			mainMenu.scrollRectToastsContainer.addAction(Actions.sequence(Actions.delay(0.3f), //
			                                  Actions.moveTo(getTablesPositionX(isShow, mainMenu.scrollRectToastsContainer.getWidth()), getTablesPositionY(), 0.3f),//
			                                  Actions.run(new Runnable() {
				                                  @Override
				                                  public void run() {
					                                  mainMenu.setCurrentAnimationFinished();
				                                  }
			                                  })//
			)
			);
		} else {
			// The title bar leaves after only 0.01 s here, a bit ahead of the 0.05 s used by the
			// return button.
			mainMenu.topTitleBar.addAction(Actions.sequence(Actions.delay(0.01f), //
			                                  Actions.moveTo(0, getTopTitleBarPosY(false), 0.3f))//
			);

			mainMenu.btnReturnButton.addAction(Actions.sequence(Actions.delay(0.05f), //
			                                   Actions.moveTo(getBtnReturnX(), getBtnReturnY(false), 0.3f))//
			);

			mainMenu.scrollRectToastsContainer.addAction(Actions.sequence(Actions.delay(0.1f), //
			                                  Actions.moveTo(getTablesPositionX(isShow, mainMenu.scrollRectToastsContainer.getWidth()), getTablesPositionY(), 0.3f))//
			);
		}
	}

	/**
	 * Shows or hides the official scenarios of the selected category in the square container.
	 */
	@Override
	public void animatePlaySelectMatch(final boolean isShow) {
		mainMenu.setCurrentAnimStateAnimating();

		if (isShow) {
			// An id of zero or less counts as no valid category: the target menu state becomes
			// HOME and nothing in this routine is animated.
			if (cometGame.selectedCategoryId <= 0) { // invalid category, back to home
				cometGame.setTargetMainMenuState(CometMainMenuState.HOME);
			} else {
				// The container and its data table both get the screen width minus 60 (740 on an
				// 800 wide screen), so getTablesPositionX later centres them with a 30 unit margin
				// on each side.
				mainMenu.scrollSquareToastsContainer.setWidth(getToastsTableWidth());
				mainMenu.scrollSquareToastsDataTable.setWidth(getToastsTableWidth());
				mainMenu.scrollSquareToastsContainer.setHeight(mainMenu.getContainersHeight(false));

				mainMenu.topTitleBar.addAction(Actions.sequence(Actions.delay(0.3f),//
				                                  Actions.run(new Runnable() {
					                                  @Override
					                                  public void run() {
						                                  // The category is looked up after the delay; if none
						                                  // is found for the id, the title and table keep
						                                  // their previous contents while the bar still slides
						                                  // in.
						                                  final CometScenarioCategoryRawDef categoryRaw = cometGame.databaseManager.getCategoryById(cometGame.selectedCategoryId);
						                                  if (categoryRaw != null) {
							                                  mainMenu.panelTitleTableLabel.setText("Play: " + categoryRaw.categoryName);
							                                  mainMenu.refreshTableOfficialScenariosOfCategory();
						                                  }
					                                  }
				                                  }), //
				                                  Actions.moveTo(0, getTopTitleBarPosY(true), 0.3f))//
				);

				mainMenu.btnReturnButton.addAction(Actions.sequence(Actions.delay(0.3f), //
				                                   Actions.moveTo(getBtnReturnX(), getBtnReturnY(true), 0.3f),//
				                                   Actions.run(new Runnable() {
					                                   @Override
					                                   public void run() {
						                                   mainMenu.setCurrentAnimationFinished();
					                                   }
				                                   })//
				)
				);

				// Scrolls to the top of the square container before it slides in, as with the
				// rectangular lists.
				mainMenu.scrollSquareToastsContainer.scrollTo(0, mainMenu.scrollSquareToastsContainer.getHeight() - 1f, 1, 1);
				mainMenu.scrollSquareToastsContainer.addAction(Actions.sequence(Actions.delay(0.3f), //
				                                  Actions.moveTo(getTablesPositionX(isShow, mainMenu.scrollSquareToastsContainer.getWidth()), getTablesPositionY(), 0.3f)//
				));
			}
		} else {
			mainMenu.topTitleBar.addAction(Actions.sequence(Actions.delay(0.05f), //
			                                  Actions.moveTo(0, getTopTitleBarPosY(false), 0.3f))//
			);

			mainMenu.btnReturnButton.addAction(Actions.sequence(Actions.delay(0.05f), //
			                                   Actions.moveTo(getBtnReturnX(), getBtnReturnY(false), 0.3f))//
			);

			// Only the square container is hidden here, because that is the one this state showed.
			mainMenu.scrollSquareToastsContainer.addAction(Actions.sequence(Actions.delay(0.1f), //
			                                  Actions.moveTo(getTablesPositionX(isShow, mainMenu.scrollSquareToastsContainer.getWidth()), getTablesPositionY(), 0.3f))//
			);
		}
	}

	/**
	 * Shows or hides the panel telling the player the selected category is locked.
	 */
	@Override
	public void animatePlayCategoryLocked(final boolean isShow) {
		mainMenu.setCurrentAnimStateAnimating();

		// The return button is hidden whatever isShow is, so it is off-screen both while this
		// panel is up and after it leaves.
		mainMenu.btnReturnButton.addAction(Actions.sequence(Actions.delay(0.05f), //
		                                   Actions.moveTo(getBtnReturnX(), getBtnReturnY(false), 0.3f))//
		);

		if (isShow) {
			// A non-positive category id sends the menu back to HOME instead of building the
			// panel.
			if (cometGame.selectedCategoryId <= 0) { // invalid category, back to home
				cometGame.setTargetMainMenuState(CometMainMenuState.HOME);
			} else {

				// A panel from an earlier visit is removed from the stage before a new one is
				// built, so at most one locked panel exists at a time and it is built fresh for
				// each show.
				if (mainMenu.panelCategoryLocked != null) {
					mainMenu.panelCategoryLocked.remove();
					mainMenu.panelCategoryLocked = null;
				}
				mainMenu.panelCategoryLocked = new CometMainMenuPanelCategoryLocked(cometGame, mainMenu);
				mainMenu.mainStage.addActor(mainMenu.panelCategoryLocked);

				// The panel slides to the screen centre after 0.3 s, and its run action marks the
				// animation finished at 0.6 s.
				mainMenu.panelCategoryLocked.addAction(Actions.sequence(Actions.delay(0.3f), //
				                                  Actions.moveTo(getCategoryLockedPanelX(isShow, mainMenu.panelCategoryLocked.getWidth()), getCategoryLockedPanelY(mainMenu.panelCategoryLocked.getHeight()), 0.3f),//
				                                  Actions.run(new Runnable() {
					                                  @Override
					                                  public void run() {
						                                  mainMenu.setCurrentAnimationFinished();
					                                  }
				                                  })//
				)
				);
			}
		} else {
			// Hiding slides the panel off to the left but keeps it on the stage and in
			// mainMenu.panelCategoryLocked; the next show removes it.
			if (mainMenu.panelCategoryLocked != null) {
				mainMenu.panelCategoryLocked.addAction(Actions.sequence(Actions.delay(0.3f), //
				                                  Actions.moveTo(getCategoryLockedPanelX(isShow, mainMenu.panelCategoryLocked.getWidth()), getCategoryLockedPanelY(mainMenu.panelCategoryLocked.getHeight()), 0.3f)//
				));
			}
		}
	}

	/**
	 * Only records the flag on mainMenu; no action is queued here, so any visible loading
	 * indicator is handled by code that reads isShowingLoading.
	 */
	@Override
	public void animDownloadLoadingAnimation(boolean isShow) {
		mainMenu.isShowingLoading = isShow;
	}
}
