/*
 * Defines the animation contract for the main menu. A subclass keeps the game and menu references
 * set by the constructor. It implements one show-or-hide method per menu element, an initial
 * positioning step, and a repositioning step for the games API buttons that depends on a state
 * change.
 */
package com.altarex.comet.screen.mainmenu;

import com.altarex.comet.CometGame;
import com.altarex.comet.model.type.CometMainMenuState;
import com.altarex.comet.screen.CometScreenMainMenu;

public abstract class CometMainMenuAnimator {

    protected final CometGame cometGame;
    protected final CometScreenMainMenu mainMenu;

    public CometMainMenuAnimator(CometGame cometGameParam, CometScreenMainMenu mainMenuParam) {
        cometGame = cometGameParam;
        mainMenu = mainMenuParam;
    }

    public abstract void initializeElementsPositions();

    public abstract void animDownloadLoadingAnimation(boolean show);

    public abstract void animateDownloadRandomScenariosList(boolean show);

    public abstract void animateSavedOnlineScenariosList(boolean show);

    public abstract void animateMyScenariosList(boolean show);

    public abstract void animatePlayCategoryLocked(boolean show);

    public abstract void animatePlayHome(boolean show);

    public abstract void animatePlaySelectMatch(boolean show);

    public abstract void animateHome(boolean show);

    public abstract void animateScrollSlotsContainer(boolean show);

    /**
     * Both the state being left and the state being entered are passed, so an implementation can
     * choose button positions from the transition rather than from the target state alone.
     */
    public abstract void refreshPositionOfGamesApiButtons(CometMainMenuState oldMainMenuState, CometMainMenuState newMainMenuState);

}
