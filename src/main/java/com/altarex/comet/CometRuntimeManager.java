/*
 * Declares the platform services the shared game code calls: device and app info, connectivity,
 * store and server details, main-thread posting, analytics, database files, and the ads, in-app
 * purchase and games-service runtimes. CometGame receives one implementation in its constructor
 * and hands itself back through setCometGame.
 */
package com.altarex.comet;

import com.altarex.comet.manager.runtime.CometAdsRuntime;
import com.altarex.comet.manager.runtime.CometGamesApiBaseRuntime;
import com.altarex.comet.manager.runtime.CometIapRuntime;
import com.altarex.comet.model.database.CometDatabaseDynamics;
import com.altarex.comet.model.database.CometDatabaseStatics;
import com.altarex.comet.model.type.AppStoreType;

import java.io.File;

public interface CometRuntimeManager {

	/**
	 * Called from the CometGame constructor before any manager is built.
	 */
	void setCometGame(CometGame cometGameParam);

	int getOSVersion();
	int getAppVersion();

	String getDeviceModelName();

	String getPackageName();

	boolean isTabletScreenSize();

	boolean hasInternetConnection();

	String getServerApiUrl();

	float getRetinaMultiplier();

	void openNativeStoreToRate();

	AppStoreType getAppStoreType();

	void postRunnableOnMainThread(Runnable runnable);

	void sendAnalyticsScreenView(String screenName);

	void deleteDatabase(String databaseName);

	File getDatabaseFile(String databaseName);

	CometDatabaseStatics buildDatabaseStatics();

	CometDatabaseDynamics buildDatabaseDyn();

	CometAdsRuntime getAdsRuntime();

	CometIapRuntime getIapRuntime();

	CometGamesApiBaseRuntime getGamesApiRuntime();


}
