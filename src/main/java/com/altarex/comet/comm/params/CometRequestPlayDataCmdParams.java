/*
 * Builds request parameters that ask for play data: the generic game parameters plus the tokens of
 * downloaded scenarios, stored as the given list reference.
 */
package com.altarex.comet.comm.params;

import com.altarex.comet.CometGame;

import java.util.List;

public class CometRequestPlayDataCmdParams extends CometGenericParams {

    private final List<String> downloadedScenariosTokens;

    public CometRequestPlayDataCmdParams(CometGame game, List<String> downloadedScenariosTokens) {
        super(game);
        this.downloadedScenariosTokens = downloadedScenariosTokens;
    }
}
