/*
 * Difficulty levels for scenario categories. fromName resolves an exact constant name and returns
 * null when none matches.
 */
package com.altarex.comet.model.type;

public enum CometScenarioCategoryDifficultyType {
	OTHERS, EASY, MEDIUM, HARD;

	public static CometScenarioCategoryDifficultyType fromName(String nameType) {
        for (CometScenarioCategoryDifficultyType t : values()) {
            if (t.name().equals(nameType)) {
                return t;
            }
        }
        return null;
	}
}
