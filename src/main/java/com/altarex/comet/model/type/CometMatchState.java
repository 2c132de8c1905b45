/*
 * Match phases. Only SIMULATING_FLY advances time, and the comet shows only while it is being
 * dragged or flying.
 */
package com.altarex.comet.model.type;

public enum CometMatchState {

	PLACING_BODIES(false, false),
	DRAGGING_COMET(false, true),
	SIMULATING_FLY(true, true),
	FINISHED(false, false);

	public final boolean increaseTime;
	public final boolean isCometVisible;

	CometMatchState(boolean increaseTime, boolean isCometVisible) {
		this.increaseTime = increaseTime;
		this.isCometVisible = isCometVisible;
	}

}
