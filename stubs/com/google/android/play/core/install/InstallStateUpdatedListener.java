// Stand-in for Play Core's InstallStateUpdatedListener (com.google.android.play.core:core 1.x).
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
