/*
 * Robolectric tests drive the app through the coin shop, the ad-free subscription, the rewarded
 * video, the EEA consent form and the language switch. Each test checks both the local preferences
 * and the account record held by Play. Screens.signIn puts the app on the main screen. AppRun
 * helpers click views by id name, read visible texts and idle until queued work runs.
 * BillingClient.testPurchase sets up the purchase that the store reports next, and testEnd ends
 * it. Each test signs in with its own account id. A test that changes process-wide state (a system
 * property, the security manager, an active purchase) restores it in a finally block.
 */
package wta.com.picatrebax

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import wta.com.picatrebax.activity.InAppBillingActivity
import wta.com.picatrebax.activity.MainActivity
import wta.com.picatrebax.activity.SplashActivity
import wta.com.picatrebax.activity.SubscriptionBillingActivity
import wta.com.picatrebax.bottom_sheet.UpdateBottomSheet
import wta.com.picatrebax.repository.SharedPreferencesRepo
import java.security.Permission
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CoinsAdsLanguageTest {

    /**
     * Both properties are getters, so each use builds a fresh SharedPreferencesRepo over the
     * application context and reads the values stored at that moment.
     */
    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private val prefs get() = SharedPreferencesRepo(context)


    /**
     * Signs in with the account [id] and returns whatever activity is on top afterwards, normally
     * the main screen.
     */
    private fun signedIn(id: String): Activity {
        Screens.signIn(id)
        return AppRun.current()
    }

    /** The text of view [id] in the bottom sheet on top. */
    private fun sheetText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    /**
     * Adds calendar months to the purchase time in the default time zone. Calendar clamps the day,
     * so a purchase on 31 January plus 1 month ends on the last day of February. Expected expiries
     * are computed this way, not as a fixed number of milliseconds.
     */
    private fun expiry(purchaseTime: Long, months: Int) =
        Calendar.getInstance().apply { timeInMillis = purchaseTime; add(Calendar.MONTH, months) }.timeInMillis

    @Test
    fun boughtCoinsAreAddedOnce() {
        val main = signedIn("8101")
        // The balance shown in the toolbar is a menu action view, and clicking it opens the coin
        // shop.
        main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.balanceMenu).actionView!!.performClick()
        AppRun.idle()
        val shop = AppRun.current()
        assertTrue(shop.javaClass.name, shop is InAppBillingActivity)
        // The prices and the savings label only appear once the product details have loaded, which
        // is why this check comes after idle.
        assertTrue(AppRun.texts(shop).toString(), AppRun.texts(shop).containsAll(listOf("$0.99", "$1.79", "$4.99", "Save 24%")))

        // No purchase is set up yet, so the store reports no payment and the starting balance of
        // 100 stays.
        AppRun.click("buy150coinsLayout") // the Play sheet closes unpaid
        assertEquals(100, prefs.getCoin())

        // Sets up a paid artcoins_1000 purchase, so the next buy gives 100 + 1000 = 1100, both
        // locally and on the account.
        BillingClient.testPurchase("artcoins_1000", BillingClient.SkuType.INAPP)
        AppRun.click("buy1000coinsLayout")
        AppRun.idle(1000)
        assertEquals(1100, prefs.getCoin())
        assertEquals(1100, Play.user("8101").coinsCount)
        assertEquals("You received 1000 artcoins", sheetText(R.id.coinText))
        assertEquals("Your balance: 1100 artcoins", sheetText(R.id.balanceText))

        // Reaching the shop a second time from the profile makes it query purchases again. Since
        // the earlier one was consumed, the balance must stay 1100.
        AppRun.click("backButton")
        AppRun.click("profileFragment")
        assertTrue(AppRun.click("buyCoinsButton") is InAppBillingActivity)
        AppRun.idle(1000)
        assertEquals(1100, prefs.getCoin()) // consumed: not credited again
    }

    /** Taps the row that shows [text]. */
    private fun tapRow(text: String) {
        // Depth-first search from the given view. Any view that isn't shown is skipped together
        // with its subtree, and the first visible TextView whose whole text equals [text] wins.
        fun find(v: View): View? = if (!v.isShown) null
            else if (v is TextView && v.text.toString() == text) v
            else (0 until ((v as? ViewGroup)?.childCount ?: 0)).firstNotNullOfOrNull { find((v as ViewGroup).getChildAt(it)) }
        var row = find(AppRun.current().window.decorView)
        // The matching label is usually not clickable itself, so the search climbs parents until
        // one has a click listener. The !! below fails the test when no such row exists.
        while (row != null && !row.hasOnClickListeners()) row = row.parent as? View
        row!!.performClick()
        AppRun.idle()
    }

    @Test
    fun noCoinsSheetLeadsToTheShop() {
        signedIn("8106")
        tapRow("Renaissance")
        // Opening this course leaves 100 − 60 = 40 coins.
        AppRun.click("openCourseButton") // 60 of the 100 coins
        AppRun.launch()
        tapRow("Cubism")
        // 80 is more than the 40 left, so the no-coins sheet appears instead of the course.
        AppRun.click("openCourseButton") // costs 80: the no-coins sheet
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buyButton).performClick()
        AppRun.idle()
        assertTrue(AppRun.current().javaClass.name, AppRun.current() is InAppBillingActivity)
    }

    @Test
    fun subscriptionTurnsAdsOffUntilItEnds() {
        signedIn("8102")
        AppRun.click("profileFragment")
        // The profile's disable-ads button returns the subscription screen it opens.
        val subs = AppRun.click("disableAdsButton")
        assertTrue(subs.javaClass.name, subs is SubscriptionBillingActivity)
        AppRun.idle()
        assertTrue(AppRun.texts(subs).toString(), AppRun.texts(subs).containsAll(listOf("$1.49", "$3.99", "$11.99", "Save 33%")))

        // No purchase is set up, so ads must stay on.
        AppRun.click("month1Layout") // the Play sheet closes unpaid
        assertTrue(prefs.isShowAd())

        // The purchase stays active until testEnd. The finally block ends it even when an
        // assertion fails, so later tests do not see an active subscription.
        val purchase = BillingClient.testPurchase("disable_ads_12_month", BillingClient.SkuType.SUBS)
        try {
            AppRun.click("month12Layout")
            AppRun.idle(1000)
            assertFalse(prefs.isShowAd())
            assertEquals("Ads are turned off for 12 months", sheetText(R.id.adsText))
            // The expiry is purchaseTime plus 12 calendar months, and it must match locally and on
            // the account.
            assertEquals(expiry(purchase.purchaseTime, 12), prefs.getSubscriptionExpiredTime())
            assertEquals(expiry(purchase.purchaseTime, 12), Play.user("8102").subscriptionExpirationTime)
            // 100 starting coins + 150 bonus for the 12-month plan = 250.
            assertEquals(250, prefs.getCoin()) // the 12 months' bonus
            AppRun.click("month12Layout") // already owned: no second bonus
            AppRun.idle(1000)
            assertEquals(250, prefs.getCoin())

            // A fresh launch must find the subscription still active and keep ads off. The profile
            // then shows the ads-disabled label.
            AppRun.launch() // next start: MainActivity's check keeps ads off
            assertFalse(prefs.isShowAd())
            val main = AppRun.click("profileFragment")
            assertTrue(main.findViewById<View>(R.id.disableAds).isShown)

            // Once the purchase has ended, the next launch's check turns ads back on.
            BillingClient.testEnd(purchase)
            AppRun.launch()
            assertTrue(prefs.isShowAd())
        } finally {
            BillingClient.testEnd(purchase)
        }
    }

    @Test
    fun updateSheetOfTheSubscriptionScreenOutlivesARotation() {
        signedIn("8108")
        AppRun.click("profileFragment")
        val subs = AppRun.click("disableAdsButton") as FragmentActivity
        // shown as the screen shows it when the store has no subscriptions (the stand-in store has them)
        UpdateBottomSheet(object : UpdateBottomSheet.UpdateMarketListener { override fun update() {} })
            .show(subs.supportFragmentManager, null)
        AppRun.idle()
        // Recreating the activity stands in for a rotation. The sheet must come back through the
        // fragment manager with its buttons still visible.
        subs.recreate()
        AppRun.idle()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.ignoreButton).isShown)
    }

    @Test
    fun subscriptionFoundByTheCheckIsKeptForItsMonths() {
        // bought on another device: this one stores nothing of it until MainActivity's check finds it
        val purchase = BillingClient.testPurchase("disable_ads_month", BillingClient.SkuType.SUBS)
        try {
            // Nothing about the subscription is stored locally beforehand. Only the check after
            // sign-in can set the one-month expiry asserted below.
            signedIn("8103") // this resume acknowledges it
            AppRun.launch()
            assertFalse(prefs.isShowAd())
            assertEquals(expiry(purchase.purchaseTime, 1), prefs.getSubscriptionExpiredTime())
        } finally {
            BillingClient.testEnd(purchase)
        }
    }

    @Test
    fun watchedVideoAddsTenCoins() {
        signedIn("8104")
        val main = AppRun.click("profileFragment")
        // Clicking the watch button in the sheet plays the rewarded video. The reward is 100 + 10
        // = 110, which must appear locally, on the account and in the profile text.
        AppRun.click("adsButton")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.watchButton).performClick()
        AppRun.idle(1000)
        assertEquals(110, prefs.getCoin())
        assertEquals(110, Play.user("8104").coinsCount)
        assertTrue(AppRun.texts(main).toString(), AppRun.texts(main).contains("artcoins = 110"))
    }

    @Test
    fun consentPickedInTheEeaIsStored() {
        // Makes the consent flow treat the device as being in the EEA, so the form appears after
        // sign-in. The property is cleared in finally.
        System.setProperty("consent.eea", "true")
        try {
            signedIn("8107")
            val form = ShadowAlertDialog.getLatestAlertDialog()
            assertTrue(form.isShowing)
            shadowOf(form).clickOnItem(0) // Personalized ads
            AppRun.idle()
            assertTrue(prefs.isPersonalizedAd())
            // Takes the most recent consent_dialog event logged to FirebaseAnalytics and checks
            // the choice it recorded.
            val event = FirebaseAnalytics.loggedEvents.last { it.first == "consent_dialog" }
            assertEquals("select_personalized", event.second.getString("consent_dialog"))
        } finally {
            System.clearProperty("consent.eea")
        }
    }

    /** Stands for the end of the process: Runtime.exit throws instead. */
    private class ExitTrap : SecurityManager() {
        /**
         * The status passed to the attempted exit, or null while nothing has tried to exit.
         */
        var status: Int? = null
        /**
         * Left empty so installing the trap permits every other operation; only exit is stopped.
         */
        override fun checkPermission(perm: Permission) {}
        /**
         * Records the status and throws instead of letting the JVM stop, so the test can inspect
         * the state after the restart attempt.
         */
        override fun checkExit(status: Int) {
            this.status = status
            throw SecurityException("exit $status")
        }
    }

    @Test
    fun chosenLanguageRestartsTheAppInIt() {
        val main = signedIn("8105")
        AppRun.click("profileFragment")
        val spinner = main.findViewById<Spinner>(R.id.languageSpinner)
        val trap = ExitTrap()
        // Installed only around the language change and removed in finally.
        System.setSecurityManager(trap)
        try {
            try {
                // the item the user taps in the dropdown
                spinner.setSelection((0 until spinner.count).first { spinner.adapter.getItem(it) == "Русский" }, false)
                AppRun.idle()
            } catch (e: Exception) {
                if (trap.status == null) throw e
            }
            // Status 0 together with a finishing main screen and a started SplashActivity is how
            // the restart shows up.
            assertEquals(0, trap.status)
            assertTrue(main.isFinishing)
            assertEquals(SplashActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

            // Launching again plays the part of the new process. After the splash screen the main
            // screen must use the "ru" locale and show its texts in the chosen language.
            val restarted = AppRun.launch() // the new process starts at SplashActivity
            AppRun.idle(1000)
            assertTrue(restarted is MainActivity)
            assertEquals("ru", restarted.resources.configuration.locales[0].language)
            assertTrue(AppRun.texts(restarted).toString(), AppRun.texts(restarted).containsAll(listOf("Живопись", "Все курсы")))
        } finally {
            System.setSecurityManager(null)
        }
    }
}
