/*
 * Runs the in-match rules for the player's comet: unit conversions between pixels, AUs, meters and
 * galaxy days, per-frame checks for drifting, collisions and reaching the goal wormhole, powerup
 * bookkeeping, and scenario-editor helpers that count, add and remove placements. All state lives
 * on cometGame.currentMatch, and most methods read it without a null check. Collision, goal and
 * powerup actions only happen while the match is in SIMULATING_FLY and not finished. Every ending
 * goes through finishCurrentMatch, which stores a CometMatchFinishedData. Picking an intermediate
 * goal or using a powerup only raises isPendingRecalculatePowerups, so recalculatePowerupCount
 * must run afterwards to refresh hasAvailablePowerups and the wormhole growth count.
 */
package com.altarex.comet.manager;

import com.badlogic.gdx.math.Rectangle;
import com.altarex.comet.CometGame;
import com.altarex.comet.model.entity.CometBody;
import com.altarex.comet.model.entity.CometCurrentMatch;
import com.altarex.comet.model.entity.CometMatchFinishedData;
import com.altarex.comet.model.entity.CometPowerUpActivation;
import com.altarex.comet.model.entity.rawdef.CometBodyRawDef;
import com.altarex.comet.model.entity.rawdef.CometBodyRawPlacement;
import com.altarex.comet.model.type.CometBodyType;
import com.altarex.comet.model.type.CometCosmicPlacementType;
import com.altarex.comet.model.type.CometMatchFinishedMode;
import com.altarex.comet.model.type.CometMatchState;
import com.altarex.comet.model.type.CometPowerUpType;
import com.altarex.comet.model.type.CometScenarioPlayablePreRequisite;
import com.altarex.comet.model.type.CometSoundType;
import com.altarex.comet.util.CometConfigDebug;
import com.altarex.comet.util.CometUtil;

import java.util.Random;

public class CometIntraMatchManager {

	/**
	 * Seeded from the clock; its only use is the random rotation given to each powerup activation.
	 */
	private final Random rand = new Random(System.currentTimeMillis());
	private final CometGame cometGame;


	public CometIntraMatchManager(CometGame cometGame) {
		this.cometGame = cometGame;
	}

	/**
	 * Stores the drag target as given, with no clamping; the match reads it elsewhere.
	 */
	public void setPlayerCometDragPosition(float posX, float posY) {
		cometGame.currentMatch.cometTargetDragX = posX;
		cometGame.currentMatch.cometTargetDragY = posY;
	}

	/**
	 * sizePixels is a float, so this is floating-point division: a zero pixelsPerAu yields
	 * Infinity or NaN rather than an exception.
	 */
	public double convertPixelsToAUs(float sizePixels) {
		return sizePixels / cometGame.currentMatch.pixelsPerAu;
	}

	public double convertPixelsToMeters(float sizePixels) {
		double numAvgAusDistance = convertPixelsToAUs(sizePixels);
		// 1.496E11 is the number of meters in one astronomical unit; for example, 100 px at 50
		// px/AU gives 2 AU, which is 2.992E11 m.
		return numAvgAusDistance * 1.496E11;
	}

	/**
	 * Inverse of convertPixelsToMeters; the result is narrowed to float, so very large distances
	 * lose precision.
	 */
	public float convertMetersToPixels(double sizeMeters) {
		double numAus = sizeMeters / 1.496E11;
		float pixels = (float) (numAus * cometGame.currentMatch.pixelsPerAu);
		return pixels;
	}

	public float convertSimulationSecsToGalaxyDays(float simulationSecondsElapsed) {
		// At a speed factor of 1, one simulated second counts as 365 galaxy days; with a factor of
		// 2, 0.5 s also gives 365 days.
		return cometGame.currentMatch.simulationSpeedFactor * simulationSecondsElapsed * 365f;
	}


