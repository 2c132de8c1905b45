/*
 * Maps each in-app purchase to its store identifiers and the features it unlocks. Lookups resolve
 * an item from its constant name, an Apple product id, or a Google or Amazon SKU. The SKU lookups
 * just reuse the name lookup, so a SKU resolves only if it equals the constant name.
 */
package com.altarex.comet.model.type;

public enum CometIapPurchasableItemType {

	comet_unlock_and_remove_ads_v1(29301, "com.altarex.comet.unlockandremoveads", CometIapUnlockableFeatureType.REMOVE_ADS, CometIapUnlockableFeatureType.UNLOCK_ALL_LEVELS);



	public final int googleNumericCode;
	public final String appleProductId;
	public final CometIapUnlockableFeatureType[] containedFeatures;
	
	CometIapPurchasableItemType(int googleNumericCode, String appleProductId, CometIapUnlockableFeatureType... containedFeatures) {
		this.googleNumericCode = googleNumericCode;
		this.appleProductId = appleProductId;
		this.containedFeatures = containedFeatures;
	}
	
	public static CometIapPurchasableItemType fromName(String iapTypeName) {
		for (CometIapPurchasableItemType iap: values()) {
			if (iap.name().equals(iapTypeName)) return iap;
		}
		return null;
	}

	/**
	 * Scans the contained features, stops at the first identical one, and returns false for absent
	 * or null features.
	 */
	public boolean containsFeature(CometIapUnlockableFeatureType featureType) {
		boolean found = false;
		for (CometIapUnlockableFeatureType feat : containedFeatures) {
			if (feat == featureType) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Compares each item's Apple product id with the argument and returns null if none matches.
	 */
	public static CometIapPurchasableItemType fromAppleId(String appleProdId) {
		for (CometIapPurchasableItemType iap: values()) {
			if (iap.appleProductId.equals(appleProdId)) return iap;
		}
		return null;
	}

	public static CometIapPurchasableItemType fromGoogleSku(String googleSku) {
		return fromName(googleSku);
	}

	public static CometIapPurchasableItemType fromAmazonSku(String amazonSku) {
		return fromName(amazonSku);
	}

}
