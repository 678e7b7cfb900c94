// Stand-in for Play Core's ReviewManager (com.google.android.play.core:core 1.x): the review flow always completes and is counted.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    private static int reviewFlowsLaunched;

    ReviewManager() {
    }

    /** For tests only: how many review flows were launched in this process. */
    public static int testReviewFlowsLaunched() {
        return reviewFlowsLaunched;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        // Shows nothing; it only counts the launch.
        reviewFlowsLaunched++;
        return new Task<>(null);
    }
}
