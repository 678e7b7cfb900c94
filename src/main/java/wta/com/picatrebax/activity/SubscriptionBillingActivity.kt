/*
 * Sells three ad-free subscription terms through the Play Billing client and shows their prices.
 * onCreate builds the client with a purchase listener and connects. Once setup succeeds and
 * subscriptions are supported, it fetches SKU details into skuMap for the price labels and the buy
 * buttons, and consumes any subscriptions already owned. A new purchase in the PURCHASED state is
 * first recorded through completePurchase, then consumed. If subscriptions are not supported, a
 * bottom sheet offers to open the store's downloads screen instead.
 */
package wta.com.picatrebax.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

import kotlin.math.roundToInt

import wta.com.picatrebax.R
import wta.com.picatrebax.bottom_sheet.AdsBottomSheet
import wta.com.picatrebax.bottom_sheet.UpdateBottomSheet
import wta.com.picatrebax.repository.SharedPreferencesRepo
import wta.com.picatrebax.tools.AnalyticUtil
import wta.com.picatrebax.tools.LevelUtil
import wta.com.picatrebax.tools.SubscriptionTool

class SubscriptionBillingActivity : InternetActivity() {
    private lateinit var billingClient: BillingClient
    /**
     * Filled only by the SKU details response, keyed by SKU id; buy does nothing for an id that
     * has not arrived yet.
     */
    private var skuMap = HashMap<String, SkuDetails>()
    private lateinit var analytic: AnalyticUtil
    /**
     * Each of these getters calls findViewById on every access, so they resolve only after
     * setContentView has run in onCreate.
     */
    private val backButton get() = findViewById<View>(R.id.backButton)
    private val month1Layout get() = findViewById<View>(R.id.month1Layout)
    private val month3Layout get() = findViewById<View>(R.id.month3Layout)
    private val month12Layout get() = findViewById<View>(R.id.month12Layout)
    private val month1CostTextView get() = findViewById<TextView>(R.id.month1CostTextView)
    private val month3CostTextView get() = findViewById<TextView>(R.id.month3CostTextView)
    private val month12CostTextView get() = findViewById<TextView>(R.id.month12CostTextView)
    private val textView22 get() = findViewById<TextView>(R.id.textView22)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_billing)
        backButton.setOnClickListener { onBackPressed() }
        analytic = AnalyticUtil(applicationContext)
        analytic.openTurnOffAdsScreen()
        initBilling()
        connectBilling()
    }

    /**
     * The click listeners map each layout to its subscription id, read from string resources, and
     * log an analytics event before starting the purchase.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        month1Layout.setOnClickListener {
            analytic.clickToBuy1MonthsSub()

            buy(getString(R.string.disable_ads_month_subs))
        }
        month3Layout.setOnClickListener {
            analytic.clickToBuy3MonthsSub()

            buy(getString(R.string.disable_ads_3_month_subs))
        }
        month12Layout.setOnClickListener {
            analytic.clickToBuy12MonthsSub()

            buy(getString(R.string.disable_ads_12_month_subs))
        }
    }

    /**
     * Called before a billing flow starts so that a second tap cannot launch another flow;
     * onResume turns the buttons back on when the activity returns to the foreground.
     */
    private fun disable() {
        month1Layout.isEnabled = false
        month3Layout.isEnabled = false
        month12Layout.isEnabled = false
    }

    /**
     * Gives the percent saved by the 12-month plan against twelve monthly payments, using prices
     * in micros. For example, a monthly price of 1,000,000 and a yearly price of 9,600,000 give
     * 9.6M / 12M = 0.8, so 100 - 80 = 20.
     */
    private fun getSaving(list: List<SkuDetails>): Int {
        var price12 = 0L
        var priceMonth = 0L

        list.forEach {
            if (it.sku == getString(R.string.disable_ads_month_subs)) {
                priceMonth = it.priceAmountMicros
            }

            if (it.sku == getString(R.string.disable_ads_12_month_subs)) {
                price12 = it.priceAmountMicros
            }
        }
        // priceMonth * 12 is computed as a Long before the float division, so the ratio keeps its
        // fraction.
        val s = 100 - (price12.toFloat() / (priceMonth * 12)) * 100

        return s.roundToInt()
    }

    /**
     * Builds the client whose listener receives the result of every billing flow launched by buy;
     * enablePendingPurchases is set on the builder before build.
     */
    private fun initBilling() {
        billingClient = BillingClient.newBuilder(this)
                .setListener(object : PurchasesUpdatedListener {
                    override fun onPurchasesUpdated(billingResult: BillingResult,
                                                    purchases: List<Purchase>?
                    ) {
                        val responseCode = billingResult.responseCode

                        if (responseCode == BillingClient.BillingResponseCode.OK
                                && purchases != null && !purchases.isEmpty()) {
                            for (purchase in purchases) {
                                // Purchases in any other state are skipped here, so they are
                                // neither rewarded nor consumed.
                                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                                    continue
                                }
                                // Grants the subscription locally and shows the ads sheet before
                                // the purchase token is consumed.
                                completePurchase(purchase)
                                handlePurchase(purchase)
                            }
                        }
                    }
                })
                .enablePendingPurchases()
                .build()
    }

    /**
     * Consumes the purchase by its token; the empty listener ignores the result, so a failed
     * consume leaves no trace here.
     */
    internal fun handlePurchase(purchase: Purchase) {
        val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

        val listener = ConsumeResponseListener { _, _ -> }
        billingClient.consumeAsync(consumeParams, listener)
    }

    /**
     * Runs the setup chain: connect, check subscription support, load prices, then consume owned
     * purchases. Nothing reconnects after a disconnect.
     */
    private fun connectBilling() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    val billingResult = billingClient.isFeatureSupported(
                            BillingClient.FeatureType.SUBSCRIPTIONS)

                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        querySkuDetails()

                        // Purchases found here are only consumed; they do not pass through
                        // completePurchase, so no reward or bottom sheet follows for them.
                        val list = queryPurchases()
                        if (list != null && !list.isEmpty()) {
                            for (purchase in list) {
                                if (purchase != null) {
                                    handlePurchase(purchase)
                                }
                            }
                        }
                    } else {
                        // Shown when the billing service works but reports subscriptions as
                        // unsupported; its update action starts the Play Store activity named
                        // below.
                        val updateBottomSheet = UpdateBottomSheet(object : UpdateBottomSheet.UpdateMarketListener {
                            override fun update() {
                                    val intent = Intent(
                                            "com.google.android.finsky.VIEW_MY_DOWNLOADS"
                                    )
                                    intent.setClassName(
                                            "com.android.vending",
                                            "com.google.android.finsky.activities.MainActivity"
                                    )
                                    startActivity(intent)                            }
                        })
                        updateBottomSheet.show(supportFragmentManager, updateBottomSheet.tag)
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Records a purchase: it grants 150 experience for the 12-month plan only, stores the
     * subscription through SubscriptionTool, and then shows the ads bottom sheet.
     */
    private fun completePurchase(purchase: Purchase) {
        val sharedPreferencesRepo = SharedPreferencesRepo(this)
        // The listener refreshes the options menu when the level update finishes, and on error it
        // logs a billing error with the user id and SKU.
        val levelUtil = LevelUtil(sharedPreferencesRepo, object : LevelUtil.LevelListener {
            override fun onFinished() {
                invalidateOptionsMenu()
            }

            override fun onError() {
                AnalyticUtil(this@SubscriptionBillingActivity)
                        .billingError(sharedPreferencesRepo.getUserId(), purchase.sku)
            }

            override fun onNewLevel(level: Int, reward: Int) {
            }
        })
        when (purchase.sku) {
            getString(R.string.disable_ads_12_month_subs) -> {
                levelUtil.addExp(0, 150)
            }
        }

        SubscriptionTool(this).purchaseSubscription(purchase)

        val adsBottomSheet = AdsBottomSheet(purchase.sku)

        // The sheet is shown only while the activity is alive, because this runs from a billing
        // callback that can arrive after the user has left. An exception thrown by show is caught
        // here.
        try {
            if (!isDestroyed && !isFinishing) {
                adsBottomSheet.show(supportFragmentManager, adsBottomSheet.tag)
            }

        } catch (e: Exception) {
            println()
        }

    }

    /**
     * Reads the cached subscription purchases synchronously from the client; it can return null.
     */
    internal fun queryPurchases(): List<Purchase>? {
        val result = billingClient.queryPurchases(BillingClient.SkuType.SUBS)

        return result.purchasesList

    }

    /**
     * Asks for details of all three subscription ids at once; a failed or null response leaves
     * skuMap empty and the prices unset.
     */
    internal fun querySkuDetails() {
        val params = SkuDetailsParams.newBuilder()
        val list = ArrayList<String>()
        list.add(getString(R.string.disable_ads_month_subs))
        list.add(getString(R.string.disable_ads_3_month_subs))
        list.add(getString(R.string.disable_ads_12_month_subs))

        params.setSkusList(list).setType(BillingClient.SkuType.SUBS)
        billingClient.querySkuDetailsAsync(params.build(),
            object : SkuDetailsResponseListener {
                override fun onSkuDetailsResponse(
                    billingResult: BillingResult,
                    skuDetailsList: List<SkuDetails>?
                ) {
                    val responseCode = billingResult.responseCode
                    if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        for (skuL in skuDetailsList){
                            skuMap[skuL.sku] = skuL
                        }
                        setPrice(skuDetailsList)
                    }

                }
            })
    }

    /**
     * Matches each returned SKU to its label by id. The savings text is computed only when the
     * 12-month SKU is present; if the monthly SKU is missing from the same list, its price stays 0
     * in getSaving.
     */
    private fun setPrice(skuDetailsList: List<SkuDetails>) {
        skuDetailsList.forEach {
            if (it.sku == getString(R.string.disable_ads_month_subs)) {
                month1CostTextView.text = it.price
            }
            if (it.sku == getString(R.string.disable_ads_3_month_subs)) {
                month3CostTextView.text = it.price
            }
            if (it.sku == getString(R.string.disable_ads_12_month_subs)) {
                month12CostTextView.text = it.price
                val saving = getSaving(skuDetailsList)

                textView22.text = getString(R.string.save_percent, saving) + "%"


            }
        }


    }

    /**
     * Unknown or not yet loaded ids return silently without disabling the buttons, so the user can
     * tap again.
     */
    private fun buy(id: String) {
        if (!skuMap.containsKey(id)) {
            return
        }
        disable()
        val skuDetails = skuMap[id]

        val billingParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails!!)
                .build()
        billingClient.launchBillingFlow(this, billingParams)
    }


    /**
     * The home button acts like back; other items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home ->
                onBackPressed()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        month1Layout.isEnabled = true
        month3Layout.isEnabled = true
        month12Layout.isEnabled = true
    }

    /**
     * Closes the billing connection opened in onCreate; the client was created in onCreate, so it
     * is initialized by this point.
     */
    override fun onDestroy() {
        super.onDestroy()
        billingClient.endConnection()
    }

}
