/*
 * Fronts two databases: a static one shipped with the app and a dynamic one written at runtime.
 * Scenario requests are routed to the header, placement or play-data DAO that matches the scenario
 * id type. openDatabasesAndInitializeIfNeeded must run first: it copies the bundled static file to
 * a writable location (or rebuilds it from CSVs), then creates or upgrades the dynamic database.
 * Launch attempts are buffered in memory and written as per-scenario counts. Ownership of in-app
 * purchases is stored in the dynamic database, and the game is notified on the main thread when
 * that ownership changes.
 */
package com.altarex.comet.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.altarex.comet.CometGame;
import com.altarex.comet.comm.CometWorldPlayDataOfScenarioClientView;
import com.altarex.comet.model.database.CometDatabaseDynamics;
import com.altarex.comet.model.database.CometDatabaseStatics;
import com.altarex.comet.model.database.dao.CometBothScenarioHeadersDAO;
import com.altarex.comet.model.database.dao.CometBothScenarioPlacementsDAO;
import com.altarex.comet.model.database.dao.CometDynamicScenarioPlayDataDAO;
import com.altarex.comet.model.entity.CometCurrentMatch;
import com.altarex.comet.model.entity.CometLaunchEntry;
import com.altarex.comet.model.entity.CometRecentLaunchesPerScenario;
import com.altarex.comet.model.entity.CometScenarioId;
import com.altarex.comet.model.entity.rawdef.CometBodyRawDef;
import com.altarex.comet.model.entity.rawdef.CometBodyRawPlacement;
import com.altarex.comet.model.entity.rawdef.CometScenarioCategoryRawDef;
import com.altarex.comet.model.entity.rawdef.CometScenarioPlayDataRaw;
import com.altarex.comet.model.entity.rawdef.CometScenarioRawDef;
import com.altarex.comet.model.type.CometBodyType;
import com.altarex.comet.model.type.CometIapPurchasableItemType;
import com.altarex.comet.model.type.CometIapUnlockableFeatureType;
import com.altarex.comet.model.type.CometScenarioIdType;
import com.altarex.comet.util.CometConfigDebug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class CometDatabaseManager {

	/**
	 * Launch entries not yet written to play data. addLaunchTryToCacheAndFlushIfApplicable fills
	 * it and launchTryFlushCache empties it.
	 */
	private final List<CometLaunchEntry> launchTryCache = new ArrayList<CometLaunchEntry>();
	/**
	 * Set to true only as the last step of openDatabasesAndInitializeIfNeeded.
	 */
	private boolean isInitialized = false;

	private final CometGame cometGame;
	private final CometDatabaseStatics databaseStatics;
	private final CometDatabaseDynamics databaseDyn;

	/**
	 * The runtime manager builds both database objects here, but nothing is copied, created or
	 * upgraded until openDatabasesAndInitializeIfNeeded.
	 */
	public CometDatabaseManager(CometGame cometGame) {
		this.cometGame = cometGame;
		databaseStatics = cometGame.runtimeManager.buildDatabaseStatics();
		databaseDyn = cometGame.runtimeManager.buildDatabaseDyn();
	}

	/**
	 * Official headers come from the static database and custom ones from the dynamic database. An
	 * unmatched type returns null, and a null type throws NullPointerException from the switch.
	 */
	private CometBothScenarioHeadersDAO getDAOScenarioHeader(CometScenarioIdType scenIdType) {
		switch (scenIdType) {
			case OFFICIAL:
				return databaseStatics.officialScenarioHeadersDAO;
			case CUSTOM_DOWNLOADED:
				return databaseDyn.downloadScenarioHeadersDAO;
			case CUSTOM_PLAYER:
				return databaseDyn.playerScenarioHeadersDAO;
			default:
				return null;
		}
	}

	/**
	 * All play-data DAOs, official ones included, live in the dynamic database, because progress
	 * is written at runtime. Unlike the other routers, a null type yields null instead of
	 * throwing.
	 */
	private CometDynamicScenarioPlayDataDAO getDynDAOPlayData(CometScenarioIdType scenIdType) {
		CometDynamicScenarioPlayDataDAO dao = null;
		if (scenIdType != null) {
			switch (scenIdType) {
				case OFFICIAL:
					dao = databaseDyn.playDataOfficialDAO;
					break;
				case CUSTOM_DOWNLOADED:
					dao = databaseDyn.playDataDownloadDAO;
					break;
				case CUSTOM_PLAYER:
					dao = databaseDyn.playDataPlayerDAO;
					break;
				default:
					break;
			}
		}
		return dao;
	}

	/**
	 * Placements use the same routing as getDAOScenarioHeader: official from statics, custom from
	 * the dynamic database.
	 */
	private CometBothScenarioPlacementsDAO getDAOScenarioPlacement(CometScenarioIdType scenIdType) {
		switch (scenIdType) {
			case OFFICIAL:
				return databaseStatics.officialScenarioPlacementsDAO;
			case CUSTOM_DOWNLOADED:
				return databaseDyn.downloadScenarioPlacementsDAO;
			case CUSTOM_PLAYER:
				return databaseDyn.playerScenarioPlacementsDAO;
			default:
				return null;
		}
	}
	
	//METHODS THAT DELEGATE TO THEIR DAOS SPECIFIC METHODS BASED ON SCENARIO ID TYPE --------------------------------------------------------------------------------------
	public CometBodyRawDef getBodyRawDef(CometBodyType bodyType) {
		return databaseStatics.bodyDefsDAO.getBodyDef(bodyType);
	}

	public List<CometBodyRawPlacement> getPlacementsOfScenario(CometScenarioId scenarioId) {
		return getDAOScenarioPlacement(scenarioId.type).getPlacementsOfScenario(scenarioId.scenToken);
	}

	public CometScenarioRawDef getScenarioDef(CometScenarioId scenarioId) {
		return getDAOScenarioHeader(scenarioId.type).getScenarioByToken(scenarioId.scenToken, true);
	}

	public List<CometScenarioRawDef> getAllCustomScenarios(CometScenarioIdType scenarioIdType) {
		return getDAOScenarioHeader(scenarioIdType).getAllScenarios(0, true); //doing 0 to get from any category
	}

	/**
	 * A null id is ignored. When either DAO cannot be resolved, a handled exception is logged and
	 * nothing is deleted. Otherwise the header is removed before the placements.
	 */
	public void deleteScenario(CometScenarioId scenarioIdToDelete) {
		if (scenarioIdToDelete != null) {
			CometBothScenarioHeadersDAO headersDAO = getDAOScenarioHeader(scenarioIdToDelete.type);
			CometBothScenarioPlacementsDAO placementsDAO = getDAOScenarioPlacement(scenarioIdToDelete.type);
			if (headersDAO == null || placementsDAO == null) {
				CometErrorManager.logHandledException("DELETE_SCEN_STATIC", "Delete: Invalid or static scenario: ["
						+ scenarioIdToDelete.type + "] [" + scenarioIdToDelete.scenToken + "]");
			} else {
				headersDAO.deleteScenarioHeaderOnly(scenarioIdToDelete.scenToken);
				placementsDAO.deleteScenarioPlacements(scenarioIdToDelete.scenToken);
			}
		}
	}
	//------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	//preferences and other data
	public CometScenarioPlayDataRaw getScenarioPlayData(CometScenarioId scenarioId) {
		// Get-or-create means a scenario that has never been played still yields a play-data row.
		return getDynDAOPlayData(scenarioId.type).getOrCreateScenarioPlayData(scenarioId.scenToken);
	}

	public boolean saveScenarioFromMatch(CometCurrentMatch scenarioMatch) {
		// The built raw definition carries both the header and the placements, because
		// saveScenarioFromRaw hands the same object to both DAOs.
		CometScenarioRawDef scenarioRawDefHeader = scenarioMatch.buildRawData();
		return saveScenarioFromRaw(scenarioRawDefHeader);
	}

	private boolean saveScenarioFromRaw(CometScenarioRawDef scenarioRaw) {
		//when we are saving a scenario, we reset its play data
		getDynDAOPlayData(scenarioRaw.scenarioId.type).resetPlayDataOfScenario(scenarioRaw.scenarioId.scenToken);

		// Placements are saved only when the header save succeeds. The play-data reset above has
		// already happened even if the header save then fails.
		boolean successSaveHeader = getDAOScenarioHeader(scenarioRaw.scenarioId.type).saveScenarioHeader(scenarioRaw);
		return successSaveHeader ? getDAOScenarioPlacement(scenarioRaw.scenarioId.type).saveScenarioPlacements(scenarioRaw) : false;
	}

	public boolean saveDownloadedScenario(CometScenarioRawDef scenarioRawDefHeader) {
		return saveScenarioFromRaw(scenarioRawDefHeader);
	}

	public void setApprovalNotPendingAnymore(CometScenarioId scenarioId) {
		getDAOScenarioHeader(scenarioId.type).updateSetApprovalNotPending(scenarioId.scenToken);
	}

	public void setPlayerScenarioSubmittedToServer(String scenToken) {

		// Null tokens and tokens of four characters or fewer are ignored without logging.
		if (scenToken == null || scenToken.length() <= 4) {
			return;
		}

		databaseDyn.playerScenarioHeadersDAO.setSubmittedToServer(scenToken);
	}

	//CATEGORIES STATICS ----------------------------------------------------------------------
	public List<CometScenarioCategoryRawDef> getAllScenarioCategories() {
		// The unlock flag is not stored per category. It is read once from the purchase table and
		// stamped onto every returned category object.
		final List<CometScenarioCategoryRawDef> categories = databaseStatics.categoriesDAO.getAllCategories(null, 0);
		final boolean isAllLevelsUnlocked = databaseDyn.iapsDAO.isFeaturePurchased(CometIapUnlockableFeatureType.UNLOCK_ALL_LEVELS);
		for (CometScenarioCategoryRawDef category : categories) {
			category.isAllLevelsUnlocked = isAllLevelsUnlocked;
		}
		return categories;
	}

	public CometScenarioCategoryRawDef getCategoryById(int categoryId) {
		final CometScenarioCategoryRawDef category = databaseStatics.categoriesDAO.getCategoryById(categoryId);
		if (category != null) {
			// A single lookup gets the same stamping. A null category is returned unchanged.
			category.isAllLevelsUnlocked = databaseDyn.iapsDAO.isFeaturePurchased(CometIapUnlockableFeatureType.UNLOCK_ALL_LEVELS);
		}
		return category;
	}

	public List<CometScenarioRawDef> getAllOfficialScenariosOfCategory(int categoryId) {
		return databaseStatics.officialScenarioHeadersDAO.getAllScenarios(categoryId, true);
	}

	//ACHIEVEMENT / MATCH RESULTS --------------------------------------------
	public void incrementNumberOfMatchesFinished(int numStars) {
		// The scenario comes from the game's current match, so a match must be set when this is
		// called. Any numStars other than 1 or 2 counts as three stars; for example, 0 increments
		// playerCountVictoryThreeStars. The change is a read-modify-write saved through
		// savePlayData.
		CometScenarioId scenarioId = cometGame.currentMatch.scenarioId;
		CometDynamicScenarioPlayDataDAO playDataDAO = getDynDAOPlayData(scenarioId.type);

		CometScenarioPlayDataRaw playData = playDataDAO.getOrCreateScenarioPlayData(scenarioId.scenToken);

		if (numStars == 1) {
			playData.playerCountVictoryOneStar++;
		} else if (numStars == 2) {
			playData.playerCountVictoryTwoStars++;
		} else { // 3 stars
			playData.playerCountVictoryThreeStars++;
		}
		playDataDAO.savePlayData(playData);
	}

	public void addLaunchTryData(CometScenarioId scenarioId, String matchToken, int velocityX, int velocityY, int positionX, int positionY) {
		CometLaunchEntry cometLaunchEntry = new CometLaunchEntry(scenarioId, matchToken, velocityX, velocityY, positionX, positionY);

		addLaunchTryToCacheAndFlushIfApplicable(cometLaunchEntry);

	}

	private void addLaunchTryToCacheAndFlushIfApplicable(CometLaunchEntry cometLaunchEntry) {
		launchTryCache.add(cometLaunchEntry);
		// The 13th entry triggers a flush, so at most 12 entries wait in memory. Entries below the
		// threshold are written only when launchTryFlushCache is called directly.
		if (launchTryCache.size() >= 13) {
			launchTryFlushCache();
		}
	}

	public void launchTryFlushCache() {
		String currentScenToken = null;
		CometScenarioIdType currentScenIdType = null;
		int currentCount = 0;

		for (CometLaunchEntry l : launchTryCache) {
			// Tokens are compared as String references, and only consecutive entries form a run.
			// For example, tokens A, A, B, A (each A the same instance) produce inserts A:2, B:1,
			// A:1, so one scenario can receive several inserts.
			if (currentScenToken != null && l.scenarioId.scenToken != currentScenToken) {
				getDynDAOPlayData(currentScenIdType).insertCometLaunch(currentScenToken, currentCount);
				currentCount = 0;
			}
			currentScenToken = l.scenarioId.scenToken;
			currentScenIdType = l.scenarioId.type;
			currentCount++;
		}

		// Writes the last open run. With an empty cache there is no run, and the method only
		// clears.
		if (currentScenToken != null) {
			getDynDAOPlayData(currentScenIdType).insertCometLaunch(currentScenToken, currentCount);
		}

		// Clearing happens only after every insert has returned. If an insert throws, the entries
		// stay buffered.
		launchTryCache.clear();
	}

	public List<CometRecentLaunchesPerScenario> buildNewLaunchesPerScenarioData() {
		List<CometRecentLaunchesPerScenario> newLaunches = new ArrayList<CometRecentLaunchesPerScenario>();

		// Gathers the unsent launch counts from the play-data DAO of each id type.
		for (CometScenarioIdType idType : CometScenarioIdType.values()) {
			CometDynamicScenarioPlayDataDAO playDataDAO = getDynDAOPlayData(idType);
			newLaunches.addAll(playDataDAO.getAllNewLaunches());
		}
		return newLaunches;
	}

	public void resetNewLaunchesData() {
		for (CometScenarioIdType idType : CometScenarioIdType.values()) {
			CometDynamicScenarioPlayDataDAO playDataDAO = getDynDAOPlayData(idType);
			playDataDAO.resetAllNewLaunches();
		}
	}

	/**
	 * -1 means no version could be read; any exception is swallowed.
	 */
	public int getStaticDbVersion() {
		int version = -1;
		try {
			version = databaseStatics.dbVersionDAO.getCurrentVersion();
		} catch (Exception e) {
			//no version available
		}
		return version;
	}

	/**
	 * A -1 here is what makes openDatabasesAndInitializeIfNeeded create the dynamic database from
	 * scratch.
	 */
	public int getDynamicDbVersion() {
		int version = -1;
		try {
			version = databaseDyn.dbVersionDAO.getCurrentVersion();
		} catch (Exception e) {
			//no version available
		}
		return version;
	}

	public void openDatabasesAndInitializeIfNeeded() {

		// Deleting first means the version check below reads -1, so the tables and default prefs
		// are recreated.
		if (CometConfigDebug.is_DELETE_DATABASE_DYNAMIC()) {
			Gdx.app.log(getClass().getName(), "openDatabasesAndInitializeIfNeeded: DELETING DYNAMIC DB");
			cometGame.runtimeManager.deleteDatabase("cometdynamics");
		}

		//COPY THE STATIC SCENARIOS DATABASE FROM THE ASSETS TO THE WRITABLE FOLDER
		FileHandle srcStaticAssetFile = Gdx.files.internal("configs/cometstatics.db");
		// The bundled statics file is copied on every call, replacing whatever file is already at
		// this destination.
		File destStaticsBkpFile = cometGame.runtimeManager.getDatabaseFile("cometstatics");
		try {
			// A mkdirs failure is ignored. A missing folder then shows up as a failed copy below.
			destStaticsBkpFile.getParentFile().mkdirs();
		} catch (Exception e) {
		}

		boolean copyFileSuccess = false;

		//COPY FILE:
		InputStream in;
		try {
			in = srcStaticAssetFile.read();
			OutputStream out = new FileOutputStream(destStaticsBkpFile);

			// The file is copied in 1024-byte chunks until read returns a non-positive length.
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

			in.close();
			out.close();
			// Success is recorded only after both streams have closed without an exception.
			copyFileSuccess = true;

		} catch (Exception e) {
			Gdx.app.log(getClass().getName(), "openDatabasesAndInitializeIfNeeded: Failed to copy Statics DB ", e);
		}

		// If the copy failed, or the debug flag is on, the static tables are rebuilt from CSVs
		// instead.
		if (copyFileSuccess == false || CometConfigDebug.is_DEBUG_REBUILD_STATIC_DATABASE_FROM_CSV()) {
			Gdx.app.log(getClass().getName(), "openDatabasesAndInitializeIfNeeded: CREATING DATABASE FROM CSVs!!!!!!!!!");
			databaseStatics.createDatabaseAndTablesFromCSV();
		}

		// The version decides the step. -1 creates the tables and default prefs. 0 runs
		// upgradeFromToVersions(0, 1). A version of 1 or more does nothing.
		int currentDynamicDbVersion = getDynamicDbVersion();
		int expectedDynamicDbVersion = 1;

		if (currentDynamicDbVersion < 0) {
			databaseDyn.createDatabaseAndTables();
			databaseDyn.prefsDAO.populateDefaultPrefs();
		} else if (currentDynamicDbVersion < expectedDynamicDbVersion) {
			databaseDyn.upgradeFromToVersions(currentDynamicDbVersion, expectedDynamicDbVersion);
		}

		// If any step above throws, this line is skipped and isInitialized() stays false.
		isInitialized = true;
	}

	public boolean readIsAdsRemovedFromDatabase() {
		// The debug flag forces true without querying the purchase table.
		return CometConfigDebug.is_FORCE_REMOVE_ADS() ? true : databaseDyn.iapsDAO.isFeaturePurchased(CometIapUnlockableFeatureType.REMOVE_ADS);
	}

	public void resetOwnedIaps() {
		databaseDyn.iapsDAO.resetOwnedIaps();
	}

	public void setOwnedIaps(List<CometIapPurchasableItemType> ownedSkusList) {
		databaseDyn.iapsDAO.setOwnedIaps(ownedSkusList);
	}

	public List<CometIapPurchasableItemType> getOwnedIaps() {
		return databaseDyn.iapsDAO.getOwnedIaps();
	}

	public boolean isInitialized() {
		return isInitialized;
	}

	/**
	 * The server's world counters overwrite the local ones. An id type with no DAO is skipped
	 * silently.
	 */
	public void updateServerWorldPlayData(CometWorldPlayDataOfScenarioClientView scenPlayData) {
		//find for specific database
		CometScenarioId scenId = scenPlayData.getScenarioId();
		CometDynamicScenarioPlayDataDAO playDataDAO = getDynDAOPlayData(scenId.type);

		if (playDataDAO != null) {
			CometScenarioPlayDataRaw playDataRaw = playDataDAO.getOrCreateScenarioPlayData(scenId.scenToken);
			playDataRaw.worldLaunches = scenPlayData.launchCount;
			playDataRaw.worldVic1Star = scenPlayData.vic1StarCount;
			playDataRaw.worldVic2Star = scenPlayData.vic2StarCount;
			playDataRaw.worldVic3Star = scenPlayData.vic3StarCount;
			playDataDAO.savePlayData(playDataRaw);
		}
	}

	public int getTotalScenariosOfCategoryNonCached(Connection staticConn, int categoryId) {
		return databaseStatics.officialScenarioHeadersDAO.getCountOfScenariosInCategoryNonCached(staticConn, categoryId);
	}

	public void updateAndPropagateCompletedScenarios(int categoryId) {
		// Ids of zero or below are skipped; getCategoryIdFromScenToken returns 0 for unknown
		// tokens. Completion counts from official play data, first one-star (false) and then
		// three-star (true), are passed to the categories DAO.
		if (categoryId > 0) {
			CometScenarioCategoryRawDef categoryRaw = databaseStatics.categoriesDAO.getCategoryById(categoryId);

			int newCompletedOneStar = databaseDyn.playDataOfficialDAO.getCountOfCompletedScenarios(categoryId, false);
			int newCompletedThreeStar = databaseDyn.playDataOfficialDAO.getCountOfCompletedScenarios(categoryId, true);

			databaseStatics.categoriesDAO.updateAndPropagateCompletedScenarios(categoryRaw, newCompletedOneStar, newCompletedThreeStar);
		}
	}

	public int getCategoryIdFromScenToken(String scenToken) {
		CometScenarioRawDef scenarioDef = databaseStatics.officialScenarioHeadersDAO.getScenarioByToken(scenToken, false);
		return scenarioDef != null ? scenarioDef.categoryId : 0;
	}

	public List<String> getDownloadedScenariosTokens() {
		return databaseDyn.downloadScenarioHeadersDAO.getAllScenariosTokens();
	}

	/**
	 * Returns the scenario that follows the reference in the order returned by
	 * getAllOfficialScenariosOfCategory. Returns null when the reference is last or absent.
	 */
	public CometScenarioRawDef getNextOfficialScenarioOfCategory(int categoryId, String referenceOfficialScenarioToken) {
		List<CometScenarioRawDef> allScenariosOfCategory = getAllOfficialScenariosOfCategory(categoryId);

		boolean isNext = false;
		for (CometScenarioRawDef scenDef : allScenariosOfCategory) {
			if (isNext) {
				return scenDef;
			} else if (scenDef.scenarioId.scenToken.equals(referenceOfficialScenarioToken)) {
				isNext = true;
			}
		}

		return null;
	}

	public void setPrefsString(String prefName, String value) {
		// A pref row holds both a number and a text value. The string setter stores 0 as the
		// number, and the int setter stores an empty text.
		databaseDyn.prefsDAO.setPrefValue(prefName, 0L, value);
	}

	public void setPrefsInt(String prefName, long value) {
		databaseDyn.prefsDAO.setPrefValue(prefName, value, "");
	}

	public String getPrefsString(String prefName, String defaultVal) {
		return databaseDyn.prefsDAO.getPrefValueText(prefName, defaultVal);
	}

	public long getPrefsInt(String prefName, long defaultVal) {
		return databaseDyn.prefsDAO.getPrefValueInt(prefName, defaultVal);
	}

	public void updateSubmittedScenarioName(String scenarioToken, String serverScenName) {
		// Only player-made scenario headers are searched. A token that is not found is logged and
		// no name is changed.
		CometBothScenarioHeadersDAO scenHeaderDAO = getDAOScenarioHeader(CometScenarioIdType.CUSTOM_PLAYER);
		CometScenarioRawDef scenDef = scenHeaderDAO.getScenarioByToken(scenarioToken, false);

		if (scenDef == null) {
			CometErrorManager.logHandledException("UPD_SUBMIT_SCEN_NAME_NOT_FOUND", "Token: " + scenarioToken);
		} else {
			scenHeaderDAO.updateScenarioNameAfterSubmit(scenDef.scenarioId.scenToken, serverScenName);
		}
	}

	public void processOwnedItems(List<CometIapPurchasableItemType> allPurchasedItems) {
		// A null list clears ownership without notifying the game. A non-null list is saved, and
		// the game notified, only when it differs from what is stored.
		if (allPurchasedItems == null) {
			databaseDyn.iapsDAO.resetOwnedIaps();
		} else if (hasOwnedItemsChanged(allPurchasedItems)) {
			databaseDyn.iapsDAO.setOwnedIaps(allPurchasedItems);
			// The callback is posted to the main thread instead of being called inline.
			cometGame.runtimeManager.postRunnableOnMainThread(new Runnable() {

				@Override
				public void run() {
					cometGame.onIapPurchaseUpdated();
				}
			});
		}
	}

	/**
	 * Two lists count as unchanged when they are the same size and every saved item appears, by
	 * identity, in the new list. For example, saved [A, A] and new [A, B] are reported unchanged,
	 * while lists of different sizes are always reported changed.
	 */
	private boolean hasOwnedItemsChanged(List<CometIapPurchasableItemType> newUpdatedOwnedSkusList) {
		boolean changed = true;
		List<CometIapPurchasableItemType> previouslySavedOwnedItems = getOwnedIaps();

		if (previouslySavedOwnedItems.size() == newUpdatedOwnedSkusList.size()) {
			for (CometIapPurchasableItemType savedItem : previouslySavedOwnedItems) {
				boolean hasLine = false;

				for (CometIapPurchasableItemType newItem : newUpdatedOwnedSkusList) {
					if (savedItem == newItem) {
						hasLine = true;
					}
				}

				if (!hasLine) {
					return changed;
				}

			}
			// Reached only when every saved item was found in the new list.
			changed = false;
		}

		return changed;
	}

	public int getCountOfScenariosWithThreeStars(boolean isOfficial) {

		int countOfCompletedScenarios;
		if (isOfficial) {
			countOfCompletedScenarios = databaseDyn.playDataOfficialDAO.getCountOfCompletedScenarios(-1, true);
		} else {
			// The non-official count is the sum of the downloaded and player three-star counts.
			int downloadCustomCount = databaseDyn.playDataDownloadDAO.getCountOfCompletedScenarios(-1, true);
			int playerCustomCount = databaseDyn.playDataPlayerDAO.getCountOfCompletedScenarios(-1, true);

			countOfCompletedScenarios = downloadCustomCount + playerCustomCount;
		}

		return countOfCompletedScenarios;
	}

	public int getCountOfSubmittedScenarios() {
		return databaseDyn.playerScenarioHeadersDAO.getCountOfSubmittedScenarios();
	}

	public boolean hasFinishedEasyInitialLevels() {
		boolean result = false;
		// Category 1 counts as finished once its one-star completions reach its total. A missing
		// category is logged and yields false.
		CometScenarioCategoryRawDef easyInitialLevelsCateg = getCategoryById(1);

		if (easyInitialLevelsCateg == null) {
			Gdx.app.log(getClass().getName(), "hasFinishedEasyInitialLevels: Categ null!");
		} else if (easyInitialLevelsCateg.thisCategCompletedOneStar >= easyInitialLevelsCateg.thisCategTotalScenarios) {
			result = true;
		}

		return result;
	}

	public int getNumberOfLaunchesOfScenario(CometScenarioId scenarioId) {
		CometScenarioPlayDataRaw scenarioPlayData = getScenarioPlayData(scenarioId);
		// Returns the player's launch count from the play-data row, or 0 when the row is null.
		return scenarioPlayData == null ? 0 : scenarioPlayData.playerCountLaunch;
	}
}
