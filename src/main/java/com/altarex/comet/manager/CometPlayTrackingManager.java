/*
 * Records every launch of the player comet through the database manager, and occasionally asks the
 * API manager to upload launch data. addLaunchTry is the entry point, and it returns early when
 * there is no player comet. The session counter decides when an upload is attempted, and a
 * timestamp limits uploads to one per five minutes.
 */
package com.altarex.comet.manager;

import com.altarex.comet.CometGame;
import com.altarex.comet.model.entity.CometBody;
import com.altarex.comet.model.entity.CometScenarioId;

public class CometPlayTrackingManager {

    private final CometGame cometGame;
    private long lastSentDataToServerMs;
    private int numberOfLaunchesThisSession = 0;


    public CometPlayTrackingManager(CometGame cometGame) {
        this.cometGame = cometGame;
    }


    public void addLaunchTry() {
        final CometBody playerComet = cometGame.currentMatch.getPlayerComet();
        if (playerComet == null) {
            return;
        }

        if (numberOfLaunchesThisSession == 0) {
            // The first counted launch seeds the counter with the number of entries already built
            // from stored launch data, so the count continues across sessions.
            this.numberOfLaunchesThisSession = cometGame.databaseManager.buildNewLaunchesPerScenarioData().size();
        }
        numberOfLaunchesThisSession++;

        // Velocities are scaled by a million and positions by a thousand, then truncated to int,
        // which keeps six and three decimal places.
        int velocityX = (int) (playerComet.currentVelocityX * 1E06);
        int velocityY = (int) (playerComet.currentVelocityY * 1E06);
        int positionX = (int) (playerComet.currentPosX * 1000);
        int positionY = (int) (playerComet.currentPosY * 1000);
        String matchToken = cometGame.currentMatch.matchToken;
        CometScenarioId scenarioId = cometGame.currentMatch.scenarioId;

        cometGame.databaseManager.addLaunchTryData(scenarioId, matchToken, velocityX, velocityY, positionX, positionY);

        sendNumberOfLaunchesToServerIfApplicable();
    }


    private void sendNumberOfLaunchesToServerIfApplicable() {
        //send only when the launch count hits 40 modulo 41, and at most once every 5 mins
        if (numberOfLaunchesThisSession % 41 != 40) {
            return;
        }
        if (lastSentDataToServerMs + 5 * 60 * 1000 > System.currentTimeMillis()) {
            return;
        }
        if (cometGame.apiManager.doSendNewLaunchData()) {
            lastSentDataToServerMs = System.currentTimeMillis();
        }
    }


}
