/*
 * Holds one scenario's play statistics: the player's launch and victory counts by stars, the last
 * saved values of those counts, and worldwide totals. It derives the best star level and victory
 * sums, and can build an all-zero record for a scenario.
 */
package com.altarex.comet.model.entity.rawdef;

import com.altarex.comet.model.entity.CometScenarioId;
import com.altarex.comet.model.type.CometScenarioIdType;

public class CometScenarioPlayDataRaw {

    public final CometScenarioId scenarioId;
    public final int categoryId;
    /**
     * Player counters are mutable, while the last-saved values are fixed at construction.
     */
    public int playerCountLaunch;
    public final int lastPlayerCountLaunchSaved;
    public int playerCountVictoryOneStar;
    public int playerCountVictoryTwoStars;
    public int playerCountVictoryThreeStars;
    public final int lastPlayerVic1StarSaved;
    public final int lastPlayerVic2StarSaved;
    public final int lastPlayerVic3StarSaved;
    public int worldLaunches;
    public int worldVic1Star;
    public int worldVic2Star;
    public int worldVic3Star;

    public CometScenarioPlayDataRaw(CometScenarioId scenarioId, int categoryId, int countLaunch, int lastCountLaunchSaved, int countVictoryOneStar, int countVictoryTwoStars, int countVictoryThreeStars, int lastPlayerVic1StarSaved, int lastPlayerVic2StarSaved, int lastPlayerVic3StarSaved, int worldLaunches, int worldVic1Star, int worldVic2Star, int worldVic3Star) {
        this.scenarioId = scenarioId;
        this.categoryId = categoryId;
        this.playerCountLaunch = countLaunch;
        this.lastPlayerCountLaunchSaved = lastCountLaunchSaved;
        this.playerCountVictoryOneStar = countVictoryOneStar;
        this.playerCountVictoryTwoStars = countVictoryTwoStars;
        this.playerCountVictoryThreeStars = countVictoryThreeStars;
        this.lastPlayerVic1StarSaved = lastPlayerVic1StarSaved;
        this.lastPlayerVic2StarSaved = lastPlayerVic2StarSaved;
        this.lastPlayerVic3StarSaved = lastPlayerVic3StarSaved;

        this.worldLaunches = worldLaunches;
        this.worldVic1Star = worldVic1Star;
        this.worldVic2Star = worldVic2Star;
        this.worldVic3Star = worldVic3Star;
    }

    /**
     * Gives the best level reached, not a sum: any three-star victory yields 3 whatever the lower
     * counts, e.g. counts 4, 0, 1 give 3.
     */
    public int getNumStars(){
        return this.playerCountVictoryThreeStars > 0 ? 3 : (this.playerCountVictoryTwoStars > 0 ? 2 : (this.playerCountVictoryOneStar > 0 ? 1 : 0));
    }

    /**
     * Every counter starts at 0, so getNumStars on the result returns 0.
     */
    public static CometScenarioPlayDataRaw buildEmpty(String scenToken, CometScenarioIdType idType, int categoryId) {
        return new CometScenarioPlayDataRaw(new CometScenarioId(scenToken, idType), categoryId, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    public int getPlayerTotalVictories(){
        return playerCountVictoryOneStar + playerCountVictoryTwoStars + playerCountVictoryThreeStars;
    }

    /**
     * Sums the integer counts and widens the result to float.
     */
    public float getWorldTotalVictories(){
        return worldVic1Star + worldVic2Star + worldVic3Star;
    }

}
