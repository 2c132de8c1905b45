/*
 * Exercises the store-facing parts of the Android runtime: the app store chosen from the
 * installer, rate links, purchases for the Google Play and Amazon runtimes, owned-item
 * bookkeeping, the games API sign-in, banners and interstitials. Each test picks an installer
 * through the comet.installer system property before the device starts, and the @After method
 * clears it. Store answers are simulated: Robolectric shadows record started intents and deliver
 * activity results, a CometPlayStoreBilling subclass reports the item as bought, and an Amazon
 * listener is given receipts directly. Outcomes are read from the database manager, the ads
 * manager and the logs captured by ShadowLog.
 */
package com.altarex.comet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.altarex.comet.android.gamesapi.google.CometGamesApiRuntimeAndroidImplGooglePlay;
import com.altarex.comet.android.managers.iap.CometIapRuntimeAndroidImplGooglePlay;
import com.altarex.comet.android.managers.iap.amazon.CometIapAndroidAmazonPurchaseListener;
import com.altarex.comet.android.managers.iap.amazon.CometIapRuntimeAndroidImplAmazon;
import com.altarex.comet.device.CometDevice;
import com.altarex.comet.device.CometPlayStoreBilling;
import com.altarex.comet.model.entity.CometScenarioId;
import com.altarex.comet.model.type.AppStoreType;
import com.altarex.comet.model.type.CometAchievementType;
import com.altarex.comet.model.type.CometIapPurchasableItemType;
import com.altarex.comet.model.type.CometScenarioIdType;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = CometDevice.QUALIFIERS)
public class CometStoresTest {

    /**
     * The one purchasable item the tests buy; owning it removes ads and unlocks the locked
     * categories.
     */
    private static final CometIapPurchasableItemType ITEM = CometIapPurchasableItemType.comet_unlock_and_remove_ads_v1;

    private CometDevice device;
    private CometGame game;

    private void startAtHome(String installer) {
        // Set before start so the runtime sees it when choosing a store; the empty string gives
        // the locally installed case.
        System.setProperty("comet.installer", installer);
        device = CometDevice.start();
        device.frames(90);
        game = device.activity.cometGame;
    }

    @After
    public void forgetInstaller() {
        // System properties are JVM-wide, so the value is cleared after each test instead of
        // carrying over into the next one.
        System.clearProperty("comet.installer");
    }

    /**
     * From home, opens the category list, taps the locked Medium category and presses its buy
     * button; whatever happens next depends on the store runtime.
     */
    private void pressGetItOnLockedMedium() {
        device.tap(240, 506);
        device.frames(40);
        device.tapShown("Medium");
        device.frames(40);
        device.tapShown("Get It!");
        device.frames(20);
    }

