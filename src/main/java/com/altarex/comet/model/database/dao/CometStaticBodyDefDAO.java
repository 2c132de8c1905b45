/*
 * Creates and fills the static body-definition table and reads its rows back as CometBodyRawDef
 * objects. createTable issues the CREATE TABLE and then hands one Statement to
 * databaseStatics.populateTable, together with a callback that turns each source record's fields
 * into an INSERT. The Statement is closed only after population returns. getBodyDef and getAllDefs
 * each open and close their own connection and map rows through readFromRs. Failures are logged
 * rather than thrown, so callers get null or a shorter list.
 */
package com.altarex.comet.model.database.dao;

import com.altarex.comet.CometGame;
import com.altarex.comet.manager.CometErrorManager;
import com.altarex.comet.model.database.CometDatabaseStatics;
import com.altarex.comet.model.database.SqlInsertExecution;
import com.altarex.comet.model.entity.rawdef.CometBodyRawDef;
import com.altarex.comet.model.type.CometBodyType;
import com.altarex.comet.model.type.CometDatabaseTableType;
import com.altarex.comet.util.ValuePairs;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class CometStaticBodyDefDAO {

    private final CometGame cometGame;
    private final CometDatabaseStatics databaseStatics;

    public CometStaticBodyDefDAO(CometGame cometGame, CometDatabaseStatics database) {
        this.cometGame = cometGame;
        this.databaseStatics = database;
    }

    /**
     * The caller owns the connection, and it stays open afterwards. The CREATE has no IF NOT
     * EXISTS, so calling this when the table already exists throws out of this method before any
     * row is inserted.
     */
    public void createTable(Connection conn) throws Exception {
        //table creation
        String createTable = "CREATE TABLE " + CometDatabaseTableType.BODY_DEF.tableName
                             + " (_id INTEGER PRIMARY KEY,"
                             + " body_type TEXT,"
                             + " size_pixels INTEGER,"
                             + " mass_kg_base FLOAT,"
                             + " mass_kg_exp INTEGER"
                             + " )";
        Statement statement = conn.createStatement();
        statement.execute(createTable);

        //table population
        databaseStatics.populateTable(statement, CometDatabaseTableType.BODY_DEF, new SqlInsertExecution() {
            @Override
            public void execInsert(CometDatabaseTableType tableType, String[] fields, Statement statement) {
                ValuePairs values = new ValuePairs();
                String body_type = fields[0];
                int size_pixels = Integer.parseInt(fields[1]);
                float mass_kg_base = Float.parseFloat(fields[2]);
                int mass_kg_exp = Integer.parseInt(fields[3]);

                values.put("body_type", body_type);
                values.put("size_pixels", size_pixels);
                values.put("mass_kg_base", mass_kg_base);
                values.put("mass_kg_exp", mass_kg_exp);

                try {
                    statement.executeUpdate("INSERT INTO " + tableType.tableName
                                                    + " (" + values.getColumns() + ")"
                                                    + " VALUES (" + values.getValues() + ") " );
                } catch (Exception e) {
                    // A failed insert is logged and swallowed, so populateTable can go on with the
                    // remaining records.
                    CometErrorManager.logHandledException("DB_ERR_POPULATE_STATIC_TABLE", "DB: "+tableType.tableName, e);
                }
            }
        });

        // The close comes after populateTable because the callback keeps using this same statement
        // for every insert.
        statement.close();
    }

    public CometBodyRawDef getPlayerCometDef() {
        // Looks up the row whose body_type is the name of the COMET constant.
        return getBodyDef(CometBodyType.COMET);
    }

    /**
     * Matches rows by the enum constant's name() and returns null when no row matches or the query
     * fails.
     */
    public CometBodyRawDef getBodyDef(CometBodyType bodyType) {
        Connection conn = null;
        Statement statement = null;
        ResultSet rs = null;

        CometBodyRawDef bodyDef = null;
        try {
            conn = databaseStatics.openConnection(true);
            statement = conn.createStatement();
            rs = statement.executeQuery("SELECT * FROM " + CometDatabaseTableType.BODY_DEF.tableName
                                           + " WHERE body_type = '" + bodyType.name() + "' ;");

            // If several rows share a body_type, the one returned is whichever the database yields
            // first.
            if(rs.next()) { //only first row will be read
                bodyDef = readFromRs(rs);
            }

        } catch (Exception e) {
            CometErrorManager.logHandledException("DB_SELECT_GET_BODY_DEF", e);
        } finally {
            // Each close has its own try so that a failure closing one resource does not stop the
            // others from being closed, including the connection.
            if(rs != null) {
                try { rs.close(); } catch (Exception e) { }
            }
            if(statement != null) {
                try { statement.close(); } catch (Exception e) { }
            }
            try { databaseStatics.closeConnection(conn); } catch (Exception e) { }
        }
        return bodyDef;
    }

    /**
     * Never returns null. After a failure it holds the rows mapped before the error, which may be
     * none.
     */
    public List<CometBodyRawDef> getAllDefs() {
        Connection conn = null;
        Statement statement = null;
        ResultSet rs = null;
        List<CometBodyRawDef> bodyDefs = new ArrayList<CometBodyRawDef>();
        try {
            conn = databaseStatics.openConnection(true);
            statement = conn.createStatement();
            rs = statement.executeQuery("SELECT * FROM " + CometDatabaseTableType.BODY_DEF.tableName + " ;");

            while (rs.next()) {
                bodyDefs.add( readFromRs(rs) );
            }
            rs.close();
            statement.close();

        } catch (Exception e) {
            CometErrorManager.logHandledException("DB_SELECT_GET_ALL_BODY_DEFS", e);
        } finally {
            if(rs != null) {
                try { rs.close(); } catch (Exception e) { }
            }
            if(statement != null) {
                try { statement.close(); } catch (Exception e) { }
            }
            try { databaseStatics.closeConnection(conn); } catch (Exception e) { }
        }
        return bodyDefs;
    }

    /**
     * Reads the row the cursor currently points at, so the caller must already have called next()
     * and had it return true.
     */
    private CometBodyRawDef readFromRs(ResultSet rs) throws SQLException {
        CometBodyType bodyType = CometBodyType.fromName(rs.getString("body_type"));
        int size_pixels = rs.getInt("size_pixels");
        float mass_kg_base = rs.getFloat("mass_kg_base");
        int mass_kg_exp = rs.getInt("mass_kg_exp");

        CometBodyRawDef bodyRawDef = new CometBodyRawDef(bodyType, size_pixels, mass_kg_base, mass_kg_exp);
        return bodyRawDef;
    }

}
