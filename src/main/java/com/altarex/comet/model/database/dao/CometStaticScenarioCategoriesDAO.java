/*
 * Builds and maintains the scenario-category table. Each row holds a category's prerequisites (a
 * needed goal category and a needed challenge category), plus cached scenario totals and
 * completion counts for both the category itself and those prerequisites. createTable inserts
 * every row with all counters at zero, then fills in the three total columns from scenario counts
 * supplied by the database manager. updateAndPropagateCompletedScenarios writes one category's new
 * one-star and three-star counts and copies them into each category that names it as goal or
 * challenge, so a single row carries its prerequisites' progress. getAllCategories can reuse a
 * caller's connection or open and close its own; getCategoryById always opens its own.
 */
package com.altarex.comet.model.database.dao;

import com.altarex.comet.CometGame;
import com.altarex.comet.manager.CometErrorManager;
import com.altarex.comet.model.database.CometDatabaseStatics;
import com.altarex.comet.model.database.SqlInsertExecution;
import com.altarex.comet.model.entity.rawdef.CometScenarioCategoryRawDef;
import com.altarex.comet.model.type.CometDatabaseTableType;
import com.altarex.comet.model.type.CometScenarioCategoryDifficultyType;
import com.altarex.comet.util.ValuePairs;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class CometStaticScenarioCategoriesDAO {

    private static final CometDatabaseTableType TABLE_TYPE = CometDatabaseTableType.SCENARIO_CATEGORIES;
    private final CometGame cometGame;
    private final CometDatabaseStatics databaseStatics;

    public CometStaticScenarioCategoriesDAO(CometGame cometGame, CometDatabaseStatics databaseStatics) {
        this.cometGame = cometGame;
        this.databaseStatics = databaseStatics;
    }

    /**
     * The caller's connection stays open. It is passed on to the totals pass so that pass reads
     * the rows just inserted through the same connection.
     */
    public void createTable(Connection conn) throws Exception {
        //table creation
        String createTable = "CREATE TABLE " + TABLE_TYPE.tableName + " ("
                             + " _id INTEGER PRIMARY KEY,"
                             + " category_id INTEGER,"
                             + " category_name TEXT,"
                             + " category_diff_type TEXT,"
                             + " needed_goal_id INTEGER,"
                             + " needed_challenge_id INTEGER, "
                             + " this_categ_completed_one_star INTEGER,"
                             + " this_categ_completed_three_star INTEGER,"
                             + " this_categ_total_scenarios INTEGER,"
                             + " goal_categ_completed_one_star INTEGER, "
                             + " goal_categ_total_scenarios INTEGER,"
                             + " challenge_categ_completed_three_star INTEGER,"
                             + " challenge_categ_total_scenarios INTEGER"
                             + " ) ";
        Statement statement = conn.createStatement();
        statement.execute(createTable);

        //table population
        databaseStatics.populateTable(statement, TABLE_TYPE, new SqlInsertExecution() {
            @Override
            public void execInsert(CometDatabaseTableType tableType, String[] fields, Statement statement) {
                ValuePairs values = new ValuePairs();

                // The source record order is category_id, name, needed goal id, needed challenge
                // id, difficulty type. This differs from the column order, so fields[4] is the
                // difficulty even though it is the fourth column.
                int category_id = Integer.parseInt(fields[0]);
                String category_name = fields[1];
                int needed_goal_id = Integer.parseInt(fields[2]);
                int needed_challenge_id = Integer.parseInt(fields[3]);
                String category_diff_type = fields[4];
                values.put("category_id", category_id);
                values.put("category_name", category_name);
                values.put("category_diff_type", category_diff_type);

                values.put("needed_goal_id", needed_goal_id);
                values.put("needed_challenge_id", needed_challenge_id);

                //these are initially zero.
                values.put("this_categ_completed_one_star", 0);
                values.put("this_categ_completed_three_star", 0);
                // The three totals are overwritten right after population by
                // initializeAllCategoriesTotalScenarios. The completion counts stay zero until
                // updateAndPropagateCompletedScenarios writes them.
                values.put("this_categ_total_scenarios", 0);

                values.put("goal_categ_completed_one_star", 0);
                values.put("goal_categ_total_scenarios", 0);
                values.put("challenge_categ_completed_three_star", 0);
                values.put("challenge_categ_total_scenarios", 0);

                try {
                    statement.executeUpdate("INSERT INTO " + tableType.tableName + " (" + values.getColumns() + ")"
                                                    + " VALUES (" + values.getValues() + ") " );
                } catch (Exception e) {
                    // A failed insert is logged and skipped, and population continues with the
                    // next record.
                    CometErrorManager.logHandledException("DB_ERR_POPULATE_STATIC_TABLE", "DB: " + tableType.tableName, e);
                }
            }
        });

        // This must follow populateTable, because it reads back every inserted category and needs
        // all of them present before it can resolve goal and challenge totals.
        initializeAllCategoriesTotalScenarios(conn);
    }

    /**
     * A null connection makes this method open its own and close it at the end; a supplied
     * connection is left open. Errors are logged, and the list then holds only the rows read
     * before the failure.
     */
    public List<CometScenarioCategoryRawDef> getAllCategories(Connection staticConn, int filterGoalCategId) {
        boolean shouldCloseConn = false;
        Statement statement = null;
        ResultSet rs = null;

        List<CometScenarioCategoryRawDef> allCategories = new ArrayList<CometScenarioCategoryRawDef>();
        try {
            if(staticConn == null) {
                staticConn = databaseStatics.openConnection(true);
                shouldCloseConn = true;
            }
            statement = staticConn.createStatement();

            String whereFilterString = "";
            // An id of 0 or less applies no filter and returns every row. For example, 3 keeps
            // only the rows whose needed_goal_id or needed_challenge_id is 3, which are the
            // categories depending on category 3.
            if(filterGoalCategId > 0) {
                whereFilterString = " WHERE needed_goal_id = " + filterGoalCategId
                                     + " OR needed_challenge_id = " + filterGoalCategId
                                     + " ";
            }

            rs = statement.executeQuery("SELECT * FROM " + TABLE_TYPE.tableName + "  " + whereFilterString + " ;");

            while (rs.next()) {
                allCategories.add( readFromRs(rs) );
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
            // Only a connection opened in this call is closed, so callers that pass one can keep
            // using it.
            if(shouldCloseConn) {
                try { databaseStatics.closeConnection(staticConn); } catch (Exception e) { }
            }
        }
        return allCategories;
    }

    /**
     * The constructor arguments are positional, and most of them are ints. Their order must match
     * CometScenarioCategoryRawDef's parameter order, because swapping two of them would still
     * compile and silently mix up the columns.
     */
    private CometScenarioCategoryRawDef readFromRs(ResultSet rs) throws SQLException {
        int category_id = rs.getInt("category_id");
        String category_name = rs.getString("category_name");
        CometScenarioCategoryDifficultyType category_diff_type = CometScenarioCategoryDifficultyType.fromName(rs.getString("category_diff_type"));
        int needed_goal_id = rs.getInt("needed_goal_id");
        int needed_challenge_id = rs.getInt("needed_challenge_id");

        int this_categ_completed_one_star = rs.getInt("this_categ_completed_one_star");
        int this_categ_completed_three_star = rs.getInt("this_categ_completed_three_star");
        int this_categ_total_scenarios = rs.getInt("this_categ_total_scenarios");

        int goal_categ_completed_one_star = rs.getInt("goal_categ_completed_one_star");
        int goal_categ_total_scenarios = rs.getInt("goal_categ_total_scenarios");
        int challenge_categ_completed_three_star = rs.getInt("challenge_categ_completed_three_star");
        int challenge_categ_total_scenarios = rs.getInt("challenge_categ_total_scenarios");

        return new CometScenarioCategoryRawDef(category_id,
                                                category_name,
                                                category_diff_type,
                                                needed_goal_id,
                                                needed_challenge_id,

                                                this_categ_completed_one_star,
                                                this_categ_completed_three_star,
                                                this_categ_total_scenarios,

                                                goal_categ_completed_one_star,
                                                goal_categ_total_scenarios,
                                                challenge_categ_completed_three_star,
                                                challenge_categ_total_scenarios);
    }

    /**
     * Opens and closes its own connection. Returns null when no row matches or the query fails,
     * and the first row found if ids repeat.
     */
    public CometScenarioCategoryRawDef getCategoryById(int categoryId) {
        Connection conn = null;
        Statement statement = null;
        ResultSet rs = null;
        CometScenarioCategoryRawDef categDef = null;
        try {
            conn = databaseStatics.openConnection(true);
            statement = conn.createStatement();
            rs = statement.executeQuery("SELECT * FROM " + TABLE_TYPE.tableName + " WHERE category_id = " + categoryId + " ;");

            if(rs.next())  categDef = readFromRs(rs);  //read only first found

        } catch (Exception e) {
            CometErrorManager.logHandledException("DB_STATICS_GET_CATEGORY_EXCEPT", e);
        } finally {
            if(rs != null) {
                try { rs.close(); } catch (Exception e) { }
            }
            if(statement != null) {
                try { statement.close(); } catch (Exception e) { }
            }
            try {  databaseStatics.closeConnection(conn); } catch (Exception e) { }
        }
        return categDef;
    }

    /**
     * Order matters. Every category's own total is filled first, because the second pass looks up
     * other categories' thisCategTotalScenarios in the same in-memory list. For example, if
     * category 2 has 10 scenarios and category 5 has neededGoalCategId 2, then category 5 gets
     * goalCategTotalScenarios 10.
     */
    private void initializeAllCategoriesTotalScenarios(Connection staticConn) {
        //first get all categories
        //for all categories, get the total scenarios in that category
        //update every categ DEF: thisCategTotalScenarios, goalCategTotalScenarios, challengeCategTotalScenarios
        //fill every category row with new data

        List<CometScenarioCategoryRawDef> allCategories = getAllCategories(staticConn, 0);

        //fill the thisCategTotalScenarios amount for every category
        for(CometScenarioCategoryRawDef categRaw : allCategories) {
            // The count comes from the database manager through the same connection, rather than
            // from any cached value.
            int totalScenarios = cometGame.databaseManager.getTotalScenariosOfCategoryNonCached(staticConn, categRaw.categoryId);
            categRaw.thisCategTotalScenarios = totalScenarios;
        }

        //fill the goalCategs and challengeCategs amount for every category
        for(CometScenarioCategoryRawDef categRaw : allCategories) {
            categRaw.goalCategTotalScenarios = getTotalScenariosFromCategId(allCategories, categRaw.neededGoalCategId);
            categRaw.challengeCategTotalScenarios = getTotalScenariosFromCategId(allCategories, categRaw.neededChallengeCategId);
        }

        //now update all categories with new values
        for(CometScenarioCategoryRawDef categRaw : allCategories) {
            // Each category gets its own UPDATE, so a failure on one row is logged and the others
            // are still written.
            updateCategoryTotalScenarios(staticConn, categRaw.categoryId,
                                         categRaw.thisCategTotalScenarios,
                                         categRaw.goalCategTotalScenarios,
                                         categRaw.challengeCategTotalScenarios);
        }
    }

    /**
     * Overwrites the three total columns on every row with this category_id. The connection
     * belongs to the caller and is not closed.
     */
    private void updateCategoryTotalScenarios(Connection conn, int categoryId, int thisCategTotalScenarios,
                                              int goalCategTotalScenarios, int challengeCategTotalScenarios) {
        Statement statement = null;

        try {
            statement = conn.createStatement();

            String sqlQuery = "UPDATE " + TABLE_TYPE.tableName + " SET"
                               + " this_categ_total_scenarios = " + thisCategTotalScenarios
                               + ", goal_categ_total_scenarios = " + goalCategTotalScenarios
                               + ", challenge_categ_total_scenarios = " + challengeCategTotalScenarios
                               + " WHERE category_id = " + categoryId + " ;";
            statement.executeUpdate(sqlQuery);

        } catch (Exception e) {
            CometErrorManager.logHandledException("DB_CATEG_UPDATE_TOTAL_SCENARIOS_EXCEPT", e);
        } finally {
            if(statement != null)  try { statement.close(); } catch (Exception e) { }
        }
    }


    /**
     * Returns 0 when neededCategId is 0 or below, meaning no prerequisite, or when no category in
     * the list has that id. When ids repeat, the first match wins.
     */
    private int getTotalScenariosFromCategId(List<CometScenarioCategoryRawDef> allCategories, int neededCategId) {
        int totalScenariosFound = 0;   //default if no category is needed or it is not found

        if(neededCategId > 0) {
            for(CometScenarioCategoryRawDef categRaw : allCategories) {
                if(categRaw.categoryId == neededCategId) {
                    totalScenariosFound = categRaw.thisCategTotalScenarios;
                    break;
                }
            }
        }

        return totalScenariosFound;
    }

    /**
     * refCateg supplies the category id and its current goal and challenge completion values,
     * which are written back unchanged. For example, if category 4 reaches 7 one-star and 2
     * three-star, a category with needed_goal_id 4 gets goal_categ_completed_one_star set to 7. It
     * also gets challenge_categ_completed_three_star set to 2 only if its needed_challenge_id is
     * also 4.
     */
    public void updateAndPropagateCompletedScenarios(CometScenarioCategoryRawDef refCateg, int newCompletedOneStar, int newCompletedThreeStar) {
        //update this category in the db
        //find all categories that need this one as goal or challenge
        //update those categories with the new completed amounts

        Connection conn = databaseStatics.openConnection(false);
        // The flag passed to openConnection here differs from the read methods, which pass true.
        updateCategoryCompletedScenarios(conn, refCateg.categoryId, newCompletedOneStar, newCompletedThreeStar,
                                            refCateg.goalCategCompletedOneStar,
                                            refCateg.challengeCategCompletedThreeStar);

        // Passing the open connection keeps getAllCategories from closing it. The id filter
        // already limits the result to dependents of refCateg.
        List<CometScenarioCategoryRawDef> allCategories = getAllCategories(conn, refCateg.categoryId);
        for(CometScenarioCategoryRawDef otherCategRaw : allCategories) {
            if(otherCategRaw.neededGoalCategId == refCateg.categoryId
                                       || otherCategRaw.neededChallengeCategId == refCateg.categoryId) {
                int goalCategCompletedOneStar = otherCategRaw.goalCategCompletedOneStar;
                int challengeCategCompletedThreeStar = otherCategRaw.challengeCategCompletedThreeStar;
                // The two checks are independent because a category may need refCateg as both its
                // goal and its challenge, and then both values change.
                if(otherCategRaw.neededGoalCategId == refCateg.categoryId) {
                    goalCategCompletedOneStar = newCompletedOneStar;
                }
                if(otherCategRaw.neededChallengeCategId == refCateg.categoryId) {
                    challengeCategCompletedThreeStar = newCompletedThreeStar;
                }
                // The dependent's own completion counts are written back as they were read; only
                // the copied prerequisite values change.
                updateCategoryCompletedScenarios(conn, otherCategRaw.categoryId,
                                                    otherCategRaw.thisCategCompletedOneStar,
                                                    otherCategRaw.thisCategCompletedThreeStar,
                                                    goalCategCompletedOneStar,
                                                    challengeCategCompletedThreeStar);
            }
        }

        databaseStatics.closeConnection(conn);
    }

    /**
     * Sets all four completion columns on every row with this category_id. A failure is logged and
     * the caller's connection is left open.
     */
    private void updateCategoryCompletedScenarios(Connection conn, int categoryId, int thisCategCompletedOneStar,
                                                    int thisCategCompletedThreeStar, int goalCategCompletedOneStar,
                                                    int challengeCategCompletedThreeStar) {
        Statement statement = null;

        try {
            statement = conn.createStatement();

            String sqlQuery = "UPDATE " + TABLE_TYPE.tableName + " SET"
                               + " this_categ_completed_one_star = " + thisCategCompletedOneStar
                               + ", this_categ_completed_three_star = " + thisCategCompletedThreeStar
                               + ", goal_categ_completed_one_star = " + goalCategCompletedOneStar
                               + ", challenge_categ_completed_three_star = " + challengeCategCompletedThreeStar
                               + " WHERE category_id = " + categoryId + " ;";
            statement.executeUpdate(sqlQuery);

        } catch (Exception e) {
            CometErrorManager.logHandledException("DB_CATEGS_UPDATE_COMPLETED_SCENARIOS_EXCEPT", e);
        } finally {
            if(statement != null)  try { statement.close(); } catch (Exception e) { }
        }
    }

}
