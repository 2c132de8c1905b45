/*
 * Creates, resets and persists matches for the game. startNewMatch and the two scenario-editor
 * entry points build a CometCurrentMatch and hand it to setCurrentMatch. For the normal and
 * existing-scenario paths, the match comes from a scenario definition plus the player's stored
 * play data, both read through cometGame.databaseManager. restartMatch and saveCurrentScenario act
 * on the shared cometGame.currentMatch and dereference it unchecked, so a match must already be
 * installed. The remaining methods are database lookups, playability checks on custom scenarios,
 * and category completion percentages.
 */
package com.altarex.comet.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.MathUtils;
import com.altarex.comet.CometGame;
import com.altarex.comet.model.entity.CometBody;
import com.altarex.comet.model.entity.CometCurrentMatch;
import com.altarex.comet.model.entity.CometScenarioId;
import com.altarex.comet.model.entity.rawdef.CometBodyRawDef;
import com.altarex.comet.model.entity.rawdef.CometBodyRawPlacement;
import com.altarex.comet.model.entity.rawdef.CometScenarioCategoryRawDef;
import com.altarex.comet.model.entity.rawdef.CometScenarioPlayDataRaw;
import com.altarex.comet.model.entity.rawdef.CometScenarioRawDef;
import com.altarex.comet.model.type.CometBodyType;
import com.altarex.comet.model.type.CometCosmicPlacementType;
import com.altarex.comet.model.type.CometDragState;
import com.altarex.comet.model.type.CometMatchState;
import com.altarex.comet.model.type.CometScenarioIdType;
import com.altarex.comet.model.type.CometScenarioPlayablePreRequisite;
import com.altarex.comet.model.type.CometScreenType;
import com.altarex.comet.model.type.CometTouchType;
import com.altarex.comet.screen.CometScreenMatch;
import com.altarex.comet.util.CometUtil;

import java.util.List;

public class CometInterMatchManager {
    /**
     * Holds the game whose managers this class calls and whose currentMatch field it replaces on
     * every start.
     */
    private final CometGame cometGame;

    //###############################################
    //# CONSTRUCTORS
    //###############################################
    public CometInterMatchManager(final CometGame inputCometGame) {
        cometGame = inputCometGame;
    }

    //###############################################
    //# PUBLIC
    //###############################################
    public void startNewMatch(final CometScenarioId inputScenarioId) {
        // A missing scenario yields null here, which buildPlayableMatchFromScenarioDef passes
        // through as a null match.
        final CometScenarioRawDef scenarioDef = getScenarioRawDef(inputScenarioId);
        final CometCurrentMatch newMatch = buildPlayableMatchFromScenarioDef(scenarioDef, false);

        // On failure the previous match is cleared rather than kept, and no screen switch or state
        // notification happens.
        if (newMatch == null) { //match could not be built
            cometGame.currentMatch = null;
            Gdx.app.log(this.getClass().getName(), "startNewMatch - Failed to build match from scen: " + inputScenarioId);
        }
        else {
            setCurrentMatch(newMatch);
        }
    }

    /**
     * Shared by every start path: stores the match first, then initializes particles, switches to
     * the match screen and fires the state-change callback, in that order.
     */
    private void setCurrentMatch(final CometCurrentMatch newMatch) {
        cometGame.currentMatch = newMatch;
        cometGame.particleManager.initializeForMatch();
        cometGame.setCurrentScreen(CometScreenType.MATCH);
        cometGame.onMatchStateChanged();
    }

