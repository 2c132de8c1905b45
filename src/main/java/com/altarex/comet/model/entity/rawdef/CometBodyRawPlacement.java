/*
 * Places a body type in a scenario with a start point and an optional end point. The fixed flag
 * selects the placement type. Width and height come from the spread between the two points.
 */
package com.altarex.comet.model.entity.rawdef;

import com.altarex.comet.model.entity.CometScenarioId;
import com.altarex.comet.model.type.CometBodyType;
import com.altarex.comet.model.type.CometCosmicPlacementType;

public class CometBodyRawPlacement {

    public final CometScenarioId scenarioId;
    public final CometBodyType bodyType;

    public int posStartX;
    public int posStartY;
    public int posEndX;
    public int posEndY;
    public final boolean isFixed;

    public CometBodyRawPlacement(CometScenarioId scenarioId, CometBodyType bodyType, int posStartX, int posStartY, int posEndX, int posEndY, boolean isFixed) {
        this.scenarioId = scenarioId;
        this.bodyType = bodyType;
        this.posStartX = posStartX;
        this.posStartY = posStartY;
        this.posEndX = posEndX;
        this.posEndY = posEndY;
        this.isFixed = isFixed;
    }

    public CometCosmicPlacementType getPlacementType() {
        CometCosmicPlacementType placementType = CometCosmicPlacementType.AVAILABLE_PLACEMENT;
        if (isFixed) {
            placementType = CometCosmicPlacementType.FIXED_PLACEMENT;
        }
        return placementType;
    }

    /**
     * An end X of 0 reports zero width; otherwise the width is the absolute difference, e.g. start
     * 300 and end 100 give 200.
     */
    public float getWidth() {
        return posEndX == 0 ? 0 : Math.abs(posEndX - posStartX);
    }

    /**
     * Same rule as getWidth on the Y axis.
     */
    public float getHeight() {
        return posEndY == 0 ? 0 : Math.abs(posEndY - posStartY);
    }
}