	/**
	 * Per-frame check. A drifting comet ends the match before any overlap is tested, and the loop
	 * stops as soon as a hit finishes the match, so a later body cannot overwrite the result.
	 */
	public void checkCometCollision() {

		if (cometGame.currentMatch == null) {
			return;
		}
		if (cometGame.currentMatch.getMatchState() != CometMatchState.SIMULATING_FLY) {
			return;
		}
		if (cometGame.currentMatch.isFinished()) {
			return;
		}

		CometBody cometBody = cometGame.currentMatch.getPlayerComet();
		if (cometBody.isDrifting) {
			handleCometDriftingMatchEnd();
			return;
		}

		for (int i = 0; i < cometGame.currentMatch.bodies.size(); i++) {
			CometBody body = cometGame.currentMatch.bodies.get(i);

			if (body == cometBody) {
				continue;
			}
			// Bodies with a non-positive diameter are skipped even if they are rectangles, whose
			// overlap test would otherwise use placement width and height.
			if (body.bodyDef.diameterPixels <= 0) {
				continue;
			}
			if (!checkCollision(cometBody, body)) {
				continue;
			}

			handleCollisionWithComet(body);
			// Intermediate-goal hits do not finish the match, so the loop goes on and the comet
			// can collect several goals in one frame.
			if (cometGame.currentMatch.isFinished()) {
				return;
			}
		}

	}

	private void handleCometDriftingMatchEnd() {
		cometGame.soundManager.playSoundWithVolume(CometSoundType.COMET_DRIFTED, 0.7f);
		finishCurrentMatch(CometMatchFinishedMode.DEFEAT_DRIFTING, 0);
	}

	/**
	 * Stars and planets end the match as a crash with 0 stars. An intermediate goal counts only on
	 * its first hit, and powerup totals are refreshed later through the pending flag.
	 */
	private void handleCollisionWithComet(CometBody body) {

		//collision with star or cosmic planet
		if (body.bodyDef.bodyType == CometBodyType.STAR || body.bodyDef.bodyType == CometBodyType.PLANET) {
			cometGame.soundManager.playSound(CometSoundType.EXPLOSION);
			CometBody playerComet = cometGame.currentMatch.getPlayerComet();
			cometGame.particleManager.startExplosionEffect(playerComet.currentPosX, playerComet.currentPosY);
			finishCurrentMatch(CometMatchFinishedMode.DEFEAT_CRASHED, 0);
			return;
		}

		//collision with intermediate goal icon
		if (body.bodyDef.bodyType == CometBodyType.INTERM_GOAL) {
			// The picked-powerup count is read before this body is marked hit, so the sound choice
			// reflects the goals picked before this one.
			if (!body.isHitByComet()) {
				if (cometGame.currentMatch.getNumberOfPickedPowerUps() == 0) {
					cometGame.soundManager.playSoundWithVolume(CometSoundType.PICK_INTERM_GOAL_1, 0.5f);
				}
				else {
					cometGame.soundManager.playSoundWithVolume(CometSoundType.PICK_INTERM_GOAL_2, 0.5f);
				}
				body.setHitByComet();
				cometGame.particleManager.startPowerupPickSparkle(body.currentPosX, body.currentPosY);
				cometGame.currentMatch.isPendingRecalculatePowerups = true;
			}
		}

	}

	/**
	 * Clears the pending flag first, so a call in any state consumes the request. Outside an
	 * active flight it resets the wormhole bonus and availability. Example: 2 picked and 1 used
	 * gives hasAvailablePowerups = true.
	 */
	public void recalculatePowerupCount() {

		CometCurrentMatch currentMatch = cometGame.currentMatch;
		if (currentMatch == null) {
			return;
		}

		currentMatch.isPendingRecalculatePowerups = false;

		if (currentMatch.getMatchState() != CometMatchState.SIMULATING_FLY || currentMatch.isFinished()) {
			currentMatch.powerupActiveGrowWormhole = 0;
			currentMatch.hasAvailablePowerups = false;
			return;
		}

		int pickedPowerups = currentMatch.getNumberOfPickedPowerUps();
		int usedPowerups = currentMatch.powerupActivations.size();

		currentMatch.hasAvailablePowerups = pickedPowerups > usedPowerups;

		int powerupGrowWormholeActivated = 0;
		long powerupGrowWormholeLastActivationMs = 0;
		// Activations are scanned in list order, so the stored time is that of the last
		// GROW_WORMHOLE in the list.
		for (CometPowerUpActivation powerActivation : currentMatch.powerupActivations) {
			if (powerActivation.powerupType == CometPowerUpType.GROW_WORMHOLE) {
				powerupGrowWormholeActivated++;
				powerupGrowWormholeLastActivationMs = powerActivation.activationMs;
			}
		}
		currentMatch.powerupActiveGrowWormhole = powerupGrowWormholeActivated;
		currentMatch.powerupGrowWormholeLastActivationMs = powerupGrowWormholeLastActivationMs;

	}


