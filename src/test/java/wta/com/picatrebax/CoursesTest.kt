/*
 * Robolectric tests cover the course catalogue: group and course lists, course pages, opening paid
 * courses for coins, the guest sign-in redirect, the locked final-test card, and rating with
 * feedback. Screens helpers find views, fragments and dialogs. waitFor polls until data loaded
 * from FirebaseFirestore and Room reaches the screen. testOffline(true) makes store calls fail,
 * and the @After method turns it off again. Assertions check the visible texts, the local
 * preferences, the Room course table and the user document in the store. Test data added to the
 * store is reverted in finally.
 */
package wta.com.picatrebax

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.play.core.review.ReviewManager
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
import org.robolectric.shadows.ActivityReflector
import org.robolectric.util.reflector.Reflector.reflector
import wta.com.picatrebax.Screens.click
import wta.com.picatrebax.Screens.dialog
import wta.com.picatrebax.Screens.fragment
import wta.com.picatrebax.Screens.prefs
import wta.com.picatrebax.Screens.root
import wta.com.picatrebax.Screens.tap
import wta.com.picatrebax.Screens.user
import wta.com.picatrebax.Screens.waitFor
import wta.com.picatrebax.activity.AuthBackActivity
import wta.com.picatrebax.activity.FeedbackActivity
import wta.com.picatrebax.activity.MainActivity
import wta.com.picatrebax.adapter.ThemeInCourseAdapter
import wta.com.picatrebax.bottom_sheet.LockedTestBottomSheet
import wta.com.picatrebax.bottom_sheet.NoCoinsMainBottomSheet
import wta.com.picatrebax.bottom_sheet.RateBottomSheet
import wta.com.picatrebax.bottom_sheet.WelcomeBackBottomSheet
import wta.com.picatrebax.fragment.AllGroupsFragment
import wta.com.picatrebax.fragment.CourseFragment
import wta.com.picatrebax.fragment.CoursesFragment
import wta.com.picatrebax.fragment.StartFinalTestFragment
import wta.com.picatrebax.fragment.ThanksDialogFragment
import wta.com.picatrebax.fragment.ThemesFragment
import wta.com.picatrebax.firesrore.models.Theme
import wta.com.picatrebax.listener.ISelectListener
import wta.com.picatrebax.room.CoursesDatabase
import wta.com.picatrebax.view_model.AllGroupsViewModel
import wta.com.picatrebax.view_model.CourseViewModel
import wta.com.picatrebax.view_model.CoursesViewModel

/** Issue 4: browse and open courses, the course's themes, rating and feedback. */
@RunWith(RobolectricTestRunner::class)
class CoursesTest {

    /** A test that went offline leaves the store offline for the next one's own writes. */
    @After
    fun online() = FirebaseFirestore.testOffline(false)

    /**
     * The visible texts of the current activity.
     */
    private fun texts() = AppRun.texts(AppRun.current())

    /**
     * Taps the course, presses its open button, then waits until ThemesFragment shows the Final
     * test row, meaning the theme list has loaded.
     */
    private fun openCourse(name: String) {
        tap(name)
        AppRun.click("openCourseButton")
        waitFor { fragment<ThemesFragment>() != null && texts().contains("Final test") }
    }

    @Test
    fun showAllListsTheGroupsCoursesAndOpensAnUnopenedOne() {
        Screens.signIn("4101")
        AppRun.click("Show all")
        assertNotNull(fragment<CoursesFragment>())
        // The list only holds the first group's courses, so Cubism, a course of another group,
        // must be absent.
        assertTrue(waitFor { texts().containsAll(listOf("Painting", "Impressionism", "Renaissance", "60 artcoins")) })
        assertFalse(texts().contains("Cubism"))
        // An unopened course leads to the course page with its Open course button, not to the
        // themes.
        tap("Renaissance")
        assertNotNull(fragment<CourseFragment>())
        assertTrue(waitFor { texts().containsAll(listOf("Open course", "Origins", "Masters")) })
    }

