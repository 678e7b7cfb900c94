// Stand-in for Play Core's AppUpdateManager (com.google.android.play.core:core 1.x): no update unless a test offers one.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManager {
    private static boolean updateOffered;
    private static int installStatus = InstallStatus.UNKNOWN;

    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

    AppUpdateManager() {
    }

    /** For tests only: whether the store offers an update; a started update flow then downloads it at once. */
    public static void testOfferUpdate(boolean offered) {
        updateOffered = offered;
        installStatus = InstallStatus.UNKNOWN;
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        int availability = updateOffered ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE;
        return new Task<>(new AppUpdateInfo(availability, installStatus));
    }

    /**
     * No Play Store screen or activity result; the update counts as downloaded at once, and
     * listeners hear DOWNLOADED in a later main-thread post.
     */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) {
        if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) return false;
        installStatus = InstallStatus.DOWNLOADED;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (InstallStateUpdatedListener l : new ArrayList<>(listeners)) l.onStateUpdate(new InstallState(InstallStatus.DOWNLOADED));
        });
        return true;
    }

    /**
     * Unlike Play Core, this just clears the offer; nothing installs or restarts.
     */
    public Task<Void> completeUpdate() {
        testOfferUpdate(false);
        return new Task<>(null);
    }
}
