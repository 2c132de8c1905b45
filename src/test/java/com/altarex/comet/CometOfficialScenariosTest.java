/*
 * Plays the official scenarios on a simulated device. It covers menu navigation and the sound
 * choice surviving a restart, the locked-category panel, winning both Easy scenarios and unlocking
 * Medium, the ways a match ends or restarts, the star count, and the match-end panel with its
 * rating prompt. It also checks the next-scenario lookup, the launch cache and the category lock
 * rule. Menus are reached by taps at fixed screen coordinates or on shown text, so a change to the
 * menu layout moves the coordinates these tests use.
 */
package com.altarex.comet;

import com.altarex.comet.device.CometDevice;
import com.altarex.comet.model.entity.CometBody;
import com.altarex.comet.model.entity.CometScenarioId;
import com.altarex.comet.model.entity.rawdef.CometScenarioCategoryRawDef;
import com.altarex.comet.model.type.CometMainMenuState;
import com.altarex.comet.model.type.CometMatchFinishedMode;
import com.altarex.comet.model.type.CometMatchState;
import com.altarex.comet.model.type.CometScenarioIdType;
import com.altarex.comet.model.type.CometScreenType;
import com.badlogic.gdx.math.Vector2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = CometDevice.QUALIFIERS)
public class CometOfficialScenariosTest {

    private CometDevice device;
    private CometGame game;

    private void startAtHome() {
        // JUnit makes a new test instance for each test, so device is null on each test's first
        // call. Later calls within the same test restart the device, and game is read again so
        // assertions see the new game object.
        device = device == null ? CometDevice.start() : CometDevice.restart();
        device.frames(90);
        game = device.activity.cometGame;
    }

    private void openCategory(String categoryName) {
        // The tap at (240, 506) on the home screen opens category selection, as the menu test
        // shows. The category is then picked by its shown name.
        device.tap(240, 506);
        device.frames(40);
        device.tapShown(categoryName);
        device.frames(40);
    }

    @Test
    public void menusWalkBackAndSoundChoiceSurvivesRestart() {
        startAtHome();
        device.tap(240, 506);
        device.frames(40);
        assertTrue(device.show().contains("\"Select Category\""));
        device.tapShown("Easy");
        device.frames(40);
        assertTrue(device.show().contains("\"Play: Easy\""));
        device.back();
        device.frames(40);
        assertTrue(device.show().contains("\"Select Category\""));
        device.back();
        device.frames(40);
        assertFalse(device.show().contains("\"Select Category\""));

        // The tap at (45, 41) turns sound off. The restart that follows reads the preference from
        // the new game object.
        device.tap(45, 41);
        assertFalse(game.prefsManager.isSoundEnabled());
        startAtHome();
        assertFalse(game.prefsManager.isSoundEnabled());

        // BACK on the home screen finishes the activity once the main looper has run its queued
        // work.
        device.back();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(device.activity.isFinishing());
    }

    @Test
    public void lockedCategoryShowsItsWaysToUnlockAndCloseReturns() {
        startAtHome();
        openCategory("Medium");
        final String panel = device.show();
        assertTrue(panel.contains("\"Medium is Locked!\""));
        assertTrue(panel.contains("on Easy (0% complete)"));
        device.tapShown("CLOSE");
        device.frames(40);
        assertTrue(device.show().contains("\"Select Category\""));

        // Easy has nothing to unlock it by: asked for its locked panel, the menu asks for the categories again.
        game.selectedCategoryId = 1;
        game.setTargetMainMenuState(CometMainMenuState.PLAY_CATEGORY_LOCKED);
        device.frames(60);
        assertEquals(CometMainMenuState.PLAY_HOME, game.getTargetMainMenuState());
    }

    @Test
    public void winningEveryEasyScenarioStoresResultsAndUnlocksMediumAfterRestart() {
        startAtHome();
        openCategory("Easy");
        // Opening scenario "1" shows the welcome dialog, since this fresh device has not finished
        // the tutorial.
        device.tapShown("1");
        device.frames(40);
        assertEquals(CometScreenType.MATCH, device.screen().screenType);
        assertTrue(device.show().contains("\"Welcome!\""));
        CometPlays.closeTutorial(device);
        assertTrue(game.prefsManager.isTutorialComplete());

        CometPlays.launchStraightUp(device);
        assertEquals(CometMatchState.SIMULATING_FLY, game.currentMatch.getMatchState());
        // Three stars are one for the win plus one for each of the two intermediate goals passed,
        // the rule checked in the star test.
        CometPlays.flyUntilFinished(device);
        assertEquals(CometMatchFinishedMode.VICTORY, game.currentMatch.finished.matchEndMode);
        assertEquals(3, game.currentMatch.finished.numStars);
        device.frames(60);
        assertTrue(device.show().contains("\"Perfect!!\""));
        final CometScenarioId easy01 = new CometScenarioId("easy01", CometScenarioIdType.OFFICIAL);
        assertEquals(3, game.databaseManager.getScenarioPlayData(easy01).getNumStars());
        assertEquals(1, game.databaseManager.getNumberOfLaunchesOfScenario(easy01));

        // Next plays the category's second scenario; after the last one it returns to the list.
        device.tap(352, 715);
        device.frames(40);
        assertEquals("easy02", game.currentMatch.scenarioId.scenToken);
        CometPlays.launchStraightUp(device);
        CometPlays.flyUntilFinished(device);
        assertEquals(CometMatchFinishedMode.VICTORY, game.currentMatch.finished.matchEndMode);
        device.frames(60);
        device.tap(352, 715);
        device.frames(40);
        assertTrue(device.show().contains("\"Play: Easy\""));
        // Category 2 is Medium; once both Easy scenarios are won, it must report unlocked.
        assertFalse(game.databaseManager.getCategoryById(2).isLocked());

        // After a restart the statics are rebuilt; the first visit must still show Medium open.
        startAtHome();
        openCategory("Medium");
        assertTrue(device.show().contains("\"Play: Medium\""));
    }

