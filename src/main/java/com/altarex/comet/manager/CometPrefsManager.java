/*
 * Stores and reads the game's persistent settings and statistics as key/value pairs through the
 * game's database manager. Booleans are kept as integers, where any value above zero (or, in
 * getBoolean, any non-zero value) means true, and longs go through the same integer calls.
 * Counters such as executions, interstitials and scenario numbers are read, increased and written
 * back in one call. Changing the sound setting also updates the sound manager's cached flag, so
 * playback follows the new value without reading prefs again. The device id and games API player
 * info are checked and cleaned here before they are stored.
 */
package com.altarex.comet.manager;

import com.badlogic.gdx.math.MathUtils;
import com.altarex.comet.CometGame;
import com.altarex.comet.util.CometConfigDebug;
import com.altarex.comet.util.CometUtil;

/**
 * Each key constant names one stored entry, so renaming a constant's string value orphans whatever
 * is already saved under the old key.
 */
public class CometPrefsManager {
    
    //---  SET AND GET INTERNAL STATISTICS  -------------------------------------------------------------------
    public  static final String     COMET_NUMBER_OF_EXECUTIONS = "COMET_NUMBER_OF_EXECUTIONS";
    private static final String     COMET_LAST_EXECUTION_CONSIDERED = "COMET_LAST_EXECUTION_CONSIDERED";
    
    public  static final String     COMET_SOUNDEFFECTS = "COMET_SOUNDEFFECTS";
    
    //RATING
    private static final String     COMET_LAST_SHOWN_INTERSTITIAL                = "COMET_LAST_SHOWN_INTERSTITIAL";
    public  static final String     COMET_APP_RATE_FINISHED                      = "COMET_APP_RATE_FINISHED";
    private static final String     COMET_APP_LAST_REMIND_ME_LATER               = "COMET_APP_LAST_REMIND_ME_LATER";
    private static final String     COMET_LAST_COUNT_OF_REMIND_ME_LATER          = "COMET_LAST_COUNT_OF_REMIND_ME_LATER";

    //GAMES API
    public  static final String     COMET_GAMESAPI_PLAYER_ID = "COMET_GAMESAPI_PLAYER_ID";
    public  static final String     COMET_GAMESAPI_PLAYER_NAME = "COMET_GAMESAPI_PLAYER_NAME";
    public  static final String     COMET_GAMESAPI_FORCE_LOGIN_TRIED = "COMET_GAMESAPI_FORCE_LOGIN_TRIED";
    
    public  static final String     COMET_TUTORIAL_COMPLETE = "COMET_TUTORIAL_COMPLETE";
    public  static final String     COMET_CURRENT_CUSTOM_SCENARIO_NUMBER_IN_CATEG = "COMET_CURRENT_CUSTOM_SCENARIO_NUMBER_IN_CATEG";
    
    public  static final String     COMET_DEVID = "COMET_DEVID";

	public static final String PREFERENCES_NAME = "CometGravity";

    public  static final String     COMET_SHOWN_DIALOG_ABOUT_EXTRA_PLACEMENTS = "COMET_SHOWN_DIALOG_ABOUT_EXTRA_PLACEMENTS";
    public  static final String     COMET_SHOWN_DIALOG_ABOUT_MULTI_LAUNCH = "COMET_SHOWN_DIALOG_ABOUT_MULTI_LAUNCH";

