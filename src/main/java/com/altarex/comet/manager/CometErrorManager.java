/*
 * Static logging helpers that put an error code, optional extra info and an optional exception's
 * class and message into one line. Each one passes that line to writeLogMessage, which adds the
 * calling method's name. The line then goes to the libGDX application logger when one exists, or
 * to standard output otherwise.
 */
package com.altarex.comet.manager;

import com.badlogic.gdx.Gdx;
import com.altarex.comet.util.CometUtil;

public class CometErrorManager {


    /**
     * The private constructor keeps this a static-only utility that is never instantiated.
     */
    private CometErrorManager() {
    }

    //===================================================================

    public static void logHandledException(String errorCode) {
        writeLogMessage(CometErrorManager.class.getName(), "Error - Code: " + errorCode);
    }

    public static void logHandledException(String errorCode, String errorInfo) {
        writeLogMessage(CometErrorManager.class.getName(), "Error - Code: " + errorCode + "  ///  Info:  " + errorInfo);
    }

    /**
     * A null exception prints "(NULL)" for both class and message; a non-null exception whose
     * getMessage returns null prints "null" in the message slot.
     */
    public static void logHandledException(String errorCode, Throwable e) {
        String exceptClass = "(NULL)";
        String exceptMessage = "(NULL)";
        if (e != null) {
            exceptClass = e.getClass().getName();
            exceptMessage = e.getMessage();
        }
        
        writeLogMessage(CometErrorManager.class.getName(), "Error - Code: " + errorCode
                + "  ///  Except: " + exceptClass + " / " + exceptMessage);
    }

    public static void logHandledException(String errorCode, String errorInfo, Throwable e) {
        String exceptClass = "(NULL)";
        String exceptMessage = "(NULL)";
        if (e != null) {
            exceptClass = e.getClass().getName();
            exceptMessage = e.getMessage();
        }

        writeLogMessage(CometErrorManager.class.getName(), "Error - Code: " + errorCode
                + "  ///  Info:  " + errorInfo
                + "  ///  Except: " + exceptClass + " / " + exceptMessage);
    }

    public static void logDebugMessage(String debugMessage) {
        writeLogMessage(CometErrorManager.class.getName(), debugMessage );
    }

    /**
     * The tag is always this class's name, not the caller's; the caller method name is appended
     * directly after the text with no separator.
     */
    private static void writeLogMessage(String tag, String text) {
        String callerMethod = "";
        try {
            callerMethod = CometUtil.getCallerMethodName();
        } catch (Exception e) {
            // A failure to resolve the caller only prints a stack trace, and the message is still
            // logged with an empty caller name.
            e.printStackTrace();
        }

        //no Gdx app available, fall back to the console
        if (Gdx.app != null) {
            // Gdx.app is null when no libGDX application is running, for example in plain unit
            // tests, which is why the console branch exists.
            Gdx.app.log(tag, text + callerMethod);
        }else {
            System.out.println(tag + " : " + text + callerMethod);
        }
    }

}