    @Test
    public void crashingDriftingAndReleasingOffThePadEndOrRestartTheMatch() {
        startAtHome();
        openCategory("Easy");
        device.tapShown("2");
        device.frames(40);
        CometPlays.closeTutorial(device);

        CometPlays.launchStraightUp(device);
        final CometBody planet = game.currentMatch.bodies.get(1);
        // Right after launch, the comet is put at the x of the planet at index 1 and 60 lower in y
        // than its centre, so the flight runs into it.
        game.currentMatch.getPlayerComet().currentPosX = planet.currentPosX;
        game.currentMatch.getPlayerComet().currentPosY = planet.currentPosY - 60;
        CometPlays.flyUntilFinished(device);
        assertEquals(CometMatchFinishedMode.DEFEAT_CRASHED, game.currentMatch.finished.matchEndMode);

        CometPlays.launchStraightUp(device);
        // A large x and a velocity of 30000 in +x carry the comet away until the match declares it
        // drifting.
        game.currentMatch.getPlayerComet().currentPosX = 11990;
        game.currentMatch.getPlayerComet().currentVelocityX = 30000;
        CometPlays.flyUntilFinished(device);
        assertEquals(CometMatchFinishedMode.DEFEAT_DRIFTING, game.currentMatch.finished.matchEndMode);
        device.frames(60);
        assertTrue(device.show().contains("\"Drifted...\""));

        // A comet let go off the pad explodes and the match starts again.
        final CometBody pad = game.currentMatch.getLaunchArea();
        // The comet is pressed at the pad's centre, moved 500 left of the pad in the model, and
        // released at the same screen point. The match must have no finished result and be back to
        // placing bodies.
        final Vector2 centre = CometPlays.padCentre(device);
        device.press(centre.x, centre.y);
        assertEquals(CometMatchState.DRAGGING_COMET, game.currentMatch.getMatchState());
        game.currentMatch.getPlayerComet().currentPosX = pad.currentPosX - 500;
        device.release(centre.x, centre.y);
        assertNull(game.currentMatch.finished);
        assertEquals(CometMatchState.PLACING_BODIES, game.currentMatch.getMatchState());
    }

    @Test
    public void starsCountOneForTheWinAndOneForEachIntermediateGoalPassed() {
        startAtHome();
        openCategory("Easy");
        device.tapShown("1");
        device.frames(40);
        CometPlays.closeTutorial(device);

        CometPlays.launchStraightUp(device);
        final CometBody goal = game.currentMatch.getGoalWormholeBody();
        // Starting just below the goal wormhole skips every intermediate goal, so the win earns
        // one star.
        game.currentMatch.getPlayerComet().currentPosX = goal.currentPosX;
        game.currentMatch.getPlayerComet().currentPosY = goal.currentPosY - 10;
        CometPlays.flyUntilFinished(device);
        assertEquals(CometMatchFinishedMode.VICTORY, game.currentMatch.finished.matchEndMode);
        assertEquals(1, game.currentMatch.finished.numStars);
        device.frames(60);
        assertTrue(device.show().contains("\"Victory\""));

        // BACK on the finished panel restarts the match, as the panel test also shows, so a new
        // launch can follow.
        device.back();
        CometPlays.launchStraightUp(device);
        // Starting 100 below body 2 passes that one goal before the finish, so the win earns 1 + 1
        // = 2 stars.
        final CometBody secondGoal = game.currentMatch.bodies.get(2);
        game.currentMatch.getPlayerComet().currentPosY = secondGoal.currentPosY - 100;
        CometPlays.flyUntilFinished(device);
        assertEquals(2, game.currentMatch.finished.numStars);
    }

