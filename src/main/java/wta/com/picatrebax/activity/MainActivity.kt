/*
 * Hosts the bottom-navigation screen and shows the coin balance in the toolbar. On top of that it
 * drives AdMob start-up and ad consent, OneSignal push, Play in-app updates, Play Billing
 * subscriptions that switch ads off, and referral reward sheets. onCreate chooses a path by the
 * stored auth flag and schedules the tutorial. onResume builds a new billing client, checks for
 * updates and checks referrals, and onPause ends the billing connection. Most state lives in
 * SharedPreferencesRepo: auth, coins, update-shown flag, ad flag, subscription expiry and inviter
 * id. Async results return through ItemLoadingListener callbacks, which often call
 * invalidateOptionsMenu so the balance is redrawn.
 */
package wta.com.picatrebax.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import androidx.transition.Slide
import androidx.transition.TransitionManager

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.onesignal.OneSignal

import java.net.MalformedURLException
import java.net.URL
import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import wta.com.picatrebax.R
import wta.com.picatrebax.bottom_sheet.InviteBottomSheet
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener
import wta.com.picatrebax.fragment.AUTH_BACK_CODE
import wta.com.picatrebax.repository.SharedPreferencesRepo
import wta.com.picatrebax.room.CoursesDatabase
import wta.com.picatrebax.tools.AnalyticUtil
import wta.com.picatrebax.view_model.MainActivityViewModel

/**
 * Request code for IntroActivity. onActivityResult does not compare request codes, so a result
 * from any activity started for a result leads into the same inviter check.
 */
const val TUTORIAL_CLOSED = 55

class MainActivity:InternetActivity(),InstallStateUpdatedListener{
    companion object{
        /**
         * Request code handed to the flexible update flow started in onResume.
         */
        const val REQUEST_CODE_UPDATE_APP = 8
    }
    /**
     * These getters look the view up on every read. That is why later code reaches
     * bottomNavigation and parentLayout through ?. and skips the work when the lookup finds
     * nothing.
     */
    private val toolbar get() = findViewById<Toolbar>(R.id.toolbar)
    private val bottomNavigation get() = findViewById<BottomNavigationView>(R.id.bottomNavigation)
    private val parentLayout get() = findViewById<LinearLayout>(R.id.parentLayout)
    //вьюмодели
    private lateinit var viewModel: MainActivityViewModel
    //биллинг
    private lateinit var billingClient: BillingClient
    private lateinit var acknowledgePurchaseResponseListener: AcknowledgePurchaseResponseListener
    //onesignal
    private val ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID"
    //обновления приложения
    private val appUpdateManager by lazy {
        // Created on first access, normally the update check in onResume. Registers this activity
        // once as the install-state listener, and onDestroy removes that registration.
        AppUpdateManagerFactory.create(this).apply {
            registerListener(this@MainActivity)
        }
    }
    //запросы согласия на персональную рекламу
    private var form: ConsentForm? = null
    //аналитика
    lateinit var analyticUtil: AnalyticUtil
    //навигация без авторизации
    private lateinit var onNavigationItemSelectedListener: BottomNavigationView.OnNavigationItemSelectedListener

