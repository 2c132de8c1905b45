/*
 * Reports achievement progress to the games API runtime. Event hooks such as
 * onLaunchFinishedVictory, onLaunchFinishedDefeatCrash and the count-increase methods choose which
 * achievement types an event may affect and pass each one to updateAllAchievementsOfType, which
 * walks its levels in order. For each level, getAchievementCompletionPercent computes 0 to 100
 * from counters read through prefsManager and interMatchManager. The walk unlocks finished levels,
 * reports partial progress on the first unfinished one, then stops. Apart from the game reference
 * no state is kept here, and every figure is re-read on each call.
 */
package com.altarex.comet.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.altarex.comet.CometGame;
import com.altarex.comet.model.type.CometAchievementType;
import com.altarex.comet.model.type.CometScenarioIdType;

public class CometAchievementManager {

    private final CometGame cometGame;

    public CometAchievementManager(CometGame cometGame) {
        this.cometGame = cometGame;
    }


    /**
     * Returns the goal for one level, or 0 for a null type or a level outside 0 to
     * getLevelGoalCount()-1; callers treat 0 as having no goal.
     */
    private int getGoalValueForLevel(CometAchievementType achievType, int goalLevel) {
        if (achievType == null || goalLevel < 0 || goalLevel >= achievType.getLevelGoalCount()) {
            return 0;
        }

        return achievType.getGoalForLevel(goalLevel);
    }

    /**
     * Returns progress toward one level as a whole percent from 0 to 100; a null type gives 0, and
     * any type not listed in the switch is logged and gives 0.
     */
    public int getAchievementCompletionPercent(CometAchievementType achieve, int goalLevelIndex) {

        if (achieve == null) {
            return 0;
        }

        int result = 0;
        switch (achieve) {

            //Self-explanatory numeric-level-goal achievements
            case RAPID_FIRE_COMET_LAUNCHES:
            case ARMAGEDDON_COMET_CRASHES:
            case WORMHOLE_SMASHER_GOALS_HIT:
            case ACE_OFFICIAL_LEVELS:
            case ACE_CUSTOM_LEVELS:
            case DESIGNER_CUSTOM_LEVELS:
            case GRANDPA_COMET:
                // Counted goals: progress is the current count over this level's goal. With a goal
                // of 50 and a count of 20, 20*100/50 gives 40; a count of 75 gives 150, which is
                // clamped to 100.
                float maxGoal = getGoalValueForLevel(achieve, goalLevelIndex);
                // A goal of 0 or less comes from an out-of-range level, so the division is skipped
                // and 0 is reported.
                if (maxGoal <= 0) {
                    result = 0;
                    break;
                }

                // Each counted type reads its own source: submitted scenarios, total years played,
                // aced levels, or the lifetime launch, crash or goal-hit totals.
                int currentCount;
                if (achieve == CometAchievementType.DESIGNER_CUSTOM_LEVELS) {
                    currentCount = getNumberOfSubmittedScenarios();
                } else if (achieve == CometAchievementType.GRANDPA_COMET) {
                    currentCount = getTotalYearsPlayed();
                } else if (achieve == CometAchievementType.ACE_OFFICIAL_LEVELS || achieve == CometAchievementType.ACE_CUSTOM_LEVELS) {
                    currentCount = getNumberOfLevelsAced(achieve);
                } else {
                    currentCount = getNumberOfCometEvents(achieve);
                }

                // Multiplying by 100f first keeps the arithmetic in float, so 3 of 7 gives 42
                // rather than 0 before the cast.
                result = (int) (currentCount * 100f / maxGoal);
                result = MathUtils.clamp(result, 0, 100);
                break;

            case ANCIENT_VICTORY:
            case ANCIENT_DISASTER:
                //these are all-or-nothing: compared against the first level goal,
                // no partial progress is reported

                int maxYearsThisMatch = getMaximumAncientYearsForMatch(achieve);
                // goalLevelIndex is ignored here, so every level of these types compares against
                // level 0's goal: a record of 500 years against a goal of 300 gives 100, and 299
                // gives 0.
                int maxYears = getGoalValueForLevel(achieve, 0);

                if (maxYearsThisMatch >= maxYears) {
                    result = 100;
                } else {
                    result = 0; //does not set incomplete achievements
                }
                break;

            case HEADSHOT_FIRST_TRY_MEDIUM:
            case HEADSHOT_FIRST_TRY_HARD:
                //same considerations from ANCIENT applies

                boolean hasWonThreeStarsOnFirstTry = hasWonThreeStarsOnFirstTry(achieve);
                if (hasWonThreeStarsOnFirstTry) {
                    result = 100;
                } else {
                    result = 0;
                }
                break;

            case FINISH_TUTORIAL:
                // The tutorial counts as done once interMatchManager reports the easy initial
                // levels finished; goalLevelIndex is not used.
                boolean hasFinishedInitialEasyLevels = hasFinishedInitialEasyLevels();
                if (hasFinishedInitialEasyLevels) {
                    result = 100;
                } else {
                    result = 0;
                }
                break;
            default:
                // Types not handled above leave result at 0 after logging.
                Gdx.app.log(getClass().getName(), "getAchievementCompletionPercent: Unreachable code!");
                break;
        }
        return result;
    }

