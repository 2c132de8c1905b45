/*
 * Power-up kinds: a speed boost or a growing wormhole.
 */
package com.altarex.comet.model.type;

public enum CometPowerUpType {
    BOOST_SPEED,
    GROW_WORMHOLE
}
