/*
 * Tests the app's start paths. These are entering without an account through startNow, the intro
 * shown only until skipped, the no-internet screen following connectivity, and an offered update
 * installed from a snackbar. Most tests mark the tutorial as seen first, so the intro does not
 * come between the start screen and MainActivity. startWithoutAccount bundles that flag, the
 * launch and the startNow tap.
 */
package wta.com.picatrebax

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import wta.com.picatrebax.activity.NoInternetActivity
import wta.com.picatrebax.activity.AuthActivity
import wta.com.picatrebax.activity.IntroActivity
import wta.com.picatrebax.activity.MainActivity
import wta.com.picatrebax.repository.SharedPreferencesRepo

@RunWith(RobolectricTestRunner::class)
class StartTest {


    @Test
    fun newUserStartsWithoutAccountIntoAllGroups() {
        // The intro is skipped, so startNow must lead directly to MainActivity.
        SharedPreferencesRepo(ApplicationProvider.getApplicationContext()).setTutorialShowed(true)
        assertTrue(AppRun.launch() is AuthActivity)
        val main = AppRun.click("startNow")
        AppRun.idle(1000)
        assertTrue(main is MainActivity)
        val texts = AppRun.texts(main)
        // the seeded groups with their courses, and the sign-up bonus of pricelist/authCost in the toolbar
        assertTrue(texts.toString(), texts.containsAll(listOf("Painting", "Impressionism", "100")))
    }

    @Test
    fun introShowsOnFirstStartOnlyUntilSkipped() {
        // No tutorial flag is set here, so this first start passes through the intro; tapping Skip
        // must set the flag that is checked below.
        AppRun.launch()
        AppRun.click("startNow")
        AppRun.click("Skip")
        assertTrue(AppRun.current() is MainActivity)
        assertTrue(SharedPreferencesRepo(ApplicationProvider.getApplicationContext()).isTutorialShowed())
        AppRun.launch()
        AppRun.click("startNow")
        // The long idle gives a delayed intro start time to happen before the checks.
        AppRun.idle(4000)
        assertFalse(AppRun.current() is IntroActivity)
        assertEquals(MainActivity::class.java, AppRun.current().javaClass)
    }

    private fun startWithoutAccount() {
        SharedPreferencesRepo(ApplicationProvider.getApplicationContext()).setTutorialShowed(true)
        AppRun.launch()
        AppRun.click("startNow")
    }

    @Test
    fun lostNetworkShowsNoInternetScreenUntilConnected() {
        startWithoutAccount()
        val manager = ApplicationProvider.getApplicationContext<android.content.Context>()
            .getSystemService(ConnectivityManager::class.java)
        // Fakes both the active network info and the callback event, so that code polling the
        // manager and code listening for changes both see the same state.
        fun network(state: NetworkInfo.State) {
            val detailed = if (state == NetworkInfo.State.CONNECTED) NetworkInfo.DetailedState.CONNECTED
                else NetworkInfo.DetailedState.DISCONNECTED
            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(detailed,
                ConnectivityManager.TYPE_WIFI, 0, true, state))
            // The loop walks a copy of the registered callbacks, so one that registers or
            // unregisters during the loop does not change the set being walked.
            shadowOf(manager).networkCallbacks.toList().forEach {
                if (state == NetworkInfo.State.CONNECTED) it.onAvailable(ShadowNetwork.newInstance(1))
                else it.onLost(ShadowNetwork.newInstance(1))
            }
            // The idle lets the activity switch that each event triggers run before the
            // assertions.
            AppRun.idle()
        }
        network(NetworkInfo.State.DISCONNECTED)
        assertTrue(AppRun.current() is NoInternetActivity)
        network(NetworkInfo.State.CONNECTED)
        assertTrue(AppRun.current() is MainActivity)
    }

    @Test
    fun offeredUpdateIsDownloadedAndInstalledFromTheSnackbar() {
        // The update offer is set before the app launches; after Install is tapped, the manager
        // must report no update available.
        AppUpdateManager.testOfferUpdate(true)
        startWithoutAccount()
        AppRun.click("Install")
        AppUpdateManagerFactory.create(AppRun.current()).appUpdateInfo.addOnSuccessListener {
            assertEquals(UpdateAvailability.UPDATE_NOT_AVAILABLE, it.updateAvailability())
        }
        // The idle lets the success listener above run its assertion.
        AppRun.idle()
    }
}
