/*
 * HUD button that sends an approval for the scenario in the current match to the server. Touches
 * closer than one second apart are ignored, so a double tap cannot send two requests. On success,
 * or when the server reports that a decision was already made, the pending-approval flag is
 * cleared locally and the match screen closes. Other failures only show a toast, and server
 * refusals and communication exceptions are logged.
 */
package com.altarex.comet.screen.match;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.altarex.comet.CometGame;
import com.altarex.comet.comm.ApiPostRequestCallback;
import com.altarex.comet.comm.GameRawResponse;
import com.altarex.comet.manager.CometErrorManager;
import com.altarex.comet.screen.CometScreenMatch;
import com.altarex.comet.screen.match.baseelems.CometHudButtonElem;

public class CometHudButtonMatchApproveScenario extends CometHudButtonElem {

    /**
     * Time of the last accepted touch. It starts at 0, so the first touch is always accepted.
     */
    private long lastTouchApproveMs;

    public CometHudButtonMatchApproveScenario(final CometGame cometGame, final CometScreenMatch cometScreenMatch) {
        super(cometGame, cometScreenMatch, new Sprite(cometGame.texManager.matchHudApproveScenario));
        this.setSize(40f * cometScreenMatch.screenSizeFactor, 40f * cometScreenMatch.screenSizeFactor);
        this.updateElemPosition();
    }


    @Override
    public void updateElemPosition() {

    }



    @Override
    protected void handleTouchedOnElem() {
        final long currentTimeMs = System.currentTimeMillis();
        // Debounce check: after a touch at 5000 ms, a touch at 5600 is ignored because 6000 >
        // 5600, and one at 6000 or later goes through.
        if(lastTouchApproveMs + 1000L <= currentTimeMs) {
            lastTouchApproveMs = System.currentTimeMillis();

            // Passing true selects approval; the reject button calls the same API with false.
            cometGame.apiManager.doScenarioApproval(true, new ApiPostRequestCallback() {
                @Override public void onResponseOK(final GameRawResponse rawResp) {
                    cometGame.showToast("Scenario Approved OK");
                    cometGame.databaseManager.setApprovalNotPendingAnymore(cometGame.currentMatch.scenarioId);
                    cometScreenMatch.exitMatchScreen();
                }

                @Override public void onResponseNOK(final String reason, final GameRawResponse rawResp) {
                    // This reason means the scenario is no longer awaiting a decision. It is
                    // treated like success, so the local pending flag does not stay set forever.
                    if(reason.equals("APPROVALMODENONZERO")) {
                        cometGame.showToast("Was already Approved or Rejected");
                        cometGame.databaseManager.setApprovalNotPendingAnymore(cometGame.currentMatch.scenarioId);
                        cometScreenMatch.exitMatchScreen();
                    }
                    else {
                        // Any other refusal leaves the screen open so the user can retry after the
                        // one-second debounce.
                        cometGame.showToast("Failed to Approve: " + reason);
                        CometErrorManager.logHandledException("SCEN_APPROVAL_APPROVE_NOK", "Reason: " + reason);
                    }
                }

                @Override public void onFailedNoInternet() {
                    cometGame.showToast("Failed to Approve: No Internet");
                }

                @Override public void onCommException(final Throwable e) {
                    // A null throwable still yields a toast with an empty message instead of
                    // failing on getMessage.
                    String errorMsg = "";
                    if(e != null)
                        errorMsg = e.getMessage();
                    cometGame.showToast("Failed to Approve: " + errorMsg);
                    CometErrorManager.logHandledException("SCEN_APPROVAL_APPROVE_COMM_EXCEPT", e);
                }
            });
        }
    }

}