    //---  SECRET STATISTICS  ---------------------------------------------------------------------------------
    private static final String     COMET_TOTAL_YEARS_PLAYED =      "COMET_TOTAL_YEARS_PLAYED";
    private static final String     COMET_HAS_WON_THREE_STARS_FIRST_TRY_MEDIUM = "COMET_HAS_WON_THREE_STARS_FIRST_TRY_MEDIUM";
    private static final String     COMET_HAS_WON_THREE_STARS_FIRST_TRY_HARD = "COMET_HAS_WON_THREE_STARS_FIRST_TRY_HARD";
    private static final String     COMET_TOTAL_COUNT_LAUNCHES = "COMET_TOTAL_COUNT_LAUNCHES";
    private static final String     COMET_TOTAL_COUNT_CRASHES = "COMET_TOTAL_COUNT_CRASHES";
    private static final String     COMET_TOTAL_COUNT_GOAL_HITS = "COMET_TOTAL_COUNT_GOAL_HITS";
    private static final String     COMET_ANCIENT_LONGEST_VICTORY_YEARS = "COMET_ANCIENT_LONGEST_VICTORY_YEARS";
    private static final String     COMET_ANCIENT_LONGEST_CRASH_YEARS = "COMET_ANCIENT_LONGEST_CRASH_YEARS";

    

    /**
     * Gives access to the database manager, which holds the actual storage, and to the sound
     * manager, whose cache must follow the sound setting.
     */
    private final CometGame cometGame;
	public CometPrefsManager(final CometGame cometGameRef) {
        cometGame = cometGameRef;
    }
	
    //###############################################################################################################################################
    //---  BASIC PREFS INTERFACE METHODS  -----------------------------------------------------------------------------------------------------------------
    private void putString(final String key, final String value) {
        cometGame.databaseManager.setPrefsString(key, value);
    }
    private void putInt(final String key, final int value) {
        cometGame.databaseManager.setPrefsInt(key, value);
    }

    /**
     * Longs are written with the same database call as ints, so a key written here can be read
     * back with either getLong or getInt.
     */
    private void putLong(final String key, final long value) {
        cometGame.databaseManager.setPrefsInt(key, value);
    }
    private long getLong(final String key, final long defaultVal) {
        return cometGame.databaseManager.getPrefsInt(key, defaultVal);
    }
    private String getString(final String key, final String defaultVal) {
        return cometGame.databaseManager.getPrefsString(key, defaultVal);
    }
    /**
     * The stored value is narrowed to int by the cast, so this is only used for keys that hold
     * small counters or flags.
     */
    private int getInt(final String key, final int defaultVal) {
        return (int)cometGame.databaseManager.getPrefsInt(key, defaultVal);
    }
    /**
     * The default is turned into 1 or 0 before the lookup, so a missing key gives back exactly
     * defaultVal.
     */
    private boolean getBoolean(final String key, final boolean defaultVal) {
        final int value = getInt(key, defaultVal ? 1 : 0);
        return value != 0;
    }



    //###############################################################################################################################################
    //---  SOUND PREFS ----------------------------------------------------------------------------------------------------------------------------------
    public boolean isSoundEnabled() {
        // Sound defaults to on when the key has never been written.
        return getBoolean(COMET_SOUNDEFFECTS, true);
    }
    public void toggleSoundEnabled() {
        setSoundEnabled(!isSoundEnabled());
    }
    /**
     * The cached flag is updated together with the stored value, so sounds played afterwards
     * follow the new setting straight away.
     */
    public void setSoundEnabled(final boolean valueBool) {
        int valueInt = 0;
        if (valueBool) {
            valueInt = 1;
        }
        putInt(COMET_SOUNDEFFECTS, valueInt);
        cometGame.soundManager.isSoundEnabled = valueBool;
    }

