/*
 * Read-only view of one category slot: its slot type, lock state, name, difficulty and id.
 */
package com.altarex.comet.model.entity;

import com.altarex.comet.model.type.CometScenarioCategoryDifficultyType;
import com.altarex.comet.model.type.CometScenarioCategorySlotType;

public interface CometScenarioCategorySlotInfo {

	CometScenarioCategorySlotType getCategorySlotType();
	boolean isLocked();
	String getCategoryName();
	CometScenarioCategoryDifficultyType getCategoryDifficulty();
	int getCategoryId();

}
