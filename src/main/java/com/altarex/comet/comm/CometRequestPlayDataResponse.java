/*
 * Holds a play-data reply: the boolean a and a list of per-scenario world play data.
 */
package com.altarex.comet.comm;

import java.util.List;

public class CometRequestPlayDataResponse {

    public boolean a;
    public List<CometWorldPlayDataOfScenarioClientView> worldPlayDataList;
}