	public void checkIfCometHitGoal() {
		if (cometGame.currentMatch == null) {
			return;
		}
		if (cometGame.currentMatch.getMatchState() != CometMatchState.SIMULATING_FLY) {
			return;
		}
		if (cometGame.currentMatch.isFinished()) {
			return;
		}

		// isPlayerCometInsideGoalArea repeats these guards, so it can also be called on its own.
		if (isPlayerCometInsideGoalArea()) {
			cometGame.soundManager.playSound(CometSoundType.ENTERED_WORMHOLE);
			finishCurrentMatchWithVictory();
		}

	}


	/**
	 * Shared scratch rectangles: every rectangle test overwrites both before comparing, which
	 * avoids an allocation per check.
	 */
	private final Rectangle collisionRectBodyA = new Rectangle();
	private final Rectangle collisionRectBodyB = new Rectangle();


	/**
	 * Tests a candidate point rather than the comet's current position. The comet is treated as a
	 * square of its diameter centred on the point, even when it is a circle.
	 */
	public boolean isCometAtPositionInsideLaunchArea(float worldX, float worldY) {

		CometBody playerComet = cometGame.currentMatch.getPlayerComet();
		if (playerComet == null) {
			return false;
		}

		CometBody areaBody = cometGame.currentMatch.getLaunchArea();
		if (areaBody == null) {
			return false;
		}

		int bodySize = playerComet.bodyDef.diameterPixels;
		collisionRectBodyA.set(worldX - (bodySize / 2f), worldY - (bodySize / 2f), bodySize, bodySize);
		populateRectFromBody(collisionRectBodyB, areaBody);

		return collisionRectBodyA.overlaps(collisionRectBodyB);
	}

	public boolean isPlayerCometInsideLaunchArea() {

		if (cometGame.currentMatch == null) {
			return false;
		}

		CometBody playerComet = cometGame.currentMatch.getPlayerComet();
		if (playerComet == null) {
			return false;
		}

		CometBody areaBody = cometGame.currentMatch.getLaunchArea();
		if (areaBody == null) {
			return false;
		}

		// Goes through checkCollision, so a circle-on-circle pair uses the distance test, unlike
		// the rectangle-only test in the method above.
		return checkCollision(areaBody, playerComet);
	}


	/**
	 * Two stages: the comet must first overlap the wormhole, then its centre must lie within a
	 * tolerance of the wormhole's centre.
	 */
	private boolean isPlayerCometInsideGoalArea() {
		if (cometGame.currentMatch == null) {
			return false;
		}
		if (cometGame.currentMatch.getMatchState() != CometMatchState.SIMULATING_FLY) {
			return false;
		}
		if (cometGame.currentMatch.isFinished()) {
			return false;
		}

		CometBody playerComet = cometGame.currentMatch.getPlayerComet();
		if (playerComet == null) {
			return false;
		}

		CometBody goalArea = cometGame.currentMatch.getGoalWormholeBody();
		if (goalArea == null) {
			return false;
		}

		if (!checkCollision(goalArea, playerComet)) {
			return false;
		}

		//the comet that is touching the goalArea must be close enough to its center
		final float C_CLOSE_ENOUGH_SIZE_FACTOR = 0.19f; //proportion over icon diameter

		// Each active GROW_WORMHOLE adds 0.7. With diameter 200 and no powerup, the limit is 0.19
		// * 200 / 2 = 19 px; with one powerup it is 19 * 1.7 = 32.3 px.
		float powerupGrowWormholeBonusFactor = 1f + (0.7f * cometGame.currentMatch.powerupActiveGrowWormhole);

		float distanceInPixels = getRectCenterDistanceInPixels(goalArea, playerComet);
		float maxDistanceToWin = (C_CLOSE_ENOUGH_SIZE_FACTOR * goalArea.bodyDef.diameterPixels / 2f) * powerupGrowWormholeBonusFactor;
		return distanceInPixels <= maxDistanceToWin;
	}


