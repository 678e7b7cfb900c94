// Stand-in for Play Core's InstallStatus constants (com.google.android.play.core:core 1.x).
package com.google.android.play.core.install.model;

public final class InstallStatus {
    public static final int UNKNOWN = 0;
    public static final int REQUIRES_UI_INTENT = 10;
    public static final int DOWNLOADED = 11;

    private InstallStatus() {
    }
}