    @Test
    fun aGroupWithNoCoursesLeavesTheOthersListedAndShowsAllAsAnEmptyList() {
        // Adds a group g9 with _index 9, placed third after the two existing groups. It has no
        // courses.
        val architecture = FirebaseFirestore.getInstance().collection("groups").document("g9")
        architecture.set(mapOf("_index" to 9, "name" to mapOf("0" to "Architecture")))
        try {
            Screens.signIn("4112")
            assertTrue(waitFor { texts().containsAll(listOf("Painting", "Impressionism", "Renaissance")) })
            val groups = fragment<AllGroupsFragment>()!!.requireView().findViewById<RecyclerView>(R.id.allGroupsRecycler)
            // Scrolls so that the third row is bound before its view holder is looked up; the !!
            // fails the test if that row has no holder.
            groups.scrollToPosition(2)
            AppRun.idle()
            val row = groups.findViewHolderForAdapterPosition(2)!!.itemView
            assertEquals("Architecture", row.findViewById<TextView>(R.id.groupName).text.toString())
            click(row, "showAllButton")
            // The list must equal an empty list rather than stay null, which means the load
            // finished and found no courses.
            assertTrue(waitFor { fragment<CoursesFragment>()?.let { ViewModelProvider(it)[CoursesViewModel::class.java].coursesLiveData.value } == emptyList<Any>() })
        } finally {
            // with no _index the group drops out of the ordered list that the other tests load
            architecture.set(mapOf("name" to mapOf("0" to "Architecture")))
        }
    }

    @Test
    fun aCourseRowReusedForTheFinalTestNoLongerReportsItsTheme() {
        // the course page passes no listener, so the row is bound here as a list with one would bind it
        val picked = ArrayList<Theme>()
        // A list of one theme with a listener that records what it reports.
        val adapter = ThemeInCourseAdapter(Screens.context, listOf(Theme().apply { id = "t1"; imageData = "cover.png" }),
            object : ISelectListener<Theme> { override fun onSelected(selectedItem: Theme) { picked.add(selectedItem) } })
        val holder = adapter.createViewHolder(FrameLayout(Screens.context), 0)
        adapter.bindViewHolder(holder, 0)
        // Position 1 is past the single theme, so this rebinding turns the same row into the
        // final-test card.
        adapter.bindViewHolder(holder, 1) // scrolled: the same row now shows the final test
        holder.itemView.findViewById<View>(R.id.nameText).performClick()
        // The click on the reused row must not report the theme it showed before.
        assertEquals(emptyList<Theme>(), picked)
    }

    @Test
    fun groupsOrTheirCoursesFailingToLoadGiveAnError() {
        Screens.signIn("4109")
        val main = AppRun.current()
        val groups = ViewModelProvider(fragment<AllGroupsFragment>()!!)[AllGroupsViewModel::class.java]
        // back on the screen the groups load again, and then each group's courses fail
        reflector(ActivityReflector::class.java, main).performPause()
        reflector(ActivityReflector::class.java, main).performResume(false, "test")
        FirebaseFirestore.testOffline(true)
        AppRun.idle()
        assertEquals("The courses of a group could not be loaded", groups.errorMessage.value)
        // After the next resume while still offline, the groups request itself fails and the
        // message changes to the groups error.
        AccountTest.resumeAfterReturn(main)
        assertEquals("The groups could not be loaded", groups.errorMessage.value)
    }

    @Test
    fun aCourseOrAGroupsCoursesFailingToLoadGiveAnError() {
        Screens.signIn("4110")
        // Offline before tapping, so the course page's own load fails. The same holds for the
        // group's course list after going back.
        FirebaseFirestore.testOffline(true)
        tap("Renaissance")
        assertTrue(waitFor { fragment<CourseFragment>()?.let { ViewModelProvider(it)[CourseViewModel::class.java].errorMessage.value } != null })
        AppRun.current().onBackPressed()
        AppRun.idle()
        AppRun.click("Show all")
        assertTrue(waitFor { fragment<CoursesFragment>()?.let { ViewModelProvider(it)[CoursesViewModel::class.java].errorMessage.value } != null })
    }

