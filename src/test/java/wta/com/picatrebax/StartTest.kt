package wta.com.picatrebax

import android.content.ComponentName
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import wta.com.picatrebax.activity.AuthActivity
import wta.com.picatrebax.activity.IntroActivity
import wta.com.picatrebax.activity.MainActivity
import wta.com.picatrebax.activity.SplashActivity
import wta.com.picatrebax.repository.SharedPreferencesRepo

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private fun launch() = AppRun.launch(
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(
            ComponentName(ApplicationProvider.getApplicationContext(), SplashActivity::class.java)))

    @Test
    fun newUserStartsWithoutAccountIntoAllGroups() {
        SharedPreferencesRepo(ApplicationProvider.getApplicationContext()).setTutorialShowed(true)
        assertTrue(launch() is AuthActivity)
        val main = AppRun.click("startNow")
        AppRun.idle(1000)
        assertTrue(main is MainActivity)
        val texts = AppRun.texts(main)
        // the seeded groups with their courses, and the sign-up bonus of pricelist/authCost in the toolbar
        assertTrue(texts.toString(), texts.containsAll(listOf("Painting", "Impressionism", "100")))
    }

    @Test
    fun introShowsOnFirstStartOnlyUntilSkipped() {
        launch()
        AppRun.click("startNow")
        AppRun.click("Skip")
        assertTrue(AppRun.current() is MainActivity)
        assertTrue(SharedPreferencesRepo(ApplicationProvider.getApplicationContext()).isTutorialShowed())
        launch()
        AppRun.click("startNow")
        AppRun.idle(4000)
        assertFalse(AppRun.current() is IntroActivity)
        assertEquals(MainActivity::class.java, AppRun.current().javaClass)
    }
}