	/**
	 * Chebyshev distance, the larger of the two axis gaps, so the tolerance zone is a square: dx 3
	 * and dy 4 gives 4.
	 */
	private float getRectCenterDistanceInPixels(CometBody bodyA, CometBody bodyB) {
		float distX = Math.abs(bodyA.currentPosX - bodyB.currentPosX);
		float distY = Math.abs(bodyA.currentPosY - bodyB.currentPosY);
		return Math.max(distX, distY);
	}


	//two circles are tested by center distance, anything else by bounding rects
	public boolean checkCollision(CometBody bodyA, CometBody bodyB) {
		return (bodyA.bodyDef.bodyType.isCircle && bodyB.bodyDef.bodyType.isCircle)
		   ? checkCollisionCircles(bodyA, bodyB)
		   : checkCollisionRects(bodyA, bodyB);
	}

	private boolean checkCollisionRects(CometBody bodyA, CometBody bodyB) {

		populateRectFromBody(collisionRectBodyA, bodyA);
		populateRectFromBody(collisionRectBodyB, bodyB);

		return collisionRectBodyA.overlaps(collisionRectBodyB);
	}

	/**
	 * Radii use integer division, so a diameter of 31 counts as radius 15. The cheap per-axis
	 * rejection runs before the square root. Touching counts as a hit: radii 10 and 15 with dx 20
	 * and dy 15 give a distance of 25, which collides.
	 */
	private boolean checkCollisionCircles(CometBody bodyA, CometBody bodyB) {

		final int bodyRadiusA = bodyA.bodyDef.diameterPixels / 2;
		final int bodyRadiusB = bodyB.bodyDef.diameterPixels / 2;
		final int combinedRadius = bodyRadiusA + bodyRadiusB;
		
		float distanceX = Math.abs(bodyA.currentPosX - bodyB.currentPosX);
		float distanceY = Math.abs(bodyA.currentPosY - bodyB.currentPosY);
		if (distanceX > combinedRadius || distanceY > combinedRadius) {
			return false;
		}
		
		double realDistance = Math.sqrt(distanceX * distanceX + distanceY * distanceY);
		if (realDistance > combinedRadius) {
			return false;
		}
		
		return true;
	}

	/**
	 * A circle becomes a square of its diameter centred on the current position. Any other body
	 * uses the current position as the Rectangle origin, sized by its placement width and height.
	 */
	private void populateRectFromBody(Rectangle refRect, CometBody refBody) {
		if (refBody.bodyDef.bodyType.isCircle) {
			int bodySize = refBody.bodyDef.diameterPixels;
			refRect.set(refBody.currentPosX - (bodySize / 2f), refBody.currentPosY - (bodySize / 2f), bodySize, bodySize);
		}
		else {
			refRect.set(refBody.currentPosX, refBody.currentPosY, refBody.placement.getWidth(), refBody.placement.getHeight());
		}
	}

	/**
	 * One star for winning plus one for each intermediate goal hit; two goals hit gives 3 stars.
	 * The database counter is updated before the result is recorded.
	 */
	private void finishCurrentMatchWithVictory() {

		CometCurrentMatch currentMatch = cometGame.currentMatch;
		int numVictoryStars = 1; //first star comes from the simple act of just winning the match

		for (CometBody body : currentMatch.bodies) {
			if (body.isHitByComet() && body.bodyDef.bodyType == CometBodyType.INTERM_GOAL) {
				numVictoryStars++;
			}
		}

		cometGame.databaseManager.incrementNumberOfMatchesFinished(numVictoryStars);
		finishCurrentMatch(CometMatchFinishedMode.VICTORY, numVictoryStars);

	}

