/*
 * Reads and creates the table that records a database's schema version, for either the static or
 * the dynamic database as picked by a constructor flag. As in the placements DAO, private helpers
 * send each connection to the matching database. createTable runs on a connection the caller
 * supplies and seeds the table: the dynamic table gets a fixed version of 1, and the static one is
 * filled through a row callback. getCurrentVersion reads the value back, with -1 standing for no
 * usable version.
 */
package com.altarex.comet.model.database.dao;

import com.altarex.comet.CometGame;
import com.altarex.comet.manager.CometErrorManager;
import com.altarex.comet.model.database.CometDatabaseDynamics;
import com.altarex.comet.model.database.CometDatabaseStatics;
import com.altarex.comet.model.database.SqlInsertExecution;
import com.altarex.comet.model.type.CometDatabaseTableType;
import com.altarex.comet.util.ValuePairs;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class CometBothVersionDAO {
	
	private final CometGame cometGame;
	private final CometDatabaseStatics databaseStatics;
	private final CometDatabaseDynamics databaseDyn;

	private final CometDatabaseTableType tableType;

	public CometBothVersionDAO(CometGame cometGame, CometDatabaseStatics databaseStatics, CometDatabaseDynamics databaseDyn, boolean isStatic) {
		this.cometGame = cometGame;
		this.databaseStatics = databaseStatics;
		this.databaseDyn = databaseDyn;
		if (isStatic) {
			tableType = CometDatabaseTableType.STATIC_DB_VERSION;
		} else {
			tableType = CometDatabaseTableType.DYNAMIC_DB_VERSION;
		}
	}

	/**
	 * Only the first row returned is read. The result is -1 when the table is empty, when a
	 * SQLException is thrown (for example if the table does not exist yet), or when any other
	 * error occurs, and only that last case is logged.
	 */
	public int getCurrentVersion() {
		Connection conn = null;
		Statement statement = null;
		ResultSet rs = null;
		try {
			conn = openDatabaseConnection(true);
			statement = conn.createStatement();
			int currentVer = -1;

			rs = statement.executeQuery("SELECT * FROM " + tableType.tableName + " ; ");
			if (rs.next()) {
				currentVer =  rs.getInt("db_version");
			}
			// Returning from inside try still runs the finally block, so the result set, statement
			// and connection are closed on every path.
			return currentVer;
		} catch (SQLException sqle) {
			return -1;
		} catch (Exception e) {
			CometErrorManager.logHandledException("SQL_CURR_VER", "DB Table: " + tableType.name(), e);
		} finally {
			if (rs != null) try {rs.close();}catch (Exception ignored) {}
			if (statement != null) try {statement.close();}catch (Exception ignored) {}
			try {closeDatabaseConnection(conn);}catch (Exception ignored) {}
		}
		return -1;
	}
	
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
	
	public void createTable(final Connection conn) throws Exception {
		final String createTable = "CREATE TABLE " + tableType.tableName + " (_id INTEGER PRIMARY KEY, db_version INTEGER )";
		final Statement statement = conn.createStatement();
		statement.execute(createTable);

		// The dynamic branch closes the create statement before inserting through a new one. The
		// static branch keeps it open, because populateTable is given that statement for the
		// inserts, and closes it afterwards.
		if (!tableType.isStatic()) {
			statement.close();
			insertVersionDynamic(conn);
		} else {
			databaseStatics.populateTable(statement, tableType, new SqlInsertExecution() {
				@Override
				public void execInsert(CometDatabaseTableType tableType, String[] fields, Statement statement) {
					// The first field is the version number; a non-numeric value throws outside
					// the try below.
					final int db_version = Integer.parseInt(fields[0]);

					final ValuePairs values = new ValuePairs();
					values.put("db_version", db_version);
					try {
						statement.executeUpdate("INSERT INTO " + tableType.tableName + " (" + values.getColumns() + ") VALUES (" + values.getValues() + ") ");
					} catch (Exception e) {
						CometErrorManager.logHandledException("DB_ERR_POPULATE_STATIC_TABLE", "DB: " + tableType.tableName, e);
					}
				}
			});
			statement.close();
		}
	}
	
	/**
	 * Seeds the dynamic table with version 1. Errors are logged, not thrown, so createTable still
	 * completes, and getCurrentVersion then reports -1 for the empty table.
	 */
	private void insertVersionDynamic(final Connection conn) {
		Statement statement = null;
		try {
			statement = conn.createStatement();
			statement.executeUpdate("INSERT INTO " + tableType.tableName + " ( db_version ) VALUES ( '1' ); ");
		}catch (Exception e) {
			CometErrorManager.logHandledException("DB_INSERT_CURRENT_DYN_VER_EXCEPT", e);
		} finally {
			if (statement != null) try {statement.close();}catch (Exception ignored) {}
		}

	}
	
}
