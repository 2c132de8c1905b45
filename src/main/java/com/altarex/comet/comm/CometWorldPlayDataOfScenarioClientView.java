/*
 * Carries world play statistics for one scenario: launch count and 1-, 2- and 3-star victory
 * counts, keyed by a token and a type-name string. getScenarioId builds a CometScenarioId from
 * those two strings on its first call and then returns the cached object, so later edits to
 * scenIdToken or scenIdTypeString are not reflected.
 */
package com.altarex.comet.comm;

import com.altarex.comet.model.entity.CometScenarioId;
import com.altarex.comet.model.type.CometScenarioIdType;

public class CometWorldPlayDataOfScenarioClientView {

    public String scenIdToken;
    public String scenIdTypeString;
    public int launchCount;
    public int vic1StarCount;
    public int vic2StarCount;
    public int vic3StarCount;

    private CometScenarioId scenarioId = null;

    public CometWorldPlayDataOfScenarioClientView() {
        //do nothing
    }

    public CometScenarioId getScenarioId() {
        if (scenarioId != null) {
            return scenarioId;
        }

        scenarioId = new CometScenarioId(scenIdToken, CometScenarioIdType.fromName(scenIdTypeString));
        return scenarioId;
    }
}
