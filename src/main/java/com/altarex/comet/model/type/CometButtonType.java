/*
 * Identifies menu and HUD buttons, each flagged with whether pressing it should play the button
 * sound.
 */
package com.altarex.comet.model.type;

public enum CometButtonType {

	MAINMENU_START_TEST_MATCH(true),

	MAINMENU_START_SCENARIO_EDITOR(true),

	HUD_ZOOM_IN(true),
	HUD_ZOOM_OUT(true),
	HUD_RESTART_MATCH(true);


	public final boolean playButtonSound;

	CometButtonType(boolean playButtonSound) {
		this.playButtonSound = playButtonSound;
	}


}