    private int getTotalYearsPlayed() {
        return cometGame.prefsManager.getTotalYearsPlayed();
    }

    private int getNumberOfSubmittedScenarios() {
        return cometGame.interMatchManager.getNumberOfSubmittedScenarios();
    }

    private boolean hasFinishedInitialEasyLevels() {
        return cometGame.interMatchManager.hasFinishedEasyInitialLevels();
    }

    /**
     * Maps each HEADSHOT type to its own stored first-try flag; any other type is logged and gives
     * false.
     */
    private boolean hasWonThreeStarsOnFirstTry(CometAchievementType achievType) {
        boolean result;
        if (achievType == CometAchievementType.HEADSHOT_FIRST_TRY_MEDIUM) {
            result = cometGame.prefsManager.hasWonThreeStarsOnFirstTryMedium();
        } else if (achievType == CometAchievementType.HEADSHOT_FIRST_TRY_HARD) {
            result = cometGame.prefsManager.hasWonThreeStarsOnFirstTryHard();
        } else {
            Gdx.app.log(getClass().getName(), "hasWonThreeStarsOnFirstTry: Unknown achievement subtype for HEADSHOT: " + achievType);
            result = false; // default
        }
        return result;
    }

    /**
     * Maps the launch, crash and goal-hit types to their lifetime totals from prefsManager; any
     * other type is logged and gives 0.
     */
    private int getNumberOfCometEvents(CometAchievementType achievType) {
        int thisSubType;
        if (achievType == CometAchievementType.RAPID_FIRE_COMET_LAUNCHES) {
            thisSubType = cometGame.prefsManager.getTotalCountOfCometLaunches();
        } else if (achievType == CometAchievementType.ARMAGEDDON_COMET_CRASHES) {
            thisSubType = cometGame.prefsManager.getTotalCountOfCometCrashes();
        } else if (achievType == CometAchievementType.WORMHOLE_SMASHER_GOALS_HIT) {
            thisSubType = cometGame.prefsManager.getTotalCountOfCometGoalHits();
        } else {
            Gdx.app.log(getClass().getName(), "getNumberOfCometEvents: Unknown achievement subtype for COMET EVENTS: " + achievType);
            thisSubType = 0; //default
        }
        return thisSubType;
    }

    /**
     * Returns the stored greatest victory or crash years value for the matching ANCIENT type; any
     * other type is logged and gives 0.
     */
    private int getMaximumAncientYearsForMatch(CometAchievementType achievType) {
        int yearsForAnswer;
        if (achievType == CometAchievementType.ANCIENT_VICTORY) {
            yearsForAnswer = cometGame.prefsManager.getGreatestAncientVictoryYears();
        } else if (achievType == CometAchievementType.ANCIENT_DISASTER) {
            yearsForAnswer = cometGame.prefsManager.getGreatestAncientCrashYears();
        } else {
            Gdx.app.log(getClass().getName(), "getMaximumAncientYearsForMatch: Unknown achievement subtype for ANCIENT: " + achievType);
            yearsForAnswer = 0; //default
        }
        return yearsForAnswer;
    }

    /**
     * Counts aced levels, passing true for official levels and false for custom ones; any other
     * type is logged and gives 0.
     */
    private int getNumberOfLevelsAced(CometAchievementType achievType) {
        int result = 0;
        if (achievType == CometAchievementType.ACE_OFFICIAL_LEVELS) {
            result = cometGame.interMatchManager.getCountOfAcedLevels(true);
        } else if (achievType == CometAchievementType.ACE_CUSTOM_LEVELS) {
            result = cometGame.interMatchManager.getCountOfAcedLevels(false);
        } else {
            Gdx.app.log(getClass().getName(), "getNumberOfLevelsAced: Unknown achievement subtype for ACE_LEVEL: " + achievType);
        }
        return result;
    }

