/*
 * Edit status of a scenario slot, by origin and, for downloads, by play state.
 */
package com.altarex.comet.model.type;

public enum CometScenarioEditSlotInfoType {

	OFFICIAL_NOT_EDITABLE,
	MY_SCENARIO_EDITABLE,
	DOWNLOADED_SCENARIO_NOT_PLAYED,
	DOWNLOADED_SCENARIO_PLAYED;

}
