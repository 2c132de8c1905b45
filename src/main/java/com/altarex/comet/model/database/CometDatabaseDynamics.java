/*
 * Groups the data-access objects of the dynamics database: owned in-app purchases, preferences,
 * player and downloaded scenario headers and placements, play data for each scenario origin, and a
 * version table. Subclasses supply openConnection. createDatabaseAndTables deletes any database
 * named cometdynamics, then creates every DAO's table over one connection and closes it through
 * closeConnection. closeConnection restores auto-commit and clears lastConnection when that is the
 * connection closed. upgradeFromToVersions walks from an old version to a new one, one step at a
 * time.
 */
package com.altarex.comet.model.database;

import com.badlogic.gdx.Gdx;
import com.altarex.comet.CometGame;
import com.altarex.comet.manager.CometErrorManager;
import com.altarex.comet.model.database.dao.CometBothScenarioHeadersDAO;
import com.altarex.comet.model.database.dao.CometBothScenarioPlacementsDAO;
import com.altarex.comet.model.database.dao.CometBothVersionDAO;
import com.altarex.comet.model.database.dao.CometDynamicOwnedIAPsDAO;
import com.altarex.comet.model.database.dao.CometDynamicPrefsDAO;
import com.altarex.comet.model.database.dao.CometDynamicScenarioPlayDataDAO;
import com.altarex.comet.model.type.CometScenarioIdType;

import java.sql.Connection;

/**
 * Subclasses provide openConnection; table creation and connection closing go through the final
 * methods here.
 */
public abstract class CometDatabaseDynamics {
	
	//CONTANTS
	public static final String DATABASE_DYNAMICS_NAME = "cometdynamics";
	public static final int DATABASE_VERSION = 1;

	//REFERENCES
	public final CometGame cometGame;

	//METHOD RELATED ONLY
	protected Connection lastConnection;
	
	//DAOS
	public final CometDynamicOwnedIAPsDAO iapsDAO;
	/**
	 * Headers and placements come in two pairs, one per custom scenario origin, built from the
	 * same DAO classes the statics database uses for official scenarios.
	 */
	public final CometBothScenarioHeadersDAO playerScenarioHeadersDAO;
    public final CometBothScenarioPlacementsDAO playerScenarioPlacementsDAO;
    public final CometBothScenarioHeadersDAO downloadScenarioHeadersDAO;
    public final CometBothScenarioPlacementsDAO downloadScenarioPlacementsDAO;
	/**
	 * Three play-data DAOs of one class, one per scenario origin, so official scenarios also get
	 * play data in this database.
	 */
	public final CometDynamicScenarioPlayDataDAO playDataDownloadDAO;
	public final CometDynamicScenarioPlayDataDAO playDataPlayerDAO;
	public final CometDynamicScenarioPlayDataDAO playDataOfficialDAO;
	public final CometBothVersionDAO dbVersionDAO;
	public final CometDynamicPrefsDAO prefsDAO;
	
	//CONSTRUCT
	public CometDatabaseDynamics(CometGame cometGame) {
		this.cometGame = cometGame;

		// Shared DAO classes take the statics database and then the dynamics database; here the
		// statics slot is null. The version DAO gets false here and true in CometDatabaseStatics.
		dbVersionDAO = new CometBothVersionDAO(cometGame, null, this, false);
		iapsDAO = new CometDynamicOwnedIAPsDAO(cometGame, this);
		playerScenarioHeadersDAO = new CometBothScenarioHeadersDAO(cometGame, null, this, CometScenarioIdType.CUSTOM_PLAYER);
		playerScenarioPlacementsDAO = new CometBothScenarioPlacementsDAO(cometGame, null, this, CometScenarioIdType.CUSTOM_PLAYER);
		downloadScenarioHeadersDAO = new CometBothScenarioHeadersDAO(cometGame, null, this, CometScenarioIdType.CUSTOM_DOWNLOADED);
        downloadScenarioPlacementsDAO = new CometBothScenarioPlacementsDAO(cometGame, null, this, CometScenarioIdType.CUSTOM_DOWNLOADED);
		playDataDownloadDAO = new CometDynamicScenarioPlayDataDAO(cometGame, this, CometScenarioIdType.CUSTOM_DOWNLOADED);
		playDataPlayerDAO = new CometDynamicScenarioPlayDataDAO(cometGame, this, CometScenarioIdType.CUSTOM_PLAYER);
		playDataOfficialDAO = new CometDynamicScenarioPlayDataDAO(cometGame, this, CometScenarioIdType.OFFICIAL);
		prefsDAO = new CometDynamicPrefsDAO(cometGame, this);
	}
	
