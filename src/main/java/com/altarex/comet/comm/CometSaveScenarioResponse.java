/*
 * Holds a save-scenario reply: the scenario token and the server's scenario name.
 */
package com.altarex.comet.comm;

public class CometSaveScenarioResponse {

    public String scenarioToken;
    public String serverScenName;
}
