/*
 * HUD button that opens the scenario editor on the player-made scenario currently being played. It
 * applies only outside the editor, to scenarios of type CUSTOM_PLAYER that are not locked by
 * submission. Because the answer needs a database lookup, it is cached and refreshed at most once
 * per second. The touch handler checks visibility again, so a hidden button cannot start the
 * editor.
 */
package com.altarex.comet.screen.match;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.altarex.comet.CometGame;
import com.altarex.comet.model.entity.rawdef.CometScenarioRawDef;
import com.altarex.comet.model.type.CometScenarioIdType;
import com.altarex.comet.screen.CometScreenMatch;
import com.altarex.comet.screen.match.baseelems.CometHudButtonElem;

public class CometHudButtonMatchEditMatchBeingPlayed extends CometHudButtonElem {

    /**
     * Time of the last database lookup and its result. Both start at zero and false, so the first
     * eligible call always queries.
     */
    private long lastCheckMs;
    private boolean cachedShouldBeVisible;

    public CometHudButtonMatchEditMatchBeingPlayed(final CometGame cometGame, final CometScreenMatch cometScreenMatch) {
        super(cometGame, cometScreenMatch, new Sprite(cometGame.texManager.matchHudBtnEditScenario));
        sprite.setSize(40f * cometScreenMatch.screenSizeFactor, 40f * cometScreenMatch.screenSizeFactor);
        this.setSize(40f * cometScreenMatch.screenSizeFactor, 40f * cometScreenMatch.screenSizeFactor);

        this.updateElemPosition();
    }

    @Override
    public void updateElemPosition() {
        //does nothing
    }

    /**
     * In editor matches or for non-custom scenarios, this returns false at once and leaves the
     * cache untouched.
     */
    public boolean shouldBeVisible() {
        boolean shouldBeVisibleUpdated = false;
        if(!cometGame.currentMatch.isScenarioEditor && cometGame.currentMatch.scenarioId.type == CometScenarioIdType.CUSTOM_PLAYER) {
            final long currentTimeMillis = System.currentTimeMillis();
            // Within one second of the last lookup, the cached answer is returned with no database
            // access.
            if(lastCheckMs + 1000L > currentTimeMillis) {
                shouldBeVisibleUpdated = cachedShouldBeVisible;
            }
            else {
                lastCheckMs = currentTimeMillis;

                final CometScenarioRawDef scenarioDef = cometGame.databaseManager.getScenarioDef(cometGame.currentMatch.scenarioId);
                // A missing definition is cached as not visible, so the next lookup also waits a
                // second.
                if(scenarioDef == null) {//just in case, to avoid NPE
                    cachedShouldBeVisible = false;
                    shouldBeVisibleUpdated = cachedShouldBeVisible;
                }
                else {
                    // A scenario locked by submission keeps the default of false, so the button
                    // hides.
                    if(!scenarioDef.isSubmittedLocked) {//only for unlocked ones
                        shouldBeVisibleUpdated = true;
                    }

                    cachedShouldBeVisible = shouldBeVisibleUpdated;
                    shouldBeVisibleUpdated = cachedShouldBeVisible;
                }
            }
        }

        return shouldBeVisibleUpdated;
    }

    @Override
    protected void handleTouchedOnElem() {
        // Visibility is rechecked because the touch may reach this button even when it should be
        // hidden.
        if(shouldBeVisible()) {
            cometGame.interMatchManager.startScenarioEditorForExistingScenario(cometGame.currentMatch.scenarioId);
        }
    }

}
