/*
 * Robolectric tests cover a course's final test: the start prompt, hints, pass and fail results,
 * retries, the reward being paid only once, and failures to load or save. Play helpers tap rows,
 * answer questions and press sheet buttons. finishThemes reaches the test by studying both themes
 * on this device. returningWithThemesDone reaches it by writing a user document whose progress
 * sign-in copies into Room. takeTest answers each new question fragment while TestFragment is on
 * screen. The @After method turns offline mode off.
 */
package wta.com.picatrebax

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import wta.com.picatrebax.room.CoursesDatabase
import wta.com.picatrebax.view_model.TestViewModel

@RunWith(RobolectricTestRunner::class)
class FinalTestTest {

    /** A test that went offline leaves the store offline for the next one's own writes. */
    @After
    fun online() = FirebaseFirestore.testOffline(false)

    /** Signs in, opens the free course Impressionism and studies both its themes through. */
    private fun finishThemes(account: String) {
        Screens.signIn(account)
        Play.tap("Impressionism")
        AppRun.click("openCourseButton")
        Play.completeTheme("Light and colour")
        Play.completeTheme("Masters")
    }

    /** An account that finished both themes of Impressionism on another device signs in here (sign-in copies that
     *  progress into Room) and opens the course. */
    private fun returningWithThemesDone(account: String) {
        // One themeProgress entry with progress equal to maxProgress and completed set, i.e. a
        // finished theme.
        fun done(theme: String, steps: Int) = mapOf("groupId" to "g1", "courseId" to "c1", "themeId" to theme,
            "progress" to steps, "maxProgress" to steps, "completed" to true)
        // Written before sign-in, so sign-in finds this progress and opened course.
        FirebaseFirestore.getInstance().collection("users").document(account).set(mapOf(
            "id" to account, "email" to "$account@example.com", "name" to "User $account",
            "coinsCount" to 100, "expCount" to 20, "level" to 1, "themeProgress" to listOf(done("t1", 20), done("t2", 4)),
            "openedCourses" to listOf(mapOf("id" to "c1", "groupId" to "g1", "themesCount" to 2,
                "imageData" to "gs://what-tha-art.appspot.com/images/cover.png",
                "nameText" to mapOf("0" to "Impressionism"), "headerText" to mapOf("0" to "Catching the light")))))
        Screens.signIn(account)
        Play.tap("Impressionism")
    }

    /** Answers the final test's questions, the ones numbered in [wrong] wrong (then skipped), and returns the result's texts. */
    private fun takeTest(wrong: Set<Int> = emptySet(), answered: Fragment? = null): List<String> {
        // last is the question already answered. Play.content can return null or that same
        // fragment while the next question loads, so the loop idles 200 ms and polls again. n
        // counts questions from 0. Questions whose number is in [wrong] are answered wrong and
        // then skipped.
        var last: Fragment? = answered
        var n = 0
        while (Play.screen().javaClass.simpleName == "TestFragment") {
            val c = Play.content()
            if (c == null || c === last) { AppRun.idle(200); continue }
            last = c
            if (n++ in wrong) { Play.answerWrong(c); Play.press(c, "skipButton") } else Play.answerRight(c)
        }
        // Lets the result screen load before its texts are read.
        AppRun.idle(1000)
        return AppRun.texts(AppRun.current())
    }

    private fun screenName() = Play.screen().javaClass.simpleName

