/*
 * Robolectric tests that walk a signed-in user through studying a theme: opening a course and
 * theme, reading the theory page, answering questions, paging the zoom pictures and finishing the
 * theme. openTheme, theory and toLastQuestion build the screen state step by step. The tests then
 * check both the local Room progress (progress) and the user's Firestore document (remoteProgress,
 * user) after each step. Several tests switch the Firestore store offline part-way, so the @After
 * hook has to put it back online before the next test runs. Each test signs in with its own user
 * id, and the remote checks read only that user's document.
 */
package wta.com.picatrebax

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import wta.com.picatrebax.Screens.click
import wta.com.picatrebax.Screens.dialog
import wta.com.picatrebax.Screens.fragment
import wta.com.picatrebax.Screens.prefs
import wta.com.picatrebax.Screens.root
import wta.com.picatrebax.Screens.tap
import wta.com.picatrebax.Screens.user
import wta.com.picatrebax.Screens.waitFor
import wta.com.picatrebax.bottom_sheet.InviteRecommendationBottomSheet
import wta.com.picatrebax.bottom_sheet.LevelBottomSheet
import wta.com.picatrebax.fragment.BlocksFragment
import wta.com.picatrebax.fragment.FinishThemeFragment
import wta.com.picatrebax.fragment.Question6Fragment
import wta.com.picatrebax.fragment.Question7Fragment
import wta.com.picatrebax.fragment.ThemeFragment
import wta.com.picatrebax.fragment.ThemesFragment
import wta.com.picatrebax.fragment.ZoomFragment
import wta.com.picatrebax.room.CoursesDatabase
import wta.com.picatrebax.view_model.ThemeViewModel
import wta.com.picatrebax.view_model.ThemesViewModel

/** Issue 5: study a theme: theory blocks, zoom pictures, progress, finishing a theme. */
@RunWith(RobolectricTestRunner::class)
class ThemeStudyTest {

    /** A test that went offline leaves the store offline for the next one's own writes. */
    @After
    fun online() = FirebaseFirestore.testOffline(false)

    /**
     * Read afresh on each call, so the waitFor lambdas see the screen as it changes.
     */
    private fun texts() = AppRun.texts(AppRun.current())

    /** Signs in, opens the [course] (Renaissance) with coins and then its theme [theme]. */
    private fun openTheme(id: String, theme: String, course: String = "Renaissance") {
        Screens.signIn(id)
        tap(course)
        // Opening Renaissance spends coins: the finishing test's 70 is 100 - 60 for the course +
        // 10 + 20.
        AppRun.click("openCourseButton")
        tap(theme)
        // The helpers that follow call requireView on this fragment, so they need its view to
        // exist first.
        assertTrue(waitFor { fragment<BlocksFragment>()?.view != null })
    }

    /** The theory page as the WebView host shows it: each text block's page finishes loading. */
    private fun theory(): View {
        val view = fragment<BlocksFragment>()!!.requireView()
        // Walks the view tree depth-first, so WebViews nested inside any ViewGroup are found, not
        // just direct children.
        fun webViews(v: View): List<WebView> = if (v is WebView) listOf(v)
            else if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { webViews(v.getChildAt(it)) } else emptyList()
        // Robolectric's WebView never finishes a load by itself, so each client's onPageFinished
        // is called by hand to let code waiting on it run.
        webViews(view).forEach { shadowOf(it).webViewClient.onPageFinished(it, "file:///android_asset/") }
        // Runs the main looper so that work posted from those callbacks is done before the view is
        // returned.
        AppRun.idle()
        return view
    }

    /**
     * Local progress row for a theme of group g1, course c2, the course the Renaissance tests
     * change; blockingGet waits for the query.
     */
    private fun progress(themeId: String) = CoursesDatabase.getInstance(Screens.context).themeProgressDao()
        .getThemeProgress("g1", "c2", themeId).blockingGet()

    /**
     * single throws when the list has no entry for the theme or more than one, so a duplicated
     * remote save also fails the test.
     */
    private fun remoteProgress(id: String, themeId: String) =
        (user(id).get("themeProgress") as List<*>).map { it as Map<*, *> }.single { it["themeId"] == themeId }

