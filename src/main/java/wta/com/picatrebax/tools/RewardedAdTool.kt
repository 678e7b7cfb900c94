/*
 * Loads and shows one rewarded ad through the RewardedAd API and relays every outcome to an
 * IAdListener. Construction starts a load at once. showAd plays the ad if it is loaded. Otherwise
 * it cancels when the last load failed, or it records a pending request and shows a loading
 * indicator, and the load callback then shows the ad as soon as it arrives. On Android 6 the
 * reward is held back until the ad closes.
 */
package wta.com.picatrebax.tools

import android.app.Activity
import android.os.Build
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import wta.com.picatrebax.R
import wta.com.picatrebax.listener.IAdListener

class RewardedAdTool(private val activity: Activity,
                              private val listener: IAdListener) : AdTool(activity){
    var rewardedAd: RewardedAd? =  null
    /**
     * Set only by the load callbacks, so it stays true until a later load succeeds. It lets showAd
     * cancel at once instead of waiting on a load that already failed.
     */
    private var isLoadingFailed = false
    /**
     * A pending show request; it is cleared before showAd is re-entered from the load callback, so
     * the ad is shown once.
     */
    private var isNeedToShow = false
    var android6IsRewarded = false
    init {
        load()
    }

    fun load() {
        // Each call builds a new RewardedAd that replaces any earlier one; the ad unit id comes
        // from a string resource.
        rewardedAd = RewardedAd(activity, activity.getString(R.string.release_rewarded_id))
        val adLoadCallback: RewardedAdLoadCallback = object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
                listener.onSuccessLoading()
                isLoadingFailed = false
                listener.hideLoading()
                if (isNeedToShow) {
                    isNeedToShow = false
                    showAd()
                }
            }

            override fun onRewardedAdFailedToLoad(adError: LoadAdError) {
                listener.onFailureLoading()
                isLoadingFailed = true
                listener.hideLoading()
            }
        }
        rewardedAd?.loadAd(getAdRequest(), adLoadCallback)
    }

    fun showAd(){
        rewardedAd?.run {
            if (isLoaded) {
                val adCallback: RewardedAdCallback = object : RewardedAdCallback() {
                    override fun onRewardedAdOpened() {
                        listener.hideLoading()
                    }

                    override fun onRewardedAdClosed() {
                        listener.hideLoading()
                        listener.recreate()
                        // On Android 6 the reward is delivered only after the ad is closed
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && android6IsRewarded){
                            android6IsRewarded = false
                            listener.onRewarded()
                        }
                    }

                    override fun onUserEarnedReward(reward: RewardItem) {
                        listener.hideLoading()
                        if  (Build.VERSION.SDK_INT == Build.VERSION_CODES.M)
                            // On API 23 this flag defers the reward to onRewardedAdClosed; on
                            // every other version the reward is reported here directly.
                            android6IsRewarded = true
                        else
                            listener.onRewarded()
                    }

                    override fun onRewardedAdFailedToShow(adError: AdError) {
                        listener.hideLoading()
                        listener.onCancel()
                    }
                }
                rewardedAd?.show(activity, adCallback)
                // Leaves before the fallback below, which is therefore reached only when no ad
                // object exists or it is not loaded yet.
                return
            }
        }
        // No new load is started here; a pending request is served only by a load already in
        // progress.
        if (isLoadingFailed)
            listener.onCancel()
        else {
            isNeedToShow = true
            listener.showLoading()
        }

    }

}
