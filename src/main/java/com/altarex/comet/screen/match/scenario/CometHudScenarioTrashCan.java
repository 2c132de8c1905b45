/*
 * Trash can that slides in from the left edge of the screen while a placement is being dragged in
 * the scenario editor, and slides back out otherwise. Its x position moves toward the visible or
 * hidden stop on every draw, at a fixed speed scaled by frame time.
 */
package com.altarex.comet.screen.match.scenario;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.altarex.comet.CometGame;
import com.altarex.comet.model.type.CometDragState;
import com.altarex.comet.screen.CometScreenMatch;
import com.altarex.comet.screen.match.baseelems.CometHudButtonElem;

public class CometHudScenarioTrashCan extends CometHudButtonElem {

    public CometHudScenarioTrashCan(final CometGame cometGame, final CometScreenMatch cometScreenMatch) {
        super(cometGame, cometScreenMatch, new Sprite(cometGame.texManager.matchHudTrashCan));

        this.setSize(47.6F * cometScreenMatch.screenSizeFactor, 58.8F * cometScreenMatch.screenSizeFactor);
        this.updateElemPosition();
    }

    @Override
    public void updateElemPosition() {
        // Resets to the hidden off-screen x and centres vertically, so the slide starts again from
        // hidden.
        this.setX(getInvisiblePosX());
        this.setY((cometScreenMatch.getScreenHeight() / 2F) - (this.getHeight()/2F));
    }

    @Override
    protected void handleTouchedOnElem() {
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        // Moves one frame's step before drawing, so the slide only advances while the actor is
        // drawn.
        this.updatePosition();
        super.draw(batch, parentAlpha);
    }

    private void updatePosition() {

        final float timeElapsedSeconds = Gdx.graphics.getDeltaTime();

        final CometHudAnimState targetAnimState;
        if(shouldBeVisible()) {
            targetAnimState = CometHudAnimState.VISIBLE;
        } else {
            targetAnimState = CometHudAnimState.INVISIBLE;
        }

        float targetPosX = this.getX();

        if(targetAnimState == CometHudAnimState.VISIBLE) {
            // At 200 px/s, a 0.016 s frame moves the can 3.2 px.
            targetPosX += timeElapsedSeconds * ANIM_PIXELS_PER_SECOND; //go right
        } else {
            targetPosX -= timeElapsedSeconds * ANIM_PIXELS_PER_SECOND; //go left
        }

        // Clamps x between the hidden and visible stops so the can stops at either end.
        if(targetPosX < getInvisiblePosX()) {
            targetPosX = getInvisiblePosX();
        }

        if(targetPosX > getVisiblePosX()) {
            targetPosX = getVisiblePosX();
        }

        this.setX(targetPosX);
    }

    private float getVisiblePosX() {
        return 10f * cometScreenMatch.screenSizeFactor;
    }

    private float getInvisiblePosX() {
        // The hidden stop puts the can's right edge a scaled 10 px left of the screen.
        return (-10f * cometScreenMatch.screenSizeFactor) - this.getWidth();
    }

    public boolean shouldBeVisible() {
        return this.cometGame.currentMatch.isScenarioEditor &&
                this.cometGame.dragManager.getDragMode() == CometDragState.DRAGGING_HUD_PLACEMENT;
    }

    public enum CometHudAnimState {
        VISIBLE, INVISIBLE
    }

}
