/*
 * Names each database table. Static tables also carry the text file they are loaded from and the
 * number of CSV fields per row, while dynamic ones have only a table name.
 */
package com.altarex.comet.model.type;

public enum CometDatabaseTableType {

	STATIC_DB_VERSION("static_db_ver", "static_version.txt", 1),

	BODY_DEF("planet_def", "planet_defs.txt", 4),

	SCENARIOS_STATIC_OFFICIAL_HEADER("scen_offic_header", "scen_header.txt", 8),
	SCENARIOS_STATIC_OFFICIAL_PLACEMENTS("scen_offic_placements", "scen_placements.txt", 6),
	SCENARIO_CATEGORIES("categories", "categories.txt", 5),

	DYNAMIC_DB_VERSION("dynamic_db_ver"),

	OWNED_IAPS("owned_iap"),
	MATCH_EVENTS("match_events"),
	COMET_LAUNCH_DATA("comet_launch"),
	DEVICE_TOKEN("device_token"),
	GAMES_API_INFO("games_api_info"),
	PREFERENCES("preferences"),

	SCENARIOS_DYNAMIC_PLAYER_HEADER("scen_dyn_player_header"),
	SCENARIOS_DYNAMIC_PLAYER_PLACEMENTS("scen_dyn_player_placements"),

	SCENARIOS_DYNAMIC_DOWNLOADED_HEADER("scen_dyn_download_header"),
	SCENARIOS_DYNAMIC_DOWNLOADED_PLACEMENTS("scen_dyn_download_placements"),

	SCENARIOS_DYNAMIC_DOWNLOADED_PLAY_DATA("scen_dyn_download_play_data"),
	SCENARIOS_DYNAMIC_PLAYER_PLAY_DATA("scen_dyn_player_play_data"),
	SCENARIOS_DYNAMIC_OFFICIAL_PLAY_DATA("scen_dyn_official_play_data");


	public final String tableName;
	public final String sourceFilename;
	/**
	 * Expected column count for each row of the source file; 0 for dynamic tables.
	 */
	public final int csvNumFields;


	CometDatabaseTableType(String tableName, String sourceFilename, int csvNumFields) {
		this.tableName = tableName;
		this.sourceFilename = sourceFilename;
		this.csvNumFields = csvNumFields;
	}


	/**
	 * Used by dynamic tables: a null source file and zero field count make isStatic return false.
	 */
	CometDatabaseTableType(String tableName) {
		this.tableName = tableName;
		this.sourceFilename = null;
		this.csvNumFields = 0;
	}


	/**
	 * A table is static exactly when it was built with a source file, e.g. BODY_DEF is static and
	 * PREFERENCES is not.
	 */
	public boolean isStatic() {
		return sourceFilename != null;
	}

}