	//METHODS
	//abstract methods
	public abstract Connection openConnection(boolean readWrite);

	//create a new database and tables
	public final void createDatabaseAndTables() {
		
		// Any existing database of this name is dropped first; a failure there is only logged, so
		// table creation still runs.
		try {
			cometGame.runtimeManager.deleteDatabase(DATABASE_DYNAMICS_NAME);
		} catch (Exception ex) {
			CometErrorManager.logHandledException("DB_DYNAMICS_ON_CREATE_PRE_DELETE_EXCEPTION", ex);
		}
		
		Connection conn = null;
		try {
			// One connection serves every createTable call below; false is passed as the readWrite
			// flag.
			conn = this.openConnection(false);
		
			Gdx.app.log(getClass().getName(), "createDatabaseAndTables: Creating DYNAMIC tables");
		
			// Tables are created one after another; if any call throws, the later ones are skipped
			// and the catch below removes the database.
			this.iapsDAO.createTable(conn);
			this.prefsDAO.createTable(conn);
			this.playerScenarioHeadersDAO.createTable(conn);
			this.playerScenarioPlacementsDAO.createTable(conn);
			this.downloadScenarioHeadersDAO.createTable(conn);
			this.downloadScenarioPlacementsDAO.createTable(conn);
			this.playDataDownloadDAO.createTable(conn);
			this.playDataPlayerDAO.createTable(conn);
			this.playDataOfficialDAO.createTable(conn);
			this.dbVersionDAO.createTable(conn);
			
		} catch (Exception ex) {
			// The database is deleted again so a partly created set of tables is not kept, then
			// the error is rethrown unchecked to the caller.
			CometErrorManager.logHandledException("DB_DYNAMICS_ON_CREATE_EXCEPTION", "Database Dynamics - Failed to create the tables, aborting", ex);
			cometGame.runtimeManager.deleteDatabase(DATABASE_DYNAMICS_NAME);
			throw new RuntimeException(ex);
		} finally {
			// Runs on success and on failure; closeConnection returns at once when conn is still
			// null because openConnection threw before assigning it.
			this.closeConnection(conn);
		}
	}
	
	//upgrade database handler
	public void upgradeFromToVersions(int oldVersion, int newVersion) {
		// Steps one version at a time, e.g. oldVersion 1 and newVersion 3 call
		// upgradeVersionToNext(1) and then upgradeVersionToNext(2); if oldVersion is not below
		// newVersion, nothing runs.
		int auxVersion = oldVersion;
		while (auxVersion < newVersion) {
			upgradeVersionToNext(auxVersion);
			auxVersion++;
		}
	}
	private void upgradeVersionToNext(int oldVersion) {
		switch (oldVersion) {
		// Each case upgrades from the given version to the next; a version with no case, such as 2
		// in the example above, is logged and skipped without stopping the loop.
		case 1:
            upgradeFromVersion1To2();
			break;
		default:
			CometErrorManager.logHandledException("DB_MIGR_UNIMPLEMENTED", "OldVer: " + oldVersion);
		}
	}
	//V1 to V2
	private void upgradeFromVersion1To2() {
		// Only logs start and finish; this step makes no schema change.
		Gdx.app.log(getClass().getName(), "upgradeFromVersion1To2 - Start...");
		
		Gdx.app.log(getClass().getName(), "upgradeFromVersion1To2 - Finished...");
	}

	//generic handler for closing connections
	public final void closeConnection(Connection conn) {
		// Accepts null so it can sit in a finally block after a failed open.
		if (conn == null) {
			return;
		}
		try {
			//restore auto-commit before closing
			if (!conn.getAutoCommit()) {
				// Auto-commit is turned back on before closing; if this fails, the failure is
				// logged and close is still attempted.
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

		// lastConnection is cleared only when the closed connection is that same object; closing
		// any other connection leaves it unchanged and logs a note.
		if (conn == lastConnection) {
			lastConnection = null;
		} else {
			Gdx.app.log(this.getClass().getName(), "closeConnection DYN: Closed another connection (and not the lastConnection)");
		}
	}

}
