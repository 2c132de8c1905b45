/*
 * Builds request parameters for reporting new launch data. They hold the generic parameters read
 * from the game, plus a launch count, the 1-, 2- and 3-star victory counts and a list of recent
 * launches per scenario. The list reference is stored as given, so later changes made by the
 * caller show through.
 */
package com.altarex.comet.comm.params;

import com.altarex.comet.CometGame;
import com.altarex.comet.model.entity.CometRecentLaunchesPerScenario;

import java.util.List;

public class CometNewLaunchDataCmdParams extends CometGenericParams {

    private final int lc; //launch count;
    private final int vc1; //player's 1-star victory count;
    private final int vc2; //player's 2-star victory count;
    private final int vc3; //player's 3-star victory count;

    private final List<CometRecentLaunchesPerScenario> launchList;

    public CometNewLaunchDataCmdParams(CometGame game, int launchCount, int vic1StarCount, int vic2StarCount, int vic3StarCount, List<CometRecentLaunchesPerScenario> launchList) {
        super(game);
        this.lc = launchCount;
        this.vc1 = vic1StarCount;
        this.vc2 = vic2StarCount;
        this.vc3 = vic3StarCount;
        this.launchList = launchList;
    }
}
