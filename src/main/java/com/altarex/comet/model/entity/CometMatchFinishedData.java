/*
 * Immutable result of a finished match: the end mode, the stars earned, and the wall-clock time
 * taken when it is created.
 */
package com.altarex.comet.model.entity;

import com.altarex.comet.model.type.CometMatchFinishedMode;

public class CometMatchFinishedData {

	public final CometMatchFinishedMode matchEndMode;
	public final int numStars;
	public final long finishMs;

	public CometMatchFinishedData(CometMatchFinishedMode newMatchEndMode, int newNumStars) {
		matchEndMode = newMatchEndMode;
		numStars = newNumStars;
		finishMs = System.currentTimeMillis();
	}

}
