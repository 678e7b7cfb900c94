// Stand-in for the Google Mobile Ads SDK's old RewardedAd (play-services-ads 19.x): loads at once; showing opens, rewards 10 coins, closes.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public final class RewardedAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean loaded;

    /**
     * Context and ad unit id are ignored; the SDK loads the ad for that unit from the network.
     */
    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        main.post(() -> {
            loaded = true;
            callback.onRewardedAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        loaded = false;
        main.post(() -> {
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(new RewardItem() {
                public int getAmount() {
                    return 10;
                }

                public String getType() {
                    return "coins";
                }
            });
            callback.onRewardedAdClosed();
        });
    }
}