    @Test
    public void matchEndPanelButtonsAndRating() {
        startAtHome();
        // The extra 120 launches are what the rating prompt on the panel waits for.
        game.prefsManager.incrementNumberOfLaunches(120);
        openCategory("Easy");
        device.tapShown("1");
        device.frames(40);
        CometPlays.closeTutorial(device);
        CometPlays.launchStraightUp(device);
        CometPlays.flyUntilFinished(device);
        device.frames(60);

        // After 120 launches the panel asks for a rating; yes opens the store's page.
        device.tapShown("Yes");
        device.frames(5);
        // The store's details page is opened with the app's own package name.
        // getNextStartedActivity returns the intent that Robolectric recorded for it.
        assertEquals("market://details?id=" + device.activity.getPackageName(),
                shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        device.frames(20);

        // Play again restarts the scenario and shows the one-time Multi Launch dialog.
        device.tap(240, 715);
        device.frames(40);
        assertEquals(CometMatchState.PLACING_BODIES, game.currentMatch.getMatchState());
        assertEquals("easy01", game.currentMatch.scenarioId.scenToken);
        device.tapShown("OK, GOT IT!");
        assertTrue(game.prefsManager.isShownDialogAboutMultiLaunch());

        // BACK on the panel restarts; the stats button reopens the panel; Exit goes back to the category.
        CometPlays.launchStraightUp(device);
        CometPlays.flyUntilFinished(device);
        device.frames(60);
        device.back();
        device.frames(10);
        assertEquals(CometMatchState.PLACING_BODIES, game.currentMatch.getMatchState());
        device.tapShown("CometHudButtonOpenMatchEndPanel");
        device.frames(40);
        assertTrue(device.show().contains("\"YOUR BEST:\""));
        // The tap at (128, 715) is Exit on the reopened panel.
        device.tap(128, 715);
        device.frames(40);
        assertTrue(device.show().contains("\"Play: Easy\""));
    }

    @Test
    public void nextScenarioFollowsTheNumberInTheCategory() {
        startAtHome();
        // Category 1 holds only easy01 and easy02, so easy02 has no next. The lookup goes by
        // number within a category, so medium01 leads to medium02.
        assertEquals("easy02", game.databaseManager.getNextOfficialScenarioOfCategory(1, "easy01").scenarioId.scenToken);
        assertNull(game.databaseManager.getNextOfficialScenarioOfCategory(1, "easy02"));
        assertEquals("medium02", game.databaseManager.getNextOfficialScenarioOfCategory(2, "medium01").scenarioId.scenToken);

        // A scenario that is not there starts no match.
        game.interMatchManager.startNewMatch(new CometScenarioId("easy03", CometScenarioIdType.OFFICIAL));
        assertNull(game.currentMatch);
    }

    @Test
    public void launchCacheCountsEachRunOfTheSameScenario() {
        startAtHome();
        final CometScenarioId easy01 = new CometScenarioId("easy01", CometScenarioIdType.OFFICIAL);
        final CometScenarioId easy02 = new CometScenarioId("easy02", CometScenarioIdType.OFFICIAL);
        // Four launches, three of easy01 and one of easy02, stay in the cache and count as zero
        // until the flush.
        for (CometScenarioId id : new CometScenarioId[]{easy01, easy01, easy02, easy01}) {
            game.databaseManager.addLaunchTryData(id, "m", 0, 0, 0, 0);
        }
        assertEquals(0, game.databaseManager.getNumberOfLaunchesOfScenario(easy01));
        game.databaseManager.launchTryFlushCache();
        assertEquals(3, game.databaseManager.getNumberOfLaunchesOfScenario(easy01));
        assertEquals(1, game.databaseManager.getNumberOfLaunchesOfScenario(easy02));

        // The 13th launch flushes by itself.
        for (int i = 0; i < 13; i++) game.databaseManager.addLaunchTryData(easy02, "m", 0, 0, 0, 0);
        // 1 from the earlier flush plus the 13 new launches gives 14.
        assertEquals(14, game.databaseManager.getNumberOfLaunchesOfScenario(easy02));
    }

    @Test
    public void categoryLockOpensWithEitherTheGoalOrTheChallenge() {
        // The arguments are goalId, challengeId, goal done and total, then challenge done and
        // total. With no ids the category is open. Goal 1 of 2 locks it and 2 of 2 opens it. With
        // a challenge as well, 1 of 2 on both stays locked, but 2 of 2 on the challenge opens it
        // while the goal is still at 1 of 2.
        assertFalse(category(0, 0, 0, 0, 0, 0).isLocked());
        assertTrue(category(1, 0, 1, 2, 0, 0).isLocked());
        assertFalse(category(1, 0, 2, 2, 0, 0).isLocked());
        assertTrue(category(1, 3, 1, 2, 1, 2).isLocked());
        assertFalse(category(1, 3, 1, 2, 2, 2).isLocked());
    }

    private static CometScenarioCategoryRawDef category(int goalId, int challengeId, int goalDone, int goalTotal, int challengeDone, int challengeTotal) {
        // Only the two ids and the four done/total counts vary; every other constructor argument
        // is fixed, for a category with id 4.
        return new CometScenarioCategoryRawDef(4, "C", null, goalId, challengeId, 0, 0, 2, goalDone, goalTotal, challengeDone, challengeTotal);
    }
}
