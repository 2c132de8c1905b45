/*
 * Packages a named command with its JSON contents; the version is fixed at 1, and all three fields
 * are final and set only in the constructor.
 */
package com.altarex.comet.comm;

public class MobileCommandWrapper {

    private final String cmdName;
    private final String jsonContents;
    private final int cmdVersion;

    public MobileCommandWrapper(String cmdName, String jsonCmdContents) {
        this.cmdVersion = 1;
        this.cmdName = cmdName;
        this.jsonContents = jsonCmdContents;
    }
}
