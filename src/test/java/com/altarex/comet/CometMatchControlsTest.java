/*
 * Drives the match screen through a simulated device to check the in-match controls. It covers the
 * speed dial and a wormhole tap spending power-ups once goals are passed, camera pan, pinch zoom
 * and the centre-camera button, and dragging, moving and removing an available star. Each test
 * builds its own device through startMatch, which marks the tutorial done and opens an official
 * scenario directly instead of going through the menus. Touches are then fed in screen pixels, and
 * frames are advanced so the game processes them before the assertions read the match state.
 */
package com.altarex.comet;

import com.altarex.comet.device.CometDevice;
import com.altarex.comet.model.entity.CometBody;
import com.altarex.comet.model.entity.CometScenarioId;
import com.altarex.comet.model.type.CometBodyType;
import com.altarex.comet.model.type.CometPowerUpType;
import com.altarex.comet.model.type.CometScenarioIdType;
import com.altarex.comet.screen.CometScreenMatch;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = CometDevice.QUALIFIERS)
public class CometMatchControlsTest {

    private CometDevice device;
    private CometGame game;

    /**
     * The first frames run before the game object is read and the match is started. The later ones
     * let the new match settle before the test touches it.
     */
    private void startMatch(String scenToken) {
        device = CometDevice.start();
        device.frames(90);
        game = device.activity.cometGame;
        game.prefsManager.setTutorialFinished();
        game.interMatchManager.startNewMatch(new CometScenarioId(scenToken, CometScenarioIdType.OFFICIAL));
        device.frames(40);
    }

    /**
     * Advances one frame at a time until at least numPickedGoals power-ups are picked, giving up
     * silently after 300 frames, then runs one further frame. A timeout shows up only as a failed
     * assertion in the caller.
     */
    private void waitFor(int numPickedGoals) {
        for (int i = 0; i < 300 && game.currentMatch.getNumberOfPickedPowerUps() < numPickedGoals; i++) device.frames(1);
        device.frames(1);
    }

    @Test
    public void speedDialAndWormholeSpendThePowerUpsOfPassedGoals() {
        startMatch("easy01");
        CometPlays.launchStraightUp(device);

        // Before any goal is passed, the dial spends nothing.
        device.drag(240, 695, 240, 620, 3);
        assertTrue(game.currentMatch.powerupActivations.isEmpty());

        // Once the first power-up is picked, the same drag as before spends exactly one, a speed
        // boost.
        waitFor(1);
        assertTrue(game.currentMatch.hasAvailablePowerups);
        device.drag(240, 695, 240, 620, 3);
        assertEquals(1, game.currentMatch.powerupActivations.size());
        assertEquals(CometPowerUpType.BOOST_SPEED, game.currentMatch.powerupActivations.get(0).powerupType);

        // After the second pick, the goal wormhole's world position is converted to screen pixels
        // and tapped, which spends the grow-wormhole power-up.
        waitFor(2);
        final CometBody goal = game.currentMatch.getGoalWormholeBody();
        final Vector2 goalOnScreen = device.onScreen(goal.currentPosX, goal.currentPosY);
        device.tap(goalOnScreen.x, goalOnScreen.y);
        assertEquals(1, game.currentMatch.powerupActiveGrowWormhole);
    }

    @Test
    public void centreCameraFollowsTheCometAndTouchesPanAndPinch() {
        startMatch("easy01");
        final CometScreenMatch screen = (CometScreenMatch) device.screen();
        final float cameraX = screen.cameraMatch.position.x;
        // A 200-pixel drag to the right must lower the camera's x by more than 100.
        device.drag(100, 300, 300, 300, 5);
        assertTrue(screen.cameraMatch.position.x < cameraX - 100);

        final float zoom = screen.cameraMatch.zoom;
        // The fingers start at x 200 and 280, 80 pixels apart, and end 280 pixels apart. Spreading
        // them zooms in, which lowers zoom.
        spreadTwoFingers(200, 280);
        assertTrue(screen.cameraMatch.zoom < zoom);

        // The button is tapped once before the launch and once after it. Following must be on
        // after the second tap and off after the third.
        device.tapShown("CometHudButtonMatchCenterCamera");
        CometPlays.launchStraightUp(device);
        device.tapShown("CometHudButtonMatchCenterCamera");
        assertTrue(game.currentMatch.isCameraFollowingComet);
        device.frames(10);
        assertEquals(game.currentMatch.getPlayerComet().currentPosY, screen.cameraMatch.position.y, 50);
        device.tapShown("CometHudButtonMatchCenterCamera");
        assertFalse(game.currentMatch.isCameraFollowingComet);
    }