    @Test
    fun openingWithEnoughCoinsTakesTheCostAndShowsItsThemesFromThenOn() {
        Screens.signIn("4102")
        openCourse("Renaissance")
        // The course is now in progress, and its themes and the Final test row appear.
        assertTrue(texts().toString(), texts().containsAll(listOf("Renaissance", "0/3", "Origins", "Masters", "Final test")))
        assertNull(dialog<RateBottomSheet>()) // no course completed yet: no rate prompt
        // 100 − 60 = 40 coins, both locally and on the account.
        assertEquals(40, prefs().getCoin())
        assertEquals(40L, user("4102").getLong("coinsCount"))
        // openedCourses must hold exactly one entry, with id c2.
        assertEquals("c2", (user("4102").get("openedCourses") as List<*>).map { (it as Map<*, *>)["id"] }.single())
        assertEquals(2, CoursesDatabase.getInstance(Screens.context).courseDao().getCourse("g1", "c2").blockingGet().themesCount)
        // back leaves the bought course, with no second purchase offered
        AppRun.current().onBackPressed()
        AppRun.idle()
        assertNotNull(fragment<AllGroupsFragment>())
        tap("My courses")
        assertTrue(waitFor { texts().contains("Renaissance") })
        tap("All courses")
        // A second tap on the bought course goes straight to its themes, and the balance stays 40.
        tap("Renaissance")
        assertNotNull(fragment<ThemesFragment>())
        assertEquals(40, prefs().getCoin())
    }

    @Test
    fun tooFewCoinsShowTheNoCoinsSheetAndTakeNothing() {
        Screens.signIn("4103")
        // Opening Renaissance first leaves 40 coins, less than Cubism costs.
        openCourse("Renaissance")
        AppRun.current().onBackPressed()
        AppRun.idle()
        tap("Cubism")
        AppRun.click("openCourseButton")
        assertTrue(waitFor { dialog<NoCoinsMainBottomSheet>() != null })
        assertNotNull(fragment<CourseFragment>())
        assertEquals(40, prefs().getCoin())
        assertEquals(40L, user("4103").getLong("coinsCount"))
        // getCourse fails when no row exists. Mapping to true and turning the error into false
        // asserts that no Room row for c3 was written.
        assertFalse(CoursesDatabase.getInstance(Screens.context).courseDao().getCourse("g2", "c3").map { true }.onErrorReturnItem(false).blockingGet())
    }

    @Test
    fun aGuestOpeningACourseIsAskedToSignInAndAReturningAccountIsWelcomedBack() {
        // Stores an account that has opened Surrealism and completed one of its themes.
        Screens.returningUser("4108", listOf(Screens.course("g2", "c4", 3, "Surrealism")), listOf(Screens.themeDone("g2", "c4", "t1", 4)))
        prefs().setTutorialShowed(true)
        AppRun.launch()
        // startNow enters the app without an account.
        AppRun.click("startNow")
        tap("Renaissance")
        AppRun.click("openCourseButton")
        assertTrue(AppRun.current() is AuthBackActivity)
        AppRun.signIn("4108") // a returning account: AuthBackActivity answers 32
        assertTrue(waitFor { dialog<WelcomeBackBottomSheet>() != null })
        // The course from the returning account must be shown, with its stored progress of 1/4.
        assertTrue(waitFor { texts().containsAll(listOf("Surrealism", "1/4")) })
    }

