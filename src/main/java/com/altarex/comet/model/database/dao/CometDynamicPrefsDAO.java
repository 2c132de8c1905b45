/*
 * Keeps named game and settings preferences as rows, each holding an integer value and a text
 * value under a pref_name. setPrefValue keeps one row per name by deleting before inserting. The
 * two getters read the first matching row and fall back to the caller's default when no row exists
 * or an exception occurs. Each call opens and closes its own connection through databaseDynamics
 * and logs failures rather than throwing, apart from createTable.
 */
package com.altarex.comet.model.database.dao;

import com.altarex.comet.CometGame;
import com.altarex.comet.manager.CometErrorManager;
import com.altarex.comet.model.database.CometDatabaseDynamics;
import com.altarex.comet.model.type.CometDatabaseTableType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

//Data access object. persists values on certain game and settings preferences
@SuppressWarnings("FieldCanBeLocal")
public class CometDynamicPrefsDAO {

    /**
     * Every statement in this class targets this single table.
     */
    private static final CometDatabaseTableType TABLE_TYPE = CometDatabaseTableType.PREFERENCES;

    private final CometGame cometGame;
    private final CometDatabaseDynamics databaseDynamics;

    public CometDynamicPrefsDAO(CometGame cometGame, CometDatabaseDynamics databaseDynamics) {
        this.cometGame = cometGame;
        this.databaseDynamics = databaseDynamics;
    }

    /**
     * Throws if the table already exists, since the SQL has no existence check; unlike the other
     * methods, the exception propagates to the caller.
     */
    public void createTable(Connection conn) throws Exception {
        String createTable =
                "CREATE TABLE " + TABLE_TYPE.tableName + " (_id INTEGER PRIMARY KEY, pref_name TEXT, pref_value_int INTEGER, pref_value_text TEXT ) ";
        Statement statement = conn.createStatement();
        statement.execute(createTable);
    }

    /**
     * Overwrites any current values, so running it later resets, for example,
     * COMET_TUTORIAL_COMPLETE back to 0. Sound effects start at 1 and every other entry at 0, and
     * all entries store empty text.
     */
    public void populateDefaultPrefs() {
        //SOUND EFFECTS
        this.setPrefValue("COMET_SOUNDEFFECTS", 1, "");
        //TUTORIAL
        this.setPrefValue("COMET_TUTORIAL_COMPLETE", 0, "");
        ////GAMESAPI PLAYER
        this.setPrefValue("COMET_GAMESAPI_PLAYER_ID", 0, "");
        this.setPrefValue("COMET_GAMESAPI_PLAYER_NAME", 0, "");
        this.setPrefValue("COMET_DEVID", 0, "");
        //APP RATE
        this.setPrefValue("COMET_APP_RATE_FINISHED", 0, "");
        //APP EXECUTIONS
        this.setPrefValue("COMET_NUMBER_OF_EXECUTIONS", 0, "");
    }

    /**
     * A null prefName or prefValText is stored as the string "null" through String.valueOf. If the
     * delete succeeds but the insert fails, the preference is gone and the getters fall back to
     * their defaults.
     */
    public void setPrefValue(String prefName, long prefValInt, String prefValText) {
        Connection conn = null;
        PreparedStatement statement = null;
        try {
            conn = this.databaseDynamics.openConnection(true);
            statement = conn.prepareStatement("DELETE FROM " + TABLE_TYPE.tableName + " WHERE pref_name = ? ; ");
            statement.setString(1, String.valueOf(prefName));
            statement.executeUpdate();
            // Closed here before the variable is reassigned, because the finally block only closes
            // whichever statement the variable holds last.
            statement.close();
            statement = conn.prepareStatement("INSERT INTO " + TABLE_TYPE.tableName + " ( pref_name, pref_value_int, pref_value_text ) VALUES ( ?, ?, ? ); ");
            statement.setString(1, String.valueOf(prefName));
            statement.setLong(2, prefValInt);
            statement.setString(3, String.valueOf(prefValText));
            statement.executeUpdate();
        } catch (Exception e) {
            CometErrorManager.logHandledException("DB_PREFS_SET_VALUE_EXCEPT", e);
        } finally {
            if(statement != null) { try { statement.close(); } catch (Exception ignored) { } }
            try { this.databaseDynamics.closeConnection(conn); } catch (Exception ignored) { }
        }
    }

    /**
     * Example: getPrefValueInt("COMET_NUMBER_OF_EXECUTIONS", 5) returns 0 after
     * populateDefaultPrefs has run, and returns 5 when no row with that name exists.
     */
    public long getPrefValueInt(String prefName, long defaultVal) {
        Connection conn = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        long prefValueInt = defaultVal;
        try {
            conn = this.databaseDynamics.openConnection(true);
            statement = conn.prepareStatement("SELECT * FROM " + TABLE_TYPE.tableName + " WHERE pref_name = ? ; ");
            statement.setString(1, String.valueOf(prefName));
            rs = statement.executeQuery();
            // Only the first matching row is read; setPrefValue's delete-then-insert normally
            // leaves just one.
            if(rs.next()) {
                prefValueInt = rs.getLong("pref_value_int");
            }
        } catch (Exception e) {
            CometErrorManager.logHandledException("DB_PREFS_GET_INT_EXCEPT", e);
        } finally {
            if(rs != null) {try { rs.close(); } catch (Exception ignored) { } }
            if(statement != null) {try { statement.close(); } catch (Exception ignored) { } }
            try { this.databaseDynamics.closeConnection(conn); } catch (Exception ignored) { }
        }
        return prefValueInt;
    }

    /**
     * For names written by populateDefaultPrefs this returns "" rather than defaultVal, because a
     * row exists; defaultVal is used only when there is no row or the query fails.
     */
    public String getPrefValueText(String prefName, String defaultVal) {
        Connection conn = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        String prefValueText = defaultVal;
        try {
            conn = this.databaseDynamics.openConnection(true);
            statement = conn.prepareStatement("SELECT * FROM " + TABLE_TYPE.tableName + " WHERE pref_name = ? ; ");
            statement.setString(1, String.valueOf(prefName));
            rs = statement.executeQuery();
            if(rs.next()) {
                prefValueText = rs.getString("pref_value_text");
            }
        } catch (Exception e) {
            CometErrorManager.logHandledException("DB_PREFS_GET_TEXT_EXCEPT", e);
        } finally {
            if(rs != null) {try { rs.close(); } catch (Exception ignored) { } }
            if(statement != null) {try { statement.close(); } catch (Exception ignored) { } }
            try { this.databaseDynamics.closeConnection(conn); } catch (Exception ignored) { }
        }
        return prefValueText;
    }

}
