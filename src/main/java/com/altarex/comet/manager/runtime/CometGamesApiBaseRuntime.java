package com.altarex.comet.manager.runtime;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.altarex.comet.CometGame;
import com.altarex.comet.model.type.CometAchievementType;

public abstract class CometGamesApiBaseRuntime {

    /**
     * -1 means not yet decided. The first connectOnStartAndDecrement call sets it to 0, or to 3
     * when a player name was stored before.
     */
    public int numAutoConnectTriesLeft = -1;

    /**
     * Each call spends one automatic try. With a stored name, the first call sets 3 and then
     * connects, leaving 2. After three calls, or without a name, connect is never called from
     * here.
     */
    protected final void connectOnStartAndDecrement(CometGame cometGame) {
        if (numAutoConnectTriesLeft < 0) {
            numAutoConnectTriesLeft = 0;
            String playerName = cometGame.prefsManager.getGamesApiPlayerName();
            if (playerName != null && playerName.length() > 0) {
                numAutoConnectTriesLeft = 3;
            }
        }
        if (numAutoConnectTriesLeft > 0) {
            numAutoConnectTriesLeft--;
            connect();
        }
    }

    public abstract TextureRegion getIconTexture();

    //only 3 tries attempted automatically, and only if a player name was stored before
    public final void initializeGamesApi(CometGame cometGame) {
        connectOnStartAndDecrement(cometGame);
    }

    public abstract void connect();

    public abstract boolean isConnected();

    public abstract void disconnect();

    public abstract void setScenarioToSubmitAfterConnect(String scenarioName);

    //use after a successful sign in to do necessary flow over api
    public abstract void onSignInSuccess();

    //use after an unsuccessful sign in to do necessary flow over api
    public abstract void onSignInFailed();

    public abstract String getGamesApiNeededDialogText(boolean throughClickOfSignIn);

    //use when achievement percent has to be modified
    public abstract void setAchievementPercentComplete(CometAchievementType cometAchievementType, int numStepsCompleted, int numStepsTotal);

    //use when achievement is 100% complete
    public abstract void setAchievementUnlocked(CometAchievementType cometAchievementType, int numTimes);

}