    /**
     * Returns null only for a null definition; in editor mode the persisted play data is skipped,
     * so all player statistics stay zero.
     */
    private CometCurrentMatch buildPlayableMatchFromScenarioDef(final CometScenarioRawDef inputScenarioDef, final boolean isScenarioEditor) {
        if (inputScenarioDef == null) { //scenario not found
            return null;
        }

        //gets player play data from persisted data
        int playerBestStars = 0;
        int playerTries = 0;
        int playerVic1Star = 0;
        int playerVic2Star = 0;
        int playerVic3Star = 0;
        if (!isScenarioEditor) {
            final CometScenarioPlayDataRaw scenarioPlayData = cometGame.databaseManager.getScenarioPlayData(inputScenarioDef.scenarioId);
            if (scenarioPlayData != null) {
                playerBestStars = scenarioPlayData.getNumStars();
                playerTries = scenarioPlayData.playerCountLaunch;
                playerVic1Star = scenarioPlayData.playerCountVictoryOneStar;
                playerVic2Star = scenarioPlayData.playerCountVictoryTwoStars;
                playerVic3Star = scenarioPlayData.playerCountVictoryThreeStars;
            }
        }

        final CometCurrentMatch newMatch;
        // A fresh random match token is generated on each build, so rebuilding the same scenario
        // gives a different token.
        newMatch = new CometCurrentMatch(cometGame, isScenarioEditor, inputScenarioDef, inputScenarioDef.scenarioId, inputScenarioDef.categoryId,//ids
                CometUtil.generateRandomMatchToken(), inputScenarioDef.scenarioName, //match token, and use scenario name
                inputScenarioDef.numAvailStarPlacements, //number of available placements
                playerBestStars, playerTries, playerVic1Star, playerVic2Star, playerVic3Star, //player data
                inputScenarioDef.downloadTimesPlayed, inputScenarioDef.successRate, inputScenarioDef.scenNumInCateg); //official data

        newMatch.pixelsPerAu = inputScenarioDef.pixelsPerAu;
        newMatch.simulationSpeedFactor = inputScenarioDef.simulationSpeedFactor;

        // Each stored placement becomes one body, with its definition looked up by the placement's
        // body type.
        for (CometBodyRawPlacement placement : inputScenarioDef.placements) {
            final CometBodyRawDef bodyDef = cometGame.databaseManager.getBodyRawDef(placement.bodyType);

            final CometBody body;
            body = new CometBody(cometGame, bodyDef, placement);

            // Only fixed placements get their start coordinates here; other bodies keep the
            // position the CometBody constructor gives them.
            if (placement.isFixed) {
                body.currentPosX = placement.posStartX;
                body.currentPosY = placement.posStartY;
            }

            newMatch.bodies.add(body);
        }

        // The comet is always appended last as a non-fixed placement at zero coordinates, so
        // restartMatch can recognise it by body type and reset it to the origin.
        final CometBodyRawPlacement cometPlacement = new CometBodyRawPlacement(inputScenarioDef.scenarioId, CometBodyType.COMET, 0, 0, 0, 0, false);
        newMatch.bodies.add(new CometBody(cometGame, cometGame.databaseManager.getBodyRawDef(CometBodyType.COMET), cometPlacement));

        return newMatch;
    }

    public List<CometBodyRawPlacement> getRawPlacementsOfScenario(final CometScenarioId inputScenarioId) {
        return cometGame.databaseManager.getPlacementsOfScenario(inputScenarioId);
    }

    public CometScenarioRawDef getScenarioRawDef(final CometScenarioId inputScenarioId) {
        return cometGame.databaseManager.getScenarioDef(inputScenarioId);
    }

