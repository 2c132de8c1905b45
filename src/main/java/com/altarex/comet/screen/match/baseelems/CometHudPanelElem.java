/*
 * Base for HUD panels laid out as scene2d tables, holding game and screen references and taking a
 * fixed size and position at construction; each subclass decides what a back press does.
 */
package com.altarex.comet.screen.match.baseelems;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.altarex.comet.CometGame;
import com.altarex.comet.screen.CometScreenMatch;

public abstract class CometHudPanelElem extends Table implements CometHudElem {

    protected final CometGame cometGame;
    protected final CometScreenMatch cometScreenMatch;

    public CometHudPanelElem(final CometGame cometGame, final CometScreenMatch cometScreenMatch, final float posX, final float posY, final float width, final float height) {
        this.cometGame = cometGame;
        this.cometScreenMatch = cometScreenMatch;
        this.setSize(width, height);
        this.setPosition(posX, posY);
    }

    public abstract void onBackPressed();

}
