/*
 * HUD button drawn with the common return sprite, at 49 scaled units square. Touching it closes
 * the match screen.
 */
package com.altarex.comet.screen.match;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.altarex.comet.CometGame;
import com.altarex.comet.screen.CometScreenMatch;
import com.altarex.comet.screen.match.baseelems.CometHudButtonElem;

public class CometHudButtonMatchExit extends CometHudButtonElem {

    public CometHudButtonMatchExit(final CometGame cometGame, final CometScreenMatch cometScreenMatch) {
        super(cometGame, cometScreenMatch, new Sprite(cometGame.texManager.commonBtnReturn));
        this.sprite.setSize(49f * cometScreenMatch.screenSizeFactor, 49f * cometScreenMatch.screenSizeFactor);
        this.setSize(49f * cometScreenMatch.screenSizeFactor, 49f * cometScreenMatch.screenSizeFactor);

        this.updateElemPosition();
    }

    /**
     * Position is not computed here; whoever lays out the HUD must place this button.
     */
    @Override
    public void updateElemPosition() {

    }

    /**
     * Exits with no confirmation and no match-state check, so a touch during any phase leaves the
     * match.
     */
    @Override protected void handleTouchedOnElem() {
        cometScreenMatch.exitMatchScreen();
    }

}