    @Test
    fun readingStoresEachStepLocallyAndRemotelyAndAPositionAheadDoesNotOpen() {
        // the zoom's question names a picture with a width and no height
        val zoomItem = FirebaseFirestore.getInstance().collection("groups").document("g1").collection("courses").document("c2")
            .collection("themes").document("t1").collection("themeItems").document("i2")
        @Suppress("UNCHECKED_CAST") val question = zoomItem.get().result!!.get("question") as Map<String, Any>
        // Only imageData is added to the stored question, so the same map without it can put the
        // item back at the end.
        zoomItem.update(mapOf("question" to question + ("imageData" to "painting_wtasize400x0wtasize_.png")))
        openTheme("5101", "Origins")
        val theory = theory()
        val web = Screens.find(theory) { it is WebView } as WebView
        // The theory HTML reaches the first WebView through loadDataWithBaseURL, with the course
        // name in bold.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("<b>Renaissance</b>"))
        // The text list is the failure message, so a miss prints everything on screen; this user
        // has ads on, so the Ad block is expected.
        assertTrue(texts().toString(), texts().containsAll(listOf("Origins", "An example work", "Ad", "Next")))

        val strip = AppRun.current().findViewById<RecyclerView>(R.id.progressLayout)
        // One strip item per step: theory, the true/false question, the zoom and the last
        // question, matching the maxProgress of 4 checked below.
        assertEquals(4, strip.adapter!!.itemCount)
        // Tapping the fourth item, a step not reached yet, must leave the reader on the theory
        // page.
        strip.getChildAt(3).findViewById<View>(R.id.imageView).performClick()
        AppRun.idle()
        assertNull(fragment<Question6Fragment>())
        assertNotNull(fragment<BlocksFragment>())

        click(theory, "next")
        // Waits on both conditions, because the question can appear before the local save has
        // raised progress from 0 to 1.
        assertTrue(waitFor { fragment<Question7Fragment>() != null && progress("t1").progress == 1 })
        // Firestore hands numbers back as Long, hence 1L rather than 1.
        assertEquals(1L, remoteProgress("5101", "t1")["progress"])
        click(fragment<Question7Fragment>()!!.requireView(), "trueAnswer")
        assertTrue(waitFor { fragment<ZoomFragment>() != null && progress("t1").progress == 2 })
        assertEquals(4, progress("t1").maxProgress)
        assertEquals(2L, remoteProgress("5101", "t1")["progress"])

        val zoom = fragment<ZoomFragment>()!!.requireView()
        // Jumps to the zoom's last page without animation, since that page holds the next button.
        zoom.findViewById<ViewPager2>(R.id.zoom_pager).setCurrentItem(2, false)
        AppRun.idle()
        click(zoom, "next")
        zoomItem.update(mapOf("question" to question))
        // The zoom whose picture has a width but no height still leads on to the last question.
        assertTrue(waitFor { fragment<Question6Fragment>()?.view != null })
    }

    @Test
    fun finishingAThemeAddsItsCoinsAndExperienceAndANewLevelShowsTheLevelSheet() {
        toLastQuestion("5102")
        // 95 experience before the theme's 10: level 2 (above 100) on finishing
        FirebaseFirestore.getInstance().collection("users").document("5102").update(mapOf<String, Any>("expCount" to 95))
        // The correct last answer completes the theme and opens the finish screen.
        click(fragment<Question6Fragment>()!!.requireView(), "trueAnswer")

        // A longer limit than the other waits; the checks below read saved results, so they wait
        // for nextButton to be enabled.
        assertTrue(waitFor(10000) { fragment<FinishThemeFragment>()?.view?.findViewById<View>(R.id.nextButton)?.isEnabled == true })
        val finish = fragment<FinishThemeFragment>()!!.requireView()
        assertEquals("+10 experience", finish.findViewById<android.widget.TextView>(R.id.expText).text.toString())
        assertEquals("+10 artcoins", finish.findViewById<android.widget.TextView>(R.id.coinsText).text.toString())
        assertNotNull(dialog<LevelBottomSheet>())
        assertTrue(progress("t2").isCompleted)
        assertEquals(true, remoteProgress("5102", "t2")["completed"])
        // 95 + 10 = 105, which passes 100 and so gives level 2.
        assertEquals(105L, user("5102").getLong("expCount"))
        assertEquals(2L, user("5102").getLong("level"))
        assertEquals(70L, user("5102").getLong("coinsCount")) // 100 - 60 for the course + 10 for the theme + 20 for level 2
        // The local prefs must show the same 70 coins as the user document.
        assertEquals(70, prefs().getCoin())

        click(root(dialog<LevelBottomSheet>()!!), "closeButton")
        // Ads are counted as a before/after difference, so ads shown earlier in the test do not
        // matter.
        val ads = InterstitialAd.testShown()
        click(finish, "nextButton")
        assertEquals(ads + 1, InterstitialAd.testShown())
        assertNotNull(fragment<ThemesFragment>())
        assertTrue(waitFor { texts().contains("1/3") })
        // back leaves the course instead of returning to the finished theme
        AppRun.current().onBackPressed()
        AppRun.idle()
        assertNull(fragment<FinishThemeFragment>())
        assertNull(fragment<ThemesFragment>())
    }

