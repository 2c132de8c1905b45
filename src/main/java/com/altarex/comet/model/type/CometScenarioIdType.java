/*
 * Scenario id origins; fromName maps an exact constant name back to its value and returns null
 * when none matches.
 */
package com.altarex.comet.model.type;

public enum CometScenarioIdType {

	OFFICIAL,
	CUSTOM_PLAYER, //editados pelo player
	CUSTOM_DOWNLOADED; //baixados do servidor

	public static CometScenarioIdType fromName(String elemName) {
		for (CometScenarioIdType elem : values()) {
			if (elem.name().equals(elemName)) {
				return elem;
			}
		}
		return null;
	}

}
