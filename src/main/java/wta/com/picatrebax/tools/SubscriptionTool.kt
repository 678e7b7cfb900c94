/*
 * Records a completed ad-removal subscription. The expiry is the purchase time plus one, three or
 * twelve months depending on the SKU. Both times are saved in shared preferences and ads are
 * switched off. The times are then written to Firestore for the stored user id, and the result
 * goes to the optional listener.
 */
package wta.com.picatrebax.tools

import android.content.Context
import android.util.Log
import com.android.billingclient.api.Purchase
import java.util.Calendar
import wta.com.picatrebax.R
import wta.com.picatrebax.firesrore.FirestoreRepository
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener
import wta.com.picatrebax.repository.SharedPreferencesRepo

class SubscriptionTool(val context: Context, val listener: ItemLoadingListener<Boolean>? = null) {

    fun purchaseSubscription(purchase: Purchase){
        val purchasedDate = Calendar.getInstance()
        purchasedDate.timeInMillis = purchase.purchaseTime
        val expiredDate = Calendar.getInstance()
        expiredDate.timeInMillis = purchase.purchaseTime
        // An SKU matching none of the three resource strings leaves the expiry equal to the
        // purchase time. Calendar.add clamps the day, so a monthly purchase on 31 January expires
        // on the last day of February.
        when (purchase.sku) {
            context.getString(R.string.disable_ads_month_subs) ->  expiredDate.add(Calendar.MONTH, 1)
            context.getString(R.string.disable_ads_3_month_subs) ->  expiredDate.add(Calendar.MONTH, 3)
            context.getString(R.string.disable_ads_12_month_subs) -> expiredDate.add(Calendar.MONTH, 12)
        }
        SharedPreferencesRepo(context).run {
            setSubscriptionPurchasedTime(purchasedDate.timeInMillis)
            setSubscriptionExpiredTime(expiredDate.timeInMillis)
            // Local preferences change before the remote write, so ads stay off even if that write
            // later fails.
            setShowAd(false)
            Log.d("fff","setShowAd = false")
            FirestoreRepository().writeSubscription(getUserId(),
                    purchasedDate.timeInMillis, expiredDate.timeInMillis,
                    object : ItemLoadingListener<Boolean> {
                override fun onItemLoaded(item: Boolean) {
                    listener?.onItemLoaded(item)
                }

                override fun onLoadingError() {
                    listener?.onLoadingError()
                }
            })
        }
    }
}
