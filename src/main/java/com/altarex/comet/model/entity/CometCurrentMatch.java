/*
 * Holds one match's scenario definition, its bodies, the stats shown for it and its live
 * simulation state, and moves the match through its states via setMatchState. Each state change
 * resets powerup availability, updates stored stats and achievements through cometGame's prefs,
 * achievement and database managers, and then notifies cometGame. Years played and launch counts
 * are collected in static counters shared by every match and written out in batches. A per-match
 * launch number keeps one launch's years from being counted twice. buildRawData turns the placed
 * bodies back into a scenario definition, and recalculateLivePlayData reloads the player and world
 * stats from the database.
 */
package com.altarex.comet.model.entity;

import com.altarex.comet.CometGame;
import com.altarex.comet.model.entity.rawdef.CometBodyRawPlacement;
import com.altarex.comet.model.entity.rawdef.CometScenarioCategoryRawDef;
import com.altarex.comet.model.entity.rawdef.CometScenarioPlayDataRaw;
import com.altarex.comet.model.entity.rawdef.CometScenarioRawDef;
import com.altarex.comet.model.type.CometBodyType;
import com.altarex.comet.model.type.CometMatchFinishedMode;
import com.altarex.comet.model.type.CometMatchState;
import com.altarex.comet.model.type.CometScenarioCategoryDifficultyType;
import com.altarex.comet.model.type.CometScenarioDefType;
import com.altarex.comet.model.type.CometScenarioIdType;
import com.altarex.comet.util.CometUtil;

import java.util.ArrayList;
import java.util.List;

public class CometCurrentMatch {

	//the def
	public final boolean isScenarioEditor;
	public final CometScenarioRawDef scenarioDef;
	public final CometScenarioId scenarioId;
	public final int categoryId;
	public final String matchToken;

	//controller data
	public String scenarioName;
	public int numAvailStarPlacements;
	public int playerBestStars;
	public int playerTries;
	public int playerVic1Star;
	public int playerVic2Star;
	public int playerVic3Star;
	public int worldTries;
	public int worldSuccessThousandth;
	public final int scenNumInCateg;

	//main data
	public final List<CometBody> bodies = new ArrayList<CometBody>();
	public final List<CometPowerUpActivation> powerupActivations = new ArrayList<CometPowerUpActivation>();
	public int numStarsCurrentMatch = 0;
	public CometMatchFinishedData finished = null;
	public float pixelsPerAu = 40f;
	public float simulationSpeedFactor = 5f;

	//launch data
	private static int cachedLaunches = 0;
	/**
	 * Static like the launch counter above it, so sums carry over from one match to the next until
	 * a flush: years flush once the sum passes 117, and launches flush on every ninth launch.
	 */
	private static int cachedYearsOfLaunch = 0;
	public float launchCometPosX;
	public float launchCometPosY;
	public double launchCometVelX;
	public double launchCometVelY;
	/**
	 * Counts launches in this match; it starts at 0 and is raised only on entering SIMULATING_FLY,
	 * so the first flight is launch 1.
	 */
	private int currentLaunchNum = 0;
	/**
	 * Starts at -1 so that even a restart before any launch (currentLaunchNum 0) is counted once,
	 * adding zero years.
	 */
	private int lastConsideredLaunchNumForYearsPlayed = -1;

	//state
	private CometMatchState matchState = null;
	public float totalDaysElapsed = 0f;
	public int playerCometSpeedKmPerSec = 0;
	public boolean isCameraFollowingComet = false;
	public boolean hasAvailablePowerups = false;
	public boolean isPendingRecalculatePowerups = true;

	//drag helpers
	public float cometTargetDragX;
	public float cometTargetDragY;
	
	//powerups
	public int powerupActiveGrowWormhole = 0;
	public long powerupGrowWormholeLastActivationMs = 0;

	//internal helpers
	private final CometGame cometGame;
	public boolean releaseCometOnNextTick = false;

