/*
 * Server requests the client can send, each bound to the command name string that identifies it.
 */
package com.altarex.comet.model.type;

public enum CometServerCommandType {

	SAVE_SCENARIO("CmdCometSaveScenario"),
	DOWNLOAD_SCENARIOS_FOR_APPROVAL("CmdCometGetScenariosForApproval"),
	SCENARIO_APPROVAL("CmdCometScenarioApproval"),
	COMET_LAUNCH_DATA("CmdCometNewLaunchData"),
	REQUEST_PLAY_DATA("CmdCometRequestPlayData");


	public final String commandName;
	CometServerCommandType(String cmdName) {
		commandName = cmdName;
	}

}
