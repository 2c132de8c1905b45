/*
 * Runs off the UI thread to ask the Google Play billing service which in-app items the user owns,
 * then hands the matching game item types to the database manager. doInBackground does nothing
 * unless the activity, its game, the IAP runtime and the database manager are all present and
 * initialized. It then queries the service held by the Google Play IAP runtime, and
 * convertToPurchasableList maps the returned SKU strings to item types. Exceptions from the query
 * or the processing are logged and swallowed, and the task returns null.
 */
package com.altarex.comet.android.async;

import android.os.AsyncTask;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.altarex.comet.android.CometAndroidActivity;
import com.altarex.comet.android.managers.iap.CometIapRuntimeAndroidImplGooglePlay;
import com.altarex.comet.manager.CometErrorManager;
import com.altarex.comet.model.type.CometIapPurchasableItemType;

import java.util.ArrayList;
import java.util.List;

public class CheckStatesOfIAPsAsyncTaskGoogle extends AsyncTask<String, Void, Void> {

	private CometAndroidActivity baseActivity;

	public CheckStatesOfIAPsAsyncTaskGoogle(CometAndroidActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	protected Void doInBackground(String... params) {

		if (baseActivity != null && baseActivity.cometGame != null &&
				baseActivity.cometGame.runtimeManager.getIapRuntime().isInitialized() &&
				baseActivity.cometGame.databaseManager.isInitialized()) {
			CometIapRuntimeAndroidImplGooglePlay iapRuntime = (CometIapRuntimeAndroidImplGooglePlay) baseActivity.cometGame.runtimeManager.getIapRuntime();
			IInAppBillingService iapService = iapRuntime.iapService;

			try {
				Bundle ownedItems;
				// Billing API version 3 query for managed in-app products; the null continuation
				// token starts from the beginning of the owned list.
				ownedItems = iapService.getPurchases(3, baseActivity.getPackageName(), "inapp", null);
				int response = ownedItems.getInt("RESPONSE_CODE");

				// Zero is the billing success code; on any other code nothing is passed to the
				// database.
				if (response == 0){
					ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

					List<CometIapPurchasableItemType> purchasedItems = convertToPurchasableList(ownedSkus);

					baseActivity.cometGame.databaseManager.processOwnedItems(purchasedItems);
				}
			} catch (Exception e) {
				CometErrorManager.logHandledException("IAP_CHECK_STATE_OF_IAP_GOOGLE_EXCEPT", e);
			}
		}
		return null;
	}

	/**
	 * Null SKUs and SKUs that fromGoogleSku maps to null are dropped, so three SKUs with one
	 * unknown give a list of two items.
	 */
	private List<CometIapPurchasableItemType> convertToPurchasableList(List<String> ownedSkus) {
		List<CometIapPurchasableItemType> ownedItems = new ArrayList<>();
		for (String googleSku : ownedSkus) {
			if (googleSku != null) {
				CometIapPurchasableItemType ownedItem = CometIapPurchasableItemType.fromGoogleSku(googleSku);
				if (ownedItem != null) {
					ownedItems.add(ownedItem);
				}
			}
		}

		return ownedItems;
	}

}
