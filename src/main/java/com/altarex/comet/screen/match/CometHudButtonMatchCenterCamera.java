/*
 * HUD button that recenters the match camera by delegating to the match screen. Outside the
 * scenario editor it places itself at the bottom-right, 60 scaled units in from the right edge and
 * 20 up from the bottom. In the editor its position is not set here.
 */
package com.altarex.comet.screen.match;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.altarex.comet.CometGame;
import com.altarex.comet.screen.CometScreenMatch;
import com.altarex.comet.screen.match.baseelems.CometHudButtonElem;

public class CometHudButtonMatchCenterCamera extends CometHudButtonElem {

    public CometHudButtonMatchCenterCamera(final CometGame cometGame, final CometScreenMatch cometScreenMatch) {
        super(cometGame, cometScreenMatch, new Sprite(cometGame.texManager.matchHudBtnCenterCamera));
        sprite.setSize(40f * cometScreenMatch.screenSizeFactor, 40f * cometScreenMatch.screenSizeFactor);
        this.setSize(40f * cometScreenMatch.screenSizeFactor, 40f * cometScreenMatch.screenSizeFactor);

        this.updateElemPosition();
    }

    @Override public void updateElemPosition() {
        if(!cometGame.currentMatch.isScenarioEditor) {
            // X is the screen width minus the button width minus a margin. With a factor of 1 and
            // an 800-wide screen: 800 - 40 - 60 = 700.
            this.setX(cometScreenMatch.getScreenWidth() - this.getWidth() - 60f * cometScreenMatch.screenSizeFactor);
            this.setY(20f * cometScreenMatch.screenSizeFactor);
        }
    }

    @Override protected void handleTouchedOnElem() {
        cometScreenMatch.centerCameraToGalaxyOrComet();
    }

}
