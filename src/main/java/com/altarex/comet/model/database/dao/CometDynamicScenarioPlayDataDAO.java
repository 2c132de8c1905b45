/*
 * Stores per-scenario play statistics in one table per scenario id type: launch and star-victory
 * counts, a "last persisted" snapshot of each count, and world figures. Each public method opens
 * its own connection through the database dynamics object and runs its statements. Any exception
 * is logged under a tag and not rethrown, and result set, statement and connection are closed in
 * finally. The persisted columns act as watermarks: getAllNewLaunches reports counts above them,
 * and resetAllNewLaunches raises the launch watermark to the current count. insertCometLaunch
 * creates a row when none matches before incrementing it.
 */
package com.altarex.comet.model.database.dao;

import com.altarex.comet.CometGame;
import com.altarex.comet.manager.CometErrorManager;
import com.altarex.comet.model.database.CometDatabaseDynamics;
import com.altarex.comet.model.entity.CometRecentLaunchesPerScenario;
import com.altarex.comet.model.entity.CometScenarioId;
import com.altarex.comet.model.entity.rawdef.CometScenarioPlayDataRaw;
import com.altarex.comet.model.type.CometDatabaseTableType;
import com.altarex.comet.model.type.CometScenarioIdType;


import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access for play statistics of one scenario id type; all SQL runs against the table chosen
 * in the constructor.
 */
public class CometDynamicScenarioPlayDataDAO {

    /**
     * Gives access to the game's database manager, used only to look up the category of an
     * official scenario token.
     */
    private final CometGame cometGame;

    /**
     * Opens and closes every connection used by this class.
     */
    private final CometDatabaseDynamics databaseDynamics;

    /**
     * Attached to every scenario id read back and every empty record built, and decides whether a
     * category lookup happens.
     */
    private final CometScenarioIdType idType;

    /**
     * Chosen from idType, so the same scenario token under different id types lives in separate
     * tables.
     */
    private final CometDatabaseTableType tableType;

    /**
     * Maps each of the three known id types to its own play data table; any other value leaves
     * tableType null.
     */
    public CometDynamicScenarioPlayDataDAO(CometGame cometGame, CometDatabaseDynamics databaseDyn, CometScenarioIdType idType) {
        this.cometGame = cometGame;
        this.databaseDynamics = databaseDyn;

        this.idType = idType;

        switch (idType) {
            case OFFICIAL: {
                tableType = CometDatabaseTableType.SCENARIOS_DYNAMIC_OFFICIAL_PLAY_DATA;
                break;
            }
            case CUSTOM_PLAYER: {
                tableType = CometDatabaseTableType.SCENARIOS_DYNAMIC_PLAYER_PLAY_DATA;
                break;
            }
            case CUSTOM_DOWNLOADED: {
                tableType = CometDatabaseTableType.SCENARIOS_DYNAMIC_DOWNLOADED_PLAY_DATA;
                break;
            }
            default: {
                tableType = null;
                break;
            }
        }
    }

    public void createTable(Connection conn) throws Exception {
        // Rows are unique per (scenario_token, category_id) pair, which INSERT OR IGNORE in
        // insertIfNotExists relies on; the plain CREATE TABLE throws if the table already exists,
        // and that exception reaches the caller.
        String createTable = "CREATE TABLE " + tableType.tableName + " ( "
                + "_id INTEGER PRIMARY KEY, "
                + "scenario_token TEXT, "
                + "category_id INTEGER, "
                + "count_launch INTEGER, "
                + "count_vic_one_star INTEGER,  "
                + "count_vic_two_stars INTEGER, "
                + "count_vic_three_stars INTEGER, "
                + "last_launch_persisted INTEGER, "
                + "last_vic1star_persisted INTEGER,  "
                + "last_vic2star_persisted INTEGER, "
                + "last_vic3star_persisted INTEGER, "
                + "world_launches INTEGER, "
                + "world_vic1star_eased INTEGER,  "
                + "world_vic2star_eased INTEGER , "
                + "world_vic3star_eased INTEGER, "
                + "UNIQUE(scenario_token, category_id) "
                + ")";


        Statement statement = conn.createStatement();
        statement.execute(createTable);
    }

