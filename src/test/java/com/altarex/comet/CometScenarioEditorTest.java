/*
 * Drives the scenario editor through the simulated device the way a player would, by tapping and
 * dragging on screen, then checks the result through the current match, the intra-match manager
 * and the database manager. Each test first calls openEditorOfFirstScenario, which sets the device
 * and game fields that every other helper here reads. Top-bar drags go through
 * CometPlays.dragFromEditorItem, which finds items by scanning the device's shown layout text, so
 * the item indices depend on the bar's left-to-right order. The frame counts after taps give
 * screen changes time to settle before the next assertion.
 */
package com.altarex.comet;

import com.altarex.comet.device.CometDevice;
import com.altarex.comet.model.entity.CometBody;
import com.altarex.comet.model.entity.CometScenarioId;
import com.altarex.comet.model.entity.rawdef.CometBodyRawPlacement;
import com.altarex.comet.model.entity.rawdef.CometScenarioRawDef;
import com.altarex.comet.model.type.CometBodyType;
import com.altarex.comet.model.type.CometMatchFinishedMode;
import com.altarex.comet.model.type.CometScenarioDefType;
import com.altarex.comet.model.type.CometScenarioIdType;
import com.altarex.comet.model.type.CometScreenType;
import com.badlogic.gdx.math.Vector2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Uses the qualifiers CometDevice declares, so every test runs on the same simulated screen that
 * the tapped and dragged coordinates assume.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = CometDevice.QUALIFIERS)
public class CometScenarioEditorTest {

    /**
     * Set by openEditorOfFirstScenario and null until it runs, so a helper called before it fails.
     */
    private CometDevice device;
    private CometGame game;

    /** HOME's create button: with no scenario yet, the editor opens by itself over My Scenarios. */
    private void openEditorOfFirstScenario() {
        // A fresh device for each test; ninety frames carry it from the splash to the main menu,
        // as CometStartTest checks.
        device = CometDevice.start();
        device.frames(90);
        // Read only after start, because cometGame belongs to this device's activity.
        game = device.activity.cometGame;
        device.tap(119, 713);
        // These frames cover the change into the editor, so the first top-bar drag finds editor
        // items in the shown layout.
        device.frames(90);
    }

    /**
     * Tests pass only an item index and a drop point; an AssertionError is thrown if the bar shows
     * fewer matching items than the index needs.
     */
    private void dragFrom(int item, float x, float y) {
        CometPlays.dragFromEditorItem(device, item, x, y);
    }

    /**
     * Reads the editor's own bookkeeping rather than the screen, so a body removed on drop no
     * longer counts.
     */
    private int count(CometBodyType type) {
        return game.intraMatchManager.getCountOfFixedPlacements(type);
    }

    /**
     * Places one launch pad, two intermediate goals and a final goal, the set after which PLAY
     * shows. The drop points are spaced vertically so that no body lands on another, which would
     * remove it; the 25 frames let the HUD update before PLAY is looked for.
     */
    private void buildPlayableGalaxy() {
        dragFrom(CometPlays.LAUNCH_ITEM, 200, 600);
        dragFrom(CometPlays.INTERM_ITEM, 240, 450);
        dragFrom(CometPlays.INTERM_ITEM, 240, 350);
        dragFrom(CometPlays.FINAL_ITEM, 240, 220);
        device.frames(25);
    }

    @Test
    public void createButtonOpensTheEditorByItselfAndLeavingItReturnsToMyScenarios() {
        openEditorOfFirstScenario();
        assertEquals(CometScreenType.MATCH, device.screen().screenType);
        assertTrue(game.currentMatch.isScenarioEditor);
        assertEquals("My Scenario 1", game.currentMatch.scenarioName);
        // Kept so the saved placements can be looked up later and this scenario can be told apart
        // from the next new one.
        final String firstToken = game.currentMatch.scenarioId.scenToken;

        // A name of only stripped characters gets the default name.
        game.intraMatchManager.updateScenarioName("; /");
        assertEquals("My Scenario 1", game.currentMatch.scenarioName);

        // Leaving saves it, unless the galaxy is still empty.
        dragFrom(CometPlays.LAUNCH_ITEM, 200, 600);
        device.tapShown("CometHudButtonMatchExit");
        device.frames(60);
        assertEquals(CometScreenType.MAIN_MENU, device.screen().screenType);
        assertTrue(device.show().contains("\"My Scenarios\""));
        // Exactly one player scenario is stored after the first exit.
        assertEquals(1, game.databaseManager.getAllCustomScenarios(CometScenarioIdType.CUSTOM_PLAYER).size());

        // Emptied again in the editor, where the comet stays, it is not saved over.
        device.tap(88, 537);
        device.frames(40);
        // Removes the only body directly through the manager, leaving the galaxy empty.
        game.intraMatchManager.removePlacedBody(game.currentMatch.getLaunchArea());
        device.tapShown("CometHudButtonMatchExit");
        device.frames(60);
        // The stored copy still holds its one launch pad, so the empty state was not written over
        // it.
        assertEquals(1, game.databaseManager.getPlacementsOfScenario(new CometScenarioId(firstToken, CometScenarioIdType.CUSTOM_PLAYER)).size());

        // The list's new-scenario button starts another, empty one.
        device.tap(240, 107);
        device.frames(40);
        assertTrue(game.currentMatch.isScenarioEditor);
        assertFalse(firstToken.equals(game.currentMatch.scenarioId.scenToken));
        assertEquals(0, game.currentMatch.bodies.size());
    }

