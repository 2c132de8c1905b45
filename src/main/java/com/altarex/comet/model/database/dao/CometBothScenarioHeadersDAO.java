/*
 * Reads and writes scenario header rows in one of three header tables, chosen once in the
 * constructor from the scenario id type. Most methods open and close their own connection through
 * openDatabaseConnection and closeDatabaseConnection, which go to the static or the dynamic
 * database depending on the table. createTable builds the schema and, for the static table only,
 * fills it through a callback passed to databaseStatics.populateTable. Reads turn each row into a
 * CometScenarioRawDef through readFromRs. Apart from createTable, failures are logged through
 * CometErrorManager rather than thrown, and the caller gets a fallback result: false, 0, an empty
 * or partial list, or null.
 */
package com.altarex.comet.model.database.dao;

import com.badlogic.gdx.math.MathUtils;
import com.altarex.comet.CometGame;
import com.altarex.comet.manager.CometErrorManager;
import com.altarex.comet.model.database.CometDatabaseDynamics;
import com.altarex.comet.model.database.CometDatabaseStatics;
import com.altarex.comet.model.database.SqlInsertExecution;
import com.altarex.comet.model.entity.CometScenarioId;
import com.altarex.comet.model.entity.rawdef.CometBodyRawPlacement;
import com.altarex.comet.model.entity.rawdef.CometScenarioRawDef;
import com.altarex.comet.model.type.CometDatabaseTableType;
import com.altarex.comet.model.type.CometScenarioDefType;
import com.altarex.comet.model.type.CometScenarioIdType;
import com.altarex.comet.util.ValuePairs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class CometBothScenarioHeadersDAO {

    private final CometGame cometGame;
    private final CometDatabaseStatics databaseStatics;
    private final CometDatabaseDynamics databaseDyn;
    /**
     * Kept so that readFromRs can build the scenario id and pick the matching scenario definition
     * type for every row it reads.
     */
    private final CometScenarioIdType idType;
    /**
     * Supplies the table name used in every query and, through isStatic(), which database the
     * connection comes from.
     */
    private final CometDatabaseTableType tableType;

    public CometBothScenarioHeadersDAO(CometGame cometGame, CometDatabaseStatics databaseStatics, CometDatabaseDynamics databaseDyn, CometScenarioIdType idType) {

        this.cometGame = cometGame;
        this.databaseStatics = databaseStatics;
        this.databaseDyn = databaseDyn;
        this.idType = idType;

        // OFFICIAL maps to the static official table, and the two custom types map to dynamic
        // tables. Any other value leaves tableType null.
        switch (idType) {
            case OFFICIAL:
                this.tableType = CometDatabaseTableType.SCENARIOS_STATIC_OFFICIAL_HEADER; break;
            case CUSTOM_PLAYER:
                this.tableType = CometDatabaseTableType.SCENARIOS_DYNAMIC_PLAYER_HEADER; break;
            case CUSTOM_DOWNLOADED:
                this.tableType = CometDatabaseTableType.SCENARIOS_DYNAMIC_DOWNLOADED_HEADER; break;
            default:
                this.tableType = null;
        }
    }

    /**
     * The connection belongs to the caller and is not closed here. There is no IF NOT EXISTS, so
     * the table must not exist yet or execute throws SQLException. The same Statement is reused
     * for the populating inserts.
     */
    public void createTable(Connection conn) throws SQLException {
        String createTable = "CREATE TABLE " + tableType.tableName + " ( _id INTEGER PRIMARY KEY, scenario_token TEXT, category_id INTEGER, pixels_per_au FLOAT, simulation_speed FLOAT," +
                " scenario_name TEXT,  scen_num_in_categ INTEGER, download_times_played INTEGER, player_submit_locked INTEGER, num_avail_stars INTEGER," +
                " success_rate_th INTEGER, pending_approval INTEGER )" ;

        //1. CREATE TABLE
        Statement statement = conn.createStatement();
        statement.execute(createTable);

        //2. POPULATE STATIC TABLE WITH ALL SCENARIO HEADERS
        if (tableType.isStatic()) databaseStatics.populateTable(statement, tableType, new SqlInsertExecution() {
            @Override
            public void execInsert(CometDatabaseTableType tableType, String[] fields, Statement statement) {

                ValuePairs values = new ValuePairs();

                // The source field order is token, category, pixels per AU, speed, name, stars,
                // success rate, then number in category. This differs from the column order.
                // Parsing happens outside the try below, so a NumberFormatException is not caught
                // or logged here.
                String scenario_token = fields[0];
                int category_id = Integer.parseInt(fields[1]);
                float pixels_per_au = Float.parseFloat(fields[2]);
                float simulation_speed = Float.parseFloat(fields[3]);
                String scenario_name = fields[4];
                int num_avail_stars = Integer.parseInt(fields[5]);
                int success_rate_th = Integer.parseInt(fields[6]);
                int scen_num_in_categ = Integer.parseInt(fields[7]);

                values.put("scenario_token", scenario_token);
                values.put("category_id", category_id);
                values.put("pixels_per_au", pixels_per_au);
                values.put("simulation_speed", simulation_speed);
                values.put("scenario_name", scenario_name);
                values.put("scen_num_in_categ", scen_num_in_categ);

                // Static rows start with zero plays and are not pending approval.
                // player_submit_locked is never set, so the column stays NULL; getInt reads NULL
                // as 0, and readFromRs turns that into false.
                values.put("download_times_played", 0);
                values.put("num_avail_stars", num_avail_stars);
                values.put("success_rate_th", success_rate_th);
                values.put("pending_approval", "0");

                try {
                    // ValuePairs supplies the matching column list and value list. A failing
                    // insert is logged and the callback returns, so later calls can still insert
                    // their rows.
                    statement.executeUpdate ("INSERT INTO " + tableType.tableName + " (" + values.getColumns() + ") VALUES (" + values.getValues() + ") ; ");
                } catch (Exception e) {
                    CometErrorManager.logHandledException("DB_ERR_POPULATE_STATIC_TABLE", "DB: " + tableType.tableName, e);
                }
            }
        });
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

    /**
     * Reads the current row by column name and does not advance the cursor. Integer flags become
     * booleans through "> 0", which matches the 1/0 written by saveScenarioHeader. The placements
     * of the returned definition are not filled here.
     */
    private CometScenarioRawDef readFromRs(ResultSet rs) throws SQLException {

        String scenario_token = rs.getString("scenario_token");
        float pixels_per_au = rs.getFloat("pixels_per_au");
        float simulation_speed = rs.getFloat("simulation_speed");
        String scenario_name = rs.getString("scenario_name");
        int scen_num_in_categ = rs.getInt("scen_num_in_categ");
        int download_times_played = rs.getInt("download_times_played");
        boolean player_submit_locked = (rs.getInt("player_submit_locked") > 0);
        int category_id = rs.getInt("category_id");
        int num_avail_stars = rs.getInt("num_avail_stars");
        int success_rate_th = rs.getInt("success_rate_th");
        boolean pending_approval = (rs.getInt("pending_approval") > 0);

        CometScenarioDefType scenarioDefType = null;
        switch (idType) {
            case OFFICIAL: scenarioDefType = CometScenarioDefType.OFFICIAL; break;
            case CUSTOM_PLAYER: scenarioDefType = CometScenarioDefType.CUSTOM_PLAYER; break;
            // Downloaded headers are always reported as played downloads.
            case CUSTOM_DOWNLOADED: scenarioDefType = CometScenarioDefType.CUSTOM_DOWNLOADED_PLAYED; break;
        }

        CometScenarioId scenarioId = new CometScenarioId(scenario_token, idType);
        return new CometScenarioRawDef(scenarioId, category_id, pixels_per_au, simulation_speed, scen_num_in_categ, scenario_name, scenarioDefType,
                player_submit_locked, download_times_played, num_avail_stars, success_rate_th, pending_approval);
    }

    /**
     * Works as an upsert keyed by scenario_token: any existing row with that token is deleted and
     * a new row is inserted. With auto-commit on, each statement commits on its own. If the insert
     * fails, the earlier delete stays in effect and false is returned. _id is not supplied and is
     * left to the database.
     */
    public boolean saveScenarioHeader(CometScenarioRawDef scenarioRawDefHeader) {

        boolean saved = true;
        Connection conn = null;
        PreparedStatement deleteStatement = null;
        PreparedStatement statement = null;

        try {

            conn = openDatabaseConnection(true);

            // DELETE SCENARIO HEADER
            deleteStatement = conn.prepareStatement("DELETE FROM " + tableType.tableName + " WHERE scenario_token = ? ; ");
            deleteStatement.setString(1, scenarioRawDefHeader.scenarioId.scenToken);
            deleteStatement.executeUpdate();

            // SAVE SCENARIO HEADER
            statement = conn.prepareStatement("INSERT INTO " + tableType.tableName + " (scenario_token, category_id, pixels_per_au, simulation_speed, scenario_name," +
                    " scen_num_in_categ, download_times_played, player_submit_locked, num_avail_stars, success_rate_th, pending_approval)" +
                    " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
            statement.setString(1, scenarioRawDefHeader.scenarioId.scenToken);
            statement.setObject(2, scenarioRawDefHeader.categoryId);
            statement.setObject(3, scenarioRawDefHeader.pixelsPerAu);
            statement.setObject(4, scenarioRawDefHeader.simulationSpeedFactor);
            statement.setString(5, scenarioRawDefHeader.scenarioName);
            statement.setObject(6, scenarioRawDefHeader.scenNumInCateg);
            statement.setObject(7, scenarioRawDefHeader.downloadTimesPlayed);
            // Booleans are stored as 1 or 0 so that readFromRs and the "= 1" filters in this class
            // can read them back.
            statement.setInt(8, (scenarioRawDefHeader.isSubmittedLocked)?1:0);
            statement.setObject(9, scenarioRawDefHeader.numAvailStarPlacements);
            statement.setObject(10, scenarioRawDefHeader.successRate);
            statement.setInt(11, scenarioRawDefHeader.pendingApproval ? 1 : 0);

            statement.executeUpdate();

        } catch (Exception e) {
            CometErrorManager.logHandledException("DB_SAVE_SCENARIO_HEADER_EXCEPT", e);
            saved = false;
        } finally {
            // Close errors are swallowed so that one failed close does not stop the others.
            // closeDatabaseConnection is still called with a null conn if opening failed.
            if (deleteStatement != null) try { deleteStatement.close(); } catch (Exception e2) { /* IGNORE */ }
            if (statement != null) try { statement.close(); } catch (Exception e2) { /* IGNORE */ }
            try { closeDatabaseConnection(conn); } catch (Exception e2) { /* IGNORE */ }
        }

        return saved;
    }

    /**
     * Counts rows whose player_submit_locked is 1. The connection always comes from the dynamic
     * database, whatever tableType is. It returns 0 if the query fails.
     */
    public int getCountOfSubmittedScenarios() {

        Connection conn = null;
        Statement statement = null;
        ResultSet rs = null;

        int totalSubmitted = 0;
        try {

            //COUNT SCENARIOS SUBMITTED TO THE SERVER
            conn = databaseDyn.openConnection(true);
            statement = conn.createStatement();
            rs = statement.executeQuery("SELECT count(*) as total_submitted FROM " + tableType.tableName + " WHERE player_submit_locked = 1 ; ");

            // count(*) gives one row even when nothing matches, so a table with no locked rows
            // yields 0 from the column rather than from the default.
            if (rs.next()) totalSubmitted = rs.getInt("total_submitted");

        } catch (Exception e) {
            CometErrorManager.logHandledException("DB_GET_COUNT_OF_SCENARIO_SUBMITTED", e);
        } finally {
            if (rs != null) try { rs.close(); } catch (Exception e2) { /* IGNORE */ }
            if (statement != null) try { statement.close(); } catch (Exception e2) { /* IGNORE */ }
            try { databaseDyn.closeConnection(conn); } catch (Exception e2) { /* IGNORE */ }
        }

        return totalSubmitted;
    }

    /**
     * Marks the header as submitted, which getCountOfSubmittedScenarios then counts. An unknown
     * token updates no rows and raises no error.
     */
    public void setSubmittedToServer(String scenToken) {

        Connection conn = null;
        PreparedStatement statement = null;

        try {
            conn = openDatabaseConnection(true);
            statement = conn.prepareStatement("UPDATE " + tableType.tableName + " SET player_submit_locked = 1 WHERE scenario_token = ? ; ");
            statement.setString(1, scenToken);
            statement.executeUpdate();
        } catch (Exception e) {
            CometErrorManager.logHandledException("DB_SET_SCENARIO_SUBMITTED_EXCEPT", e);
        } finally {
            if (statement != null) try { statement.close(); } catch (Exception e2) { /* IGNORE */ }
            try { closeDatabaseConnection(conn); } catch (Exception e2) { /* IGNORE */ }
        }
    }

    /**
     * Runs on a connection the caller supplies and keeps open. Only the statement and result set
     * are closed here. The int categoryId is written straight into the SQL text. A failure returns
     * 0, which looks the same as an empty category.
     */
    public int getCountOfScenariosInCategoryNonCached(Connection staticConn, int categoryId) {

        Statement statement = null;
        ResultSet rs = null;

        int countOfScenarios = 0;
        try {

            statement = staticConn.createStatement();
            rs = statement.executeQuery("SELECT COUNT(*) as 'scen_count' FROM " + tableType.tableName + " WHERE category_id = " + categoryId + " ;");

            if (rs.next()) countOfScenarios = rs.getInt("scen_count");

        } catch (Exception e) {
            CometErrorManager.logHandledException("DB_EXCEPT_SCENARIO_COUNT_IN_CATEG", e);
        } finally {
            if (rs != null) try { rs.close(); } catch (Exception e2) { /* IGNORE */ }
            if (statement != null) try { statement.close(); } catch (Exception e2) { /* IGNORE */ }
        }

        return countOfScenarios;
    }

    /**
     * Returns tokens in the order the database gives them. If an error happens partway, the tokens
     * read so far are still returned after the error is logged.
     */
    public List<String> getAllScenariosTokens() {

        List<String> scenariosTokens = new ArrayList<>();

        Connection conn = null;
        Statement statement = null;
        ResultSet rs = null;

        try {

            conn = openDatabaseConnection(true);
            statement = conn.createStatement();
            rs = statement.executeQuery("SELECT scenario_token FROM " + tableType.tableName + " ; ");

            while(rs.next()) scenariosTokens.add(rs.getString("scenario_token"));

        } catch (Exception e) {
            CometErrorManager.logHandledException("DB_GET_ALL_SCEN_TOKENS_EXCEPT", e);
        } finally {
            if (rs != null) try { rs.close(); } catch (Exception e2) { /* IGNORE */ }
            if (statement != null) try { statement.close(); } catch (Exception e2) { /* IGNORE */ }
            try { closeDatabaseConnection(conn); } catch (Exception e2) { /* IGNORE */ }
        }

        return scenariosTokens;
    }

    /**
     * A categoryId of 0 or less means no filter: every header in the table is returned. For
     * example, 3 returns only rows with category_id = 3. If a row fails to map, reading stops and
     * the headers already read are returned.
     */
    public List<CometScenarioRawDef> getAllScenarios(int categoryId, boolean fillPlacementsInfo) {

        List<CometScenarioRawDef> scenariosRaw = new ArrayList<>();

        Connection conn = null;
        Statement statement = null;
        ResultSet rs = null;

        try {

            conn = openDatabaseConnection(true);
            statement = conn.createStatement();

            if (categoryId > 0) {
                rs = statement.executeQuery("SELECT * FROM " + tableType.tableName + " WHERE category_id = " + categoryId + " ; ");
            } else {
                rs = statement.executeQuery("SELECT * FROM " + tableType.tableName + " ; ");
            }

            //LOAD SCENARIO HEADERS (PLACEMENTS ARE NOT FILLED HERE)
            while(rs.next()) scenariosRaw.add(readFromRs(rs));

        } catch (Exception e) {
            CometErrorManager.logHandledException("DB_GET_SCEN_RAW_OF_CATEG_EXCEPT", e);
        } finally {
            if (rs != null) try { rs.close(); } catch (Exception e2) { /* IGNORE */ }
            if (statement != null) try { statement.close(); } catch (Exception e2) { /* IGNORE */ }
            try { closeDatabaseConnection(conn); } catch (Exception e2) { /* IGNORE */ }
        }

        return scenariosRaw;
    }

    /**
     * Removes only the header row. Placements or other data tied to the token are not touched
     * here.
     */
    public void deleteScenarioHeaderOnly(String scenToken) {

        Connection conn = null;
        PreparedStatement statement = null;

        try {
            conn = openDatabaseConnection(true);
            statement = conn.prepareStatement("DELETE FROM " + tableType.tableName + " WHERE scenario_token = ? ; ");
            statement.setString(1, scenToken);
            statement.executeUpdate();
        } catch (Exception e) {
            CometErrorManager.logHandledException("DB_DELETE_SCENARIO_HEADER_EXCEPT", e);
        } finally {
            if (statement != null) try { statement.close(); } catch (Exception e2) { /* IGNORE */ }
            try { closeDatabaseConnection(conn); } catch (Exception e2) { /* IGNORE */ }
        }
    }

    /**
     * Static tables are never changed here. The flag is cleared only in the dynamic tables.
     */
    public void updateSetApprovalNotPending(String scenToken) {

        if (tableType.isStatic()) return;

        Connection conn = null;
        PreparedStatement statement = null;

        try {
            conn = openDatabaseConnection(true);
            statement = conn.prepareStatement("UPDATE " + tableType.tableName + " SET pending_approval = 0 WHERE scenario_token = ? ;");
            statement.setString(1, scenToken);
            statement.executeUpdate();
        } catch (Exception e) {
            CometErrorManager.logHandledException("DB_SET_APPROVAL_NOT_PENDING_EXCEPT", e);
        } finally {
            if (statement != null) try { statement.close(); } catch (Exception e2) { /* IGNORE */ }
            try { closeDatabaseConnection(conn); } catch (Exception e2) { /* IGNORE */ }
        }
    }

    /**
     * A null token or one of 5 characters or fewer is rejected and logged without any query, so
     * "abcde" gives null while "abcdef" is looked up. At most the first matching row is used. A
     * token that is not found gives null without any log entry.
     */
    public CometScenarioRawDef getScenarioByToken(String scenarioToken, boolean fillPlacementsInfo) {


        CometScenarioRawDef scenarioRaw;

        if (scenarioToken == null || scenarioToken.length() <= 5) {
            CometErrorManager.logHandledException("DB_GET_SCEN_BY_TOKEN_NULL_TOKEN");
            scenarioRaw = null;
        } else {

            Connection conn = null;
            PreparedStatement statement = null;
            ResultSet rs = null;

            scenarioRaw = null;
            try {

                //LOAD SCENARIO SPECIFIC INFO
                conn = openDatabaseConnection(true);
                statement = conn.prepareStatement("SELECT * FROM " + tableType.tableName + " WHERE scenario_token = ? ;");
                statement.setString(1, scenarioToken);
                rs = statement.executeQuery();

                if (rs.next()) {
                    scenarioRaw = readFromRs(rs);
                }

            } catch (Exception e) {
                CometErrorManager.logHandledException("DB_SELECT_GET_SCEN_FROM_ID_EXCEPT", "Token[" + scenarioToken + "] Type[" + tableType.tableName +"]", e);
                scenarioRaw = null;
            } finally {
                if (rs != null) try { rs.close(); } catch (Exception e2) { /* IGNORE */ }
                if (statement != null) try { statement.close(); } catch (Exception e2) { /* IGNORE */ }
                try { closeDatabaseConnection(conn); } catch (Exception e2) { /* IGNORE */ }
            }

            // Placements are fetched through cometGame.interMatchManager after this connection is
            // closed. They are appended to the header's existing placements list rather than
            // replacing it.
            if (fillPlacementsInfo && scenarioRaw != null) {
                List<CometBodyRawPlacement> scenarioPlacements = cometGame.interMatchManager.getRawPlacementsOfScenario(scenarioRaw.scenarioId);
                scenarioRaw.placements.addAll(scenarioPlacements);
            }
        }

        return scenarioRaw;
    }

    /**
     * Applies to dynamic tables only, and an unknown token updates nothing.
     */
    public void updateScenarioNameAfterSubmit(String scenarioToken, String newScenarioName) {

        if (tableType.isStatic()) return;

        // Names of 3 characters or fewer, 30 or more, or containing an apostrophe are replaced.
        // For example, "Abc" becomes "Unknown #" plus MathUtils.random(9999), a number from 0 to
        // 9999, while "Abcd" is kept as given.
        if (newScenarioName == null || newScenarioName.length() <= 3 || newScenarioName.length() >= 30 || newScenarioName.contains("'"))
            newScenarioName = "Unknown #" + MathUtils.random(9999);

        Connection conn = null;
        PreparedStatement statement = null;

        try {
            conn = openDatabaseConnection(true);
            statement = conn.prepareStatement("UPDATE " + tableType.tableName + " SET scenario_name = ? WHERE scenario_token = ? ;");
            statement.setString(1, newScenarioName);
            statement.setString(2, scenarioToken);
            statement.executeUpdate();
        } catch (Exception e) {
            CometErrorManager.logHandledException("DB_SET_APPROVAL_NOT_PENDING_EXCEPT", e);
        } finally {
            if (statement != null) try { statement.close(); } catch (Exception e2) { /* IGNORE */ }
            try { closeDatabaseConnection(conn); } catch (Exception e2) { /* IGNORE */ }
        }
    }
}
