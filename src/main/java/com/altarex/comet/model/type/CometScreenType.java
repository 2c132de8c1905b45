/*
 * Top-level screens the game switches between: splash, main menu, match.
 */
package com.altarex.comet.model.type;

public enum CometScreenType {

	SPLASH,
	MAIN_MENU,
	MATCH

}
