/*
 * Immutable per-scenario tally of recent launches and of victories with one, two and three stars,
 * keyed by token and id type as strings.
 */
package com.altarex.comet.model.entity;

public class CometRecentLaunchesPerScenario {

	public final String scenIdToken;
	public final String scenIdType;
	public final int launches;
	public final int vicOneStar;
	public final int vicTwoStar;
	public final int vicThreeStar;

	public CometRecentLaunchesPerScenario(String newScenIdToken, String newScenIdType,
		int newLaunches, int newVicOne, int newVicTwo, int newVicThree) {
		scenIdToken = newScenIdToken;
		scenIdType = newScenIdType;
		launches = newLaunches;
		vicOneStar = newVicOne;
		vicTwoStar = newVicTwo;
		vicThreeStar = newVicThree;
	}

}