	private void finishCurrentMatch(CometMatchFinishedMode finishMode, int numVictoryStars) {

		// The star count is compared before it is overwritten below, so propagation happens only
		// when the result changes and the category id is positive. Defeats pass 0 stars.
		final int previousStars = cometGame.currentMatch.numStarsCurrentMatch;
		if (previousStars != numVictoryStars && cometGame.currentMatch.categoryId > 0) {
			cometGame.databaseManager.updateAndPropagateCompletedScenarios(cometGame.currentMatch.categoryId);
		}

		// Live play data is recalculated before the new star count and finish data are stored.
		cometGame.currentMatch.recalculateLivePlayData();
		cometGame.currentMatch.numStarsCurrentMatch = numVictoryStars;
		cometGame.currentMatch.finished = new CometMatchFinishedData(finishMode, numVictoryStars);
	}

	/**
	 * Matches on placement type FIXED_PLACEMENT, while the typed overload below tests the isFixed
	 * flag.
	 */
	public int getCountOfFixedPlacements() {
		int fixedPlacements = 0;
		for (CometBody body : cometGame.currentMatch.bodies) {
			if (body.placement.getPlacementType() == CometCosmicPlacementType.FIXED_PLACEMENT) {
				fixedPlacements++;
			}
		}
		return fixedPlacements;
	}

	public int getCountOfFixedPlacements(CometBodyType bodyType) {
		int numPlacements = 0;
		for (CometBody body : cometGame.currentMatch.bodies) {
			if (body.bodyDef.bodyType == bodyType && body.placement.isFixed) {
				numPlacements++;
			}
		}
		return numPlacements;
	}

	public int getCountOfPlacedAvailablePlacements(CometBodyType bodyType) {
		int numPlacements = 0;
		for (CometBody body : cometGame.currentMatch.bodies) {
			if (body.bodyDef.bodyType == bodyType && !body.placement.isFixed) {
				numPlacements++;
			}
		}
		return numPlacements;
	}

	/**
	 * Example: 1 allowed and 1 placed gives 0. The result goes negative if more non-fixed stars
	 * exist than are allowed.
	 */
	public int getCountOfUnplacedAvailableStarPlacements() {

		int totalAvailablePlacements = cometGame.currentMatch.numAvailStarPlacements;
		final int placedAvailablePlacements = getCountOfPlacedAvailablePlacements(CometBodyType.STAR);
		int unplacedStars = totalAvailablePlacements - placedAvailablePlacements;
		return unplacedStars;
	}

	/**
	 * Outside the editor every scenario counts as playable. In the editor, launch, final goal and
	 * intermediate goals are checked in that order, and the first shortfall is returned.
	 */
	public CometScenarioPlayablePreRequisite getScenarioPlayablePreRequisite() {
		if (!cometGame.currentMatch.isScenarioEditor) {
			return CometScenarioPlayablePreRequisite.NONE_SCENARIO_IS_PLAYABLE;
		}
		//first the basics
		final int numLaunch = getCountOfFixedPlacements(CometBodyType.LAUNCH);
		final int numGoals = getCountOfFixedPlacements(CometBodyType.FINAL_GOAL);
		final int numIntermGoals = getCountOfFixedPlacements(CometBodyType.INTERM_GOAL);
		if (numLaunch < CometBodyType.LAUNCH.minCount) {
			return CometScenarioPlayablePreRequisite.MISSING_LAUNCH_PAD;
		}
		if (numGoals < CometBodyType.FINAL_GOAL.minCount) {
			return CometScenarioPlayablePreRequisite.MISSING_FINAL_GOAL;
		}
		if (numIntermGoals < CometBodyType.INTERM_GOAL.minCount) {
			return CometScenarioPlayablePreRequisite.MISSING_INTERM_GOALS;
		}

		return CometScenarioPlayablePreRequisite.NONE_SCENARIO_IS_PLAYABLE;
	}