    @Test
    fun passingTheFinalTestCompletesTheCourse() {
        finishThemes("7101")
        Play.tap("Final test")
        assertTrue(AppRun.texts(AppRun.current()).contains("Start the final test?"))
        AppRun.click("cancelButton")
        assertEquals("ThemesFragment", screenName())
        Play.tap("Final test")
        AppRun.click("startButton")
        val coins = Play.prefs().getCoin()
        val exp = Play.prefs().getExp()
        // a hint as in a theme: 10 coins, and the answer shown counts
        val first = Play.content()!!
        // A hint costs 10 coins, as it does in a theme.
        Play.press(first, "hintButton")
        Play.sheetPress("coinButton")
        assertEquals(coins - 10, Play.prefs().getCoin())
        Play.press(first, "nextButton")
        // The first question is passed as already answered, so the loop starts from the second.
        val result = takeTest(answered = first)
        assertTrue(result.toString(), result.containsAll(listOf("The course is finished", "Perfect score!", "+20 artcoins", "+50 experience")))
        // −10 for the hint and +20 reward gives coins + 10.
        assertEquals(coins + 10, Play.prefs().getCoin())
        assertEquals(exp + 50, Play.prefs().getExp())
        val course = Play.user("7101").openedCourses.single { it.id == "c1" }
        // 5 of 5 correct is stored on the course in the user document.
        assertEquals(5 to 5, course.correctAnswerCount to course.finalTestQuestionsCount)
        assertEquals(coins + 10, Play.user("7101").coinsCount)
        assertTrue(CoursesDatabase.getInstance(Play.context).courseDao().getCourse("g1", "c1").blockingGet().isCourseCompleted())
        AppRun.click("myOpenCoursesButton")
        Play.tap("Completed")
        assertTrue(AppRun.texts(AppRun.current()).containsAll(listOf("You have no courses in progress", "Impressionism")))
    }

    @Test
    fun leavingAsksFailingOffersRetryAndTheRewardIsPaidOnce() {
        returningWithThemesDone("7102")
        Play.tap("Final test")
        AppRun.click("startButton")
        // Back during the test asks first. Continue stays on the test, and leave returns to the
        // themes.
        Play.answerRight(Play.content()!!)
        Play.back()
        Play.sheetPress("continueButton")
        assertEquals("TestFragment", screenName())
        Play.back()
        Play.sheetPress("leaveButton")
        assertEquals("ThemesFragment", screenName())
        Play.back()
        assertEquals("AllGroupsFragment", screenName())

        Play.tap("Impressionism")
        Play.tap("Final test")
        AppRun.click("startButton")
        val coins = Play.prefs().getCoin()
        // 3 of 5 is 60 %, not above it
        val failed = takeTest(wrong = setOf(1, 4))
        assertTrue(failed.toString(), failed.contains("Test not passed"))
        assertEquals(coins, Play.prefs().getCoin())
        assertFalse(CoursesDatabase.getInstance(Play.context).courseDao().getCourse("g1", "c1").blockingGet().isCourseCompleted())

        AppRun.click("tryAgainBlueButton")
        // With 4 of 5 right the course is finished, but the reward is 16 coins and 40 experience,
        // against 20 and 50 for 5 of 5.
        val passed = takeTest(wrong = setOf(4))
        assertTrue(passed.toString(), passed.containsAll(listOf("The course is finished", "+16 artcoins", "+40 experience")))
        assertEquals(coins + 16, Play.prefs().getCoin())

        // A third run passes again but shows only Test passed, and the coins stay at coins + 16
        // locally and on the account.
        AppRun.click("tryAgainWhiteButton")
        val again = takeTest(wrong = setOf(0))
        assertTrue(again.toString(), again.contains("Test passed"))
        assertEquals(coins + 16, Play.prefs().getCoin())
        assertEquals(coins + 16, Play.user("7102").coinsCount)
    }

    @Test
    fun aFinalTestThatFailsToLoadGivesAnError() {
        returningWithThemesDone("7103")
        Play.tap("Final test")
        // Offline only after the prompt opened, so loading the questions fails, the error is shown
        // and TestFragment stays on screen.
        FirebaseFirestore.testOffline(true)
        AppRun.click("startButton")
        assertEquals("TestFragment", screenName())
        assertEquals("The final test could not be loaded", ViewModelProvider(Play.screen())[TestViewModel::class.java].errorMessage.value)
    }

    @Test
    fun aResultThatFailsToSaveIsNotShownAsFinished() {
        returningWithThemesDone("7104")
        Play.tap("Final test")
        AppRun.click("startButton")
        val coins = Play.prefs().getCoin()
        // Waiting for the first question means the questions loaded before going offline, so only
        // saving the result fails.
        Play.content()!!
        FirebaseFirestore.testOffline(true)
        val result = takeTest()
        assertFalse(result.toString(), result.contains("The course is finished"))
        assertEquals(coins, Play.prefs().getCoin())
        Play.back()
        assertEquals("ThemesFragment", screenName())
    }
}