    //###############################################################################################################################################
    //---  INTERNAL STATS  ------------------------------------------------------------------------------------------------------------------------------
    public void incrementExecutions() {
        // A missing key gives 0, so the very first call always counts an execution.
        long lastExecMs = getLong(COMET_LAST_EXECUTION_CONSIDERED, 0);
        final long nowMs = System.currentTimeMillis();
        if (lastExecMs > nowMs) {
            //failsafe: a stored time in the future (e.g. the clock was moved back) would block counting, so reset it
            lastExecMs = 0;
        }
        final long millis2minutes = 60 * 1000;
        final long minutesBetweenExecutions = 30;
        // Only one execution is counted per 30-minute window: with the last counted run at 0 ms, a
        // call at 1,799,999 ms is ignored, and a call at 1,800,000 ms counts because the
        // comparison is inclusive.
        if (lastExecMs + (millis2minutes * minutesBetweenExecutions) <= nowMs) {
            int numberOfExecutions = getInt(COMET_NUMBER_OF_EXECUTIONS, 0);
            numberOfExecutions++;
            putInt(COMET_NUMBER_OF_EXECUTIONS, numberOfExecutions);

            // The timestamp is only moved when a count is made, so repeated starts inside the
            // window don't keep pushing the window forward.
            putLong(COMET_LAST_EXECUTION_CONSIDERED, nowMs);
        }
    }
    
    //###############################################################################################################################################
    //---  RATING && TARGET  -----------------------------------------------------------------------------------------------------------------------------
    public boolean isRatingFinished() {
        // Both outcomes stored by setRatingFinished (1 or 2) count as finished; only a missing or
        // zero value means rating is still pending.
        return getInt(COMET_APP_RATE_FINISHED, 0) > 0;
    }
    public long getRateLastRemindMeLater() {
        long lastRateMs = getLong(COMET_APP_LAST_REMIND_ME_LATER, 0);
        final long nowMs = System.currentTimeMillis();
        final long monitoringsCalibrationGameFault = 1000 * 5; //5 seconds
        // A stored time more than 5 seconds ahead of the clock is treated as never reminded and
        // returns 0. For example, with now = 100,000 ms, 104,000 is kept but 106,000 becomes 0.
        if (lastRateMs > nowMs + monitoringsCalibrationGameFault) {
            lastRateMs = 0;
        }
        return lastRateMs;
    }
    
    public void setRatingFinished(final boolean isPositiveAnswer) {
        // Stores 1 for a positive answer and 2 for any other answer, so the answer can be told
        // apart later while isRatingFinished sees both as finished.
        int finishedValue = 2;
        if (isPositiveAnswer) {
            finishedValue = 1;
        }
        putInt(COMET_APP_RATE_FINISHED, finishedValue);
    }
    public void resetRateLastRemindMeLater() {
        putLong(COMET_APP_LAST_REMIND_ME_LATER, System.currentTimeMillis());
    }
    public void incrementRemindMeLater() {
        int numberOfRemindMeLater = getInt(COMET_LAST_COUNT_OF_REMIND_ME_LATER, 0);
        numberOfRemindMeLater++;
        putInt(COMET_LAST_COUNT_OF_REMIND_ME_LATER, numberOfRemindMeLater);
    }
    public int getRemindMeLaterCount() {
        final int lastCountOfRemindMeLater = getInt(COMET_LAST_COUNT_OF_REMIND_ME_LATER, 0);
        return lastCountOfRemindMeLater;
    }

    /**
     * Each call increases and saves the counter before returning it, so the first call returns 1
     * and no two calls return the same number.
     */
    public int getNextInterstitialCount() {
        final int lastShownCount = getInt(COMET_LAST_SHOWN_INTERSTITIAL, 0);
        final int nowCount = lastShownCount + 1;
        putInt(COMET_LAST_SHOWN_INTERSTITIAL, nowCount);
        return nowCount;
    }
    
    //###############################################################################################################################################
    //---  GAMES PREFS  -----------------------------------------------------------------------------------------------------------------------------------
    public String getDevId() {
        String devId = null;

        // When the debug switch is on, the fixed id is returned and nothing is read or stored.
        if (CometConfigDebug.is_FORCE_FIXED_DEVICE_ID()) {
            devId = "9P968398T0B37J4MTGAEF6FU3GH2N0U4RBB0AS64OTPK5PIDUGRF";
        } else {
            devId = getString(COMET_DEVID, null);
            // A missing id, or one of 10 characters or fewer, is replaced by a newly generated one
            // and saved, so later calls return that same id.
            if (devId == null || devId.length() <= 10) {
                devId = CometUtil.generateRandomDeviceId();
                putString(COMET_DEVID, devId);
            }
        }
        return devId;
    }

