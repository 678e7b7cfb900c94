/*
 * Sells three coin packs through Google Play Billing and credits the coins once each purchase has
 * been consumed. onPostCreate builds the billing client and connects. A successful connection
 * queries the pack details, which setupViews turns into visible, clickable rows, and also collects
 * purchases that were already owned. Both owned purchases and new ones from the billing flow pass
 * through handleItemsAlreadyPurchase, which consumes each one and then calls completePurchase to
 * add the coins through LevelUtil. A tap disables the pack rows, and onResume enables them again.
 */
package wta.com.picatrebax.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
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
import wta.com.picatrebax.bottom_sheet.CoinBottomSheet
import wta.com.picatrebax.repository.SharedPreferencesRepo
import wta.com.picatrebax.tools.AnalyticUtil
import wta.com.picatrebax.tools.LevelUtil

class InAppBillingActivity : InternetActivity() {

    /**
     * Assigned only in setupBillingClient, which runs from onPostCreate, so nothing may touch it
     * earlier.
     */
    private lateinit var billingClient: BillingClient
    private lateinit var analytic: AnalyticUtil
    /**
     * These getters call findViewById on every access and hold no cached view.
     */
    private val toolbar get() = findViewById<Toolbar>(R.id.toolbar)
    private val backButton get() = findViewById<View>(R.id.backButton)
    private val buy150coinsLayout get() = findViewById<View>(R.id.buy150coinsLayout)
    private val buy300coinsLayout get() = findViewById<View>(R.id.buy300coinsLayout)
    private val buy1000coinsLayout get() = findViewById<View>(R.id.buy1000coinsLayout)
    private val artcoins150CostTextView get() = findViewById<TextView>(R.id.artcoins150CostTextView)
    private val artcoins300CostTextView get() = findViewById<TextView>(R.id.artcoins300CostTextView)
    private val textView20 get() = findViewById<TextView>(R.id.textView20)
    private val textView22 get() = findViewById<TextView>(R.id.textView22)

    override fun onCreate(savedInstanceState: Bundle?) {
        window.statusBarColor = ContextCompat.getColor(this, R.color.win)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing)

        analytic = AnalyticUtil(applicationContext)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // An empty title keeps the toolbar free of the default activity label.
        title = ""

        backButton.setOnClickListener { onBackPressed() }

