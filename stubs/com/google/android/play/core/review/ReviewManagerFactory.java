// Stand-in for Play Core's ReviewManagerFactory (com.google.android.play.core:core 1.x).
package com.google.android.play.core.review;

import android.content.Context;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    /**
     * Ignores context, which Play Core's factory uses.
     */
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