    /** Two fingers on a line moving 100 pixels apart each, as the multi-touch input hands them to the game. */
    private void spreadTwoFingers(int startX1, int startX2) {
        // Calls the game's input processor directly with pointers 0 and 1, so both touches are
        // down at the same time.
        final InputProcessor input = Gdx.input.getInputProcessor();
        input.touchDown(startX1, 400, 0, 0);
        input.touchDown(startX2, 400, 1, 0);
        // Five steps of 20 pixels move each finger 100 pixels outward, one frame apart. The
        // touch-ups land at the final positions.
        for (int i = 1; i <= 5; i++) {
            input.touchDragged(startX1 - 20 * i, 400, 0);
            input.touchDragged(startX2 + 20 * i, 400, 1);
            device.frames(1);
        }
        input.touchUp(startX1 - 100, 400, 0, 0);
        input.touchUp(startX2 + 100, 400, 1, 0);
    }

    @Test
    public void availableStarIsPlacedMovedAndRemovedWhenDroppedOnABody() {
        // hard02 allows one star placement. Tapping OK clears what the scenario shows first, so
        // the star icon can be dragged.
        startMatch("hard02");
        assertEquals(1, game.currentMatch.numAvailStarPlacements);
        device.tapShown("OK");
        final int bodiesBefore = game.currentMatch.bodies.size();

        // Dropping the icon at (100, 450) appends a new star at the end of the body list, not
        // fixed in place.
        final Vector2 starIcon = iconOfAvailableStar();
        device.drag(starIcon.x, starIcon.y, 100, 450, 5);
        assertEquals(bodiesBefore + 1, game.currentMatch.bodies.size());
        final CometBody star = game.currentMatch.bodies.get(bodiesBefore);
        assertEquals(CometBodyType.STAR, star.bodyDef.bodyType);
        assertFalse(star.placement.isFixed);

        // At the limit of available stars the icon makes no second one; the placed star can move.
        device.drag(starIcon.x, starIcon.y, 400, 450, 5);
        assertEquals(bodiesBefore + 1, game.currentMatch.bodies.size());
        final Vector2 onScreen = device.onScreen(star.currentPosX, star.currentPosY);
        final float oldX = star.currentPosX;
        device.drag(onScreen.x, onScreen.y, onScreen.x + 40, onScreen.y, 4);
        assertNotEquals(oldX, star.currentPosX);

        // Dropping the star on the body at index 1 removes the star, so the count returns to what
        // it was before the star was placed.
        final CometBody planet = game.currentMatch.bodies.get(1);
        final Vector2 planetOnScreen = device.onScreen(planet.currentPosX, planet.currentPosY);
        final Vector2 starNow = device.onScreen(star.currentPosX, star.currentPosY);
        device.drag(starNow.x, starNow.y, planetOnScreen.x, planetOnScreen.y, 5);
        assertEquals(bodiesBefore, game.currentMatch.bodies.size());
    }

    /**
     * Takes the first screen-dump line that starts with "  touch Image [" as the star icon. It
     * reads the numbers in its last bracket as x, y, width and height, splitting on commas, spaces
     * or the letter x, and returns the centre, x + width / 2 and y + height / 2.
     */
    private Vector2 iconOfAvailableStar() {
        for (String line : device.show().split("\n")) {
            if (line.startsWith("  touch Image [")) {
                final String[] r = line.substring(line.lastIndexOf('[') + 1, line.length() - 1).split("[, x]");
                return new Vector2(Float.parseFloat(r[0]) + Float.parseFloat(r[2]) / 2, Float.parseFloat(r[1]) + Float.parseFloat(r[3]) / 2);
            }
        }
        // With no such line in the dump, the test fails here rather than dragging from a wrong
        // spot.
        throw new AssertionError("No star icon");
    }
}
