/*
 * Tests the online features against CometGameServer, whose static isAdmin and isUnavailable flags
 * the tests set to change its answers. It covers sending a player's scenario with its checks in
 * order, the admin approval mode and players downloading approved scenarios, sending launch data
 * and reading back world play data, and replies that are broken, unknown or failing. Network state
 * is faked through Robolectric's ConnectivityManager shadow. waitForServer advances frames until a
 * reply can reach the game. The callbacks record each outcome as a short string in an
 * AtomicReference, so a test can compare it.
 */
package com.altarex.comet;

import android.content.Context;
import android.net.ConnectivityManager;

import com.altarex.comet.comm.ApiGetRequestCallback;
import com.altarex.comet.comm.ApiPostRequestCallback;
import com.altarex.comet.comm.GameRawResponse;
import com.altarex.comet.device.CometDevice;
import com.altarex.comet.model.entity.CometScenarioId;
import com.altarex.comet.model.entity.rawdef.CometBodyRawPlacement;
import com.altarex.comet.model.entity.rawdef.CometScenarioRawDef;
import com.altarex.comet.model.type.CometAdminMode;
import com.altarex.comet.model.type.CometBodyType;
import com.altarex.comet.model.type.CometMatchFinishedMode;
import com.altarex.comet.model.type.CometScenarioDefType;
import com.altarex.comet.model.type.CometScenarioIdType;
import com.altarex.comet.screen.CometScreenMainMenu;
import com.altarex.comet.screen.mainmenu.scenario.CometMenuScenarioToastCustom;
import com.altarex.comet.server.CometGameServer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = CometDevice.QUALIFIERS)
public class CometOnlineTest {

    /** Play list buttons of the first scenario of My Scenarios: edit, delete, send, play. */
    private static final float[] EDIT = {88, 537}, SEND = {286, 537}, PLAY = {388, 511};

    private CometDevice device;
    private CometGame game;

    private void startAtHome() {
        device = CometDevice.start();
        device.frames(90);
        game = device.activity.cometGame;
    }

    /**
     * Online gives the shadow an active, connected Wi-Fi network. Offline only clears the active
     * network info.
     */
    private void setInternet(boolean isOnline) {
        final ConnectivityManager connectivity = (ConnectivityManager) device.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (isOnline) {
            shadowOf(connectivity).setDefaultNetworkActive(true);
            shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        } else {
            shadowOf(connectivity).setActiveNetworkInfo(null);
        }
    }

    /** Waits for the server's answer to reach the game. */
    private void waitForServer() {
        // Sixty frames is the whole wait; a slower reply makes the following assertions fail
        // instead of waiting longer.
        device.frames(60);
    }

    private void tapOk() {
        device.tapShown("OK");
        device.frames(40);
    }

    /** A player's scenario with a launch pad under two goals and the wormhole, saved as the editor does. */
    private CometScenarioId savePlayableScenario(String scenToken) {
        // Saved through saveDownloadedScenario, which must report success. The pad spans (4800,
        // 4000) to (5200, 4400), with goals on x = 5000 at y 4800, 5400 and 6000.
        final CometScenarioId scenarioId = new CometScenarioId(scenToken, CometScenarioIdType.CUSTOM_PLAYER);
        final CometScenarioRawDef scenario = new CometScenarioRawDef(scenarioId, 0, 40, 5, 1, "Mine", CometScenarioDefType.CUSTOM_PLAYER, false, 0, 0, 0, false);
        scenario.placements.add(new CometBodyRawPlacement(scenarioId, CometBodyType.LAUNCH, 4800, 4000, 5200, 4400, true));
        scenario.placements.add(new CometBodyRawPlacement(scenarioId, CometBodyType.INTERM_GOAL, 5000, 4800, 0, 0, true));
        scenario.placements.add(new CometBodyRawPlacement(scenarioId, CometBodyType.INTERM_GOAL, 5000, 5400, 0, 0, true));
        scenario.placements.add(new CometBodyRawPlacement(scenarioId, CometBodyType.FINAL_GOAL, 5000, 6000, 0, 0, true));
        assertTrue(game.databaseManager.saveDownloadedScenario(scenario));
        return scenarioId;
    }