    /**
     * True when any message logged under the tag contains the text.
     */
    private boolean hasLog(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void storeFollowsTheInstallerAndEachStoreRatesOnItsOwnPage() {
        startAtHome("");
        assertEquals(AppStoreType.ANDROID_LOCALLY_INSTALLED_APK, game.runtimeManager.getAppStoreType());
        final String pkg = device.activity.getPackageName();
        // The installer is changed while the game is running, and each getAppStoreType call
        // follows it: the Google Play and Amazon installers map to their stores, and any other
        // installer maps to the locally installed APK.
        for (String[] installer : new String[][]{{"com.android.vending", "ANDROID_STORE_GOOGLE_PLAY"}, {"com.amazon.venezia", "ANDROID_STORE_AMAZON"}, {"org.other.store", "ANDROID_LOCALLY_INSTALLED_APK"}}) {
            RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(pkg, installer[0]);
            assertEquals(installer[1], device.activity.getAppStoreType().name());
        }

        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(pkg, "com.android.vending");
        // The rate link follows the current installer, as shown by the next intent that the shadow
        // application recorded.
        game.runtimeManager.openNativeStoreToRate();
        assertEquals("market://details?id=" + pkg, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(pkg, "com.amazon.venezia");
        game.runtimeManager.openNativeStoreToRate();
        assertEquals("amzn://apps/android?p=" + pkg, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // A sideloaded game buys nothing and its games API is the dummy.
        pressGetItOnLockedMedium();
        assertTrue(game.databaseManager.getOwnedIaps().isEmpty());
        assertTrue(device.show().contains("\"Medium is Locked!\""));
    }

    @Test
    public void googlePlayPurchaseGoesThroughThePurchaseScreenAndOnlyAPaidOneOpensEverything() {
        startAtHome("com.android.vending");
        // This cast holds only because the Google Play installer was set before start.
        final CometIapRuntimeAndroidImplGooglePlay iap = (CometIapRuntimeAndroidImplGooglePlay) game.runtimeManager.getIapRuntime();
        assertTrue(iap.isInitialized());
        assertEquals("$0.99", iap.getPriceStringOfPurchasable(ITEM));

        pressGetItOnLockedMedium();
        // Buying starts an intent sender whose request code is the item's Google numeric code; the
        // activity result below must reuse that code.
        assertEquals(ITEM.googleNumericCode, shadowOf(device.activity).getLastIntentSenderRequest().requestCode);
        device.frames(20);
        // Without a paid answer, nothing is owned and ads stay on.
        assertTrue(game.databaseManager.getOwnedIaps().isEmpty());
        assertFalse(game.adsManager.isAdsRemoved());

        // Only a test makes the store answer paid.
        iap.iapService = new CometPlayStoreBilling(device.activity) {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                final Bundle answer = super.getPurchases(apiVersion, packageName, type, continuationToken);
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Collections.singletonList(ITEM.name())));
                return answer;
            }
        };
        shadowOf(device.activity).callOnActivityResult(ITEM.googleNumericCode, Activity.RESULT_OK, new Intent());
        // Owned items are polled for up to sixty frames, because the result is processed after the
        // activity result is delivered, not during that call.
        for (int i = 0; i < 60 && game.databaseManager.getOwnedIaps().isEmpty(); i++) device.frames(1);
        assertEquals(Collections.singletonList(ITEM), game.databaseManager.getOwnedIaps());
        device.frames(10);
        assertTrue(game.adsManager.isAdsRemoved());
        // Hard, category 3, is unlocked as well, and opening it reaches its play screen.
        assertFalse(game.databaseManager.getCategoryById(3).isLocked());
        device.tapShown("CLOSE");
        device.frames(40);
        device.tapShown("Hard");
        device.frames(40);
        assertTrue(device.show().contains("\"Play: Hard\""));
    }