    override fun onDestroy(){
        // Unregistering before super stops onStateUpdate from arriving after the activity is gone.
        appUpdateManager.unregisterListener(this)
        super.onDestroy()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(MainActivityViewModel::class.java)
        val prefs = SharedPreferencesRepo(this)
        // Signed-in users go through token migration. Guests load default coins, and a redraw of
        // the menu lets onCreateOptionsMenu show viewModel.pricelistCoins.
        if(prefs.isAuth()){
            migrateToIdToken()
        } else{
            viewModel.getDefaultCoins(object:ItemLoadingListener<Boolean> {
                override fun onItemLoaded(item: Boolean) {
                    this@MainActivity.invalidateOptionsMenu()
                }

                override fun onLoadingError() {}
            })
        }
        //отображаем туториал
        if( !prefs.isTutorialShowed()){
            val intent = Intent(this, IntroActivity::class.java)
            // Starts IntroActivity for a result after a fixed delay of 3571 ms. Its return arrives
            // in onActivityResult with TUTORIAL_CLOSED.
            GlobalScope.launch {
                delay(3571L)
                this@MainActivity.startActivityForResult(intent, TUTORIAL_CLOSED)
            }
        }

        //настраиваем рекламу
        MobileAds.initialize(this, object:OnInitializationCompleteListener{
            override fun onInitializationComplete(status: InitializationStatus?) {}
        })
        // Ad audio plays at one tenth of the app volume. The SDK expects a value from 0 to 1.
        MobileAds.setAppVolume(0.1f)
        // Only builds the guest listener and touches no views, so it can run before
        // setContentView.
        initBottomBar()
        // The theme has to be set before super.onCreate and setContentView so the inflated layout
        // uses AppTheme.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        // Needs navFragment from the inflated layout, so it must come after setContentView. The
        // NavHostFragment lookup is forced with !!.
        setupNavigation()

        //регистрация для push уведомлений
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE)
        OneSignal.initWithContext(this)
        OneSignal.setAppId(ONESIGNAL_APP_ID)