        analytic.openBuyCoinsScreen()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs after onCreate has set the content view, which the view lookups in setupViews
        // depend on.
        setupBillingClient()
    }

    // How much less a coin costs in the 1000-coin pack than in the 150-coin pack, in percent
    private fun getSaving(products: List<SkuDetails>): Int {
        var price150coins = 0L
        var price1000coins = 0L

        for(product in products) {
            if(product.sku == getString(R.string.artcoins_150_sku)) price150coins = product.priceAmountMicros
            if(product.sku == getString(R.string.artcoins_1000_sku)) price1000coins = product.priceAmountMicros
        }

        // Prices are in micros and the product of the Long values is divided as a Float; e.g. 150
        // coins at 1,990,000 and 1000 coins at 9,990,000 give 9,990,000·150 / 1,990,000,000 ≈
        // 0.753, so 100 − 75.3 rounds to a 25 percent saving.
        return  (100 - price1000coins.toFloat() * 150 / (price150coins * 1000) * 100).roundToInt()
    }

    /**
     * Only packs that appear in the returned details become visible, so a SKU that Play does not
     * return keeps its row hidden.
     */
    private fun setupViews(products: List<SkuDetails>) {
        for (product in products) {
            if(product.sku == getString(R.string.artcoins_150_sku)) {
                buy150coinsLayout.visibility = View.VISIBLE
                artcoins150CostTextView.text = product.price
            }
            if(product.sku == getString(R.string.artcoins_300_sku)) {
                buy300coinsLayout.visibility = View.VISIBLE
                artcoins300CostTextView.text = product.price
            }
            if(product.sku == getString(R.string.artcoins_1000_sku)) {
                buy1000coinsLayout.visibility = View.VISIBLE
                textView20.text = product.price

                // The saving is computed only when the 1000 pack is present, and it reads the 150
                // price from the same list.
                val saving =  getSaving(products)
                // The formatted resource string gets a literal percent sign appended after it.
                textView22.text = "${getString(R.string.save_percent, saving)}%"
            }
        }

        // Each click searches the list again for the matching SkuDetails; if the pack is absent,
        // the click does nothing.
        buy150coinsLayout.setOnClickListener {
            for(product in products) {
                if(product.sku == getString(R.string.artcoins_150_sku)) {
                    analytic.clickToBuy150Artcoins()
                    buy(product)
                }
            }
        }

        buy300coinsLayout.setOnClickListener {
            for(product in products) {
                if(product.sku == getString(R.string.artcoins_300_sku)) {
                    analytic.clickToBuy300Artcoins()
                    buy(product)
                }
            }
        }

        buy1000coinsLayout.setOnClickListener {
            for(product in products) {
                if(product.sku == getString(R.string.artcoins_1000_sku)) {
                    analytic.clickToBuy1000Artcoins()
                    buy(product)
                }
            }
        }
    }

    /**
     * Blocks repeated taps while a billing flow is open; onResume re-enables the rows when this
     * activity returns to the foreground.
     */
    private fun disableLayouts() {
        buy150coinsLayout.isEnabled = false
        buy300coinsLayout.isEnabled = false
        buy1000coinsLayout.isEnabled = false
    }

    private fun setupBillingClient() {
        // The billing library requires enablePendingPurchases before build; pending purchases are
        // then skipped in handleItemsAlreadyPurchase until they become PURCHASED.
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener ( object: PurchasesUpdatedListener {
                override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
                    // Cancellations, errors and null lists are ignored, so only a successful flow
                    // leads to consuming and crediting.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                        handleItemsAlreadyPurchase(purchases)
                    }
                }
            })
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() { }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Loads the pack details for the screen; init checks isReady again before
                    // querying.
                    init()

                    // Purchases that are still owned are consumed here too, so a purchase whose
                    // earlier consume failed is credited on a later connection.
                    billingClient.queryPurchases(BillingClient.SkuType.INAPP).purchasesList?.apply {
                        handleItemsAlreadyPurchase(this)
                    }
                }
                else {
                    // Shows the raw numeric response code; the pack rows stay hidden because init
                    // is never called.
                    Toast.makeText(
                        this@InAppBillingActivity,
                        "connect error = ${billingResult.responseCode}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

        })
    }

    private fun handleItemsAlreadyPurchase(purchases: List<Purchase>) {
        for (purchase in purchases) {
            // Only completed purchases are consumed; PENDING ones wait for a later update.
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) continue

            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

            // Coins are granted only after the consume succeeds, and consuming is what lets the
            // same pack be bought again.
            billingClient.consumeAsync(consumeParams, object : ConsumeResponseListener {
                override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
                    if(billingResult.responseCode == BillingClient.BillingResponseCode.OK)
                        // The SKU comes from the captured purchase, not from the token passed to
                        // the callback.
                        completePurchase(purchase.sku)
                }
            })
        }
    }

    private fun init() {
        if(billingClient.isReady) {

            val params = SkuDetailsParams.newBuilder()
            // All three SKUs are requested in one query as one-time in-app products.
            val skuList = listOf(
                getString(R.string.artcoins_150_sku),
                getString(R.string.artcoins_300_sku),
                getString(R.string.artcoins_1000_sku))
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)

            billingClient.querySkuDetailsAsync(params.build(), object: SkuDetailsResponseListener {
                override fun onSkuDetailsResponse(billingResult: BillingResult, detailedList: MutableList<SkuDetails>?) {
                    if(billingResult.responseCode == BillingClient.BillingResponseCode.OK)
                        // Only an OK response reaches setupViews.
                        setupViews(detailedList!!)
                }
            })
        }
    }

    /**
     * The purchase result does not come back here; it arrives later in the
     * PurchasesUpdatedListener set in setupBillingClient.
     */
    private fun buy(product: SkuDetails) {
        disableLayouts()
        val purchaseParams = BillingFlowParams.newBuilder()
            .setSkuDetails(product)
            .build()
        val responseCode = billingClient.launchBillingFlow(this, purchaseParams).responseCode
    }

    /**
     * Maps the consumed SKU to a coin count; an unrecognised SKU leaves coins at 0 and never calls
     * addExp, so nothing is credited and no sheet is shown.
     */
    fun completePurchase(skuId: String) {
        val preferences = SharedPreferencesRepo(this)
        // Captured by the listener below and set before addExp runs, so onFinished reports the
        // pack size, for example 300 for the 300-coin SKU.
        var coins = 0
        val levelUtil = LevelUtil(preferences, object : LevelUtil.LevelListener {
            override fun onError() {
                // Logs the user id together with the SKU whose credit failed.
                AnalyticUtil(this@InAppBillingActivity).billingError(preferences.getUserId(), skuId)
            }
            override fun onFinished() {
                // Rebuilds the options menu so it can redraw with the new coin total.
                invalidateOptionsMenu()
                val sheet = CoinBottomSheet(coins, preferences.getCoin())

                try {
                    // The callback can arrive after the activity has gone away, and showing a
                    // fragment then would fail.
                    if(!isDestroyed && !isFinishing) {
                        sheet.show(supportFragmentManager, sheet.tag)
                    }
                } catch (e: Exception) { System.out.println() }
            }
            override fun onNewLevel(level: Int, reward: Int) { }
        })

        when (skuId) {
            getString(R.string.artcoins_150_sku) -> {
                coins = 150
                // Zero is passed as the first argument and the coin count as the second.
                levelUtil.addExp(0, coins)
            }
            getString(R.string.artcoins_300_sku) -> {
                coins = 300
                levelUtil.addExp(0, coins)
            }
            getString(R.string.artcoins_1000_sku) -> {
                coins = 1000
                levelUtil.addExp(0, coins)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Makes the toolbar up arrow, enabled in onCreate, behave like the custom back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // super.onResume also restarts the connectivity watch in InternetActivity.
        buy150coinsLayout.isEnabled = true
        buy300coinsLayout.isEnabled = true
        buy1000coinsLayout.isEnabled = true
    }
}