	public CometCurrentMatch(CometGame newGame, boolean newIsScenarioEditor, CometScenarioRawDef newScenarioDef, CometScenarioId newScenarioId,
		int newCategoryId, String newMatchToken, String pScenName,
		int pNumAvailStarPlacements, int pPlayerBestStars, int pPlayerTries, int pPlayerVic1Star, int pPlayerVic2Star, int pPlayerVic3Star,
		int pWorldTries, int pWorldSuccessThousandth, int pScenNumInCateg) {

		cometGame = newGame;
		isScenarioEditor = newIsScenarioEditor;
		scenarioDef = newScenarioDef;
		scenarioId = newScenarioId;
		categoryId = newCategoryId;
		matchToken = newMatchToken;

		scenarioName = pScenName;
		numAvailStarPlacements = pNumAvailStarPlacements;
		playerBestStars = pPlayerBestStars;
		playerTries = pPlayerTries;
		playerVic1Star = pPlayerVic1Star;
		playerVic2Star = pPlayerVic2Star;
		playerVic3Star = pPlayerVic3Star;
		worldTries = pWorldTries;
		worldSuccessThousandth = pWorldSuccessThousandth;
		scenNumInCateg = pScenNumInCateg;

		// Set directly rather than through setMatchState, so creating a match records no stats and
		// does not notify cometGame.
		matchState = CometMatchState.PLACING_BODIES;
	}

	/**
	 * Applies a state change and its side effects in a fixed order: powerup flags, stats for the
	 * new state, per-state resets, then the cometGame notification.
	 */
	public void setMatchState(CometMatchState newMatchState) {

		// Every transition hides powerups until they are recalculated for the new state.
		hasAvailablePowerups = false;
		isPendingRecalculatePowerups = true;

		matchState = newMatchState;

		// Uses finished and totalDaysElapsed as they stand, so the result and the elapsed time
		// must be set before this call.
		if (matchState == CometMatchState.FINISHED) {
			incrementAllStatsOnLaunchFinished();
		}

		// The launch number is raised before the stats call. Without that, the once-per-launch
		// guard would still treat this launch as the one already counted. A comet body must be in
		// bodies here, since the lookup result is used without a null check. Its velocity and
		// position are copied as gravity is turned on.
		if (matchState == CometMatchState.SIMULATING_FLY) {
			currentLaunchNum++;
			incrementAllStatsOnCometLaunched();
			final CometBody playerComet = getPlayerComet();
			playerComet.isPulledByGravity = true;

			launchCometVelX = playerComet.currentVelocityX;
			launchCometVelY = playerComet.currentVelocityY;
			launchCometPosX = playerComet.currentPosX;
			launchCometPosY = playerComet.currentPosY;
		}

		// Stats run before the resets below, because the aborted launch's years come from
		// totalDaysElapsed, which is zeroed a few lines later.
		if (matchState == CometMatchState.PLACING_BODIES) {
			incrementAllStatsOnLaunchRestarted();
			finished = null;
			totalDaysElapsed = 0;
			playerCometSpeedKmPerSec = 0;
			launchCometVelX = 0;
			launchCometVelY = 0;
			launchCometPosX = 0;
			launchCometPosY = 0;
			powerupActivations.clear();
			final CometBody playerComet = getPlayerComet();
			// Unlike the launch branch, this tolerates a match with no comet body.
			if (playerComet != null) {
				playerComet.currentVelocityX = 0;
				playerComet.currentVelocityY = 0;
				playerComet.currentPosX = 0;
				playerComet.currentPosY = 0;
			}
		}

		cometGame.onMatchStateChanged();
	}

