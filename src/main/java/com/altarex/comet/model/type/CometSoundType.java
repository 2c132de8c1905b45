/*
 * Sound effects the game triggers, from launches and explosions to UI feedback.
 */
package com.altarex.comet.model.type;

public enum CometSoundType {

	LAUNCH,
	EXPLOSION,
	ENTERED_WORMHOLE,
	BUTTON_CLICK,
	GAMES_API_LOGIN,
	ERROR_BODY_INVALID_POSITION,
	PICK_INTERM_GOAL_1,
	PICK_INTERM_GOAL_2,
	COMET_DRIFTED,
	GROW_WORMHOLE

}
