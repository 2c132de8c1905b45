/*
 * Reads and writes body placements for scenarios in one of three tables. The table is chosen once
 * in the constructor from the scenario id type: official placements live in the static database,
 * and player-made and downloaded ones in the dynamic database. The private open and close helpers
 * send each connection to whichever database owns that table, and every query method opens, uses
 * and closes its own connection. createTable builds the schema on a connection the caller supplies
 * and, for the static table only, fills it through a row callback. Rows read back become placement
 * objects tagged with this DAO's id type.
 */
package com.altarex.comet.model.database.dao;

import com.altarex.comet.CometGame;
import com.altarex.comet.manager.CometErrorManager;
import com.altarex.comet.model.database.CometDatabaseDynamics;
import com.altarex.comet.model.database.CometDatabaseStatics;
import com.altarex.comet.model.database.SqlInsertExecution;
import com.altarex.comet.model.entity.CometScenarioId;
import com.altarex.comet.model.entity.rawdef.CometBodyRawPlacement;
import com.altarex.comet.model.entity.rawdef.CometScenarioRawDef;
import com.altarex.comet.model.type.CometBodyType;
import com.altarex.comet.model.type.CometDatabaseTableType;
import com.altarex.comet.model.type.CometScenarioIdType;
import com.altarex.comet.util.ValuePairs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class CometBothScenarioPlacementsDAO {
	
	private final CometGame cometGame;
	private final CometDatabaseStatics databaseStatics;
	private final CometDatabaseDynamics databaseDyn;
	/**
	 * Id type stamped onto every placement that readFromRs builds, so each rebuilt scenario id
	 * matches the table the row came from.
	 */
	private final CometScenarioIdType idType;

	private final CometDatabaseTableType tableType;

	public CometBothScenarioPlacementsDAO(CometGame cometGame, CometDatabaseStatics databaseStatics, CometDatabaseDynamics databaseDyn, CometScenarioIdType idType) {
		this.cometGame = cometGame;
		this.databaseStatics = databaseStatics;
		this.databaseDyn = databaseDyn;
		this.idType = idType;

		// Any id type outside these three cases leaves tableType null. Each method then fails once
		// it builds SQL from it: the query methods catch and log that failure, while createTable
		// throws it to its caller.
		switch (idType) {
			case OFFICIAL:
				tableType = CometDatabaseTableType.SCENARIOS_STATIC_OFFICIAL_PLACEMENTS;
				break;
			case CUSTOM_PLAYER:
				tableType = CometDatabaseTableType.SCENARIOS_DYNAMIC_PLAYER_PLACEMENTS;
				break;
			case CUSTOM_DOWNLOADED:
				tableType = CometDatabaseTableType.SCENARIOS_DYNAMIC_DOWNLOADED_PLACEMENTS;
				break;

			default:
				tableType = null;
				break;
		}
	}

	public void createTable(final Connection conn) throws SQLException {
		// Columns match the ones readFromRs reads and saveScenarioPlacements writes; neither
		// insert path here sets _id.
		final String createTable = "CREATE TABLE " + tableType.tableName
				+ " (_id INTEGER PRIMARY KEY, "
				+ "scenario_token TEXT, "
				+ " body_type TEXT, "
				+ " pos_start_x INTEGER, pos_start_y INTEGER, pos_end_x INTEGER, pos_end_y INTEGER )";
		final Statement statement = conn.createStatement();
		statement.execute(createTable);
		// Only the static official table is filled at creation; the dynamic tables start empty and
		// get rows through saveScenarioPlacements.
		if(tableType.isStatic()) {
			databaseStatics.populateTable(statement, tableType, new SqlInsertExecution() {
				@Override
				public void execInsert(CometDatabaseTableType tableType, String[] fields, Statement statement) {
					final ValuePairs values = new ValuePairs();
					final String scenario_token = fields[0];
					final String body_type = fields[1];
					final int pos_start_x = Integer.parseInt(fields[2]);
					final int pos_start_y = Integer.parseInt(fields[3]);
					final int pos_end_x = Integer.parseInt(fields[4]);
					final int pos_end_y = Integer.parseInt(fields[5]);

					values.put("scenario_token", scenario_token);
					values.put("body_type", body_type);
					values.put("pos_start_x", pos_start_x);
					values.put("pos_start_y", pos_start_y);
					values.put("pos_end_x", pos_end_x);
					values.put("pos_end_y", pos_end_y);

					// A failed insert is logged and swallowed, so this callback returns normally.
					try {
						statement.executeUpdate("INSERT INTO " + tableType.tableName + " (" + values.getColumns() + ") VALUES (" + values.getValues() + ") ");
					}catch (Exception e){
						CometErrorManager.logHandledException("DB_ERR_POPULATE_STATIC_TABLE", "DB: " + tableType.tableName, e);
					}
				}
			});
		}
	}
	
	public List<CometBodyRawPlacement> getPlacementsOfScenario(String scenToken) {
		Connection conn = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		final List<CometBodyRawPlacement> placementsList = new ArrayList<CometBodyRawPlacement>();
		try {
			conn = openDatabaseConnection(true);
			// The table name is concatenated into the SQL, while the scenario token is bound as a
			// parameter.
			statement = conn.prepareStatement("SELECT * FROM " + tableType.tableName + " WHERE scenario_token = ? ; ");
			statement.setString(1, scenToken);
			rs = statement.executeQuery();
			while (rs.next()) {
				placementsList.add(readFromRs(rs));
			}
		}catch (Exception e) {
			CometErrorManager.logHandledException("DB_GET_PLACEMENTS_OF_SCEN_EXCEPT", e);
		} finally {
			if (rs != null) try {rs.close();}catch (Exception ignored) {}
			if (statement != null) try {statement.close();}catch (Exception ignored) {}
			// Runs even when conn is still null because opening failed; any exception from closing
			// is swallowed.
			try {closeDatabaseConnection(conn);}catch (Exception ignored) {}
		}
		return placementsList;
	}
	
	/**
	 * Static tables use the static database and all others the dynamic one;
	 * closeDatabaseConnection applies the same test, so each connection goes back to the database
	 * that opened it.
	 */
	private Connection openDatabaseConnection(boolean isAutoCommit) {
		return tableType.isStatic() ? databaseStatics.openConnection(isAutoCommit) : databaseDyn.openConnection(isAutoCommit);
	}

	private void closeDatabaseConnection(Connection conn) {
		if (tableType.isStatic()) {
			databaseStatics.closeConnection(conn);
		} else {
			databaseDyn.closeConnection(conn);
		}
	}

	/**
	 * The body type is stored as the enum name that saveScenarioPlacements writes and is turned
	 * back with fromName; the scenario id is rebuilt from the stored token plus this DAO's id
	 * type.
	 */
	private CometBodyRawPlacement readFromRs(final ResultSet rs) throws SQLException {
		final String scenario_token = rs.getString("scenario_token");
		final CometBodyType body_type = CometBodyType.fromName(rs.getString("body_type"));
		final int pos_start_x = rs.getInt("pos_start_x");
		final int pos_start_y = rs.getInt("pos_start_y");
		final int pos_end_x = rs.getInt("pos_end_x");
		final int pos_end_y = rs.getInt("pos_end_y");

		final CometScenarioId scenarioId = new CometScenarioId(scenario_token, idType);
		return new CometBodyRawPlacement(scenarioId, body_type, pos_start_x, pos_start_y, pos_end_x, pos_end_y, true);
	}
	
	/** Replaces all stored placements of the scenario with the given ones. */
	public boolean saveScenarioPlacements(CometScenarioRawDef scenarioRawDefHeader) {
		PreparedStatement st = null;
		PreparedStatement deleteSt = null;
		Connection conn = null;
		// With auto-commit on, the delete and each insert commit on their own. If insert three of
		// five fails, the old rows are already gone, the first two new rows stay, and the method
		// returns false.
		try {
			conn = openDatabaseConnection(true);
			st = conn.prepareStatement("INSERT INTO " + tableType.tableName
					+ " (scenario_token, body_type, pos_start_x, pos_start_y, pos_end_x, pos_end_y) VALUES (?, ?, ?, ?, ?, ?) ");
			// Both statements are prepared before anything runs, so a failure to prepare leaves
			// the stored rows untouched.
			deleteSt = conn.prepareStatement("DELETE FROM " + tableType.tableName + " WHERE scenario_token = ? ; ");
			deleteSt.setString(1, scenarioRawDefHeader.scenarioId.scenToken);
			deleteSt.executeUpdate();
			// An empty placement list leaves the scenario with no rows and still returns true.
			for (final CometBodyRawPlacement body : scenarioRawDefHeader.placements) {
				st.setString(1, scenarioRawDefHeader.scenarioId.scenToken);
				st.setString(2, body.bodyType.name());
				st.setInt(3, body.posStartX);
				st.setInt(4, body.posStartY);
				st.setInt(5, body.posEndX);
				st.setInt(6, body.posEndY);
				st.executeUpdate();
			}
			return true;
		}catch (Exception e) {
			CometErrorManager.logHandledException("DB_SAVE_SCENARIO_PLACEMENTS_EXCEPT", e);
		} finally {
			if (deleteSt != null) try {deleteSt.close();}catch (Exception ignored) {}
			if (st != null) try {st.close();}catch (Exception ignored) {}
			try {closeDatabaseConnection(conn);}catch (Exception ignored) {}
		}
		return false;
	}

	/**
	 * Failures are logged under the same key that saveScenarioPlacements uses and are not reported
	 * to the caller.
	 */
	public void deleteScenarioPlacements(String scenToken) {
		PreparedStatement st = null;
		Connection conn = null;
		try {
			conn = openDatabaseConnection(true);
			st = conn.prepareStatement("DELETE FROM " + tableType.tableName + " WHERE scenario_token = ? ; ");
			st.setString(1, scenToken);
			st.executeUpdate();
		}catch (Exception e) {
			CometErrorManager.logHandledException("DB_SAVE_SCENARIO_PLACEMENTS_EXCEPT", e);
		} finally {
			if (st != null) try {st.close();}catch (Exception ignored) {}
			try {closeDatabaseConnection(conn);}catch (Exception ignored) {}
		}
	}
	
}
