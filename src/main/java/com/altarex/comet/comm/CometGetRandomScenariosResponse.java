/*
 * Holds a random-scenarios reply: the boolean a and an array of playable scenarios.
 */
package com.altarex.comet.comm;

public class CometGetRandomScenariosResponse {

    public boolean a;
    public CometPlayableScenarioDataClientView[] scenarios;
}