    /**
     * With keepPlacedBodies true, player-placed bodies stay where they are and only hits, drift
     * and the comet are reset; with false, available placements are reset and every non-fixed,
     * non-comet body is removed.
     */
    public void restartMatch(final boolean keepPlacedBodies) {
        cometGame.currentMatch.numStarsCurrentMatch = 0;
        cometGame.currentMatch.isCameraFollowingComet = false;
        // Sends a touch-up to the background space manager before the reset.
        cometGame.backgroundSpaceManager.updateSpaceTouchInfo(CometTouchType.TOUCH_UP);

        //removes any interaction between bodies
        for (CometBody body : cometGame.currentMatch.bodies) {
            body.resetHitByComet();
            body.isDrifting = false;
        }

        //resets comet position and speed
        final CometBody playerComet = cometGame.currentMatch.getPlayerComet();
        playerComet.resetForceAndVelocity();
        playerComet.currentPosX = 0;
        playerComet.currentPosY = 0;

        //resets position and speed of ALL available placement bodies
        for (CometBody body : cometGame.currentMatch.bodies) {
            // Only bodies whose placement type is AVAILABLE_PLACEMENT are reset, and only when
            // placed bodies are not kept.
            if (body.placement.getPlacementType() == CometCosmicPlacementType.AVAILABLE_PLACEMENT && !keepPlacedBodies) {
                body.resetForceAndVelocity();
                body.currentPosX = 0;
                body.currentPosY = 0;
            }
        }

        //remove non-fixed bodies (except the comet)
        if (!keepPlacedBodies) {
            // After each removal the index is set to -1, so the loop's increment restarts the scan
            // at 0 over the shifted list. Example: [fixed A, placed B, comet C] removes B at index
            // 1, then rescans A and C and ends.
            for (int i = 0; i < cometGame.currentMatch.bodies.size(); i++) {
                final CometBody refBody = cometGame.currentMatch.bodies.get(i);
                if (!refBody.placement.isFixed && refBody.bodyDef.bodyType != CometBodyType.COMET) {
                    cometGame.currentMatch.bodies.remove(refBody);
                    i = -1;
                }
            }
        }

        //occasionally refreshes the live play data
        if (MathUtils.random(11) == 7) {
            cometGame.currentMatch.recalculateLivePlayData();
        }

        // Any drag in progress is cancelled before the match returns to the body-placing state.
        cometGame.dragManager.setDragMode(CometDragState.NONE);
        cometGame.currentMatch.setMatchState(CometMatchState.PLACING_BODIES);

        //tells the match screen that the match has (re)started
        final Screen currentScreen = cometGame.getScreen();
        // Only the match screen is told about the restart; a null screen also fails the instanceof
        // test.
        if (currentScreen != null && currentScreen instanceof CometScreenMatch) {
            final CometScreenMatch screenMatch = (CometScreenMatch) currentScreen;
            screenMatch.onMatchStarted(keepPlacedBodies);
        }
    }

    /**
     * Builds in editor mode, so the match carries the stored scenario definition but no player
     * statistics.
     */
    public void startScenarioEditorForExistingScenario(final CometScenarioId inputScenarioId) {
        final CometScenarioRawDef scenarioDef = cometGame.databaseManager.getScenarioDef(inputScenarioId);
        final CometCurrentMatch existingScenarioMatch = buildPlayableMatchFromScenarioDef(scenarioDef, true);

        setCurrentMatch(existingScenarioMatch);
    }

    /**
     * Generates a new CUSTOM_PLAYER scenario id; the next number from preferences serves both as
     * scenNumInCateg and as the source of the default name.
     */
    public void startScenarioEditorForNewScenario() {
        final String newUniqueScenarioToken = CometUtil.generateRandomScenarioToken();
        final int scenNumInCateg = cometGame.prefsManager.getNextCustomScenarioNumberInCateg();

        final CometScenarioId newUniqueScenarioId = new CometScenarioId(newUniqueScenarioToken, CometScenarioIdType.CUSTOM_PLAYER);

        // No raw definition, category 0 and zero placements are given, so the editor starts with
        // an empty body list.
        final CometCurrentMatch newScenarioMatch = new CometCurrentMatch(cometGame, true, null, newUniqueScenarioId, 0, //scenario & category
                CometUtil.generateRandomMatchToken(), CometUtil.generateDefaultScenarioName(scenNumInCateg), 0,//matchToken & scenName & numPlacements
                0, 0, 0, 0, 0,//player data
                0, 0, scenNumInCateg);//official data

        setCurrentMatch(newScenarioMatch);
    }

    public boolean saveCurrentScenario() {
        boolean saved = false;

        // Saving outside the editor is logged as a handled exception and returns false.
        if (!cometGame.currentMatch.isScenarioEditor) {
            CometErrorManager.logHandledException("SAVING_NON_SCENARIO", "Scen Id: " + cometGame.currentMatch.scenarioId);
        }

        //only saves if it has something to save of course (avoiding empty placement scenarios!), the comet is no placement
        else if (cometGame.currentMatch.bodies.size() > (cometGame.currentMatch.getPlayerComet() == null ? 0 : 1)) {
            saved = cometGame.databaseManager.saveScenarioFromMatch(cometGame.currentMatch);
        }

        return saved;
    }

