/*
 * Source of a category slot: official, player-made, or downloaded scenarios.
 */
package com.altarex.comet.model.type;

public enum CometScenarioCategorySlotType {

	OFFICIAL_CATEGORY,
	MY_SCENARIOS,
	DOWNLOADED_SCENARIOS;

}
