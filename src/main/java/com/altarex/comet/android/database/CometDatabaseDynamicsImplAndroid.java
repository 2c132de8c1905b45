/*
 * Opens JDBC connections to the SQLDroid-backed SQLite file of the dynamics database, and builds
 * the jdbc:sqldroid: URL that the statics implementation also uses. openConnection builds and
 * caches the URL on its first call, loads the driver class, asks for create-if-missing read-write
 * access, and stores the connection in the inherited lastConnection before returning it. A
 * non-null lastConnection on entry is reported as a leak, but a new connection is still opened. On
 * failure the error is logged and null is returned, so callers must check the result.
 */
package com.altarex.comet.android.database;

import android.database.sqlite.SQLiteDatabase;

import com.badlogic.gdx.Gdx;
import com.altarex.comet.android.CometAndroidActivity;
import com.altarex.comet.manager.CometErrorManager;
import com.altarex.comet.model.database.CometDatabaseDynamics;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

public class CometDatabaseDynamicsImplAndroid extends CometDatabaseDynamics {

	private final CometAndroidActivity baseActivity;

	private String databaseAbsolutePathWithProtocol;

	public CometDatabaseDynamicsImplAndroid(CometAndroidActivity baseActivity) {
		super(baseActivity.cometGame);
		this.baseActivity = baseActivity;
	}

	/**
	 * Parent directories are created first so SQLite can create the file; a failure there is only
	 * logged. The URL is the prefix plus the absolute path, e.g. a file at /a/b gives
	 * jdbc:sqldroid:/a/b.
	 */
	public static String makeFullPathWithProtocol(CometAndroidActivity baseActivity, String databaseName) {
		File databaseFile = baseActivity.cometGame.runtimeManager.getDatabaseFile(databaseName);

		try {
			databaseFile.getParentFile().mkdirs();
		} catch (Exception e) {
			baseActivity.log(CometDatabaseDynamicsImplAndroid.class.getName(), "Except creating parent dirs for DB: ", e);
		}


		String protocol = "jdbc:sqldroid:" ;
		String fileAbsPath = databaseFile.getAbsolutePath();
		String fullPathWithProtocol = protocol.concat(fileAbsPath);

		return fullPathWithProtocol;
	}

	@Override
	public Connection openConnection(boolean isAutoCommit) {
		Connection connection = null;

		if (lastConnection != null) {
			CometErrorManager.logHandledException("OPEN_CONN_DYN_DB_LEAK");
		}
		
		try {
			if (databaseAbsolutePathWithProtocol == null) {
				databaseAbsolutePathWithProtocol  = makeFullPathWithProtocol(baseActivity ,"cometdynamics");
				Gdx.app.log(getClass().getName(), "DB URL initialized: " + databaseAbsolutePathWithProtocol);
			}

			// Cleared before connecting, so a failed attempt leaves null in lastConnection rather
			// than the previous connection.
			lastConnection = null;

			Class.forName("org.sqldroid.SQLDroidDriver");

			Properties properties = new Properties();

			properties.put("AdditionalDatabaseFlags", SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.OPEN_READWRITE);

			lastConnection = DriverManager.getConnection(databaseAbsolutePathWithProtocol, properties);

			connection = lastConnection;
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
