// Stand-in for the maker's in-app update SDK (not served anywhere): no store can be reached here,
// so the check always answers that no update is available.
package app.inapp;

import android.app.Activity;

import app.listener.InAppUpdateListener;

public class InAppUpdateManager {

    public InAppUpdateManager(Activity activity) {
    }

    public void checkForAppUpdate(InAppUpdateListener listener) {
        listener.onUpdateNotAvailable();
    }

    public void checkNewAppVersionState() {
    }

    public void unregisterInstallStateUpdListener() {
    }
}