        //настраиваем запросы на показ рекламы
        checkForConsent()
        analyticUtil = AnalyticUtil(this)
        //без туториала результата не будет: награду по ссылке показываем сразу
        if(prefs.isTutorialShowed()) onActivityResult(TUTORIAL_CLOSED, RESULT_OK, null)
    }
    /**
     * Asks the consent SDK for the status under the AdMob publisher id. PERSONALIZED and
     * NON_PERSONALIZED are stored directly. UNKNOWN opens the consent form only when the location
     * is in the EEA or unknown, and otherwise stores non-personalized. A failed update or a null
     * status leaves the stored choice as it was.
     */
    private fun checkForConsent(){
        val consentInformation = ConsentInformation.getInstance(this)
        consentInformation.requestConsentInfoUpdate(arrayOf(getString(R.string.admob_publisher_id)),object:
            ConsentInfoUpdateListener{

            override fun onFailedToUpdateConsentInfo(errorDescription: String?) {}
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus?) {
                val prefs = SharedPreferencesRepo(this@MainActivity)
                if(consentStatus!=null){
                    when(consentStatus){
                        ConsentStatus.PERSONALIZED->{
                            prefs.setPersonalizedAd(true)
                        }
                        ConsentStatus.NON_PERSONALIZED->{
                            prefs.setPersonalizedAd(false)
                        }
                        ConsentStatus.UNKNOWN->{
                            val consentInformation = ConsentInformation.getInstance(baseContext)
                            if(consentInformation.isRequestLocationInEeaOrUnknown)
                                requestConsent()
                            else
                                prefs.setPersonalizedAd(false)
                        }
                    }
                }
            }
        })
    }
    private fun requestConsent(){
        var url:URL?=null
        try {
            // If privacy_url is malformed, the exception is printed and url stays null; the
            // builder below is still called with it.
            url = URL(getString(R.string.privacy_url))
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        // The form offers both ad options and loads asynchronously, and onConsentFormLoaded shows
        // it. On close, each status is logged under its own label and stored. UNKNOWN is stored as
        // non-personalized, and a null status changes nothing.
        form = ConsentForm.Builder(this, url)
            .withListener(object:ConsentFormListener{
                override fun onConsentFormClosed(status: ConsentStatus?, userPrefersAdFree: Boolean?) {
                    val prefs = SharedPreferencesRepo(this@MainActivity)
                    if(status!=null) {
                        when (status) {
                            ConsentStatus.PERSONALIZED -> {
                                analyticUtil.consentDialog("select_personalized")
                                prefs.setPersonalizedAd(true)
                            }
                            ConsentStatus.NON_PERSONALIZED -> {
                                analyticUtil.consentDialog("select_non_personalized")
                                prefs.setPersonalizedAd(false)
                            }
                            ConsentStatus.UNKNOWN -> {
                                analyticUtil.consentDialog("select_unknown")
                                prefs.setPersonalizedAd(false)
                            }
                        }
                    }
                }

                override fun onConsentFormError(errorDescription: String) {}

                override fun onConsentFormLoaded() {
                    try {
                        form?.show()
                    } catch (e: Exception) {
                        println()
                    }
                }

                override fun onConsentFormOpened() {}
            })
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .build()
        form?.load()
    }
    //настройка  нижней навигации для неавторизованных пользователей
    private fun initBottomBar(){
        // A guest tap on any item other than allGroups opens AuthBackActivity for AUTH_BACK_CODE.
        // Both returns are false, so the tapped item is not marked selected.
        onNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener {item->
            val prefs = SharedPreferencesRepo(this@MainActivity)
            if(!prefs.isAuth() &&  item.itemId!=R.id.allGroups){
                val intent = Intent(this@MainActivity, AuthBackActivity::class.java)
                startActivityForResult(intent, AUTH_BACK_CODE)
                return@OnNavigationItemSelectedListener false
            }
            return@OnNavigationItemSelectedListener false
        }
    }
    //наполняем тулбар балансом монет
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.balance_menu, menu)
        menu?.let{
            for(i in 0 until menu.size()){
                val item = menu.getItem(i)
                if(item.itemId == R.id.balanceMenu){
                    val prefs = SharedPreferencesRepo(this)
                    if(prefs.isAuth()) {
                        item.actionView.setOnClickListener {
                            onOptionsItemSelected(item)
                        }
                        item.actionView.findViewById<TextView>(R.id.coinsCount).text = prefs.getCoin().toString()
                    } else {
                        item.actionView.findViewById<TextView>(R.id.coinsCount).text = viewModel.pricelistCoins.toString()
                    }
                    return true
                }
            }
        }
        return false
    }
    //обработчики нажатий в тулбаре
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        //баланс
        if(item.itemId == R.id.balanceMenu){
            //если  авторизованы, то переходим на страницу с реализацией покупок
            if(SharedPreferencesRepo(this).isAuth())
                startActivity(Intent(this, InAppBillingActivity::class.java))
            return true
        }
        return false
    }
    override fun onResume() {
        super.onResume()
        // A new billing client is built on each resume because onPause ends the previous
        // connection. init() then queries subscription details only if the client already reports
        // itself ready.
        setupBillingClient()
        init()
        val prefs = SharedPreferencesRepo(this)
        // Signed-in users get a visible bar bound to the NavController. Guests keep the bar with
        // the auth-gating listener.
        if(prefs.isAuth()) {
            bottomNavigation?.visibility = View.VISIBLE
            setupNavigation()
        } else{
            bottomNavigation?.isClickable = false
            bottomNavigation?.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener)
        }
        // Skipped once the update-shown flag is set, and SplashActivity clears that flag on each
        // launch, so the flexible flow starts at most once per pass through the splash. The
        // DOWNLOADED branch does not set the flag, so the install snackbar can appear on every
        // resume until the update is installed.
        appUpdateManager.appUpdateInfo.addOnSuccessListener {
            if(!prefs.isUpdateShowed()){
                if (it.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdate()
                } else if (it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE  && it.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    analyticUtil.showUpdateCard()
                    appUpdateManager.startUpdateFlowForResult(
                        it,
                        AppUpdateType.FLEXIBLE,
                        this,
                        REQUEST_CODE_UPDATE_APP)
                    prefs.setUpdateShowed(true)
                }
            }
        }
        // Does nothing for guests, and otherwise can show a referral sheet.
        checkReferrals()
    }
    //настройка страниц навигации
    private fun setupNavigation(){
        val navHost = supportFragmentManager.findFragmentById(R.id.navFragment) as NavHostFragment?
        NavigationUI.setupWithNavController(bottomNavigation,navHost!!.navController)
    }
    fun selectItem(id:Int){
        bottomNavigation?.selectedItemId = id
    }
    /**
     * Selects allGroups, hides the bar, then restarts through SplashActivity. That activity routes
     * by the auth flag, which migrateToIdToken clears before calling this.
     */
    fun logout(){
        bottomNavigation?.selectedItemId = R.id.allGroups
        hideTabs()
        finish()
        startActivity(Intent(this, SplashActivity::class.java))
    }
    //управление отображением нижней навигации
    fun hideTabs(){
        //скрываем только если она ещё не скрыта
        if(bottomNavigation?.visibility == View.GONE){
            return
        }
        // Slides the bar out over 100 ms. beginDelayedTransition on parentLayout animates the
        // change to GONE, and if parentLayout is not found the bar stays as it was.
        val transition = Slide(Gravity.BOTTOM)
        transition.addTarget(R.id.bottomNavigation)
        transition.duration = 100L
        parentLayout?.run {
            TransitionManager.beginDelayedTransition(this,transition)
            bottomNavigation?.visibility = View.GONE
        }
    }
    fun showTabs(){
        //отображаем только если она не видна
        if(bottomNavigation?.visibility == View.VISIBLE){
            return
        }
        val transition = Slide(Gravity.BOTTOM)
        transition.addTarget(R.id.bottomNavigation)
        // Showing uses 10 ms against 100 ms for hiding, so the bar reappears almost at once.
        transition.duration = 10L
        parentLayout?.run {
            TransitionManager.beginDelayedTransition(this,transition)
            bottomNavigation?.visibility = View.VISIBLE
        }
    }
    //настройка клиента биллинга
    private fun setupBillingClient(){
        acknowledgePurchaseResponseListener = AcknowledgePurchaseResponseListener {

        }
        // Pending purchases are enabled. Purchase updates with an OK code and a non-empty list go
        // to handleItemsAlreadyPurchase, and any other result is left alone.
        billingClient = BillingClient
            .newBuilder(this)
            .setListener(object:PurchasesUpdatedListener{
                override fun onPurchasesUpdated(
                    billingResult: BillingResult,
                    purchases: MutableList<Purchase>?
                ) {
                    if ((billingResult.responseCode == BillingClient.BillingResponseCode.OK)
                        && !purchases.isNullOrEmpty()
                    ) {
                        handleItemsAlreadyPurchase(purchases)

                    } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    }
                }
            })
            .enablePendingPurchases()
            .build()
        // Once connected with OK, and only if subscriptions are supported, existing subscription
        // purchases are read with queryPurchases and handled the same way. Nothing reconnects on
        // disconnect; the next onResume builds a new client.
        billingClient.startConnection(object:BillingClientStateListener {
            override fun onBillingSetupFinished(responseCode: BillingResult) {
                if (responseCode.responseCode == BillingClient.BillingResponseCode.OK) {
                    val result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                    if(result.responseCode == BillingClient.BillingResponseCode.OK) {
                        val queryResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                        queryResult.purchasesList?.let { handleItemsAlreadyPurchase(it) }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {

            }
        })
    }
    private fun init() {
        // When the client is not ready yet, the query is skipped for this resume.
        if (billingClient.isReady){
            val params = SkuDetailsParams
                .newBuilder()
                .setSkusList(
                    listOf(
                        getString(R.string.disable_ads_month_subs),
                        getString(R.string.disable_ads_3_month_subs),
                        getString(R.string.disable_ads_12_month_subs))
                )
                    .setType(BillingClient.SkuType.SUBS)
                    .build()
            billingClient.querySkuDetailsAsync(params) { billingResult, skuDetails ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    loadAllSubs()
                }
            }
        }
    }
    private fun loadAllSubs() {
        if (billingClient.isReady){
            val params = SkuDetailsParams.newBuilder()
            params.setSkusList(listOf(
                getString(R.string.disable_ads_month_subs),
                getString(R.string.disable_ads_3_month_subs),
                getString(R.string.disable_ads_12_month_subs))
                ).setType(BillingClient.SkuType.SUBS)
            billingClient.querySkuDetailsAsync(params.build())
            { billingResult, skuDetails ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                }
            }
        }
    }
    /**
     * Walks the purchases and acts only on the PURCHASED state. An unacknowledged purchase is
     * acknowledged and tested with isActual. An acknowledged one is passed to checkSub and sets
     * the flag. The ad flag is stored once, after the loop, as the inverse of that flag. An empty
     * list therefore leaves ads on.
     */
    private fun handleItemsAlreadyPurchase(purchases: MutableList<Purchase>) {
        var isSubActual = false
        purchases.forEach { purchase ->
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    if (!purchase.isAcknowledged) {
                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener)
                        if(!isSubActual){
                            isSubActual = isActual(purchase)
                        }
                    } else{
                        checkSub(purchase)
                        isSubActual = true
                    }
                }
            }
        }
        SharedPreferencesRepo(this).setShowAd(!isSubActual)
    }
    //подписка актуальна, если срок с момента покупки ещё не истёк
    private fun isActual(purchase: Purchase):Boolean{
        val purchasedDate = Calendar.getInstance()
        purchasedDate.timeInMillis = purchase.purchaseTime

       when (purchase.sku) {
            getString(R.string.disable_ads_month_subs) -> {
                purchasedDate.add(Calendar.MONTH, 1)
            }
            getString(R.string.disable_ads_3_month_subs) -> {
                purchasedDate.add(Calendar.MONTH, 3)
            }
            getString(R.string.disable_ads_12_month_subs) -> {
                purchasedDate.add(Calendar.MONTH, 12)
            }
        }
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (System.currentTimeMillis() < purchasedDate.time.time) {
                return true
            }
        }
        return false
    }
    /**
     * Computes the same expiry as isActual. The dates are stored, and ads switched off, only when
     * that expiry is in the future and later than the stored one. For example, with 10 March
     * stored, a 5 April expiry replaces it and a 20 February expiry is ignored.
     */
    private fun checkSub(purchase: Purchase){
        val prefs = SharedPreferencesRepo(this)
        val currentDate = Date(purchase.purchaseTime)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = currentDate.time
        val expiredCalendar = Calendar.getInstance()
        expiredCalendar.timeInMillis = currentDate.time
        when (purchase.sku) {
            getString(R.string.disable_ads_month_subs) -> {
                expiredCalendar.add(Calendar.MONTH, 1)
            }
            getString(R.string.disable_ads_3_month_subs) -> {
                expiredCalendar.add(Calendar.MONTH, 3)
            }
            getString(R.string.disable_ads_12_month_subs) -> {
                expiredCalendar.add(Calendar.MONTH, 12)
            }
        }
        if (expiredCalendar.time.time > System.currentTimeMillis()) {
            if (expiredCalendar.time.time > prefs.getSubscriptionExpiredTime()) {
                prefs.setSubscriptionPurchasedTime(calendar.timeInMillis)
                prefs.setSubscriptionExpiredTime(expiredCalendar.timeInMillis)
                prefs.setShowAd(false)
            }
        }
    }
    //обновление токенов на новые
    private fun migrateToIdToken(){
        // Without a Firebase user, it signs out of Google, clears the stored login, calls
        // viewModel.logout with the database, and restarts through logout(). With a user, it
        // refreshes and redraws the menu only when the result is true.
        val firebaseAuth = Firebase.auth
        if(firebaseAuth.currentUser == null){
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
            GoogleSignIn.getClient(this, gso).signOut()
            SharedPreferencesRepo(this).logout()
            viewModel.logout(CoursesDatabase.getInstance(this))
            logout()
        } else {
            viewModel.refresh(SharedPreferencesRepo(this),CoursesDatabase.getInstance(this),object:ItemLoadingListener<Boolean>{
                override fun onItemLoaded(item: Boolean) {
                    if(item){
                        this@MainActivity.invalidateOptionsMenu()
                    }
                }

                override fun onLoadingError() {}
            })
        }
    }
    override fun onPause() {
        super.onPause()
        // Pairs with setupBillingClient in onResume, so each resume works with a fresh connection.
        billingClient.endConnection()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val prefs = SharedPreferencesRepo(this)
        // Also called directly from onCreate. Neither code is checked: a signed-in user with a
        // non-empty inviter id gets the invite coins and a sheet whose invite action opens
        // InviteActivity with the loaded amount as "cost".
        if(prefs.isAuth() && prefs.getInviterId().isNotEmpty()) {
            viewModel.addInviteCoins(object : ItemLoadingListener<Int> {
                override fun onItemLoaded(item: Int) {
                    InviteBottomSheet(true, item, object : InviteBottomSheet.InviteListener {
                        override fun refreshCoinsCount() {
                            this@MainActivity.invalidateOptionsMenu()
                        }

                        override fun invite() {
                            startActivity(Intent(this@MainActivity, InviteActivity::class.java).apply {
                                putExtra("cost", item)
                            })
                        }
                    }).apply {
                        show(supportFragmentManager, tag)
                    }

                    // Clearing the inviter id after a successful load keeps the reward sheet from
                    // showing again on later results.
                    prefs.setInviterId("")
                }

                override fun onLoadingError() {
                    println()
                }
            })
        }
    }
    private fun checkReferrals(){
        val prefs = SharedPreferencesRepo(this)
        if(!prefs.isAuth()) return
        // The sheet appears only if the activity is still resumed when the async result arrives.
        // Showing a fragment after the state is saved would throw.
        viewModel.refreshReferrals(prefs, object:ItemLoadingListener<Int> {
            override fun onItemLoaded(item: Int) {
                InviteBottomSheet(false, item, object:InviteBottomSheet.InviteListener{
                    override fun invite() {
                        startActivity(Intent(this@MainActivity, InviteActivity::class.java).apply {
                            putExtra("cost", item)
                        })
                    }

                    override fun refreshCoinsCount() {
                        this@MainActivity.invalidateOptionsMenu()
                    }
                }).apply {
                    if(this@MainActivity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
                        show(supportFragmentManager, tag)
                }
            }

            override fun onLoadingError() {
                println()
            }
        })
    }
    /**
     * A finished download brings up the install snackbar. REQUIRES_UI_INTENT shows a long hint,
     * and all other states are ignored.
     */
    override fun onStateUpdate(state: InstallState) {
        if (state.installStatus() == InstallStatus.DOWNLOADED){
            popupSnackbarForCompleteUpdate()
        } else if (state.installStatus() == InstallStatus.REQUIRES_UI_INTENT){
            val snackBar = Snackbar.make(findViewById<LinearLayout>(R.id.parentLayout), resources.getString(R.string.perform_the_installation), Snackbar.LENGTH_LONG)
            snackBar.view.setBackgroundColor( resources.getColor(R.color.mainColor))
            snackBar.show()
        }
    }
    private fun popupSnackbarForCompleteUpdate() {
        analyticUtil.updateDownloaded()
        // LENGTH_INDEFINITE keeps the bar up until the user taps Install. That tap logs the event
        // and calls completeUpdate to install the downloaded update.
        val snackBar = Snackbar.make(findViewById(R.id.parentLayout),resources.getString(R.string.update_is_ready_to_install), Snackbar.LENGTH_INDEFINITE)
        snackBar.view.setBackgroundColor( resources.getColor(R.color.mainColor))
        snackBar.setActionTextColor( resources.getColor(R.color.win))
        snackBar.setAction(resources.getString(R.string.install)) {
            analyticUtil.installUpdate()
            appUpdateManager.completeUpdate()
        }
        snackBar.show()
    }
}
