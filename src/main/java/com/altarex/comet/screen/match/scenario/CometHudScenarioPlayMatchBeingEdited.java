/*
 * Shows a PLAY button centred under the top speed-and-placements bar while a scenario is being
 * edited; a click saves the scenario and starts a new match from it. Its visibility test asks the
 * intra-match manager whether the scenario is playable, but at most once per 400 ms, serving a
 * cached answer in between.
 */
package com.altarex.comet.screen.match.scenario;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.altarex.comet.CometGame;
import com.altarex.comet.model.type.CometScenarioPlayablePreRequisite;
import com.altarex.comet.screen.CometScreenMatch;
import com.altarex.comet.screen.match.baseelems.CometHudElem;

public class CometHudScenarioPlayMatchBeingEdited extends Table implements CometHudElem {

    private final CometGame cometGame;
    private final CometScreenMatch cometScreenMatch;
    private final Label playText;
    private final Image playIcon;

    public CometHudScenarioPlayMatchBeingEdited(final CometGame cometGame, final CometScreenMatch cometScreenMatch) {
        this.cometGame = cometGame;
        this.cometScreenMatch = cometScreenMatch;

        // Sizes are design pixels scaled by screenSizeFactor, so a factor of 2 makes the
        // background 260 by 80.
        final float rectWidth = 130 * cometScreenMatch.screenSizeFactor;
        final float rectHeight = 40 * cometScreenMatch.screenSizeFactor;
        this.setSize(rectWidth, rectHeight);
        final Sprite alphaRectSprite = new Sprite(cometGame.texManager.commonGreyAlphaHorizRect);
        alphaRectSprite.setSize(rectWidth, rectHeight);
        // Tinted black at 25% alpha to give a translucent dark backing.
        alphaRectSprite.setColor(0f, 0f, 0f, 0.25F);

        this.setBackground(new SpriteDrawable(alphaRectSprite));

        final Label.LabelStyle labelStyleFontSmall = new Label.LabelStyle();
        labelStyleFontSmall.font = cometGame.texManager.fontBebasWhiteSmall;
        labelStyleFontSmall.fontColor = Color.WHITE;
        this.playText = new Label("PLAY", labelStyleFontSmall);
        this.playText.setFontScale(1.1F * cometScreenMatch.screenSizeFactor);
        this.add(playText).expand().center();

        final Sprite playIconSprite = new Sprite(cometGame.texManager.commonBtnReturn);
        // The return icon is mirrored horizontally to serve as the play arrow.
        playIconSprite.setFlip(true, false);
        final float iconWidth = 31.5F * cometScreenMatch.screenSizeFactor;
        final float iconHeight = 31.5F * cometScreenMatch.screenSizeFactor;
        playIconSprite.setSize(iconWidth, iconHeight);

        this.playIcon = new Image(playIconSprite);
        this.playIcon.setSize(iconWidth, iconHeight);
        this.add(playIcon).size(iconWidth, iconHeight).expandY().center().padRight(10f * cometScreenMatch.screenSizeFactor);

        this.setTouchable(Touchable.enabled);
        this.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                // Clicks on a hidden button are ignored; the scenario is saved before the new
                // match starts from the same scenario id.
                if(isVisible()) {
                    cometGame.interMatchManager.saveCurrentScenario();
                    cometGame.interMatchManager.startNewMatch(cometGame.currentMatch.scenarioId);
                }
            }
        });
        // Positions once at construction; if the top bar does not exist yet this does nothing, and
        // the button keeps its default position until called again.
        this.updateElemPosition();
    }

    @Override
    public void updateElemPosition() {
        if(cometScreenMatch.topSpeedAndPlacementsBar != null) {
            // Sits directly below the top bar in the stage's y-up coordinates, overlapping it by
            // 0.1, and is centred horizontally.
            this.setY(cometScreenMatch.topSpeedAndPlacementsBar.getY() - this.getHeight() + 0.1f);
            this.setX((cometScreenMatch.getScreenWidth() - this.getWidth()) / 2F);
        }
    }

    @Override
    public boolean isCapturingAllClicks() {
        return false;
    }

    /**
     * Time of the last prerequisite check and its result; lastCheckMs starts at 0, so the first
     * call in the editor always checks.
     */
    private long lastCheckMs;
    private boolean cachedShouldBeVisible;

    public boolean shouldBeVisible() {
        if(!cometGame.currentMatch.isScenarioEditor) {
            return false;
        } else if(this.lastCheckMs + 400 > System.currentTimeMillis()) {
            return this.cachedShouldBeVisible;
        } else {
            this.lastCheckMs = System.currentTimeMillis();
            final CometScenarioPlayablePreRequisite playablePreRequisite = this.cometGame.intraMatchManager.getScenarioPlayablePreRequisite();
            // Only the NONE_SCENARIO_IS_PLAYABLE result makes the button visible; any other
            // prerequisite hides it.
            if (playablePreRequisite == CometScenarioPlayablePreRequisite.NONE_SCENARIO_IS_PLAYABLE) {
                this.cachedShouldBeVisible = true;
                return true;
            } else {
                this.cachedShouldBeVisible = false;
                return false;
            }
        }
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

}
