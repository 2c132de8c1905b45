/*
 * Immutable record of one launch: the scenario id, the match token, and integer launch velocity
 * and position.
 */
package com.altarex.comet.model.entity;

public class CometLaunchEntry {

	public final CometScenarioId scenarioId;
	public final String matchToken;

	public final int velocityX;
	public final int velocityY;
	public final int positionX;
	public final int positionY;

	public CometLaunchEntry(CometScenarioId pScenarioId, String pMatchToken, int newVelocityX, int newVelocityY, int newPositionX,
		int newPositionY) {

		scenarioId = pScenarioId;
		matchToken = pMatchToken;

		velocityX = newVelocityX;
		velocityY = newVelocityY;
		positionX = newPositionX;
		positionY = newPositionY;
	}
}
