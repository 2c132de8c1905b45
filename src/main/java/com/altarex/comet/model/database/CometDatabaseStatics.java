/*
 * Builds and reads the statics database, whose tables hold body definitions, official scenario
 * headers and placements, scenario categories and a version table, filled from CSV assets under
 * configs/. Subclasses supply openConnection. createDatabaseAndTablesFromCSV drops any existing
 * database and creates each DAO's table over one connection. populateTable clears a given table
 * and passes every semicolon-separated line to an SqlInsertExecution. getExpectedStaticDbVersion
 * reads the version from the first line of the version CSV, and closeConnection works as in the
 * dynamics database.
 */
package com.altarex.comet.model.database;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.altarex.comet.CometGame;
import com.altarex.comet.manager.CometErrorManager;
import com.altarex.comet.model.database.dao.CometBothScenarioHeadersDAO;
import com.altarex.comet.model.database.dao.CometBothScenarioPlacementsDAO;
import com.altarex.comet.model.database.dao.CometBothVersionDAO;
import com.altarex.comet.model.database.dao.CometStaticBodyDefDAO;
import com.altarex.comet.model.database.dao.CometStaticScenarioCategoriesDAO;
import com.altarex.comet.model.type.CometDatabaseTableType;
import com.altarex.comet.model.type.CometScenarioIdType;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.Statement;

/**
 * Subclasses provide openConnection; the final methods here create tables, load CSV rows and close
 * connections.
 */
public abstract class CometDatabaseStatics {
	
	//STATIC CONTANTS
	public static final String DATABASE_STATICS_NAME = "cometstatics";
	public static final int DATABASE_VERSION = 1;

	//REFERENCES
	public final CometGame cometGame;
	/**
	 * Compared by identity in closeConnection and reset to null there when that same connection is
	 * closed.
	 */
	protected Connection lastConnection = null;
	
	//DAOS
	public final CometStaticBodyDefDAO bodyDefsDAO;
	public final CometBothScenarioHeadersDAO officialScenarioHeadersDAO;
    public final CometBothScenarioPlacementsDAO officialScenarioPlacementsDAO;
    public final CometStaticScenarioCategoriesDAO categoriesDAO;
	public final CometBothVersionDAO dbVersionDAO;
	
	//CONSTRUCT
	public CometDatabaseStatics(CometGame cometGame) {
		this.cometGame = cometGame;
		// Shared DAO classes take this instance in the statics slot and null for the dynamics one;
		// the version DAO gets true here and false in CometDatabaseDynamics.
		this.dbVersionDAO = new CometBothVersionDAO(cometGame, this, null, true);
		this.bodyDefsDAO = new CometStaticBodyDefDAO(cometGame, this);
		this.officialScenarioHeadersDAO = new CometBothScenarioHeadersDAO(cometGame, this, null, CometScenarioIdType.OFFICIAL);
        this.officialScenarioPlacementsDAO = new CometBothScenarioPlacementsDAO(cometGame, this, null, CometScenarioIdType.OFFICIAL);
        this.categoriesDAO = new CometStaticScenarioCategoriesDAO(cometGame, this);
	}
	
	//METHODS
	private String[] splitCSV(String line) {
		if (line == null) {
			return null;
		}
		// A limit of -1 keeps trailing empty fields, so "a;b;" yields three fields, not two.
		return line.split(";", -1);
	}
	
	//get static database document version from the first line of the csv
	public int getExpectedStaticDbVersion() {
		// Stays 0 when the file is empty, the first line is blank, the field count is wrong, or
		// reading or parsing fails.
		int result = 0;
		int lineNum = 0;
		
		try {
			// The version file is read from internal assets under configs/, using the filename
			// stored on the table type.
			FileHandle config = Gdx.files.internal("configs/" + CometDatabaseTableType.STATIC_DB_VERSION.sourceFilename);
			Reader localReader = config.reader();
			BufferedReader localBufferedReader = new BufferedReader(localReader);
			String line = localBufferedReader.readLine();
			
			// Only the first line is parsed, and its first field holds the version; e.g. a first
			// line "3" gives 3 when the type expects one field.
			if (line != null) {
				if (line.length() > 0) {
					String[] fields = this.splitCSV(line);
					if ((fields == null) || (fields.length != CometDatabaseTableType.STATIC_DB_VERSION.csvNumFields)) {
						result = 0;
						CometErrorManager.logHandledException("STATICS_GET_CSV_VERSION_FIELDS", "getCsvVer[" + CometDatabaseTableType.STATIC_DB_VERSION + "] - Invalid number of fields! Line: " + lineNum);
					} else {
						// A non-numeric first field throws NumberFormatException; the catch below
						// logs it and result stays 0.
						result = Integer.parseInt(fields[0]);
					}
				}
				
				line = localBufferedReader.readLine();
				lineNum++;
			}
			
			localBufferedReader.close();
			localReader.close();
		} catch (Exception localException) {
			CometErrorManager.logHandledException("STATICS_GET_CSV_VERSION_EXCEPTION", localException);
		}
		return result;
	}
	
