/*
 * Tracks what a touch drag is doing: moving the comet, zooming, panning, or working with the HUD.
 */
package com.altarex.comet.model.type;

public enum CometDragState {

	NONE,
	DRAGGING_COMET,
	ZOOMING_SCREEN,
	PANNING_SCREEN,
	DRAGGING_HUD_PLACEMENT,
	DRAGGING_HUD_BODY_RESIZE;

}
