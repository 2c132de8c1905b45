/*
 * Features a purchase can unlock; purchasable items list these to grant them.
 */
package com.altarex.comet.model.type;

public enum CometIapUnlockableFeatureType {

   REMOVE_ADS,
   UNLOCK_ALL_LEVELS;

}
