/*
 * Checks that a new account, signed in after the tutorial flag is set, ends on MainActivity with
 * the auth flag set. It also checks that 100 coins are stored, the sign-up amount that other tests
 * build on. The screen's texts are printed for inspection.
 */
package wta.com.picatrebax

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import wta.com.picatrebax.activity.MainActivity
import wta.com.picatrebax.repository.SharedPreferencesRepo

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    private val context get() = ApplicationProvider.getApplicationContext<android.content.Context>()


    @Test
    fun newAccountGetsAuthCostCoins() {
        SharedPreferencesRepo(context).setTutorialShowed(true)
        AppRun.launch()
        val main = AppRun.signIn("1001", "Ann")
        AppRun.idle(1000)
        assertTrue(AppRun.current().javaClass.name, AppRun.current() is MainActivity)
        val prefs = SharedPreferencesRepo(context)
        assertTrue(prefs.isAuth())
        assertEquals(100, prefs.getCoin())
        println(AppRun.texts(main))
    }
}
