/*
 * Base for HUD buttons drawn as an image. It keeps the game, screen and sprite, and forwards
 * clicks to the subclass's handleTouchedOnElem only while no modal panel is open. By default it
 * does not reposition itself and does not capture all clicks.
 */
package com.altarex.comet.screen.match.baseelems;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.altarex.comet.CometGame;
import com.altarex.comet.screen.CometScreenMatch;

public abstract class CometHudButtonElem extends Image implements CometHudElem {

    /**
     * Slide speed for subclasses that animate their position, in pixels per second.
     */
    protected static final float ANIM_PIXELS_PER_SECOND = 200f;
    protected final CometGame cometGame;
    protected final CometScreenMatch cometScreenMatch;
    protected final Sprite sprite;

    public CometHudButtonElem(final CometGame cometGameParam, final CometScreenMatch cometScreenMatchParam, final Sprite sprite) {
        super(sprite);

        this.cometGame = cometGameParam;
        this.cometScreenMatch = cometScreenMatchParam;
        this.sprite = sprite;

        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(!CometHudButtonElem.this.cometScreenMatch.hasModalPanelOpen()) {
                    handleTouchedOnElem();
                }
            }
        });
    }

    @Override
    public void updateElemPosition() {
    }

    @Override
    public boolean isCapturingAllClicks() {
        return false;
    }

    protected abstract void handleTouchedOnElem();

}
