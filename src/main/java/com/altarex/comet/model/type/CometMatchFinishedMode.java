/*
 * How a match ended: victory, or defeat by drifting or crashing.
 */
package com.altarex.comet.model.type;

public enum CometMatchFinishedMode {

	VICTORY,
	DEFEAT_DRIFTING,
	DEFEAT_CRASHED
	
}