    @Test
    fun finalTestCardIsLockedUntilEveryThemeIsComplete() {
        // Both Renaissance themes are done, but only one Surrealism theme, so only Renaissance's
        // final test is unlocked.
        Screens.returningUser("4104", listOf(Screens.course("g1", "c2", 2, "Renaissance"), Screens.course("g2", "c4", 3, "Surrealism")),
            listOf(Screens.themeDone("g1", "c2", "t1", 4), Screens.themeDone("g1", "c2", "t2", 4), Screens.themeDone("g2", "c4", "t1", 4)))
        Screens.signIn("4104")
        tap("Surrealism")
        assertTrue(waitFor { texts().containsAll(listOf("1/4", "Dreams")) })
        tap("Final test")
        assertTrue(waitFor { dialog<LockedTestBottomSheet>() != null })
        // Closing the locked sheet must not open the start screen of the test.
        click(root(dialog<LockedTestBottomSheet>()!!), "closeButton")
        assertNull(fragment<StartFinalTestFragment>())

        AppRun.current().onBackPressed()
        AppRun.idle()
        tap("Renaissance")
        assertTrue(waitFor { texts().contains("2/3") })
        tap("Final test")
        assertNull(dialog<LockedTestBottomSheet>())
        assertNotNull(fragment<StartFinalTestFragment>())
    }

    /** Signs in with a course completed, opens a course and gives the rate sheet [stars], which leads to feedback. */
    private fun toFeedback(account: String, stars: Float, text: String) {
        Screens.signIn(account)
        prefs().setCourseCompleted(true)
        openCourse("Renaissance")
        val sheet = dialog<RateBottomSheet>()!!
        root(sheet).findViewById<RatingBar>(R.id.ratingBar).rating = stars
        click(root(sheet), "rateButton")
        assertTrue(AppRun.current() is FeedbackActivity)
        AppRun.current().findViewById<EditText>(R.id.feedbackEditText).setText(text)
    }

    @Test
    fun aMarkOfThreeOrLessLeadsToFeedbackThatIsStoredAndThanked() {
        // Three stars goes to the feedback screen instead of the review.
        toFeedback("4106", 3f, "More pictures, please")
        AppRun.click("sendButton")
        assertTrue(waitFor { dialog<ThanksDialogFragment>() != null })
        // The feedback document is keyed by the account id and keeps the text and the star count.
        // The user document's reviewed field gets the stars too.
        val feedback = FirebaseFirestore.getInstance().collection("feedbacks").document("4106").get().result!!
        assertEquals("More pictures, please", feedback.getString("feedbackText"))
        assertEquals(3L, feedback.getLong("rateStars"))
        assertEquals(3L, user("4106").getLong("reviewed"))
        click(root(dialog<ThanksDialogFragment>()!!), "okButton")
        assertTrue(AppRun.current() is MainActivity)
    }

    @Test
    fun feedbackThatFailsToSendIsNotThankedAndBackStillLeaves() {
        toFeedback("4111", 2f, "Darker pictures")
        // Going offline only after the feedback screen has opened makes only the sending fail.
        FirebaseFirestore.testOffline(true)
        AppRun.click("sendButton")
        AppRun.idle()
        assertNull(dialog<ThanksDialogFragment>())
        AppRun.current().onBackPressed()
        AppRun.idle()
        assertTrue(AppRun.current() is MainActivity)
    }

    @Test
    fun aHighMarkGoesToTheInAppReview() {
        Screens.signIn("4107")
        prefs().setCourseCompleted(true)
        // The number of review flows launched so far, so the assertion below counts exactly one
        // new launch.
        val reviews = ReviewManager.testReviewFlowsLaunched()
        openCourse("Renaissance")
        val sheet = dialog<RateBottomSheet>()!!
        root(sheet).findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        click(root(sheet), "rateButton")
        assertEquals(reviews + 1, ReviewManager.testReviewFlowsLaunched())
        assertTrue(AppRun.current() is MainActivity)
        // The reviewed flag is set asynchronously, hence waitFor.
        assertTrue(waitFor { prefs().isReviewed() })
        assertEquals(4L, user("4107").getLong("reviewed"))
    }
}
