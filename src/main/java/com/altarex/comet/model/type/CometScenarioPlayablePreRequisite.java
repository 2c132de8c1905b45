/*
 * Result of a playability check: playable, or which required body is missing.
 */
package com.altarex.comet.model.type;

public enum CometScenarioPlayablePreRequisite {
    NONE_SCENARIO_IS_PLAYABLE,
    MISSING_LAUNCH_PAD,
    MISSING_FINAL_GOAL,
    MISSING_INTERM_GOALS
}
