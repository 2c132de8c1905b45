/*
 * Carries one playable scenario as the client sees it: token, name, play statistics, available
 * stars, a pending-approval flag and body placements split across five arrays. The full
 * constructor stores each array reference as given, with no copy and no length check, so the
 * caller and this object share the same arrays.
 */
package com.altarex.comet.comm;

public class CometPlayableScenarioDataClientView {

    public String scenarioToken;
    public String scenarioName;
    public int timesPlayed;
    public int successRate;

    public int numAvailStars;

    public String[] placemBodyType;
    public int[] placemStartX;
    public int[] placemStartY;
    public int[] placemEndX;
    public int[] placemEndY;

    public boolean pendingApproval;

    /**
     * Leaves every field at its Java default (null, 0 or false) for callers that fill the public
     * fields afterwards.
     */
    public CometPlayableScenarioDataClientView() {
        //do nothing
    }

    public CometPlayableScenarioDataClientView(
            String scenarioToken, String scenarioName, int timesPlayed, int successRate, int numAvailStars,
            String[] placemBodyType, int[] placemStartX, int[] placemStartY, int[] placemEndX, int[] placemEndY,
            boolean pendingApproval) {

        this.scenarioToken = scenarioToken;
        this.scenarioName = scenarioName;
        this.timesPlayed = timesPlayed;
        this.successRate = successRate;
        this.numAvailStars = numAvailStars;

        this.placemBodyType = placemBodyType;
        this.placemStartX = placemStartX;
        this.placemStartY = placemStartY;
        this.placemEndX = placemEndX;
        this.placemEndY = placemEndY;

        this.pendingApproval = pendingApproval;
    }
}