	/**
	 * Adds the years of a launch abandoned by restarting to the static batch. Example: 1000 days
	 * gives (int)(1000 / 365.25) = 2 years. The batch is written only when it exceeds 117, so
	 * small launches add up across restarts and matches.
	 */
	private void incrementAllStatsOnLaunchRestarted() {
		// prevent adding stats multiple times
		if (lastConsideredLaunchNumForYearsPlayed != currentLaunchNum) {
			
			// accumulate years played and persist them in batches
			final int yearsOfThisLaunch = (int) (totalDaysElapsed / 365.25f);
			cachedYearsOfLaunch += yearsOfThisLaunch;
			// Flushes the whole batch, for example 118 years after many short launches, and then
			// starts over from zero.
			if (cachedYearsOfLaunch > 117) {
				cometGame.prefsManager.increaseTotalYearsPlayed(cachedYearsOfLaunch);
				cometGame.achievementManager.onTotalYearsPlayedIncreased();
				cachedYearsOfLaunch = 0;
			}

			// Marks this launch as counted, so a later FINISHED or PLACING_BODIES for the same
			// launch number adds no more years.
			lastConsideredLaunchNumForYearsPlayed = currentLaunchNum;
		}
	}

	/**
	 * Writes the finished launch's years straight away, not batched, and then records victory or
	 * crash stats from finished.
	 */
	private void incrementAllStatsOnLaunchFinished() {

		// Computed outside the guard because the victory and crash records below need it even when
		// this launch's years were already counted.
		final int yearsOfThisLaunch = (int) (totalDaysElapsed / 365.25f);

		// prevent adding stats multiple times
		if (lastConsideredLaunchNumForYearsPlayed != currentLaunchNum) {
			
			// add years played
			cometGame.prefsManager.increaseTotalYearsPlayed(yearsOfThisLaunch);
			cometGame.achievementManager.onTotalYearsPlayedIncreased();

			lastConsideredLaunchNumForYearsPlayed = currentLaunchNum;
		}

		// With no finished data, only the years are counted.
		if (finished != null) {

			if (finished.matchEndMode == CometMatchFinishedMode.VICTORY) {
				cometGame.prefsManager.incrementNumberOfGoalHits();
				cometGame.prefsManager.setGreatestAncientVictoryYears(yearsOfThisLaunch);

				// first try 3 stars medium/hard
				final boolean wasFirstLaunchOnThisRun = (currentLaunchNum == 1);
				final int newCountOfStars = finished.numStars;
				// Three stars on the first launch of this match, in an official scenario only.
				if (newCountOfStars == 3 && wasFirstLaunchOnThisRun && scenarioDef.scenarioId.type == CometScenarioIdType.OFFICIAL) {
					final CometScenarioCategoryRawDef categoryDef = cometGame.databaseManager.getCategoryById(scenarioDef.categoryId);
					if (categoryDef != null
						&& (categoryDef.categoryDifficulty == CometScenarioCategoryDifficultyType.MEDIUM
							|| categoryDef.categoryDifficulty == CometScenarioCategoryDifficultyType.HARD)) {

						final int numberOfPlayerLaunchesInScenario =
							cometGame.databaseManager.getNumberOfLaunchesOfScenario(scenarioDef.scenarioId);

						// The database count must also show at most one launch, so earlier
						// sessions on this scenario rule it out.
						if (numberOfPlayerLaunchesInScenario <= 1) {
							if (categoryDef.categoryDifficulty == CometScenarioCategoryDifficultyType.MEDIUM) {
								cometGame.prefsManager.setHasWonThreeStarsOnFirstTryMedium();
							}
							else if (categoryDef.categoryDifficulty == CometScenarioCategoryDifficultyType.HARD) {
								cometGame.prefsManager.setHasWonThreeStarsOnFirstTryHard();
							}
						}
					}
				}

				cometGame.achievementManager.onLaunchFinishedVictory(newCountOfStars, wasFirstLaunchOnThisRun);
			}

			if (finished.matchEndMode == CometMatchFinishedMode.DEFEAT_CRASHED) {
				cometGame.prefsManager.incrementNumberOfCrashes();
				cometGame.prefsManager.setGreatestAncientCrashYears(yearsOfThisLaunch);
				cometGame.achievementManager.onLaunchFinishedDefeatCrash();
			}

		}

	}

