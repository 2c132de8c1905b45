/*
 * Marks a placement as either fixed or available.
 */
package com.altarex.comet.model.type;

public enum CometCosmicPlacementType {
    FIXED_PLACEMENT,
    AVAILABLE_PLACEMENT
}
