/*
 * Read-only view of one editor slot: slot type, scenario id, name, play count and success rate in
 * thousandths.
 */
package com.altarex.comet.model.entity;

import com.altarex.comet.model.type.CometScenarioEditSlotInfoType;

public interface CometScenarioEditSlotInfo {

	CometScenarioEditSlotInfoType getSlotType();

	CometScenarioId getScenarioId();

	String getScenarioName();

	int getNumberOfTimesPlayed();

	int getSuccessRateThousandth();

}
