/*
 * Constructing this tool is what loads an interstitial ad, and the ad is shown as soon as it
 * finishes loading.
 */
package wta.com.picatrebax.tools

import android.content.Context

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd

import wta.com.picatrebax.R
import wta.com.picatrebax.repository.SharedPreferencesRepo

class InterstitialAdTool(context: Context) : AdTool(context) {

    private var mInterstitialAd: InterstitialAd

    init {
        mInterstitialAd = InterstitialAd(context)
        // When the preference disables ads, the InterstitialAd is created but never given a unit
        // id or loaded.
        if(SharedPreferencesRepo(context).isShowAd()) {
            mInterstitialAd.adUnitId = context.getString(R.string.interstitial_ad_id)
            mInterstitialAd.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    mInterstitialAd.show()
                }
            }
            mInterstitialAd.loadAd(getAdRequest())
        }
    }

}
