/*
 * Runs the account screens end to end under Robolectric through AppRun. Each test launches the app
 * and signs in by answering the Google sign-in request with a scripted account. It then checks
 * visible texts, SharedPreferencesRepo values and FirebaseAnalytics.loggedEvents. Server data is
 * written into Firestore documents before or during a test, and FirebaseFirestore.testOffline
 * makes an account load fail.
 */
package wta.com.picatrebax

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.view.View
import android.widget.ProgressBar
import androidx.viewpager.widget.ViewPager
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ActivityReflector
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.reflector.Reflector.reflector
import wta.com.picatrebax.activity.AuthActivity
import wta.com.picatrebax.activity.AuthBackActivity
import wta.com.picatrebax.activity.MainActivity
import wta.com.picatrebax.repository.SharedPreferencesRepo

/** Issue 3: sign in (AuthActivity, AuthBackActivity), My courses, Profile, log out. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /** A test that went offline leaves the store offline for the next one's own writes. */
    @After
    fun online() = FirebaseFirestore.testOffline(false)

    /**
     * Read on each use, because each test has a new application object.
     */
    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A new repository per access, always over the current test's application.
     */
    private val prefs get() = SharedPreferencesRepo(context)


    /** Clicks a bottom-navigation tab and returns the texts shown. */
    private fun tab(id: String): List<String> {
        // Bottom-navigation items are found by resource id name; the wait lets the tab's fragment
        // load its data before the texts are read.
        AppRun.click(id)
        AppRun.idle(800)
        return AppRun.texts(AppRun.current())
    }

    @Before
    fun tutorialSeen() {
        prefs.setTutorialShowed(true)
    }

    @Test
    fun newUserSignsInSeesProfileLogsOutAndGetsTheStoredCoinsBack() {
        AppRun.launch()
        // Baseline count; only events logged after it are checked at the end.
        val events = FirebaseAnalytics.loggedEvents.size
        assertTrue(AppRun.signIn("3101", "Ann") is MainActivity)
        AppRun.idle(800)
        // A new account starts with 100 coins.
        assertEquals(100, prefs.getCoin())
        assertTrue(tab("home").contains("You have no courses in progress"))
        assertTrue(tab("profileFragment").containsAll(listOf("Ann", "Level 1", "100 artcoins")))
        // level 1 starts at 0 exp, level 2 at 100
        assertEquals(100, AppRun.current().findViewById<ProgressBar>(R.id.progressBar).max)

        // Logout asks for confirmation in a bottom sheet.
        AppRun.click("logout")
        clickInSheet("yesButton")
        assertTrue(AppRun.current() is AuthActivity)
        assertFalse(prefs.isAuth())
        // the account's coins change on the server while it is away
        FirebaseFirestore.getInstance().collection("users").document("3101").update(mapOf("coinsCount" to 130))
        // Signing in again must take coinsCount from the server document, 130, not the 100 stored
        // before logout.
        assertTrue(AppRun.signIn("3101", "Ann") is MainActivity)
        AppRun.idle(800)
        assertEquals(130, prefs.getCoin())
        val names = FirebaseAnalytics.loggedEvents.drop(events).map { it.first }
        // The name list is the failure message, so a missing event shows what was logged instead.
        assertTrue(names.toString(), names.containsAll(listOf("sign_up", "logout", "login")))
    }

    @Test
    fun openedCoursesAndProgressOfTheAccountShowInMyCourses() {
        // Account 3102 exists before launch, with two opened courses, one of them no longer on the
        // server, and one completed theme of course c1.
        FirebaseFirestore.getInstance().collection("users").document("3102").set(mapOf(
            "id" to "3102", "name" to "Bea", "email" to "3102@example.com", "coinsCount" to 20, "expCount" to 0, "level" to 1,
            "openedCourses" to listOf(mapOf("id" to "c1", "groupId" to "g1", "themesCount" to 2, "imageData" to "gs://what-tha-art.appspot.com/images/cover.png",
                "nameText" to mapOf("0" to "Impressionism"), "headerText" to mapOf("0" to "Catching the light")),
                // a course since taken off the server
                Screens.course("g1", "gone", 1, "Withdrawn")),
            "themeProgress" to listOf(mapOf("themeId" to "t1", "courseId" to "c1", "groupId" to "g1",
                "progress" to 4, "maxProgress" to 4, "completed" to true))))
        AppRun.launch()
        // Signs in as the existing account, so its stored courses must appear on the home tab.
        AppRun.signIn("3102", "Bea")
        AppRun.idle(800)
        val home = tab("home")
        // 1 of 2 themes done; the final test is the third step
        assertTrue(home.toString(), home.containsAll(listOf("Impressionism", "1/3")))
    }

    @Test
    fun anUpdateOverTheVersion1DatabaseStillShowsTheAccountsCourses() {
        // the device holds the database of the app's version 1
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("CourseDB").apply { parentFile!!.mkdirs() }, null)
            .apply { version = 1 }.close()
        Screens.returningUser("3106", listOf(Screens.course("g1", "c1", 2, "Impressionism")), emptyList())
        AppRun.launch()
        AppRun.signIn("3106")
        AppRun.idle(800)
        // The app must upgrade the version-1 file created above and still show the account's
        // course.
        assertTrue(tab("home").contains("Impressionism"))
    }

    @Test
    fun guestSignsInFromAuthBackActivityAndGetsAllTabs() {
        AppRun.launch()
        AppRun.click("startNow")
        // For a guest, the home tab opens AuthBackActivity instead of the courses.
        assertTrue(AppRun.click("home") is AuthBackActivity)
        val main = AppRun.signIn("3103", "Cy")
        assertTrue(main is MainActivity)
        // AuthBackActivity closes on success; the resume Android would then give MainActivity is
        // replayed here.
        resumeAfterReturn(main)
        assertTrue(prefs.isAuth())
        assertEquals(100, prefs.getCoin())
        assertTrue(tab("home").contains("You have no courses in progress"))
    }

    @Test
    fun myCoursesResumedTwiceLogsEachPageChangeOnce() {
        AppRun.launch()
        val main = AppRun.signIn("3108", "Eve")
        AppRun.idle(800)
        tab("home")
        // back to the app twice, then the Completed page
        resumeAfterReturn(main)
        resumeAfterReturn(main)
        val events = FirebaseAnalytics.loggedEvents.size
        // Switching to page 1 must log the Completed-screen event exactly once, however many times
        // the screen was resumed.
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        AppRun.idle()
        assertEquals(1, FirebaseAnalytics.loggedEvents.drop(events).count { it.first == "open_my_courses_completed_screen" })
    }

    @Test
    fun cancelledSignInLeavesTheUserOnTheAuthScreens() {
        AppRun.launch()
        AppRun.click("googleSignIn")
        // The cancel comes back with no data, so getResult throws ApiException and the overlay is
        // hidden.
        val auth = AppRun.answer(Activity.RESULT_CANCELED, null)
        assertTrue(auth is AuthActivity)
        assertEquals(View.GONE, auth.findViewById<View>(R.id.waitDialog).visibility)

        AppRun.click("startNow")
        AppRun.click("home")
        AppRun.click("googleSignIn")
        val back = AppRun.answer(Activity.RESULT_CANCELED, null)
        AppRun.idle(300)
        assertTrue(back is AuthBackActivity)
        // The sign-in form is shown again after the cancel on the AuthBackActivity route.
        assertEquals(View.VISIBLE, back.findViewById<View>(R.id.hidingLinearLayout).visibility)
        assertFalse(prefs.isAuth())
    }

    @Test
    fun failedSignInOnAuthBackActivityShowsTheFormAgain() {
        AppRun.launch()
        AppRun.click("startNow")
        val back = AppRun.click("home")
        val form = back.findViewById<View>(R.id.hidingLinearLayout)
        // the account can't be read or made while offline
        FirebaseFirestore.testOffline(true)
        // While offline, resolving the account fails, so the form must come back.
        AppRun.signIn("3107", "Eve")
        assertTrue(Screens.waitFor { form.visibility == View.VISIBLE })
        // Firebase refuses the credential of an account whose ID token is missing
        FirebaseFirestore.testOffline(false)
        AppRun.click("googleSignIn")
        // There is no ID token extra this time, and the same AuthBackActivity instance stays on
        // top.
        assertTrue(AppRun.answer(Activity.RESULT_OK, Intent().putExtra(GoogleSignIn.EXTRA_ID, "3107")) === back)
        assertTrue(Screens.waitFor { form.visibility == View.VISIBLE })
        assertEquals(View.VISIBLE, back.findViewById<View>(R.id.backButton).visibility)
        assertFalse(prefs.isAuth())
    }

    @Test
    fun signedInUserWithoutFirebaseUserIsLoggedOutAtStart() {
        AppRun.launch()
        AppRun.signIn("3105", "Di")
        AppRun.idle(500)
        // The app keeps its own login in preferences while Firebase no longer has a user.
        FirebaseAuth.getInstance().signOut()
        // The next launch must notice the mismatch, drop the local login and show AuthActivity.
        assertTrue(AppRun.launch() is AuthActivity)
        assertFalse(prefs.isAuth())
        assertEquals("", prefs.getUserId())
    }

    companion object {
        /** Clicks the view [name] of the bottom sheet shown last. */
        fun clickInSheet(name: String) {
            // Views are named by resource id name, resolved in the app package.
            val context = ApplicationProvider.getApplicationContext<Context>()
            ShadowDialog.getLatestDialog().findViewById<View>(
                context.resources.getIdentifier(name, "id", context.packageName)).performClick()
            AppRun.idle(800)
            // Called for its side effect: it follows any activity the click started or finished,
            // so AppRun's stack is current for the next call.
            AppRun.current()
        }

        /** Pauses and resumes [activity], as Android does when a screen it started closes. */
        fun resumeAfterReturn(activity: Activity) {
            // The same instance is paused and then resumed without being recreated, so onPause and
            // onResume run once each.
            reflector(ActivityReflector::class.java, activity).performPause()
            reflector(ActivityReflector::class.java, activity).performResume(false, "test")
            // Lets work posted by onResume run before the test goes on.
            AppRun.idle()
        }
    }
}
