/*
 * Builds AdMob ad requests and adds the non-personalized extras bundle unless the stored
 * preference allows personalized ads.
 */
package wta.com.picatrebax.tools

import android.content.Context
import android.os.Bundle

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest

import wta.com.picatrebax.repository.SharedPreferencesRepo

open class AdTool(val context: Context) {

    // "npa" = "1" asks AdMob to serve non-personalized ads
    private fun getNonPersonalizedAdsBundle(): Bundle {
        val extras = Bundle()
        extras.putString("npa", "1")
        return extras

    }

    fun getAdRequest(): AdRequest {
        // A new repository is built on every call, so each request checks isPersonalizedAd again
        // rather than keeping an earlier answer.
        val sharedPreferencesRepo =  SharedPreferencesRepo(context)
        return if (sharedPreferencesRepo.isPersonalizedAd()) {
             AdRequest.Builder().build()
        } else {
            // Attaching the extras to AdMobAdapter applies the "npa" flag only to AdMob's own
            // network for this request.
            AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter::class.java, getNonPersonalizedAdsBundle())
                .build()
        }
    }
}
