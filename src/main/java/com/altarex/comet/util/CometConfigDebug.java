/*
 * Gives the rest of the game one place to read debug and tuning values. Each one is a static
 * method with a fixed body, so turning a switch on means changing the value it returns here. There
 * is nothing to initialise and no order of calls.
 */
package com.altarex.comet.util;

import com.altarex.comet.model.type.AppStoreType;

/**
 * Debug switches read across the game. These are the release values: every switch off, no forced
 * store, and the real gap between interstitials.
 */
public class CometConfigDebug {

    /**
     * The private constructor leaves no way to make an instance, so every use goes through the
     * static methods.
     */
    private CometConfigDebug() {
    }

    public static boolean is_DEBUG_ALL_TABLES() { return false; }
    public static boolean is_DEBUG_SKIP_CATEGORY_PREREQ() { return false; }
    public static boolean is_SKIP_SUBMIT_SCENARIO_VICTORY_CHECK() { return false; }
    public static boolean is_DEBUG_FORCE_SHOW_TOAST() { return false; }
    public static boolean is_DEBUG_FORCE_SHOW_FPS() { return false; }
    public static boolean is_DEBUG_FORCE_SHOW_RATING() { return false; }
    public static boolean is_DEBUG_FORCE_QUICK_ACHIEVEMENTS() { return false; }
    public static boolean is_DEBUG_ALLOW_MORE_THAN_1_AVAIL_STARS() { return false; }
    public static boolean is_DISABLE_SKY_DRAW() { return false; }
    public static boolean IS_TOUCH_SPACE_DISPLACEMENT_DISABLED() { return false; }
    public static boolean is_FORCE_FIXED_DEVICE_ID() { return false; }
    public static boolean is_DELETE_DATABASE_DYNAMIC() { return false; }
    public static boolean is_DEBUG_REBUILD_STATIC_DATABASE_FROM_CSV() { return false; }
    public static boolean is_FORCE_REMOVE_ADS() { return false; }
    public static boolean is_FORCE_SAMSUNG_STORE() { return false; }
    public static boolean is_AMAZON_AD_DEBUG_MODE() { return false; }

    /**
     * Null lets the installer decide the store.
     */
    public static AppStoreType get_FORCE_APP_STORE() { return null; }

    /**
     * Sixty seconds: 60 * 1000 = 60000 ms, returned as a long.
     */
    public static long getTimeBetweenInterstitialsMs() { return 60 * 1000; }

}
