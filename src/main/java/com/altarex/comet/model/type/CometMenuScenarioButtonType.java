/*
 * Actions of the left and right buttons on a scenario menu entry.
 */
package com.altarex.comet.model.type;

public enum CometMenuScenarioButtonType {
	LEFT_BUTTON_PLAY,
	LEFT_BUTTON_EDIT,
	RIGHT_BUTTON_EDIT,
	RIGHT_BUTTON_DELETE,
	RIGHT_BUTTON_SUBMIT
}
