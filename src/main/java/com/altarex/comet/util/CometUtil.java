package com.altarex.comet.util;

import java.util.UUID;

/**
 * Static helpers for tokens, names, ids, distances and logging.
 */
public class CometUtil {

    private CometUtil() {
    }

    public static String generateRandomMatchToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 32 hex characters, well above the 5 that the DAOs require of a scenario token.
     */
    public static String generateRandomScenarioToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String generateDefaultScenarioName(int scenNumInCateg) {
        return "My Scenario " + scenNumInCateg;
    }

    /**
     * 32 characters, so CometPrefsManager never takes it for a broken id of 10 or fewer.
     */
    public static String generateRandomDeviceId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    /**
     * Names the method that called into CometErrorManager: the stack holds getStackTrace, this
     * method, writeLogMessage and the public log method before it.
     */
    public static String getCallerMethodName() {
        final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack.length <= 4) return "";
        final StackTraceElement caller = stack[4];
        final String className = caller.getClassName();
        return "  ///  At: " + className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName();
    }

    /**
     * The larger of the two axis gaps, the same measure CometIntraMatchManager uses.
     */
    public static float getRectDistance(float x1, float y1, float x2, float y2) {
        return Math.max(Math.abs(x1 - x2), Math.abs(y1 - y2));
    }

    /**
     * Launch counts of 1000 and more are shown rounded down to the hundred, e.g. 12345 -> 12300.
     */
    public static int easeLaunchValue(int numLaunches) {
        return numLaunches < 1000 ? numLaunches : numLaunches / 100 * 100;
    }

}
