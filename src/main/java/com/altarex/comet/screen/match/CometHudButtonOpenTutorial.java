/*
 * HUD button that opens the tutorial panel, but only while the match is in the PLACING_BODIES
 * state.
 */
package com.altarex.comet.screen.match;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.altarex.comet.CometGame;
import com.altarex.comet.model.type.CometMatchState;
import com.altarex.comet.screen.CometScreenMatch;
import com.altarex.comet.screen.match.baseelems.CometHudButtonElem;

public class CometHudButtonOpenTutorial extends CometHudButtonElem {

    public CometHudButtonOpenTutorial(final CometGame cometGame, final CometScreenMatch cometScreenMatch) {
        super(cometGame, cometScreenMatch, new Sprite(cometGame.texManager.matchHudBtnHelp));
        this.setSize(38f * cometScreenMatch.screenSizeFactor, 38f * cometScreenMatch.screenSizeFactor);

        this.updateElemPosition();
    }

    /**
     * Left empty, so the button keeps whatever position the HUD layout assigns.
     */
    @Override public void updateElemPosition() {

    }

    @Override protected void handleTouchedOnElem() {
        // Touches in any other match state are ignored, so the tutorial cannot open during the
        // rest of the match.
        if(cometGame.currentMatch.getMatchState() == CometMatchState.PLACING_BODIES) {
            cometScreenMatch.openTutorialPanel();
        }
    }

}