    /**
     * Reads the current row; by JDBC rule getInt returns 0 for SQL NULL, so missing counters come
     * back as zero.
     */
    private CometScenarioPlayDataRaw readFromRs(ResultSet rs) throws SQLException {
        String scenario_token = rs.getString("scenario_token");
        int category_id = rs.getInt("category_id");
        int count_launch = rs.getInt("count_launch");
        int count_vic_one_star = rs.getInt("count_vic_one_star");
        int count_vic_two_stars = rs.getInt("count_vic_two_stars");
        int count_vic_three_stars = rs.getInt("count_vic_three_stars");
        int last_launch_persisted = rs.getInt("last_launch_persisted");
        int last_vic1star_persisted = rs.getInt("last_vic1star_persisted");
        int last_vic2star_persisted = rs.getInt("last_vic2star_persisted");
        int last_vic3star_persisted = rs.getInt("last_vic3star_persisted");
        int world_launches = rs.getInt("world_launches");
        int world_vic1star_eased = rs.getInt("world_vic1star_eased");
        int world_vic2star_eased = rs.getInt("world_vic2star_eased");
        int world_vic3star_eased = rs.getInt("world_vic3star_eased");

        // The id type is not stored in the table; it comes from this DAO's own idType.
        CometScenarioId scenarioId = new CometScenarioId(scenario_token, idType);

        // The constructor takes the columns in a different order from the table: the persisted
        // launch count comes right after count_launch, before the victory counts.
        return new CometScenarioPlayDataRaw(scenarioId, category_id, count_launch, last_launch_persisted, count_vic_one_star, count_vic_two_stars, count_vic_three_stars, last_vic1star_persisted, last_vic2star_persisted, last_vic3star_persisted, world_launches, world_vic1star_eased, world_vic2star_eased, world_vic3star_eased);
    }

    /**
     * Replaces the stored record by deleting and then inserting it, so every counter, including
     * the persisted watermarks, takes the values in playData.
     */
    public void savePlayData(CometScenarioPlayDataRaw playData) {
        Connection conn = null;
        Statement statement = null;

        try {
            conn = databaseDynamics.openConnection(false);

            // Deletes by token alone, so rows for that token under any category are removed and at
            // most one row per token remains after the insert.
            try (PreparedStatement deleteStatement = conn.prepareStatement("DELETE FROM " + tableType.tableName + " WHERE scenario_token = ? ")) {
                deleteStatement.setString(1, playData.scenarioId.scenToken);
                deleteStatement.executeUpdate();
            }


            // Assigning the prepared statement to the outer variable lets the finally block close
            // it.
            PreparedStatement insertStatement = prepareInsert(conn, "INSERT", playData);
            statement = insertStatement;
            insertStatement.executeUpdate();
        } catch (Exception e) {
            CometErrorManager.logHandledException("DB_SAVE_PLAY_DATA_EXCEPT", e);
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {
                }
            }
            try {
                databaseDynamics.closeConnection(conn);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Each delta is the current count minus its persisted watermark, e.g. count_launch 7 with
     * last_launch_persisted 4 gives 3 new launches.
     */
    public List<CometRecentLaunchesPerScenario> getAllNewLaunches() {
        Connection conn = null;
        Statement statement = null;
        ResultSet rs = null;
        List<CometRecentLaunchesPerScenario> allNewLaunches = new ArrayList<>();

        try {
            conn = databaseDynamics.openConnection(true);
            statement = conn.createStatement();

            // The SQL filter already drops rows whose launch count has not grown since the last
            // reset.
            rs = statement.executeQuery("SELECT * FROM " + tableType.tableName + " WHERE count_launch > last_launch_persisted ; ");

            while (rs.next()) {
                CometScenarioPlayDataRaw readElem = readFromRs(rs);
                int newLaunches = readElem.playerCountLaunch - readElem.lastPlayerCountLaunchSaved;
                // Victory deltas use their own watermarks, which resetAllNewLaunches does not
                // move; only savePlayData rewrites them.
                int newVic1Star = readElem.playerCountVictoryOneStar - readElem.lastPlayerVic1StarSaved;
                int newVic2Star = readElem.playerCountVictoryTwoStars - readElem.lastPlayerVic2StarSaved;
                int newVic3Star = readElem.playerCountVictoryThreeStars - readElem.lastPlayerVic3StarSaved;

                // Only the launch delta is checked here, so a reported entry can carry zero or
                // negative victory deltas.
                if (newLaunches > 0) {
                    // The id type is passed as its enum constant name string.
                    allNewLaunches.add(new CometRecentLaunchesPerScenario(readElem.scenarioId.scenToken, readElem.scenarioId.type.name(), newLaunches, newVic1Star, newVic2Star, newVic3Star));
                }
            }
        } catch (Exception e) {
            CometErrorManager.logHandledException("DB_PLAY_DATA_NEW_LAUNCHES_EXCEPT", e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                }
            }
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {
                }
            }
            try {
                databaseDynamics.closeConnection(conn);
            } catch (Exception e) {
            }

        }

        // On failure the list holds whatever rows were read before the exception, possibly none;
        // it is never null.
        return allNewLaunches;
    }

