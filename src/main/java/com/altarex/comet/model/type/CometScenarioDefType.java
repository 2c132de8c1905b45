/*
 * Origin of a scenario definition, with downloads split into temporary and played.
 */
package com.altarex.comet.model.type;

public enum CometScenarioDefType {
    OFFICIAL, CUSTOM_PLAYER, CUSTOM_DOWNLOADED_TEMPORARY, CUSTOM_DOWNLOADED_PLAYED
}
