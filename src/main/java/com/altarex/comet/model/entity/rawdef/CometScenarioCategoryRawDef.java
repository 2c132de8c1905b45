/*
 * Holds an official scenario category's identity and difficulty. It also keeps completion counts
 * for this category and for the goal and challenge categories that can unlock it. isLocked derives
 * the lock state from these counts and the all-levels flag, and the slot info methods expose the
 * identity.
 */
package com.altarex.comet.model.entity.rawdef;

import com.altarex.comet.model.entity.CometScenarioCategorySlotInfo;
import com.altarex.comet.model.type.CometScenarioCategoryDifficultyType;
import com.altarex.comet.model.type.CometScenarioCategorySlotType;

public class CometScenarioCategoryRawDef implements CometScenarioCategorySlotInfo {

    public final int categoryId;
    public final String categoryName;
    public final CometScenarioCategoryDifficultyType categoryDifficulty;

    /**
     * An id of 0 or less means the category has no prerequisite of that kind.
     */
    public final int neededGoalCategId;
    public final int neededChallengeCategId;
    public int thisCategCompletedOneStar;
    public int thisCategCompletedThreeStar;
    public int thisCategTotalScenarios;
    public int goalCategCompletedOneStar;
    public int goalCategTotalScenarios;
    public int challengeCategCompletedThreeStar;
    public int challengeCategTotalScenarios;
    /** Set from the purchases: the UNLOCK_ALL_LEVELS feature opens every category. */
    public boolean isAllLevelsUnlocked;

    public CometScenarioCategoryRawDef(int categoryId, String categoryName, CometScenarioCategoryDifficultyType categoryDifficulty, int neededGoalCategId, int neededChallengeCategId, int thisCategCompletedOneStar, int thisCategCompletedThreeStar, int thisCategTotalScenarios, int goalCategCompletedOneStar, int goalCategTotalScenarios, int challengeCategCompletedThreeStar, int challengeCategTotalScenarios) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.categoryDifficulty = categoryDifficulty;
        this.neededGoalCategId = neededGoalCategId;
        this.neededChallengeCategId = neededChallengeCategId;
        this.thisCategCompletedOneStar = thisCategCompletedOneStar;
        this.thisCategCompletedThreeStar = thisCategCompletedThreeStar;
        this.thisCategTotalScenarios = thisCategTotalScenarios;
        this.goalCategCompletedOneStar = goalCategCompletedOneStar;
        this.goalCategTotalScenarios = goalCategTotalScenarios;
        this.challengeCategCompletedThreeStar = challengeCategCompletedThreeStar;
        this.challengeCategTotalScenarios = challengeCategTotalScenarios;
    }

    @Override
    public CometScenarioCategorySlotType getCategorySlotType() {
        return CometScenarioCategorySlotType.OFFICIAL_CATEGORY;
    }

    /**
     * Locked only when a prerequisite exists, neither prerequisite is complete and all levels are
     * not unlocked. The goal is complete when every goal scenario has one star; the challenge is
     * complete when every challenge scenario has three. E.g. a goal of 8 with 5 done and no
     * challenge stays locked. A prerequisite whose total is 0 counts as complete.
     */
    @Override
    public boolean isLocked() {
        boolean neededGoalCompleted = neededGoalCategId > 0 && goalCategCompletedOneStar >= goalCategTotalScenarios;
        boolean neededChallCompleted = neededChallengeCategId > 0 && challengeCategCompletedThreeStar >= challengeCategTotalScenarios;

        boolean categLocked = (neededGoalCategId > 0 || neededChallengeCategId > 0) && !(neededGoalCompleted) && !(neededChallCompleted) && !isAllLevelsUnlocked;
        return categLocked;
    }

    @Override
    public String getCategoryName() {
        return categoryName;
    }

    @Override
    public int getCategoryId() {
        return categoryId;
    }

    @Override
    public CometScenarioCategoryDifficultyType getCategoryDifficulty() {
        return categoryDifficulty;
    }

}