    @Test
    public void bodiesKeepTheirLimitsAndAreRemovedOnTheTrashCanOrOverAnotherBody() {
        openEditorOfFirstScenario();
        // With nothing placed yet, the HUD text reads MISSING 2; after the playable set is built,
        // PLAY shows instead.
        assertTrue(device.show().contains("\"MISSING 2\""));
        buildPlayableGalaxy();
        assertEquals(1, count(CometBodyType.LAUNCH));
        assertEquals(2, count(CometBodyType.INTERM_GOAL));
        assertTrue(device.show().contains("\"PLAY\""));

        // At the limit, the item moves the first body of its type instead of adding one.
        dragFrom(CometPlays.INTERM_ITEM, 100, 420);
        assertEquals(2, count(CometBodyType.INTERM_GOAL));
        final CometBody firstIntermGoal = game.intraMatchManager.getFirstPlacedBodyOfType(CometBodyType.INTERM_GOAL, false);
        assertEquals(100, device.onScreen(firstIntermGoal.currentPosX, firstIntermGoal.currentPosY).x, 2);
        // Eleven drags alternate between two rows 40 apart (y 290 for even i, y 250 for odd i), so
        // no star lands on a neighbour. The count ends at ten because the eleventh drag only moves
        // a star.
        for (int i = 0; i < 11; i++) dragFrom(CometPlays.STAR_ITEM, 40 + 40 * i, 290 - (i % 2) * 40);
        assertEquals(10, count(CometBodyType.STAR));

        // Dropped over another body, a new planet is removed; so is the first star on the trash can.
        dragFrom(CometPlays.PLANET_ITEM, 240, 220);
        assertEquals(0, count(CometBodyType.PLANET));
        final CometBody star = game.intraMatchManager.getFirstPlacedBodyOfType(CometBodyType.STAR, false);
        final Vector2 starOnScreen = device.onScreen(star.currentPosX, star.currentPosY);
        // The trash can slides in from the left, centred on the screen's height, while a body is dragged.
        device.drag(starOnScreen.x, starOnScreen.y, 33, 400, 15);
        assertEquals(9, count(CometBodyType.STAR));

        // Without its final goal the scenario is not playable and PLAY hides.
        final CometBody finalGoal = game.currentMatch.getGoalWormholeBody();
        final Vector2 goalOnScreen = device.onScreen(finalGoal.currentPosX, finalGoal.currentPosY);
        // The final goal is dragged off to 240, 450; afterwards no final goal is counted, so this
        // drop removed it.
        device.drag(goalOnScreen.x, goalOnScreen.y, 240, 450, 6);
        device.frames(25);
        assertEquals(0, count(CometBodyType.FINAL_GOAL));
        assertFalse(device.show().contains("\"PLAY\""));
    }

    @Test
    public void launchPadKeepsItsMinimumSizeAndAvailableStarsStayWithinOne() {
        openEditorOfFirstScenario();
        dragFrom(CometPlays.LAUNCH_ITEM, 150, 500);
        final CometBody pad = game.currentMatch.getLaunchArea();
        // Screen point of the pad's right edge at its stored Y. Grabbing 2 pixels inside it and
        // pulling 30 outward resizes the pad instead of moving it.
        final Vector2 corner = device.onScreen(pad.currentPosX + pad.placement.getWidth(), pad.currentPosY);
        device.drag(corner.x - 2, corner.y - 2, corner.x + 30, corner.y + 30, 5);
        assertTrue(pad.placement.getWidth() > 400);
        // Starts near where the first drag let go and pulls 300 inward; the pad still keeps at
        // least 200 in each dimension.
        device.drag(corner.x + 28, corner.y + 28, corner.x - 300, corner.y - 300, 5);
        assertTrue(pad.placement.getWidth() >= 200 && pad.placement.getHeight() >= 200);

        // Asking for 5 gives 1, and -1 then gives 0, which keeps the count between 0 and 1.
        game.intraMatchManager.adjustScenarioEditorAvailableStars(5);
        assertEquals(1, game.currentMatch.numAvailStarPlacements);
        game.intraMatchManager.adjustScenarioEditorAvailableStars(-1);
        assertEquals(0, game.currentMatch.numAvailStarPlacements);
    }