    /** Keeps the server's answer: OK, the reason of a refusal, or what went wrong before it and on which thread. */
    private static ApiPostRequestCallback answerInto(final AtomicReference<String> answer) {
        return new ApiPostRequestCallback() {
            @Override public void onResponseOK(GameRawResponse response) { answer.set("OK"); }
            @Override public void onResponseNOK(String errorName, GameRawResponse response) { answer.set(errorName); }
            @Override public void onFailedNoInternet() { answer.set("NO INTERNET"); }
            // The thread name is kept so a test can check on which thread a failure is reported.
            @Override public void onCommException(Throwable exception) { answer.set("EXCEPTION on " + Thread.currentThread().getName()); }
        };
    }

    private static ApiGetRequestCallback downloadInto(final AtomicReference<String> answer) {
        return new ApiGetRequestCallback() {
            @Override public void onSuccess(String response) { answer.set("OK"); }
            @Override public void onFailedNoInternet() { answer.set("NO INTERNET"); }
            @Override public void onCommException(Throwable exception) { answer.set("EXCEPTION on " + Thread.currentThread().getName()); }
        };
    }

    private void openMyScenarios() {
        // The tap at (119, 713) on the home screen is the My Scenarios button; the test then drags
        // editor items straight away.
        device.tap(119, 713);
        device.frames(60);
    }

    @Test
    public void sendingChecksFinishedThenPerfectThenInternetThenGamesApiAndTheServerAnswers() {
        startAtHome();
        openMyScenarios();
        // Only a launch pad is placed, so the first check, that the scenario is finished, refuses
        // the send.
        CometPlays.dragFromEditorItem(device, CometPlays.LAUNCH_ITEM, 200, 600);
        device.tapShown("CometHudButtonMatchExit");
        device.frames(60);
        device.tap(SEND[0], SEND[1]);
        assertTrue(device.show().contains("\"Finish and Play Before!\""));
        tapOk();

        device.tap(EDIT[0], EDIT[1]);
        device.frames(40);
        // Two intermediate goals and the final goal finish the scenario. It has not been won with
        // three stars, so the refusal moves on to the perfect-victory check.
        CometPlays.dragFromEditorItem(device, CometPlays.INTERM_ITEM, 240, 300);
        CometPlays.dragFromEditorItem(device, CometPlays.INTERM_ITEM, 240, 240);
        CometPlays.dragFromEditorItem(device, CometPlays.FINAL_ITEM, 240, 180);
        device.tapShown("CometHudButtonMatchExit");
        device.frames(60);
        device.tap(SEND[0], SEND[1]);
        assertTrue(device.show().contains("\"Perfect Victory Needed\""));
        tapOk();

        // A three-star win; without internet, Submit on the panel leads to "Internet Needed" in the menu.
        device.tap(PLAY[0], PLAY[1]);
        device.frames(40);
        CometPlays.closeTutorial(device);
        CometPlays.launchStraightUp(device);
        // Lining the comet up in x with the wormhole, which sits above both goals, makes the
        // straight flight a three-star win.
        game.currentMatch.getPlayerComet().currentPosX = game.currentMatch.getGoalWormholeBody().currentPosX;
        CometPlays.flyUntilFinished(device);
        assertEquals(3, game.currentMatch.finished.numStars);
        device.frames(60);
        setInternet(false);
        // The tap at (352, 715) is Submit on the match-end panel; with the network off, it is
        // refused at the internet check.
        device.tap(352, 715);
        device.frames(60);
        assertTrue(device.show().contains("\"Internet Needed\""));
        tapOk();
        setInternet(true);

        // Not signed in: Connect signs in, the connecting dialog closes, and the scenario is sent.
        game.runtimeManager.getGamesApiRuntime().disconnect();
        device.tap(SEND[0], SEND[1]);
        device.tapShown("Connect");
        waitForServer();
        final String sent = device.show();
        assertFalse(sent.contains("\"Connecting...\""));
        assertTrue(sent.contains("\"Welcome, Joe\""));
        assertTrue(sent.contains("\"Scenario Sent!\""));
        tapOk();
        final CometScenarioRawDef submitted = game.databaseManager.getAllCustomScenarios(CometScenarioIdType.CUSTOM_PLAYER).get(0);
        assertEquals("Joe #1", submitted.scenarioName);
        assertTrue(submitted.isSubmittedLocked);

        // A sent scenario has no send button any more; sent again, the server refuses it. Without the
        // player's id the game cannot send at all.
        final CometScreenMainMenu menu = (CometScreenMainMenu) device.screen();
        // The menu's handler is called directly because the sent row no longer has a send button.
        menu.handleSubmitCustomScenario(submitted.scenarioId.scenToken);
        waitForServer();
        assertTrue(device.show().contains("\"Failed to send scenario. Error: SCENARIOALREADYSENT\""));
        tapOk();
        // With the player's info cleared, the handler fails at once without a server round trip,
        // so no wait comes before the assertion.
        game.prefsManager.setGamesApiPlayerInfo(null, null);
        menu.handleSubmitCustomScenario(submitted.scenarioId.scenToken);
        assertTrue(device.show().contains("\"Connection Error\""));
    }

