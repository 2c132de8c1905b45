/*
 * HUD button that sends a rejection for the scenario in the current match, mirroring the approve
 * button with the approval flag set to false. A one-second debounce stops repeated requests. A
 * successful reply, or a reply saying a decision already exists, clears the local pending-approval
 * flag and closes the match screen. Other refusals and communication exceptions are logged, and a
 * missing connection only shows a toast.
 */
package com.altarex.comet.screen.match;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.altarex.comet.CometGame;
import com.altarex.comet.comm.ApiPostRequestCallback;
import com.altarex.comet.comm.GameRawResponse;
import com.altarex.comet.manager.CometErrorManager;
import com.altarex.comet.screen.CometScreenMatch;
import com.altarex.comet.screen.match.baseelems.CometHudButtonElem;

public class CometHudButtonMatchRejectScenario extends CometHudButtonElem {

    /**
     * Time of the last accepted touch. It starts at 0, so the first touch is always accepted.
     */
    private long lastTouchRejectMs;

    public CometHudButtonMatchRejectScenario(final CometGame cometGame, final CometScreenMatch cometScreenMatch) {
        super(cometGame, cometScreenMatch, new Sprite(cometGame.texManager.matchHudRejectScenario));
        this.setSize(40f * cometScreenMatch.screenSizeFactor, 40f * cometScreenMatch.screenSizeFactor);
        this.updateElemPosition();
    }


    @Override
    public void updateElemPosition() {

    }



    @Override
    protected void handleTouchedOnElem() {
        final long currentTimeMs = System.currentTimeMillis();
        // Ignores touches within 1000 ms of the last accepted one; a touch at 2400 after one at
        // 2000 is ignored.
        if(lastTouchRejectMs + 1000L <= currentTimeMs) {
            lastTouchRejectMs = System.currentTimeMillis();

            cometGame.apiManager.doScenarioApproval(false, new ApiPostRequestCallback() {
                @Override public void onResponseOK(final GameRawResponse rawResp) {
                    cometGame.showToast("Scenario Rejected OK");
                    cometGame.databaseManager.setApprovalNotPendingAnymore(cometGame.currentMatch.scenarioId);
                    cometScreenMatch.exitMatchScreen();
                }

                @Override public void onResponseNOK(final String reason, final GameRawResponse rawResp) {
                    // The scenario is already decided, so it is treated as done rather than as an
                    // error.
                    if(reason.equals("APPROVALMODENONZERO")) {
                        cometGame.showToast("Was already Approved or Rejected");
                        cometGame.databaseManager.setApprovalNotPendingAnymore(cometGame.currentMatch.scenarioId);
                        cometScreenMatch.exitMatchScreen();
                    }
                    else {
                        // The screen stays open on other refusals, so the reviewer can try again.
                        cometGame.showToast("Failed to Reject: " + reason);
                        CometErrorManager.logHandledException("SCEN_APPROVAL_REJECT_NOK", "Reason: " + reason);
                    }
                }

                @Override public void onFailedNoInternet() {
                    cometGame.showToast("Failed to Reject: No Internet");
                }

                @Override public void onCommException(final Throwable e) {
                    // The message defaults to empty when the throwable is null, so the toast
                    // always shows.
                    String errorMsg = "";
                    if(e != null)
                        errorMsg = e.getMessage();
                    cometGame.showToast("Failed to Reject: " + errorMsg);
                    CometErrorManager.logHandledException("SCEN_APPROVAL_REJECT_COMM_EXCEPT", e);
                }
            });
        }
    }

}