    @Test
    public void playSavesTheScenarioWhichTheListPlaysEditsAndDeletes() {
        openEditorOfFirstScenario();
        buildPlayableGalaxy();
        // One star added to the four bodies of the playable set makes the five placements checked
        // below.
        dragFrom(CometPlays.STAR_ITEM, 400, 300);
        // Captured before PLAY so it can be compared with the scenario that is then played.
        final CometScenarioId scenarioId = game.currentMatch.scenarioId;
        device.tapShown("PLAY");
        device.frames(40);
        assertFalse(game.currentMatch.isScenarioEditor);
        assertEquals(scenarioId.scenToken, game.currentMatch.scenarioId.scenToken);

        // The scenario went through the dynamic database: header and placements.
        final CometScenarioRawDef header = game.databaseManager.getScenarioDef(scenarioId);
        assertEquals("My Scenario 1", header.scenarioName);
        final List<CometBodyRawPlacement> placements = game.databaseManager.getPlacementsOfScenario(scenarioId);
        assertEquals(5, placements.size());
        // A downloaded scenario with a speed factor of 2.5 checks that the factor survives a save
        // and a read; the other constructor values are not asserted here.
        final CometScenarioId slowId = new CometScenarioId("slowscenario", CometScenarioIdType.CUSTOM_DOWNLOADED);
        assertTrue(game.databaseManager.saveDownloadedScenario(new CometScenarioRawDef(slowId, 0, 40, 2.5f, 1, "Slow", CometScenarioDefType.CUSTOM_DOWNLOADED_PLAYED, false, 0, 0, 0, false)));
        assertEquals(2.5f, game.databaseManager.getScenarioDef(slowId).simulationSpeedFactor, 0);

        // Winning one's own scenario stores its play data.
        CometPlays.closeTutorial(device);
        final CometBody goal = game.currentMatch.getGoalWormholeBody();
        CometPlays.launchStraightUp(device);
        // After the launch, the comet is placed 10 units from the goal's position so it arrives
        // within the hundred frames below.
        game.currentMatch.getPlayerComet().currentPosX = goal.currentPosX;
        game.currentMatch.getPlayerComet().currentPosY = goal.currentPosY - 10;
        for (int i = 0; i < 100 && !game.currentMatch.isFinished(); i++) device.frames(1);
        assertEquals(CometMatchFinishedMode.VICTORY, game.currentMatch.finished.matchEndMode);
        // After the win, the scenario's play data records one star.
        assertEquals(1, game.databaseManager.getScenarioPlayData(scenarioId).getNumStars());

        // The match's edit button reopens the editor with the saved placements.
        device.frames(60);
        device.back();
        device.tapShown("CometHudButtonMatchEditMatchBeingPlayed");
        device.frames(40);
        assertTrue(game.currentMatch.isScenarioEditor);
        // All five stored placements come back in the reopened editor.
        assertEquals(5, game.intraMatchManager.getCountOfFixedPlacements());
        device.tapShown("CometHudButtonMatchExit");
        device.frames(60);

        // Delete asks first; Yes removes header and placements.
        device.tapShown("My Scenario 1");
        device.frames(40);
        // Tapping the name in the list opens the saved scenario as a match; exiting it leads back
        // to the list.
        assertEquals(CometScreenType.MATCH, device.screen().screenType);
        device.tapShown("CometHudButtonMatchExit");
        device.frames(60);
        // The shown layout is split at each "touch ImageButton [" and the fifth piece is taken,
        // which is the fourth image button listed. Its first two numbers are the button's
        // position, and tapping 5 pixels in from that point lands on the button.
        final String[] deleteButton = device.show().split("touch ImageButton \\[")[4].split("]")[0].split("[, x]");
        device.tap(Float.parseFloat(deleteButton[0]) + 5, Float.parseFloat(deleteButton[1]) + 5);
        device.frames(20);
        assertTrue(device.show().contains("\"Delete Scenario\""));
        device.tapShown("Yes");
        device.frames(20);
        // Yes removes both the header and the placements of this scenario.
        assertEquals(0, game.databaseManager.getAllCustomScenarios(CometScenarioIdType.CUSTOM_PLAYER).size());
        assertEquals(0, game.databaseManager.getPlacementsOfScenario(scenarioId).size());
    }

    @Test
    public void unfinishedScenarioAsksToBeFinishedBeforePlay() {
        openEditorOfFirstScenario();
        dragFrom(CometPlays.LAUNCH_ITEM, 200, 600);
        device.tapShown("CometHudButtonMatchExit");
        device.frames(60);
        // The saved scenario holds only a launch pad, so the inter-match manager reports it as not
        // playable.
        assertFalse(game.interMatchManager.isScenarioPlayable(game.databaseManager.getAllCustomScenarios(CometScenarioIdType.CUSTOM_PLAYER).get(0).scenarioId));
        // Tapping it in the list shows a request to finish the scenario instead of opening a
        // match.
        device.tapShown("My Scenario 1");
        device.frames(20);
        assertTrue(device.show().contains("\"Finish Your Scenario!\""));
    }
}