	//create a new database and tables, fill data with call to csv files
	public final void createDatabaseAndTablesFromCSV() {
		
		try {
			// Any existing database of this name is dropped first; a failure there is only logged,
			// so creation continues.
			cometGame.runtimeManager.deleteDatabase(DATABASE_STATICS_NAME);
		} catch (Exception ex) {
			CometErrorManager.logHandledException("DB_STATICS_ON_CREATE_PRE_DELETE_EXCEPTION", ex);
		}
		
		Connection conn = null;
		try {
			//tables
			conn = this.openConnection(false);
			Gdx.app.log(this.getClass().getName(), "createDatabaseAndTables: Creating STATIC tables");
			// This method only creates the tables over one connection; populateTable loads rows
			// separately.
			this.bodyDefsDAO.createTable(conn);
			this.officialScenarioHeadersDAO.createTable(conn);
            this.officialScenarioPlacementsDAO.createTable(conn);
            this.categoriesDAO.createTable(conn);
			this.dbVersionDAO.createTable(conn);
			
		} catch (Exception ex) {
			// Deletes the database again so a partial schema is not kept, then rethrows the error
			// unchecked.
			CometErrorManager.logHandledException("DB_STATICS_ONCREATE_ERROR", ex);
			cometGame.runtimeManager.deleteDatabase(DATABASE_STATICS_NAME);
			throw new RuntimeException(ex);
		} finally {
			// Runs on success and on failure; closeConnection ignores a null conn left by a failed
			// open.
			this.closeConnection(conn);
		}
	}
	
	//generic to populate a table
	public final void populateTable(Statement statement, CometDatabaseTableType tableType, SqlInsertExecution dbInsert) {
		// Declared outside the try so the finally block can close them; if opening the file fails
		// they stay null, and the exceptions from the close calls are swallowed.
		Reader localReader = null;
		BufferedReader localBufferedReader = null;
		
		try {
			FileHandle config = Gdx.files.internal("configs/" + tableType.sourceFilename);
			localReader = config.reader();
			localBufferedReader = new BufferedReader(localReader);
			String line = localBufferedReader.readLine();
			// Existing rows are deleted through the same statement before any insert, so loading
			// replaces the table contents; a file that cannot be opened throws before this point
			// and leaves the table untouched.
			statement.executeUpdate("DELETE FROM " + tableType.tableName + " ; ");
			// Counts from 0, including blank lines, and appears in the error messages.
			int lineNum = 0;
			while (line != null) {
				// Blank lines are skipped without calling the insert callback.
				if (line.length() > 0) {
					String[] fields = this.splitCSV(line);
					// A field count that differs from csvNumFields throws; the catch below prints
					// it and ends the load, keeping rows already inserted. E.g. "x;y" against an
					// expected 3 stops the load at that line.
					if ((fields == null) || (fields.length != tableType.csvNumFields)) {
						CometErrorManager.logHandledException("POPULATE_STATIC_FIELDS_ERROR", "populateTable[" + tableType + "] - Invalid number of fields! Line: " + lineNum + " Expected[" + tableType.csvNumFields + "] Found[" + fields.length + "]");
						throw new RuntimeException("populateTable[" + tableType + "] - Invalid number of fields! Line: " + lineNum + " Expected[" + tableType.csvNumFields + "] Found[" + fields.length + "]");
					} else {
						// Each valid row goes to the callback together with the shared statement,
						// and the callback does the actual insert.
						dbInsert.execInsert(tableType, fields, statement);
					}
				}
				line = localBufferedReader.readLine();
				lineNum++;
			}
			
		} catch (Exception localException) {
			// Errors are printed and not rethrown, so the method returns normally after a failed
			// or partial load.
			localException.printStackTrace();
		} finally {
			//CLOSE file readers
			try {
				localBufferedReader.close();
			} catch (Exception ex) {}
			try {
				localReader.close();
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	}
	
	//generic handler for closing connections
	public final void closeConnection(Connection conn) {
		// Accepts null so it can be called from a finally block after a failed open.
		if (conn == null) {
			return;
		}
		try {
			//restore auto-commit before closing
			if (!conn.getAutoCommit()) {
				// Auto-commit is turned back on before closing; if this fails, it is logged and
				// close is still attempted.
				conn.setAutoCommit(true);
			}
		} catch (Exception ex) {
			CometErrorManager.logHandledException("DB_CLOSING_CONN_COMMIT_EXCEPT", ex);
		}
		try {
			//close connection
			conn.close();
		} catch (Exception ex) {
			CometErrorManager.logHandledException("DB_CLOSE_CONN_EXCEPT", ex);
		}

		// Clears lastConnection only when the closed connection is that same object; closing any
		// other connection only logs a note.
		if (conn == lastConnection) {
			lastConnection = null;
		} else {
			Gdx.app.log(this.getClass().getName(), "closeConnection DYN: Closed another connection (and not the lastConnection)");
		}
	}

	//abstract methods
	public abstract Connection openConnection(boolean readWrite);
}