    public void deleteScenario(final CometScenarioId inputScenarioIdToDelete) {
        cometGame.databaseManager.deleteScenario(inputScenarioIdToDelete);
    }

    public CometScenarioPlayDataRaw getScenarioPlayData(final CometScenarioId inputScenarioId) {
        return cometGame.databaseManager.getScenarioPlayData(inputScenarioId);
    }

    /**
     * Counts launch pads, final goals and intermediate goals in the stored placements and compares
     * each against its type's minCount. Checks run in that order and the first shortfall is
     * returned.
     */
    public CometScenarioPlayablePreRequisite getScenarioPlayablePreRequisite(final CometScenarioId inputScenarioId) {
        final CometScenarioRawDef scenarioDef = cometGame.databaseManager.getScenarioDef(inputScenarioId);

        if (scenarioDef != null) {
            int numLaunch = 0;
            int numFinalGoal = 0;
            int numIntermGoal = 0;

            for (CometBodyRawPlacement placement : scenarioDef.placements) {
                if (placement.bodyType == CometBodyType.LAUNCH) {
                    numLaunch++;
                }
                if (placement.bodyType == CometBodyType.FINAL_GOAL) {
                    numFinalGoal++;
                }
                if (placement.bodyType == CometBodyType.INTERM_GOAL) {
                    numIntermGoal++;
                }
            }
            if (numLaunch < CometBodyType.LAUNCH.minCount) {
                return CometScenarioPlayablePreRequisite.MISSING_LAUNCH_PAD;
            }
            if (numFinalGoal < CometBodyType.FINAL_GOAL.minCount) {
                return CometScenarioPlayablePreRequisite.MISSING_FINAL_GOAL;
            }
            if (numIntermGoal < CometBodyType.INTERM_GOAL.minCount) {
                return CometScenarioPlayablePreRequisite.MISSING_INTERM_GOALS;
            }
            return CometScenarioPlayablePreRequisite.NONE_SCENARIO_IS_PLAYABLE;
        }
        // An unknown scenario id is reported as playable.
        return CometScenarioPlayablePreRequisite.NONE_SCENARIO_IS_PLAYABLE;//by default, we allow it
    }

    public boolean isScenarioPlayable(final CometScenarioId inputScenarioId) {
        boolean playable = true;
        // Only custom player scenarios are checked; a null id or any other id type counts as
        // playable.
        if (inputScenarioId != null && inputScenarioId.type == CometScenarioIdType.CUSTOM_PLAYER) {
            final CometScenarioPlayablePreRequisite savePreReq = getScenarioPlayablePreRequisite(inputScenarioId);
            if (savePreReq != CometScenarioPlayablePreRequisite.NONE_SCENARIO_IS_PLAYABLE) {
                playable = false;
            }
        }
        return playable;
    }

    public int calculateGoalPercentComplete(final CometScenarioCategoryRawDef rawCategory, final boolean isChallengeMode) {
        if (rawCategory == null) {
            return 0;
        }

        final int totalScenarios = rawCategory.thisCategTotalScenarios;
        final int completedScenarios;
        // Challenge mode counts only three-star completions; otherwise one-star completions count.
        if (isChallengeMode) {
            completedScenarios = rawCategory.thisCategCompletedThreeStar;
        }
        else {
            completedScenarios = rawCategory.thisCategCompletedOneStar;
        }

        // An empty category reports 100. Otherwise the float ratio is truncated by the int cast: 7
        // of 20 gives 35, and 2 of 3 gives 66, not 67.
        return totalScenarios == 0 ? 100 : (int) (100 * (float) completedScenarios / (float) totalScenarios);
    }

    public int getCountOfAcedLevels(final boolean isOfficial) {
        // Counts scenarios completed with three stars, split by official or not.
        return cometGame.databaseManager.getCountOfScenariosWithThreeStars(isOfficial);
    }

    public int getNumberOfSubmittedScenarios() {
        return cometGame.databaseManager.getCountOfSubmittedScenarios();
    }

    public boolean hasFinishedEasyInitialLevels() {
        return cometGame.databaseManager.hasFinishedEasyInitialLevels();
    }
}
