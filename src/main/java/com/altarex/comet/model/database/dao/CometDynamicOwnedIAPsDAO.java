/*
 * Stores the set of owned in-app purchase items as one row per item name and answers ownership
 * questions from that table. Each public method except createTable opens its own connection
 * through databaseDynamics and logs any exception through CometErrorManager instead of throwing.
 * Each of those methods closes its result set, statement and connection in a finally block.
 * setOwnedIaps and resetOwnedIaps rewrite or clear the table, and getOwnedIaps reads it back. Both
 * purchase checks re-read the table through getOwnedIaps on every call, and a debug flag can force
 * the remove-ads answer to true.
 */
package com.altarex.comet.model.database.dao;

import com.altarex.comet.CometGame;
import com.altarex.comet.manager.CometErrorManager;
import com.altarex.comet.model.database.CometDatabaseDynamics;
import com.altarex.comet.model.type.CometDatabaseTableType;
import com.altarex.comet.model.type.CometIapPurchasableItemType;
import com.altarex.comet.model.type.CometIapUnlockableFeatureType;
import com.altarex.comet.util.CometConfigDebug;
import com.altarex.comet.util.ValuePairs;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//Data access object. persists data from IAPs into a separate table
@SuppressWarnings("FieldCanBeLocal")
public class CometDynamicOwnedIAPsDAO {

    private final CometGame cometGame;
    private final CometDatabaseDynamics databaseDynamics;

    public CometDynamicOwnedIAPsDAO(CometGame cometGame, CometDatabaseDynamics databaseDynamics) {
        this.cometGame = cometGame;
        this.databaseDynamics = databaseDynamics;
    }

    /**
     * Runs a plain CREATE TABLE with no existence check, so calling it when the table already
     * exists makes execute throw; the exception reaches the caller, unlike the other methods here.
     */
    public void createTable(Connection conn) throws Exception {
        String createTable = "CREATE TABLE " + CometDatabaseTableType.OWNED_IAPS.tableName + " (_id INTEGER PRIMARY KEY, iap_sku TEXT )";
        Statement statement = conn.createStatement();
        statement.execute(createTable);
    }

    /**
     * Never returns null: if an exception occurs partway through, the caller gets the items
     * collected so far, or an empty list if the query itself failed.
     */
    public List<CometIapPurchasableItemType> getOwnedIaps() {
        Connection conn = null;
        Statement statement = null;
        ResultSet rs = null;
        List<CometIapPurchasableItemType> ownedIapsList = new ArrayList<CometIapPurchasableItemType>();
        try {
            conn = this.databaseDynamics.openConnection(true);
            statement = conn.createStatement();
            rs = statement.executeQuery("SELECT * FROM " + CometDatabaseTableType.OWNED_IAPS.tableName + " ; ");
            while (rs.next()) {
                // Rows whose stored name does not map back to an item give null and are skipped
                // with a log entry, so the list can be shorter than the row count.
                CometIapPurchasableItemType iapElem = readFromRs(rs);
                if (iapElem != null) {
                    ownedIapsList.add(iapElem);
                } else {
                    CometErrorManager.logHandledException("DB_OWNED_IAPS_NULL_ELEM");
                }
            }
        } catch (Exception e) {
            CometErrorManager.logHandledException("DB_OWNED_IAPS_EXCEPT", e);
        } finally {
            if(rs != null) {try { rs.close(); } catch (Exception ignored) { } }
            if(statement != null) {try { statement.close(); } catch (Exception ignored) { } }
            // Called even when openConnection failed and conn is still null; any failure here is
            // swallowed so that the list is still returned.
            try { this.databaseDynamics.closeConnection(conn); } catch (Exception ignored) { }
        }
        return ownedIapsList;
    }

    private CometIapPurchasableItemType readFromRs(ResultSet rs) throws SQLException {
        String iap_sku_name = rs.getString("iap_sku");
        return CometIapPurchasableItemType.fromName(iap_sku_name);
    }