	/**
	 * The post-increment compares the old value. Calls 1 to 8 see 0 to 7 and only count up. The
	 * ninth sees 8, so the counter becomes 9, those 9 launches are written, and the counter is
	 * reset to 0.
	 */
	private void incrementAllStatsOnCometLaunched() {
		//count launches and persist them in batches
		if (cachedLaunches++ > 7) {
			cometGame.prefsManager.incrementNumberOfLaunches(cachedLaunches);
			cometGame.achievementManager.onTotalCountOfLaunchesIncreased();
			cachedLaunches = 0;
		}
	}

	public CometMatchState getMatchState() {
		return matchState;
	}

	/**
	 * Returns the first body of that type in list order, or null if none exists.
	 */
	public CometBody getBodyByType(CometBodyType refType) {
		for (CometBody body : bodies) {
			if (body.bodyDef.bodyType == refType) {
				return body;
			}
		}
		return null;
	}

	public CometBody getPlayerComet() {
		return getBodyByType(CometBodyType.COMET);
	}

	public CometBody getGoalWormholeBody() {
		return getBodyByType(CometBodyType.FINAL_GOAL);
	}

	public CometBody getLaunchArea() {
		return getBodyByType(CometBodyType.LAUNCH);
	}

	/**
	 * Rebuilds a scenario definition from this match, always typed CUSTOM_PLAYER, with one
	 * placement per body taken from each body's placement data.
	 */
	public CometScenarioRawDef buildRawData() {

		final CometScenarioRawDef scenarioRawDefHeader = new CometScenarioRawDef(scenarioId, categoryId,
			pixelsPerAu, simulationSpeedFactor, scenNumInCateg, scenarioName, CometScenarioDefType.CUSTOM_PLAYER, false, 0,
			numAvailStarPlacements, 0, false);

		for (CometBody body : bodies) {
			// The player comet is left out, so the result holds only the placed scenario bodies.
			if (body.bodyDef.bodyType == CometBodyType.COMET) {
				continue;
			}
			final CometBodyRawPlacement rawPlacement = new CometBodyRawPlacement(scenarioId,
				body.placement.bodyType, body.placement.posStartX, body.placement.posStartY, body.placement.posEndX, body.placement.posEndY,
				body.placement.isFixed);
			scenarioRawDefHeader.placements.add(rawPlacement);
		}

		return scenarioRawDefHeader;
	}

	public boolean isFinished() {
		return (finished != null);
	}

	/**
	 * Player stats are zeroed first, so in the scenario editor, or when the database has no row,
	 * they stay 0. World stats keep their constructor values unless there is world data.
	 */
	public void recalculateLivePlayData() {

		playerBestStars = 0;
		playerTries = 0;
		playerVic1Star = 0;
		playerVic2Star = 0;
		playerVic3Star = 0;

		if (!isScenarioEditor) {
			final CometScenarioPlayDataRaw scenarioPlayData = cometGame.databaseManager.getScenarioPlayData(scenarioId);
			if (scenarioPlayData != null) {
				playerBestStars = scenarioPlayData.getNumStars();
				playerTries = scenarioPlayData.playerCountLaunch;
				playerVic1Star = scenarioPlayData.playerCountVictoryOneStar;
				playerVic2Star = scenarioPlayData.playerCountVictoryTwoStars;
				playerVic3Star = scenarioPlayData.playerCountVictoryThreeStars;

				// Guards the division below. Example: 250 total victories in 1000 world launches
				// gives 1000 * 250 / 1000 = 250 thousandths.
				if (scenarioPlayData.worldLaunches > 0) {
					worldTries = CometUtil.easeLaunchValue(scenarioPlayData.worldLaunches);
					worldSuccessThousandth = (int) (1000f * scenarioPlayData.getWorldTotalVictories() / scenarioPlayData.worldLaunches);
				}
			}
		}

	}

	/**
	 * Counts INTERM_GOAL bodies that the comet has hit.
	 */
	public int getNumberOfPickedPowerUps() {
		int pickedPowerUps = 0;
		for (CometBody body : bodies) {
			if (body.isHitByComet() && body.bodyDef.bodyType == CometBodyType.INTERM_GOAL) {
				pickedPowerUps++;
			}
		}
		return pickedPowerUps;
	}

}
