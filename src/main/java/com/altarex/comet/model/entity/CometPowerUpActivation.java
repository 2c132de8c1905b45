/*
 * Describes one powerup use for display: its type, the activation time passed in, direction angle,
 * power, and where and at what rotation its animation is drawn.
 */
package com.altarex.comet.model.entity;

import com.altarex.comet.model.type.CometPowerUpType;

public class CometPowerUpActivation {

	public final long animationStartMs;
	public boolean isAnimationFinished = false;
	public final CometPowerUpType powerupType;
	public final long activationMs;
	public final int angleDir;
	public final int powerPercent;
	public final float animCenterX;
	public final float animCenterY;
	public final float animRotationDeg;

	public static final float SIZE = 190f;

	public CometPowerUpActivation(CometPowerUpType pPowerupType,  long pActivationMs, int pAngleDir, int pPowerPercent, float pAnimCenterX, float pAnimCenterY, float pAnimRotationDeg) {
		// The animation clock starts when the object is built, separately from the activation time
		// given by the caller.
		animationStartMs = System.currentTimeMillis();
		powerupType = pPowerupType;
		activationMs = pActivationMs;
		angleDir = pAngleDir;
		powerPercent = pPowerPercent;
		animCenterX = pAnimCenterX;
		animCenterY = pAnimCenterY;
		animRotationDeg = pAnimRotationDeg;
	}

}
