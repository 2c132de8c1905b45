/*
 * Touch input phases: finger lifted, pressed, or moved.
 */
package com.altarex.comet.model.type;

public enum CometTouchType {

	TOUCH_UP,
	TOUCH_DOWN,
	TOUCH_MOVE;

}