    /**
     * Moves the launch watermark of every row in the table up to its current count, so an
     * immediate getAllNewLaunches returns an empty list.
     */
    public void resetAllNewLaunches() {
        Connection conn = null;
        Statement statement = null;

        try {
            conn = databaseDynamics.openConnection(true);
            statement = conn.createStatement();

            statement.executeUpdate("UPDATE " + tableType.tableName + " SET last_launch_persisted = count_launch ;");
        } catch (Exception e) {
            CometErrorManager.logHandledException("DB_PLAY_DATA_RESET_NEW_LAUNCHES_EXCEPT", e);
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {
                }
            }
            try {
                databaseDynamics.closeConnection(conn);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Deletes every row for the token regardless of category; a later getOrCreateScenarioPlayData
     * then returns an empty record for it.
     */
    public void resetPlayDataOfScenario(String scenToken) {
        Connection conn = null;
        PreparedStatement statement = null;

        try {
            conn = databaseDynamics.openConnection(true);
            statement = conn.prepareStatement("DELETE FROM " + tableType.tableName + " WHERE scenario_token = ? ");
            statement.setString(1, scenToken);

            statement.executeUpdate();
        } catch (Exception e) {
            CometErrorManager.logHandledException("DB_PLAY_DATA_RESET_MATCH_DATA_EXCEPT", e);
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {
                }
            }
            try {
                databaseDynamics.closeConnection(conn);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Returns the stored record or, when no row matches, an empty record that is built but not
     * written to the table.
     */
    public CometScenarioPlayDataRaw getOrCreateScenarioPlayData(String scenToken) {
        Connection conn = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        CometScenarioPlayDataRaw scenarioPlayData;

        try {
            conn = databaseDynamics.openConnection(true);
            statement = conn.prepareStatement("SELECT * FROM " + tableType.tableName + " WHERE scenario_token = ? ");
            statement.setString(1, scenToken);

            rs = statement.executeQuery();

            // If several rows share the token under different categories, only the first returned
            // is used.
            if (rs.next()) {
                scenarioPlayData = readFromRs(rs);
            } else {
                // Only official scenarios look up a category; the other id types use category 0.
                int categoryIdFromScen = 0;
                if (idType == CometScenarioIdType.OFFICIAL) {
                    categoryIdFromScen = getCategoryIdFromScenToken(scenToken);
                }
                scenarioPlayData = CometScenarioPlayDataRaw.buildEmpty(scenToken, idType, categoryIdFromScen);
            }
        } catch (Exception e) {
            // A failed read still returns an empty record, so callers never receive null.
            scenarioPlayData = CometScenarioPlayDataRaw.buildEmpty(scenToken, idType, idType == CometScenarioIdType.OFFICIAL ? getCategoryIdFromScenToken(scenToken) : 0);
            // The tag logged here is the same one getAllNewLaunches uses.
            CometErrorManager.logHandledException("DB_PLAY_DATA_NEW_LAUNCHES_EXCEPT", e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                }
            }
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {
                }
            }
            try {
                databaseDynamics.closeConnection(conn);
            } catch (Exception e) {
            }

        }

        return scenarioPlayData;
    }

    /**
     * Delegates to the game's database manager through the CometGame instance given at
     * construction.
     */
    private int getCategoryIdFromScenToken(String scenToken) {
        return cometGame.databaseManager.getCategoryIdFromScenToken(scenToken);
    }

    /**
     * The verb lets savePlayData use plain INSERT and insertIfNotExists use INSERT OR IGNORE with
     * one column list; placeholders 1 to 14 must stay in the same order as that list.
     */
    private PreparedStatement prepareInsert(Connection conn, String insertVerb, CometScenarioPlayDataRaw playData) throws SQLException {
        PreparedStatement insertStatement = conn.prepareStatement(insertVerb + " INTO " + tableType.tableName + " ("
                + "scenario_token, category_id, count_launch, count_vic_one_star, count_vic_two_stars, count_vic_three_stars, "
                + "last_launch_persisted, last_vic1star_persisted, last_vic2star_persisted, last_vic3star_persisted, "
                + "world_launches, world_vic1star_eased, world_vic2star_eased, world_vic3star_eased"
                + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
        // The caller owns the returned statement and must close it; if binding fails, it is closed
        // here before the exception is rethrown.
        try {
            insertStatement.setString(1, playData.scenarioId.scenToken);
            // setObject receives the boxed int values of the record.
            insertStatement.setObject(2, playData.categoryId);
            insertStatement.setObject(3, playData.playerCountLaunch);
            insertStatement.setObject(4, playData.playerCountVictoryOneStar);
            insertStatement.setObject(5, playData.playerCountVictoryTwoStars);
            insertStatement.setObject(6, playData.playerCountVictoryThreeStars);
            insertStatement.setObject(7, playData.lastPlayerCountLaunchSaved);
            insertStatement.setObject(8, playData.lastPlayerVic1StarSaved);
            insertStatement.setObject(9, playData.lastPlayerVic2StarSaved);
            insertStatement.setObject(10, playData.lastPlayerVic3StarSaved);
            insertStatement.setObject(11, playData.worldLaunches);
            insertStatement.setObject(12, playData.worldVic1Star);
            insertStatement.setObject(13, playData.worldVic2Star);
            insertStatement.setObject(14, playData.worldVic3Star);
        } catch (SQLException e) {
            insertStatement.close();
            throw e;
        }
        return insertStatement;
    }

    /**
     * Counts rows whose chosen victory count is positive; with isChallengeMode only three-star
     * victories count, otherwise a victory at any star level does.
     */
    public int getCountOfCompletedScenarios(int categoryId, boolean isChallengeMode) {
        Connection conn = null;
        Statement statement = null;
        ResultSet rs = null;
        int totalCompleted = 0;

        try {
            conn = databaseDynamics.openConnection(true);
            statement = conn.createStatement();

            String colName;
            if (isChallengeMode) {
                colName = "count_vic_three_stars";
            } else {
                colName = "(count_vic_one_star + count_vic_two_stars + count_vic_three_stars)";
            }

            // A negative category id counts over all categories
            String categoryFilterString = " category_id = " + categoryId + " AND ";
            if (categoryId < 0) {
                categoryFilterString = "";
            }

            // For category 2 in normal mode the filter reads "category_id = 2 AND
            // (count_vic_one_star + count_vic_two_stars + count_vic_three_stars) > 0"; for -1 only
            // the sum condition is left.
            rs = statement.executeQuery("SELECT count(*) as total_completed FROM " + tableType.tableName + " WHERE " + categoryFilterString + " " + colName + " > 0 ; ");

            // count(*) always yields a row; totalCompleted stays 0 only when the query fails.
            if (rs.next()) {
                totalCompleted = rs.getInt("total_completed");
            }
        } catch (Exception e) {
            CometErrorManager.logHandledException("DB_PLAY_DATA_COUNT_COMPLET_SCENARIOS", e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                }
            }
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {
                }
            }
            try {
                databaseDynamics.closeConnection(conn);
            } catch (Exception e) {
            }
        }

        return totalCompleted;
    }

    /**
     * Runs two steps on separate connections: make sure a row exists, then add launchCountToInsert
     * to its count_launch, e.g. 5 stored plus 2 gives 7.
     */
    public void insertCometLaunch(String scenToken, int launchCountToInsert) {
        insertIfNotExists(scenToken);

        Connection conn = null;
        PreparedStatement statement = null;
        try {
            conn = databaseDynamics.openConnection(true);
            // The int is concatenated straight into the SQL; a negative value lowers the count,
            // and if no row matches the token the update changes zero rows.
            statement = conn.prepareStatement("UPDATE " + tableType.tableName + " SET count_launch = count_launch + " + launchCountToInsert + " WHERE scenario_token = ? ");
            statement.setString(1, scenToken);

            statement.executeUpdate();
        } catch (Exception e) {
            CometErrorManager.logHandledException("DB_PLAY_DATA_INSERT_LAUNCHES", e);
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {
                }
            }
            try {
                databaseDynamics.closeConnection(conn);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Writes an all-empty record with the same category rule as getOrCreateScenarioPlayData; when
     * a row with that token and category already exists, the UNIQUE constraint makes INSERT OR
     * IGNORE skip it and its counts stay unchanged.
     */
    private void insertIfNotExists(String scenToken) {
        Connection conn = null;
        Statement statement = null;

        try {
            conn = databaseDynamics.openConnection(false);

            int categoryIdFromScen = 0;
            if (idType == CometScenarioIdType.OFFICIAL) {
                categoryIdFromScen = getCategoryIdFromScenToken(scenToken);
            }
            CometScenarioPlayDataRaw playData = CometScenarioPlayDataRaw.buildEmpty(scenToken, idType, categoryIdFromScen);
            // Keeping the statement in the outer variable lets the finally block close it whether
            // or not the insert succeeds.
            PreparedStatement insertStatement = prepareInsert(conn, "INSERT OR IGNORE", playData);
            statement = insertStatement;
            insertStatement.executeUpdate();
        } catch (Exception e) {
            CometErrorManager.logHandledException("DB_SAVE_PLAY_DATA_EXCEPT", e);
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {
                }
            }
            try {
                databaseDynamics.closeConnection(conn);
            } catch (Exception e) {
            }

        }
    }
}