	/**
	 * Clamps to 0..1, or to 0..2 with the debug flag; a request of 5 is stored as 1, and -3 as 0.
	 */
	public void adjustScenarioEditorAvailableStars(int desiredPlacements) {

		if (desiredPlacements < 0) {
			desiredPlacements = 0;
		}

		int maxAvailableStars = 1;
		if (CometConfigDebug.is_DEBUG_ALLOW_MORE_THAN_1_AVAIL_STARS()) {
			maxAvailableStars = 2;
		}
		if (desiredPlacements > maxAvailableStars) {
			desiredPlacements = maxAvailableStars;
		}

		cometGame.currentMatch.numAvailStarPlacements = desiredPlacements;

	}

	/**
	 * Builds the placement from the scenario id and body type with zero numeric arguments, and
	 * appends it to bodies so later counts and lookups see it.
	 */
	public CometBody addAvailablePlacementOfType(CometBodyType bodyType) {
		CometBodyRawPlacement placement
		   = new CometBodyRawPlacement(cometGame.currentMatch.scenarioId, bodyType, 0, 0, 0, 0, false);
		CometBodyRawDef bodyDef = cometGame.databaseManager.getBodyRawDef(bodyType);
		CometBody refBody = new CometBody(cometGame, bodyDef, placement);
		cometGame.currentMatch.bodies.add(refBody);
		return refBody;
	}

	public void updateScenarioName(String newText) {

		if (newText == null) {
			newText = "";
		}

		//replace() args: (param to search for, param to replace)
		newText = newText.replace(';', ' ').replace('\'', ' ').replace('"', ' ').replace('\\', ' ').replace('/', ' ');
		newText = newText.trim();

		// The default name is applied after characters are stripped, so input made only of
		// stripped characters gets it too.
		if (newText.length() == 0) {
			newText = CometUtil.generateDefaultScenarioName(cometGame.currentMatch.scenNumInCateg);
		}

		// Trimmed again because the generated default name is not trimmed by the earlier step; the
		// result is then capped at 20 characters.
		newText = newText.trim();
		if (newText.length() > 20) {
			newText = newText.substring(0, 20);
		}

		cometGame.currentMatch.scenarioName = newText;
	}

	public void removePlacedBody(CometBody refBody) {
		// Removal goes by equals on the list; a body that is not present leaves the list
		// unchanged.
		cometGame.currentMatch.bodies.remove(refBody);
	}

	public void usePowerUp(CometPowerUpType powerupType, int speedAngleDir, int speedPowerPercent) {

		if (cometGame.currentMatch.getMatchState() != CometMatchState.SIMULATING_FLY) {
			return;
		}
		if (cometGame.currentMatch.isFinished()) {
			return;
		}
		// Requires more powerups picked than activations recorded, so each pickup can be spent
		// once.
		if (cometGame.currentMatch.getNumberOfPickedPowerUps() <= cometGame.currentMatch.powerupActivations.size()) {
			return;
		}

		//activate powerup
		final float randomRotationDegrees = 360 * rand.nextFloat();
		CometBody playerComet = cometGame.currentMatch.getPlayerComet();
		long activationMs = System.currentTimeMillis();
		CometPowerUpActivation newActivation = new CometPowerUpActivation(powerupType, activationMs, speedAngleDir,
		   speedPowerPercent, playerComet.currentPosX, playerComet.currentPosY, randomRotationDegrees);
		cometGame.currentMatch.powerupActivations.add(newActivation);

		cometGame.currentMatch.isPendingRecalculatePowerups = true;

		if (powerupType == CometPowerUpType.GROW_WORMHOLE) {
			cometGame.soundManager.playSound(CometSoundType.GROW_WORMHOLE);
		}
		else {
			cometGame.soundManager.playSound(CometSoundType.LAUNCH);
		}
	}

	/**
	 * Returns the first match in list order. With onlyMovableElems set, fixed bodies are skipped;
	 * null means none fits.
	 */
	public CometBody getFirstPlacedBodyOfType(CometBodyType placementType, boolean onlyMovableElems) {

		for (CometBody body : cometGame.currentMatch.bodies) {
			if (body.bodyDef.bodyType == placementType) {

				if (!onlyMovableElems) {
					return body;
				}
				else if (!body.placement.isFixed) {
					return body;
				}

			}
		}

		return null;
	}

}