    @Test
    public void approvalModeListsPendingScenariosAndApprovedOnesAreDownloadedByPlayers() {
        startAtHome();
        final CometScenarioId mine = savePlayableScenario("minescenario1");
        final AtomicReference<String> answer = new AtomicReference<>();
        // Sent through the API manager so the server holds a pending scenario for the approval
        // steps.
        game.apiManager.doSendScenarioToServer(mine.scenToken, answerInto(answer));
        waitForServer();
        assertEquals("OK", answer.get());

        // Ten taps in the top-left corner turn the approval mode on; a player who is no admin is refused.
        for (int i = 0; i < 10; i++) device.tap(20, 20);
        assertTrue(game.adminMode.isApprovalMode);
        // The tap at (359, 713) opens the downloads. In approval mode it asks for pending
        // scenarios, which the server refuses while isAdmin is false.
        device.tap(359, 713);
        waitForServer();
        assertTrue(device.show().contains("\"Download Failed\""));
        tapOk();

        // The flag is not reset in this test, so the later steps also run as an admin.
        CometGameServer.isAdmin = true;
        device.tap(359, 713);
        waitForServer();
        assertEquals(CometAdminMode.APPROVALMODE_ADMIN, game.adminMode);
        assertTrue(device.show().contains("\"ADMIN - Approval Mode\""));
        device.tapShown("Joe #1");
        device.frames(40);
        // Opening a pending scenario starts a match of the downloaded type, where the approve
        // button is shown.
        assertEquals(CometScenarioIdType.CUSTOM_DOWNLOADED, game.currentMatch.scenarioId.type);
        CometPlays.closeTutorial(device);
        device.tapShown("CometHudButtonMatchApproveScenario");
        waitForServer();
        assertTrue(device.show().contains("\"Scenario Approved OK\""));
        assertTrue(device.show().contains("\"Saved Scenarios\""));
        final AtomicReference<String> again = new AtomicReference<>();
        game.apiManager.doScenarioApproval(false, answerInto(again));
        waitForServer();
        assertEquals("APPROVALMODENONZERO", again.get());

        // Back in play mode, the approved scenario is suggested to players; playing saves it.
        device.back();
        device.frames(40);
        device.back();
        device.frames(40);
        device.tap(20, 20);
        assertFalse(game.adminMode.isApprovalMode);
        device.tap(359, 713);
        waitForServer();
        final String suggested = device.show();
        assertTrue(suggested.contains("\"Suggested Scenarios\""));
        assertTrue(suggested.contains("\"Joe #1\""));
        device.tapShown("Joe #1");
        device.frames(40);
        // Playing the suggested scenario saves it, as the only downloaded one.
        assertEquals(1, game.databaseManager.getAllCustomScenarios(CometScenarioIdType.CUSTOM_DOWNLOADED).size());

        device.tapShown("CometHudButtonMatchExit");
        device.frames(60);
        assertTrue(device.show().contains("\"Saved Scenarios\""));

        // Such a row plays on a click anywhere, its play icon included, and a tap on the icon plays once.
        final AtomicInteger plays = new AtomicInteger();
        // The row is built by hand with a listener that counts plays. It is added to the stage and
        // laid out, so its last child, the play icon, has a position to tap.
        final CometMenuScenarioToastCustom row = new CometMenuScenarioToastCustom(game, (CometScreenMainMenu) device.screen(),
                game.databaseManager.getAllCustomScenarios(CometScenarioIdType.CUSTOM_DOWNLOADED).get(0), (info, buttonType) -> plays.incrementAndGet());
        device.screen().mainStage.addActor(row);
        row.layout();
        final Actor playIcon = row.getChildren().peek();
        // The icon's centre is converted from local to stage coordinates, then to the screen
        // coordinates that device.tap takes.
        final Vector2 iconCentre = row.getStage().stageToScreenCoordinates(playIcon.localToStageCoordinates(new Vector2(playIcon.getWidth() / 2, playIcon.getHeight() / 2)));
        device.tap(iconCentre.x, iconCentre.y);
        assertEquals(1, plays.get());
        row.remove();
        device.back();
        device.frames(40);
        assertTrue(device.show().contains("\"Downloaded Scenarios\""));

        // After the restart, with no network, opening the downloads shows Internet Needed instead
        // of a list.
        device = CometDevice.restart();
        device.frames(90);
        setInternet(false);
        device.tap(359, 713);
        device.frames(50);
        assertTrue(device.show().contains("\"Internet Needed\""));
    }