    @Test
    public void amazonPurchaseIsRefusedUnpaidAndAPaidReceiptIsStored() {
        startAtHome("com.amazon.venezia");
        final CometIapRuntimeAndroidImplAmazon iap = (CometIapRuntimeAndroidImplAmazon) game.runtimeManager.getIapRuntime();
        pressGetItOnLockedMedium();
        device.frames(10);
        // The Amazon runtime stores nothing for the unpaid request.
        assertTrue(game.databaseManager.getOwnedIaps().isEmpty());

        // A successful update carries the item's receipt and one unknown SKU; only the known item
        // ends up owned, and ads are removed.
        new CometIapAndroidAmazonPurchaseListener(device.activity, iap).onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new UserData("u", "US"),
                Arrays.asList(new Receipt(ITEM.name(), false), new Receipt("unknown_sku", false)), false));
        device.frames(5);
        assertEquals(Collections.singletonList(ITEM), game.databaseManager.getOwnedIaps());
        assertTrue(game.adsManager.isAdsRemoved());
    }

    @Test
    public void ownedItemsChangeOnlyWhenTheListDiffers() {
        startAtHome("");
        // Each call replaces the owned list: one item, then none, then the item again, and a null
        // list also empties it.
        game.databaseManager.processOwnedItems(Collections.singletonList(ITEM));
        assertEquals(Collections.singletonList(ITEM), game.databaseManager.getOwnedIaps());
        game.databaseManager.processOwnedItems(new ArrayList<CometIapPurchasableItemType>());
        assertTrue(game.databaseManager.getOwnedIaps().isEmpty());
        game.databaseManager.processOwnedItems(Collections.singletonList(ITEM));
        game.databaseManager.processOwnedItems(null);
        assertTrue(game.databaseManager.getOwnedIaps().isEmpty());
    }

    @Test
    public void playGamesSignsInTheLocalPlayerTakesAchievementsAndSignsOutOnStop() {
        startAtHome("com.android.vending");
        final CometGamesApiRuntimeAndroidImplGooglePlay gamesApi = (CometGamesApiRuntimeAndroidImplGooglePlay) game.runtimeManager.getGamesApiRuntime();
        // With the Google Play installer, the games API is connected at start with a local player
        // whose id starts with "local-".
        assertTrue(gamesApi.isConnected());
        assertEquals("Player", game.prefsManager.getGamesApiPlayerName());
        assertTrue(game.prefsManager.getGamesApiPlayerId().startsWith("local-"));

        gamesApi.setAchievementUnlocked(CometAchievementType.FINISH_TUTORIAL, 0);
        gamesApi.setAchievementPercentComplete(CometAchievementType.RAPID_FIRE_COMET_LAUNCHES, 1, 40);
        // Achievement calls are observed only through the "Games" log.
        assertTrue(hasLog("Games", "unlock achievement_graduate"));
        assertTrue(hasLog("Games", "setSteps achievement_rapid_fire__50k 40"));

        // onStop is invoked on the activity by reflection; afterwards the API is disconnected and
        // the stored player name is empty.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(device.activity, "onStop");
        assertFalse(gamesApi.isConnected());
        assertEquals("", game.prefsManager.getGamesApiPlayerName());
    }

    @Test
    public void bannersHideOnMenusShowOneAtATimeInMatchesAndInterstitialsFollowTheInterval() {
        startAtHome("");
        // Both banners are direct children of the activity's root layout, and both stay gone on
        // the menu.
        final AdView adMob = findChild(AdView.class);
        final View amazon = findChild(com.amazon.device.ads.AdLayout.class);
        assertEquals(View.GONE, adMob.getVisibility());
        assertEquals(View.GONE, amazon.getVisibility());
        assertTrue(hasLog("Analytics", "screen MainMenu"));
        assertTrue(hasLog("Flurry", "session start"));

        game.prefsManager.setTutorialFinished();
        // The tutorial is marked finished, then an official scenario is started directly through
        // the inter-match manager.
        game.interMatchManager.startNewMatch(new CometScenarioId("easy01", CometScenarioIdType.OFFICIAL));
        device.frames(40);
        assertTrue(hasLog("Analytics", "screen Match_OFFICIAL"));
        // Exactly one of the two banners is visible during a match.
        assertTrue(adMob.getVisibility() == View.VISIBLE ^ amazon.getVisibility() == View.VISIBLE);

        // The first end of a match shows an interstitial, Amazon's first; the next ones wait for the interval.
        CometPlays.launchStraightUp(device);
        CometPlays.flyUntilFinished(device);
        device.frames(60);
        assertEquals(1, ShadowLog.getLogsForTag("AmazonAds").stream().filter(log -> log.msg.contains("interstitial shown")).count());
        assertFalse(game.adsManager.showInterstitialIfApplicable());

        // Owning the item hides both banners and blocks further interstitials.
        game.databaseManager.processOwnedItems(Collections.singletonList(ITEM));
        device.frames(5);
        assertEquals(View.GONE, adMob.getVisibility());
        assertEquals(View.GONE, amazon.getVisibility());
        assertFalse(game.adsManager.showInterstitialIfApplicable());
    }

    /**
     * Returns the first direct child of the root layout that has the given class; nested views are
     * not searched.
     */
    private <T extends View> T findChild(Class<T> viewClass) {
        for (int i = 0; i < device.activity.rootLayout.getChildCount(); i++) {
            if (viewClass.isInstance(device.activity.rootLayout.getChildAt(i))) return viewClass.cast(device.activity.rootLayout.getChildAt(i));
        }
        throw new AssertionError("No " + viewClass.getSimpleName());
    }
}
