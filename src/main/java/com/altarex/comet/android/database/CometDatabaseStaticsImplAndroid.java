/*
 * Opens connections the same way as the dynamics implementation, but to a file named cometstatics.
 * The URL is built by CometDatabaseDynamicsImplAndroid.makeFullPathWithProtocol and cached on the
 * first openConnection. The connection is stored in the inherited lastConnection, and an existing
 * one is reported as a leak before it is replaced. Any failure is logged and returns null.
 */
package com.altarex.comet.android.database;

import android.database.sqlite.SQLiteDatabase;

import com.badlogic.gdx.Gdx;
import com.altarex.comet.android.CometAndroidActivity;
import com.altarex.comet.manager.CometErrorManager;
import com.altarex.comet.model.database.CometDatabaseStatics;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

public class CometDatabaseStaticsImplAndroid extends CometDatabaseStatics {

	private final CometAndroidActivity baseActivity;

	public CometDatabaseStaticsImplAndroid(CometAndroidActivity baseActivity) {
		super(baseActivity.cometGame);
		this.baseActivity = baseActivity;
	}

	/**
	 * Null until the first openConnection; building the path also creates parent directories, so
	 * it is done once and reused.
	 */
	private String databaseAbsolutePathWithProtocol;

	@Override
	public Connection openConnection(boolean isAutoCommit) {
		Connection connection = null;

		if (lastConnection != null) {
			CometErrorManager.logHandledException("OPEN_CONN_STATIC_DB_LEAK");
		}

		try {
			if (databaseAbsolutePathWithProtocol == null) {
				databaseAbsolutePathWithProtocol  = CometDatabaseDynamicsImplAndroid.makeFullPathWithProtocol(baseActivity ,"cometstatics");
				Gdx.app.log(getClass().getName(), "DB URL initialized: " + databaseAbsolutePathWithProtocol);
			}

			lastConnection = null;

			Class.forName("org.sqldroid.SQLDroidDriver");

			Properties properties = new Properties();

			properties.put("AdditionalDatabaseFlags", SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.OPEN_READWRITE);

			lastConnection = DriverManager.getConnection(databaseAbsolutePathWithProtocol, properties);

			connection = lastConnection;
			// An auto-commit failure is only logged; the connection is still returned, in the
			// driver's default commit mode.
			try {
				lastConnection.setAutoCommit(isAutoCommit);
			} catch (Exception e) {
				Gdx.app.log(getClass().getName(), "createDatabaseAndTables: auto commit except: ", e);
			}

		} catch (Exception e) {
			CometErrorManager.logHandledException("DB_GET_CONN_EXCEPTION", e);
		}

		return connection;
	}

}
