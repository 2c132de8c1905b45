/*
 * Lets a scenario row report a press by passing that row's scenario info and the type of button
 * that was pressed.
 */
package com.altarex.comet.screen.mainmenu.scenario;

import com.altarex.comet.model.entity.CometScenarioEditSlotInfo;
import com.altarex.comet.model.type.CometMenuScenarioButtonType;

public interface CometMenuScenarioButtonCallback {
    void handleButtonPress(CometScenarioEditSlotInfo scenarioInfo, CometMenuScenarioButtonType buttonType);
}