    public String getGamesApiPlayerName() {
        return getString(COMET_GAMESAPI_PLAYER_NAME, null);
    }
    public String getGamesApiPlayerId() {
        return getString(COMET_GAMESAPI_PLAYER_ID, null);
    }
    public void setGamesApiPlayerInfo(String playerId, String playerName) {
        final int limitSize = 14;

        // The name is cleaned and trimmed first, so a name made only of these characters or spaces
        // becomes empty and the empty-name check below treats it as missing.
        if (playerName != null) {
            //replace quote and semicolon chars with spaces
            playerName = playerName.replace('\'', ' ').replace(';', ' ').replace('"', ' ').trim();
        }

        // Id and name are stored or cleared together, so the stored pair never has one set without
        // the other.
        if (playerId == null || playerName == null || playerName.length() == 0) {
            //consistency
            playerId = null;
            playerName = null;
        }

        // Clearing writes empty strings for both keys instead of leaving older values in place.
        if (playerId == null) {
            putString(COMET_GAMESAPI_PLAYER_ID, "");
            putString(COMET_GAMESAPI_PLAYER_NAME, "");
        } else {
            // Names are cut to 14 characters after cleaning. For example, "Star;Pilot'Extreme"
            // becomes "Star Pilot Extreme" (18 characters) and is then stored as "Star Pilot Ext".
            if (playerName.length() > limitSize) {
                try {
                    playerName = playerName.substring(0, limitSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            putString(COMET_GAMESAPI_PLAYER_ID, playerId);
            putString(COMET_GAMESAPI_PLAYER_NAME, playerName);
        }
    }
    
    //###############################################################################################################################################
    //---  OTHER (...not so "non-core-game")  -------------------------------------------------------------------------------------------------------------
    public void setTutorialFinished() {
        putInt(COMET_TUTORIAL_COMPLETE, 1);
    }
    public boolean isTutorialComplete() {
        return getInt(COMET_TUTORIAL_COMPLETE, 0) > 0;
    }

    public int getCurrentCustomScenarioNumberInCateg() {
        return getInt(COMET_CURRENT_CUSTOM_SCENARIO_NUMBER_IN_CATEG, 0);
    }
    /**
     * Reads, increases and saves in one step, so the first call returns 1 and each later call
     * returns the next number.
     */
    public int getNextCustomScenarioNumberInCateg() {
        final int nextScenNum = getCurrentCustomScenarioNumberInCateg() + 1;
        putInt(COMET_CURRENT_CUSTOM_SCENARIO_NUMBER_IN_CATEG, nextScenNum);
        return nextScenNum;
    }

    public void setShownDialogAboutExtraPlacements() {
        putInt(COMET_SHOWN_DIALOG_ABOUT_EXTRA_PLACEMENTS, 1);
    }
    public boolean isShownDialogAboutExtraPlacements() {
        return getInt(COMET_SHOWN_DIALOG_ABOUT_EXTRA_PLACEMENTS, 0) > 0;
    }

    //###############################################################################################################################################
    //---  SECRET STUFF  --------------------------------------------------------------------------------------------------------------------------------
    public int getTotalYearsPlayed() {
        return getInt(COMET_TOTAL_YEARS_PLAYED, 0);
    }
    public void increaseTotalYearsPlayed(int yearsToAdd) {
        // Each call adds between 0 and 1100 years: a negative value adds nothing and 1500 adds
        // 1100.
        yearsToAdd = MathUtils.clamp(yearsToAdd, 0, 1100);
        final int newTotalYears = getTotalYearsPlayed() + yearsToAdd;
        putInt(COMET_TOTAL_YEARS_PLAYED, newTotalYears);
    }
    public boolean hasWonThreeStarsOnFirstTryMedium() {
        return getInt(COMET_HAS_WON_THREE_STARS_FIRST_TRY_MEDIUM, 0) > 0;
    }
    public void setHasWonThreeStarsOnFirstTryMedium() {
        putInt(COMET_HAS_WON_THREE_STARS_FIRST_TRY_MEDIUM, 1);
    }
    public boolean hasWonThreeStarsOnFirstTryHard() {
        return getInt(COMET_HAS_WON_THREE_STARS_FIRST_TRY_HARD, 0) > 0;
    }
    public void setHasWonThreeStarsOnFirstTryHard() {
        putInt(COMET_HAS_WON_THREE_STARS_FIRST_TRY_HARD, 1);
    }
    public int getTotalCountOfCometLaunches() {
        return getInt(COMET_TOTAL_COUNT_LAUNCHES, 0);
    }
    /**
     * The amount is added without any limit, so a caller can add several launches in one call.
     */
    public void incrementNumberOfLaunches(final int amountToIncrease) {
        int current = getTotalCountOfCometLaunches();
        putInt(COMET_TOTAL_COUNT_LAUNCHES, current + amountToIncrease);
    }
    public int getTotalCountOfCometCrashes() {
        return getInt(COMET_TOTAL_COUNT_CRASHES, 0);
    }
    public void incrementNumberOfCrashes() {
        int current = getTotalCountOfCometCrashes();
        putInt(COMET_TOTAL_COUNT_CRASHES, current + 1);
    }
    public int getTotalCountOfCometGoalHits() {
        return getInt(COMET_TOTAL_COUNT_GOAL_HITS, 0);
    }
    public void incrementNumberOfGoalHits() {
        int current = getTotalCountOfCometGoalHits();
        putInt(COMET_TOTAL_COUNT_GOAL_HITS, current + 1);
    }
    public int getGreatestAncientVictoryYears() {
        return getInt(COMET_ANCIENT_LONGEST_VICTORY_YEARS, 0);
    }
    /**
     * Keeps a running maximum: only a value above the stored one replaces it, so 0 or a smaller
     * number leaves the record as it was.
     */
    public void setGreatestAncientVictoryYears(final int newGreatestVictoryYears) {
        final int oldGreatestVicYears = getGreatestAncientVictoryYears();
        if (newGreatestVictoryYears > oldGreatestVicYears) {
            putInt(COMET_ANCIENT_LONGEST_VICTORY_YEARS, newGreatestVictoryYears);
        }
    }
    public int getGreatestAncientCrashYears() {
        return getInt(COMET_ANCIENT_LONGEST_CRASH_YEARS, 0);
    }
    /**
     * Same running-maximum rule as the victory record: only a larger value is written.
     */
    public void setGreatestAncientCrashYears(final int newGreatestCrashYears) {
        final int oldGreatestCrashYears = getGreatestAncientCrashYears();
        if (newGreatestCrashYears > oldGreatestCrashYears) {
            putInt(COMET_ANCIENT_LONGEST_CRASH_YEARS, newGreatestCrashYears);
        }
    }

    public boolean isShownDialogAboutMultiLaunch() {
        return getInt(COMET_SHOWN_DIALOG_ABOUT_MULTI_LAUNCH, 0) > 0;
    }
    public void setShownDialogAboutMultiLaunch() {
        putInt(COMET_SHOWN_DIALOG_ABOUT_MULTI_LAUNCH, 1);
    }

    public void setForceTriedToLoginToGamesApi() {
        putInt(COMET_GAMESAPI_FORCE_LOGIN_TRIED, 1);
    }
    public boolean hasForceTriedToLoginToGamesApi() {
        return getInt(COMET_GAMESAPI_FORCE_LOGIN_TRIED, 0) > 0;
    }
}