    @Test
    public void launchesReachTheWorldCountsOnceAndComeBackAsWorldPlayData() {
        startAtHome();
        game.prefsManager.setTutorialFinished();
        final CometScenarioId easy01 = new CometScenarioId("easy01", CometScenarioIdType.OFFICIAL);
        game.interMatchManager.startNewMatch(easy01);
        device.frames(40);
        CometPlays.launchStraightUp(device);
        CometPlays.flyUntilFinished(device);
        assertEquals(CometMatchFinishedMode.VICTORY, game.currentMatch.finished.matchEndMode);
        // Flushing the launch cache puts this launch in the database, so there is new data to
        // send.
        game.databaseManager.launchTryFlushCache();

        // The first send returns true because there is new data. Once the server accepts it
        // nothing new is left, so a second call returns false.
        assertTrue(game.apiManager.doSendNewLaunchData());
        waitForServer();
        assertTrue(game.databaseManager.buildNewLaunchesPerScenarioData().isEmpty());
        assertFalse(game.apiManager.doSendNewLaunchData());

        // The next start asks for the world's play data and writes it to the scenario.
        device = CometDevice.restart();
        device.frames(90);
        game = device.activity.cometGame;
        assertEquals(1, game.databaseManager.getScenarioPlayData(easy01).worldLaunches);
        assertEquals(1, game.databaseManager.getScenarioPlayData(easy01).getWorldTotalVictories(), 0);
    }

    @Test
    public void brokenOrUnknownRepliesLeaveNothingBehind() {
        startAtHome();
        // A reply cut off mid-JSON is dropped whole: the download time stays 0 and the list stays
        // empty.
        game.apiManager.readDownloadedScenarios("{\"a\": true, \"scenarios\": [{\"scenarioToken\": ");
        assertEquals(0, game.apiManager.lastDownloadedScenariosMs);
        assertTrue(game.apiManager.lastDownloadedScenariosList.isEmpty());

        // A complete reply builds one scenario whose placements come from parallel arrays, index
        // by index. The second entry is FINAL_GOAL, and the first entry's end y is 4.
        game.apiManager.readDownloadedScenarios("{\"a\": false, \"scenarios\": [{\"scenarioToken\": \"abcdefg\", \"scenarioName\": \"S\","
                + " \"placemBodyType\": [\"LAUNCH\", \"FINAL_GOAL\"], \"placemStartX\": [1, 5], \"placemStartY\": [2, 6], \"placemEndX\": [3, 0], \"placemEndY\": [4, 0]}]}");
        final CometScenarioRawDef downloaded = game.apiManager.lastDownloadedScenariosList.get(0);
        assertEquals(CometScenarioIdType.CUSTOM_DOWNLOADED, downloaded.scenarioId.type);
        assertEquals(CometBodyType.FINAL_GOAL, downloaded.placements.get(1).bodyType);
        assertEquals(4, downloaded.placements.get(0).posEndY);

        final AtomicReference<String> answer = new AtomicReference<>();
        // A command name the server does not know comes back as a refusal named UNKNOWNCOMMAND.
        game.apiManager.sendApiCommand("{\"cmdName\": \"CmdUnknown\", \"jsonContents\": \"{}\"}", answerInto(answer));
        waitForServer();
        assertEquals("UNKNOWNCOMMAND", answer.get());

        // A server that answers 503 is a failure, told on the render thread (the device's, this one).
        CometGameServer.isUnavailable = true;
        final AtomicReference<String> download = new AtomicReference<>();
        // answer is reused, so after the wait it holds this call's failure and not the earlier
        // refusal.
        game.apiManager.sendApiCommand("{\"cmdName\": \"CmdUnknown\", \"jsonContents\": \"{}\"}", answerInto(answer));
        game.apiManager.doDownloadScenariosForPlaying(downloadInto(download));
        waitForServer();
        assertEquals("EXCEPTION on " + Thread.currentThread().getName(), answer.get());
        assertEquals("EXCEPTION on " + Thread.currentThread().getName(), download.get());
    }
}
