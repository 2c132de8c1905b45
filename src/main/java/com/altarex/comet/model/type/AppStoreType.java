/*
 * Enumerates where the installed app came from: a store or local installation.
 */
package com.altarex.comet.model.type;

public enum AppStoreType {

	ANDROID_LOCALLY_INSTALLED_APK,
	ANDROID_STORE_GOOGLE_PLAY,
	ANDROID_STORE_AMAZON,
	ANDROID_STORE_SAMSUNG,
	IOS_APPLE,
	IOS_LOCALLY_INSTALLED,
	DESKTOP_LOCALLY_INSTALLED

}
