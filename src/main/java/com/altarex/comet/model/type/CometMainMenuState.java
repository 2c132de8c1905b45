/*
 * States of the main menu, from animation and home screens to scenario lists.
 */
package com.altarex.comet.model.type;

public enum CometMainMenuState {

	ANIMATING,
	EMPTY,
	HOME,

	PLAY_HOME,
	PLAY_SELECT_MATCH,
	PLAY_CATEGORY_LOCKED,

	MY_SCENARIOS_LIST,

	DOWNLOAD_RANDOM_SCENARIOS_LIST,
	SAVED_ONLINE_SCENARIOS_LIST;

}
