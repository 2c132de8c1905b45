/*
 * Placement status: not on the match, being dragged, or flying.
 */
package com.altarex.comet.model.type;

public enum CometPlacementState {

	NOT_ON_MATCH,
	DRAGGING,
	FLYING

}
