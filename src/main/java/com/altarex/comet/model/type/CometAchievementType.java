/*
 * Defines achievements, each with one count goal per achievement level, in ascending order;
 * constants declared without goals have no levels. getLevelGoalCount reports the number of levels,
 * and getGoalForLevel returns a level's goal, reduced when the quick-achievement debug flag is
 * set.
 */
package com.altarex.comet.model.type;

import com.altarex.comet.util.CometConfigDebug;

public enum CometAchievementType {

	FINISH_TUTORIAL(),

	ACE_OFFICIAL_LEVELS(5, 10, 50, 100),
	ACE_CUSTOM_LEVELS(10, 50, 100, 200, 500, 1000),
	HEADSHOT_FIRST_TRY_MEDIUM(),
	HEADSHOT_FIRST_TRY_HARD(),

	RAPID_FIRE_COMET_LAUNCHES(10000, 50000, 100000),

	ARMAGEDDON_COMET_CRASHES(1000, 10000),
	WORMHOLE_SMASHER_GOALS_HIT(100, 1000, 10000),
	ANCIENT_VICTORY(1000),
	ANCIENT_DISASTER(1000),
	GRANDPA_COMET(1000000),

	DESIGNER_CUSTOM_LEVELS(5, 20, 50, 100);

	private final int[] levelGoal;

	CometAchievementType(int... levelGoal) {
		this.levelGoal = levelGoal;
	}

	/**
	 * levelIndex must lie between 0 and getLevelGoalCount() minus one, so constants with no goals
	 * have no valid index.
	 */
	public int getGoalForLevel(int levelIndex) {
		// debug mode shrinks the goals so achievements unlock quickly
		int lvlGoal;
		if (CometConfigDebug.is_DEBUG_FORCE_QUICK_ACHIEVEMENTS()) {
			// Goals under 100 are divided by 3 (50 becomes 16, 5 becomes 1); the branches below
			// override this, so 100 becomes 6 and 1000 becomes 15.
			lvlGoal = levelGoal[levelIndex] / 3;
			if (levelGoal[levelIndex] >= 1000) {
				lvlGoal = levelGoal[levelIndex] / 66;
			} else if (levelGoal[levelIndex] >= 100) {
				lvlGoal = levelGoal[levelIndex] / 15;
			}
		} else {
			lvlGoal = levelGoal[levelIndex];
		}
		return lvlGoal;
	}

	/**
	 * Exact, case-sensitive name match that returns null when nothing matches; as an instance
	 * method it must be called on some constant.
	 */
	public CometAchievementType fromName(String elemName) {
		for (CometAchievementType elem : values()) {
			if (elem.name().equals(elemName)) {
				return elem;
			}
		}
		return null;
	}

	public int getLevelGoalCount() {
		return levelGoal.length;
	}
}