    /** Opens the theme Masters and answers its way to the last question. */
    private fun toLastQuestion(id: String) {
        openTheme(id, "Masters")
        click(theory(), "next")
        assertTrue(waitFor { fragment<Question7Fragment>() != null })
        click(fragment<Question7Fragment>()!!.requireView(), "trueAnswer")
        assertTrue(waitFor { fragment<ZoomFragment>()?.view != null })

        // the zoom pages: greeting, one per point, then the leave page with next (the GL view draws nothing here)
        val zoom = fragment<ZoomFragment>()!!.requireView()
        val pager = zoom.findViewById<ViewPager2>(R.id.zoom_pager)
        // Three pages means the Masters zoom has one point: 1 greeting + 1 point + 1 leave page.
        assertEquals(3, pager.adapter!!.itemCount)
        assertTrue(AppRun.texts(zoom).containsAll(listOf("Details of the work.", "The centre")))
        // Page index 2 is the leave page, the one with next.
        pager.setCurrentItem(2, false)
        AppRun.idle()
        click(zoom, "next")
        assertTrue(waitFor { fragment<Question6Fragment>() != null })
    }

    @Test
    fun finishingAThemeOfflineLeavesItAndTheThemeScreensGetAnError() {
        toLastQuestion("5105")
        FirebaseFirestore.testOffline(true)
        click(fragment<Question6Fragment>()!!.requireView(), "trueAnswer")
        // the progress can't be saved: the theme closes to the course's themes, which can't reload
        assertTrue(waitFor { fragment<ThemeFragment>() == null && fragment<ThemesFragment>() != null })
        // The ViewModel is taken from the fragment's own store, so it is the instance the fragment
        // itself uses.
        val themes = ViewModelProvider(fragment<ThemesFragment>()!!)[ThemesViewModel::class.java]
        assertTrue(waitFor { themes.errorMessage.value == "The themes could not be loaded" })
        // Still offline, so opening a theme must end with the theme screen's ViewModel holding an
        // error.
        tap("Origins")
        assertTrue(waitFor { ViewModelProvider(fragment<ThemeFragment>()!!)[ThemeViewModel::class.java].errorMessage.value != null })
    }

    @Test
    fun aThemeWhoseCompletionFailsToSaveStillLetsTheUserGoOn() {
        toLastQuestion("5106")
        // the network drops once the theme's last step is stored, as the finish screen opens and before it saves the theme
        (AppRun.current() as FragmentActivity).supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
                if (f is FinishThemeFragment) FirebaseFirestore.testOffline(true)
            }
        }, true)
        click(fragment<Question6Fragment>()!!.requireView(), "trueAnswer")
        // The only check: nextButton becomes enabled even though the theme's save has failed.
        assertTrue(waitFor { fragment<FinishThemeFragment>()?.view?.findViewById<View>(R.id.nextButton)?.isEnabled == true })
    }

    @Test
    fun aThemeItemStoredWithoutItsQuestionIsLeftOut() {
        // an item ahead of the theme's first one, stored with no question
        FirebaseFirestore.getInstance().collection("groups").document("g2").collection("courses").document("c3")
            .collection("themes").document("t1").collection("themeItems").document("i0").set(mapOf("_index" to -1, "type" to 0))
        // No further assertion: openTheme's wait for the theory view is the whole check that the
        // item without a question is skipped.
        openTheme("5107", "Origins", "Cubism")
    }

    @Test
    fun aSubscriberSeesNoAds() {
        // openTheme is not used here, because the ad setting has to be changed between sign-in and
        // opening the course.
        Screens.signIn("5103")
        prefs().setShowAd(false)
        tap("Renaissance")
        AppRun.click("openCourseButton")
        tap("Origins")
        assertTrue(waitFor { fragment<BlocksFragment>()?.view != null })
        val theory = theory()
        assertTrue(texts().contains("An example work"))
        assertFalse(texts().contains("Ad"))
        click(theory, "next")
        assertTrue(waitFor { fragment<Question7Fragment>() != null })
        val ads = InterstitialAd.testShown()
        val question = fragment<Question7Fragment>()!!.requireView()
        // A wrong answer and a retry must leave the shown-ad count where it was.
        click(question, "falseAnswer")
        click(question, "tryAgainButton")
        assertEquals(ads, InterstitialAd.testShown())
    }

    @Test
    fun theInviteSheetShowsOnceAfterThreeThemesOfACourse() {
        // Sets up a returning user who already owns Surrealism (g2/c4) and has three themeDone
        // entries for it.
        Screens.returningUser("5104", listOf(Screens.course("g2", "c4", 3, "Surrealism")), listOf(
            Screens.themeDone("g2", "c4", "t1", 4), Screens.themeDone("g2", "c4", "t2", 4), Screens.themeDone("g2", "c4", "t3", 2)))
        Screens.signIn("5104")
        tap("Surrealism")
        assertTrue(waitFor { texts().contains("3/4") })
        tap("Dreams")
        assertNotNull(fragment<ThemeFragment>())
        assertTrue(waitFor { dialog<InviteRecommendationBottomSheet>() != null })
        click(root(dialog<InviteRecommendationBottomSheet>()!!), "closeButton")
        // Going back and opening the same theme again must not bring the invite sheet back a
        // second time.
        AppRun.current().onBackPressed()
        AppRun.idle()
        tap("Dreams")
        assertNotNull(fragment<ThemeFragment>())
        assertNull(dialog<InviteRecommendationBottomSheet>())
    }
}
