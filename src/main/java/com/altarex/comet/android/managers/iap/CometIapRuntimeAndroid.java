/*
 * Extends the shared in-app purchase runtime with Android activity lifecycle hooks and a check on
 * activity result request codes.
 */
package com.altarex.comet.android.managers.iap;

import com.altarex.comet.manager.runtime.CometIapRuntime;

public interface CometIapRuntimeAndroid extends CometIapRuntime {

    void onAppCreated();

    void onAppStarted();

    void onAppResumed();

    void onAppDestroyed();

    boolean onAppActivityResult(int requestCode, int resultCode);

}