    /**
     * Replaces the whole table: all rows are deleted first, then one row is inserted per non-null
     * item, so a list holding the same item twice stores two rows. A null list makes the loop
     * throw after the DELETE has already run, and that exception is only logged.
     */
    public void setOwnedIaps(List<CometIapPurchasableItemType> purchasedItems) {
        Connection conn = null;
        Statement statement = null;
        try {
            conn = this.databaseDynamics.openConnection(true);
            statement = conn.createStatement();
            statement.executeUpdate("DELETE FROM " + CometDatabaseTableType.OWNED_IAPS.tableName + " ; ");
            for (CometIapPurchasableItemType ownedItem : purchasedItems) {
                if (ownedItem != null) {
                    ValuePairs values = new ValuePairs();
                    // Stores the enum constant's name(), which is the string readFromRs later
                    // hands to fromName to rebuild the item.
                    values.put("iap_sku", ownedItem.name());
                    statement.executeUpdate("INSERT INTO " + CometDatabaseTableType.OWNED_IAPS.tableName + " (" + values.getColumns() + ") VALUES (" + values.getValues() + ") ");
                }
            }
        } catch (Exception e) {
            CometErrorManager.logHandledException("DB_ERR_SET_OWNED_IAPS", e);
        } finally {
            if (statement != null) {
                try { statement.close(); } catch (Exception ignored) { }
            }
            try { this.databaseDynamics.closeConnection(conn); } catch (Exception ignored) { }
        }
    }

    /**
     * After this, getOwnedIaps returns an empty list, and both purchase checks return false unless
     * the debug remove-ads flag forces true.
     */
    public void resetOwnedIaps() {
        Connection conn = null;
        Statement statement = null;
        try {
            conn = this.databaseDynamics.openConnection(true);
            statement = conn.createStatement();
            statement.executeUpdate("DELETE FROM " + CometDatabaseTableType.OWNED_IAPS.tableName + " ; ");
        } catch (Exception e) {
            CometErrorManager.logHandledException("DYN_RESET_OWNED_IAPS_EXCEPT", e);
        } finally {
            if(statement != null) { try { statement.close(); } catch (Exception ignored) { } }
            try { this.databaseDynamics.closeConnection(conn); } catch (Exception ignored) { }
        }
    }

    /**
     * A null feature returns false without querying the table. Otherwise the result is true as
     * soon as any owned item reports that it contains the feature.
     */
    public boolean isFeaturePurchased(CometIapUnlockableFeatureType searchedFeatureType) {
        boolean purchased = false;
        if (searchedFeatureType != null) {
            List<CometIapPurchasableItemType> ownedIaps = this.getOwnedIaps();
            for (CometIapPurchasableItemType ownedIapType : ownedIaps) {
                if (ownedIapType.containsFeature(searchedFeatureType)) {
                    purchased = true;
                    break;
                }
            }

            // Applied after the loop, so with the debug flag set REMOVE_ADS reads as purchased
            // even when no rows exist.
            if (searchedFeatureType == CometIapUnlockableFeatureType.REMOVE_ADS
                    && CometConfigDebug.is_FORCE_REMOVE_ADS()) purchased = true;
        }
        return purchased;
    }

    public boolean isItemPurchased(CometIapPurchasableItemType searchedItemType) {
        boolean purchased = false;
        List<CometIapPurchasableItemType> ownedIaps = this.getOwnedIaps();
        for (CometIapPurchasableItemType ownedIapType : ownedIaps) {
            // Compares enum constants by identity; a null argument never matches, because
            // getOwnedIaps never returns null entries.
            if (ownedIapType == searchedItemType) {
                purchased = true;
                break;
            }
        }
        if (searchedItemType == CometIapPurchasableItemType.comet_unlock_and_remove_ads_v1
                && CometConfigDebug.is_FORCE_REMOVE_ADS()) purchased = true;
        return purchased;
    }

}
