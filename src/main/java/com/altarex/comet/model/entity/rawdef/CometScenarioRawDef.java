/*
 * Describes a scenario: its id, category, scale, simulation speed, naming, kind, sharing state and
 * statistics, plus a list of body placements. The editing slot methods expose these, mapping the
 * scenario kind to the slot type shown for editing.
 */
package com.altarex.comet.model.entity.rawdef;

import com.altarex.comet.model.entity.CometScenarioEditSlotInfo;
import com.altarex.comet.model.entity.CometScenarioId;
import com.altarex.comet.model.type.CometScenarioDefType;
import com.altarex.comet.model.type.CometScenarioEditSlotInfoType;

import java.util.ArrayList;
import java.util.List;

public class CometScenarioRawDef implements CometScenarioEditSlotInfo {

    public final CometScenarioId scenarioId;
    public final int categoryId;
    public final float pixelsPerAu;
    public final float simulationSpeedFactor;
    public final String scenarioName;
    public final int scenNumInCateg;
    public final CometScenarioDefType scenarioDefType;
    public final boolean isSubmittedLocked;
    public final int downloadTimesPlayed;
    public final int numAvailStarPlacements;
    public final int successRate;
    public final boolean pendingApproval;
    /**
     * Starts empty; the constructor adds nothing, so placements are added after construction.
     */
    public final List<CometBodyRawPlacement> placements = new ArrayList<CometBodyRawPlacement>();

    public CometScenarioRawDef(CometScenarioId scenarioId, int categoryId, float pixelsPerAu, float simulationSpeedFactor, int scenNumInCateg, String scenarioName, CometScenarioDefType scenarioDefType, boolean isSubmittedLocked, int downloadTimesPlayed, int numAvailStarPlacements, int successRate, boolean pendingApproval) {
        this.scenarioId = scenarioId;
        this.categoryId = categoryId;
        this.pixelsPerAu = pixelsPerAu;
        this.simulationSpeedFactor = simulationSpeedFactor;
        this.scenarioName = scenarioName;
        this.scenNumInCateg = scenNumInCateg;
        this.scenarioDefType = scenarioDefType;
        this.isSubmittedLocked = isSubmittedLocked;
        this.downloadTimesPlayed = downloadTimesPlayed;
        this.numAvailStarPlacements = numAvailStarPlacements;
        this.successRate = successRate;
        this.pendingApproval = pendingApproval;
    }

    @Override
    public CometScenarioEditSlotInfoType getSlotType() {
        CometScenarioEditSlotInfoType type;

        // A null scenarioDefType makes this switch throw NullPointerException; any kind outside
        // the four cases yields null.
        switch (scenarioDefType) {
            case OFFICIAL:
                type = CometScenarioEditSlotInfoType.OFFICIAL_NOT_EDITABLE;
                break;
            case CUSTOM_PLAYER:
                type = CometScenarioEditSlotInfoType.MY_SCENARIO_EDITABLE;
                break;
            case CUSTOM_DOWNLOADED_TEMPORARY:
                type = CometScenarioEditSlotInfoType.DOWNLOADED_SCENARIO_NOT_PLAYED;
                break;
            case CUSTOM_DOWNLOADED_PLAYED:
                type = CometScenarioEditSlotInfoType.DOWNLOADED_SCENARIO_PLAYED;
                break;
            default:
                type = null;
                break;
        }

        return type;
    }

    @Override
    public String getScenarioName() {
        return this.scenarioName;
    }

    @Override
    public CometScenarioId getScenarioId() {
        return this.scenarioId;
    }

    @Override
    public int getNumberOfTimesPlayed() {
        return this.downloadTimesPlayed;
    }

    /**
     * Returns the stored successRate as is, with no scaling.
     */
    @Override
    public int getSuccessRateThousandth() {
        return this.successRate;
    }

}
