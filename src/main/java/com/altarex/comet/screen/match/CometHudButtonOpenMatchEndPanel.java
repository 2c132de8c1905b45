/*
 * HUD button that reopens the match-end panel on request. It acts only while the match is in the
 * PLACING_BODIES state and the panel exists.
 */
package com.altarex.comet.screen.match;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.altarex.comet.CometGame;
import com.altarex.comet.model.type.CometMatchState;
import com.altarex.comet.screen.CometScreenMatch;
import com.altarex.comet.screen.match.baseelems.CometHudButtonElem;

public class CometHudButtonOpenMatchEndPanel extends CometHudButtonElem {

    public CometHudButtonOpenMatchEndPanel(final CometGame cometGame, final CometScreenMatch cometScreenMatch) {
        super(cometGame, cometScreenMatch, new Sprite(cometGame.texManager.matchHudBtnOpenMatchEndPanel));
        this.setSize(38f * cometScreenMatch.screenSizeFactor, 38f * cometScreenMatch.screenSizeFactor);

        this.updateElemPosition();
    }

    /**
     * Left empty; the HUD layout must position this button.
     */
    @Override public void updateElemPosition() {
    }

    @Override protected void handleTouchedOnElem() {
        // The null check covers matches where the panel was never created; in other states the
        // touch is ignored.
        if(cometGame.currentMatch.getMatchState() == CometMatchState.PLACING_BODIES && cometScreenMatch.panelMatchEnd != null) {
            cometScreenMatch.panelMatchEnd.showMatchEndPanelManually();
        }
    }

}