    /**
     * Called after a won launch. The ancient-victory and goal-hit types are always rechecked. A
     * 3-star win also rechecks an ace type, and for official scenarios the tutorial type too, plus
     * both headshot types when this was the first attempt.
     */
    public void onLaunchFinishedVictory(int starCount, boolean ranOnFirstAttemptThisRun) {
        updateAllAchievementsOfType(CometAchievementType.ANCIENT_VICTORY);
        updateAllAchievementsOfType(CometAchievementType.WORMHOLE_SMASHER_GOALS_HIT);

        if (starCount == 3) {
            // Reads the scenario type from the current match, so currentMatch must be set when
            // this runs; a non-official scenario counts toward the custom ace type.
            if (cometGame.currentMatch.scenarioId.type == CometScenarioIdType.OFFICIAL) {
                updateAllAchievementsOfType(CometAchievementType.ACE_OFFICIAL_LEVELS);
                updateAllAchievementsOfType(CometAchievementType.FINISH_TUTORIAL);
                if (ranOnFirstAttemptThisRun) {
                    updateAllAchievementsOfType(CometAchievementType.HEADSHOT_FIRST_TRY_MEDIUM);
                    updateAllAchievementsOfType(CometAchievementType.HEADSHOT_FIRST_TRY_HARD);
                }
            } else {
                updateAllAchievementsOfType(CometAchievementType.ACE_CUSTOM_LEVELS);
            }
        }
    }

    /**
     * Rechecks the launch-count achievement after the lifetime launch total grows.
     */
    public void onTotalCountOfLaunchesIncreased() {
        updateAllAchievementsOfType(CometAchievementType.RAPID_FIRE_COMET_LAUNCHES);
    }

    /**
     * A crash can raise both the greatest-crash-years record and the crash total, so both types
     * are rechecked.
     */
    public void onLaunchFinishedDefeatCrash() {
        updateAllAchievementsOfType(CometAchievementType.ANCIENT_DISASTER);
        updateAllAchievementsOfType(CometAchievementType.ARMAGEDDON_COMET_CRASHES);
    }

    /**
     * Passes the zero-based level index from the walk straight to the games API runtime.
     */
    private void setAchievementUnlocked(CometAchievementType achievType, int level) {
        cometGame.runtimeManager.getGamesApiRuntime().setAchievementUnlocked(achievType, level);
    }

    private void setAchievementPercentComplete(CometAchievementType achievType, int level, int percentComplete) {
        cometGame.runtimeManager.getGamesApiRuntime().setAchievementPercentComplete(achievType, level, percentComplete);
    }

    /**
     * Rechecks the years-played achievement after the total grows.
     */
    public void onTotalYearsPlayedIncreased() {
        updateAllAchievementsOfType(CometAchievementType.GRANDPA_COMET);
    }

    /**
     * Walks the levels of an achievement in order: every fully completed level gets unlocked,
     * the first incomplete level gets its percent progress reported (if above 0), and the
     * following levels are not touched.
     *
     * @param achievType type of achievement
     */
    private void updateAllAchievementsOfType(CometAchievementType achievType) {

        //se zera no primeiro level, block
        //se nao zera e tem o goal do level 1 completo, unlock level 1 e verifica level 2, e se tiver completo continua assim
        //se parou em algum goal, ou fica bloqueado atual, ou %complete atual.

        int maxLevel = achievType.getLevelGoalCount();
        // Example with goals of 10, 50 and 100 and a count of 30: level 0 gives 100 and is
        // unlocked, level 1 gives 60 and is reported, and level 2 is never checked. Completed
        // levels are unlocked again on every call, because nothing here remembers earlier unlocks.
        for (int i = 0; i < maxLevel; i++) {
            int percentComplete = getAchievementCompletionPercent(achievType, i);
            if (percentComplete >= 100) { //goal reached, set unlocked and jump to next level!
                setAchievementUnlocked(achievType, i);
            } else if (percentComplete > 0) { //call achievement progression if its not 0
                setAchievementPercentComplete(achievType, i, percentComplete);
                // Stop at the first unfinished level so that later levels are never reported ahead
                // of it.
                break;
            } else { //(percentComplete <= 0)
                break; //nothing to report, stop here
            }
        }
    }
}
