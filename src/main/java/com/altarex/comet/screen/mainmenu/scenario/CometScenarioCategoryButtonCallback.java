/*
 * Callback that receives the slot info of the scenario category button that was pressed.
 */
package com.altarex.comet.screen.mainmenu.scenario;

import com.altarex.comet.model.entity.CometScenarioCategorySlotInfo;

public interface CometScenarioCategoryButtonCallback {
    void handleButtonPress(CometScenarioCategorySlotInfo scenarioCategoryInfo);
}
