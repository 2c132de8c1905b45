/*
 * Callback populateTable invokes for each non-blank CSV line, passing the split fields and shared
 * Statement.
 */
package com.altarex.comet.model.database;

import com.altarex.comet.model.type.CometDatabaseTableType;

import java.sql.Statement;

public interface SqlInsertExecution {

    void execInsert(CometDatabaseTableType cometDatabaseTableType, String[] args, Statement statement);
	
}
