package wta.com.picatrebax

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import wta.com.picatrebax.adapter.ImageQuestionAdapter
import wta.com.picatrebax.adapter.TheoryProgressAdapter
import wta.com.picatrebax.custom_view.DashedProgressBar
import wta.com.picatrebax.firesrore.FirestoreRepository
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener
import wta.com.picatrebax.firesrore.models.User
import wta.com.picatrebax.fragment.Question0Fragment
import wta.com.picatrebax.fragment.Question1Fragment
import wta.com.picatrebax.listener.AnswerListener
import wta.com.picatrebax.listener.OneTwoListener
import wta.com.picatrebax.repository.SharedPreferencesRepo

@RunWith(RobolectricTestRunner::class)
class QuestionsTest {

    @Test
    fun eachKindOfQuestionTakesWrongThenRightAnswers() {
        Screens.signIn("6101")
        Play.tap("Impressionism")
        AppRun.click("openCourseButton")
        Play.tap("Light and colour")
        val kinds = ArrayList<String>()
        while (Play.toQuestion()) {
            val question = Play.content()!!
            val kind = question.javaClass.simpleName
            kinds.add(kind)
            // Taken before answering, so only this question's reports are counted.
            val calls = Play.counted(question)
            Play.answerWrong(question)
            // A wrong answer keeps the same question and offers try-again only.
            assertTrue(kind, Play.content() === question && Play.shown(question, "tryAgainButton"))
            assertFalse(kind, Play.shown(question, "hintButton") || Play.shown(question, "nextButton"))
            // Try-again puts the hint button in its place.
            Play.press(question, "tryAgainButton")
            assertTrue(kind, Play.shown(question, "hintButton") && !Play.shown(question, "tryAgainButton"))
            if (kind == "Question5Fragment") {
                // pages take the shape of the slimmest picture named in the seed (500x400 of the 400x300 ones)
                val page = (question.requireView().findViewById<ViewPager>(Play.id("viewPager")).adapter as ImageQuestionAdapter).getItem(0)
                val image = page.requireView().findViewById<View>(Play.id("image"))
                assertEquals("500:400", (image.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio)
            }
            // Looked up before the right answer, since the theme shows the next item after it.
            val tryAgain = question.requireView().findViewById<View>(Play.id("tryAgainButton"))
            Play.answerRight(question)
            assertTrue(kind, Play.content() !== question)
            // questions 4, 8 and 9 once showed try-again (and skip) after a right answer too
            if (kind in listOf("Question4Fragment", "Question8Fragment", "Question9Fragment")) assertEquals(kind, View.GONE, tryAgain.visibility)
            // one wrong and one right report each: try-again's uncheck and the shown answer's re-check counted again
            if (calls != null) assertEquals(kind, listOf("wrong", "right"), calls)
        }
        // All ten kinds, Question0 to Question9 in that order, and then the theme's finish screen.
        assertEquals("FinishThemeFragment", Play.screen().javaClass.simpleName)
        assertEquals((0..9).map { "Question${it}Fragment" }, kinds)
    }

    @Test
    fun aFinishedThemeReopensItsPictureQuestionsSolved() {
        // Course c1 of group g1 has 2 themes; its theme t1 is done at 20 of 20 steps.
        Screens.returningUser("6103", listOf(Screens.course("g1", "c1", 2, "Impressionism")), listOf(Screens.themeDone("g1", "c1", "t1", 20)))
        Screens.signIn("6103")
        Play.tap("Impressionism")
        Play.tap("Light and colour")
        // the strip's sixth and twelfth steps (as a tap on them selects) are questions 2 and 5, answered before:
        // they open with the answer shown
        for ((step, kind) in listOf(5 to "Question2Fragment", 11 to "Question5Fragment")) {
            (AppRun.current().findViewById<RecyclerView>(Play.id("progressLayout")).adapter as TheoryProgressAdapter).selectItem(step)
            AppRun.idle(500)
            val question = Play.content()!!
            assertEquals(kind, question.javaClass.simpleName)
            // A solved question shows next and no answer button.
            assertTrue(kind, Play.shown(question, "nextButton") && !Play.shown(question, "answerButton"))
        }
    }

    @Test
    fun hintCostsTenCoinsOrAVideoAndNeedsTheCoins() {
        Screens.signIn("6102")
        Play.tap("Cubism")
        AppRun.click("openCourseButton")
        // 100 for the new account less the price of opening Cubism.
        assertEquals(20, Play.prefs().getCoin())
        // Backs out until the course list that shows Impressionism is on screen.
        while ("Impressionism" !in AppRun.texts(AppRun.current())) Play.back()
        Play.tap("Impressionism")
        AppRun.click("openCourseButton")
        Play.tap("Light and colour")
        // Each hint takes 10 coins: 20 → 10 → 0, in the prefs and in Firestore alike.
        for (left in listOf(10, 0)) {
            Play.toQuestion()
            val question = Play.content()!!
            Play.press(question, "hintButton")
            Play.sheetPress("coinButton")
            assertEquals(left, Play.prefs().getCoin())
            assertEquals(left, Play.user("6102").coinsCount)
            assertTrue(Play.shown(question, "nextButton") && !Play.shown(question, "hintButton"))
            Play.press(question, "nextButton")
        }
        Play.toQuestion()
        val question = Play.content()!!
        Play.press(question, "hintButton")
        // With 0 coins the coin button brings up another sheet; ignoring it spends nothing and
        // shows no next button.
        Play.sheetPress("coinButton")
        Play.sheetPress("ignoreButton")
        assertEquals(0, Play.prefs().getCoin())
        assertEquals(0, Play.user("6102").coinsCount)
        assertFalse(Play.shown(question, "nextButton"))
        Play.press(question, "hintButton")
        // The video hint needs no coins and shows the answer.
        Play.sheetPress("adButton")
        assertTrue(Play.shown(question, "nextButton") && !Play.shown(question, "answerButton"))
        assertEquals(0, Play.prefs().getCoin())
    }

    @Test
    fun aProgressBarWithNoSectionsDrawsNothing() {
        // a layout without app:sectionsCount, or a theme whose question count is 0
        val bar = DashedProgressBar(Play.context, null)
        bar.layout(0, 0, 300, 10)
        val bitmap = Bitmap.createBitmap(300, 10, Bitmap.Config.ARGB_8888)
        bar.draw(Canvas(bitmap))
        // The centre pixel stays 0, fully transparent.
        assertEquals(0, bitmap.getPixel(150, 5))
    }
}

/** Plays the theme and final-test screens as a user does: taps, answers, sheets. Used by QuestionsTest and FinalTestTest. */
internal object Play {

    /**
     * Answers are numbered from 1; index n - 1 gives the view id prefix, e.g. "3" → "thirdAnswer".
     */
    private val ORDINALS = listOf("first", "second", "third", "fourth")

    val context: Context get() = ApplicationProvider.getApplicationContext()

    fun prefs() = SharedPreferencesRepo(context)

    /** The user's document as the app reads it. */
    fun user(account: String): User {
        var user: User? = null
        FirestoreRepository().getUser(account, object : ItemLoadingListener<User> {
            override fun onItemLoaded(item: User) { user = item }
            override fun onLoadingError() {}
        })
        // The callback runs during this idle; user!! fails if the load has not finished or
        // reported an error.
        AppRun.idle(200)
        return user!!
    }

    fun id(name: String) = context.resources.getIdentifier(name, "id", context.packageName)

    /** For a single-choice question [c], the wrong and right answers it reports from now on, in order; null for the others. */
    fun counted(c: Fragment): List<String>? {
        val calls = ArrayList<String>()
        val wrong = object : OneTwoListener { override fun wrong() { calls.add("wrong") } }
        // Delegates every other method and still calls the wrapped correctAnswer, so the question
        // goes on as usual.
        fun right(l: AnswerListener) = object : AnswerListener by l { override fun correctAnswer() { calls.add("right"); l.correctAnswer() } }
        // Only questions 0 and 1 take these two listeners.
        when (c) {
            is Question0Fragment -> { c.listener = right(c.listener); c.wrongListener = wrong }
            is Question1Fragment -> { c.listener = right(c.listener); c.wrongListener = wrong }
            else -> return null
        }
        return calls
    }

    /** The screen shown in the app's navigation host. */
    fun screen(): Fragment = (AppRun.current() as AppCompatActivity).supportFragmentManager
        .findFragmentById(id("navFragment"))!!.childFragmentManager.primaryNavigationFragment!!

    /** The theory, zoom or question that the theme or test shows. */
    fun content(): Fragment? = screen().childFragmentManager.fragments.lastOrNull { it.view?.isShown == true }

    fun shown(fragment: Fragment, name: String) = fragment.requireView().findViewById<View>(id(name))?.isShown == true

    /** Clicks the view [name] of [fragment], as a user's tap. */
    fun press(fragment: Fragment, name: String) {
        val view = fragment.requireView().findViewById<View>(id(name))
        // Fails with the screen's texts so the message shows what was on screen instead.
        check(view != null && view.isShown && view.isEnabled) { "$name not shown on ${fragment.javaClass.simpleName}: " + AppRun.texts(AppRun.current()) }
        view.performClick()
        AppRun.idle(200)
    }

    /** Clicks the view [name] of the bottom sheet on top of the screen. */
    fun sheetPress(name: String) {
        val sheet = screen().childFragmentManager.fragments.filterIsInstance<BottomSheetDialogFragment>()
            .lastOrNull { it.dialog?.isShowing == true } ?: error("no sheet for $name")
        val view = sheet.dialog!!.findViewById<View>(id(name))
        check(view != null && view.isShown) { "$name not shown on ${sheet.javaClass.simpleName}" }
        view.performClick()
        AppRun.idle()
    }

    /** The system back button. */
    fun back() {
        AppRun.current().onBackPressed()
        AppRun.idle(800)
    }

    /** Taps the card or row that shows [text], waiting up to 6 s for it. */
    fun tap(text: String) {
        fun find(v: View): View? {
            // Hidden subtrees are skipped, so text on off-screen pages never matches.
            if (!v.isShown) return null
            if (v is TextView && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        val end = System.currentTimeMillis() + 6000
        var v = find(AppRun.current().window.decorView)
        while (v == null && System.currentTimeMillis() < end) { AppRun.idle(300); v = find(AppRun.current().window.decorView) }
        var target: View = v ?: error("no $text on " + AppRun.texts(AppRun.current()))
        // Climbs to the nearest clickable ancestor; throws if the climb reaches the window root
        // first.
        while (!target.isClickable) target = target.parent as View
        target.performClick()
        AppRun.idle(1000)
    }

    /** Studies the theme's theory and zoom items until a question shows; false once the theme has ended. */
    fun toQuestion(): Boolean {
        // Gives up after 20 s, and then returns false like a finished theme.
        val end = System.currentTimeMillis() + 20000
        while (screen().javaClass.simpleName == "ThemeFragment" && System.currentTimeMillis() < end) {
            val c = content()
            when (c?.javaClass?.simpleName) {
                null -> AppRun.idle(200)
                "BlocksFragment" -> { pagesLoaded(c); if (shown(c, "next")) press(c, "next") }
                // the zoom's last page holds its next button
                "ZoomFragment" -> {
                    val pager = c.requireView().findViewById<ViewPager2>(id("zoom_pager"))
                    // Jumps with no scroll animation, so a short idle settles it.
                    pager.setCurrentItem(pager.adapter!!.itemCount - 1, false)
                    AppRun.idle(200)
                    press(c, "next")
                }
                else -> return true
            }
        }
        return false
    }

    /** Studies the theme [name] from the course's themes to its end, and goes back to the themes. */
    fun completeTheme(name: String) {
        tap(name)
        while (toQuestion()) answerRight(content()!!)
        AppRun.idle(800)
        AppRun.click("nextButton")
        AppRun.idle(800)
    }

    /** Answers the question [c] right, as its kind asks, and goes on. */
    fun answerRight(c: Fragment) {
        when (c.javaClass.simpleName) {
            "Question0Fragment", "Question1Fragment" -> press(c, ORDINALS[right(c).toInt() - 1] + "Answer")
            "Question2Fragment" -> page(c, right(c).toInt() - 1, "answerButton")
            "Question3Fragment", "Question4Fragment" -> {
                for (n in rights(c)) press(c, ORDINALS[n.toInt() - 1] + "Answer")
                press(c, "answer")
            }
            "Question5Fragment" -> { for (n in rights(c)) tile(c, n.toInt() - 1); press(c, "answerButton") }
            "Question6Fragment", "Question7Fragment" -> press(c, if (right(c) == "true") "trueAnswer" else "falseAnswer")
            else -> pairs(c, listOf("A" to "1", "B" to "2", "C" to "3", "D" to "4"))
        }
        AppRun.idle(300)
        // single-choice questions wait on their next button after a right answer; the others move on at once
        if (c.view != null && shown(c, "nextButton")) press(c, "nextButton")
    }

    /** Answers the question [c] wrong, as a user could. */
    fun answerWrong(c: Fragment) {
        when (c.javaClass.simpleName) {
            "Question0Fragment", "Question1Fragment" -> press(c, ORDINALS[right(c).toInt() % 4] + "Answer")
            "Question2Fragment" -> page(c, right(c).toInt() % 4, "answerButton")
            "Question3Fragment", "Question4Fragment" -> { press(c, ORDINALS[rights(c)[0].toInt() - 1] + "Answer"); press(c, "answer") }
            "Question5Fragment" -> { tile(c, rights(c)[0].toInt() - 1); press(c, "answerButton") }
            "Question6Fragment", "Question7Fragment" -> press(c, if (right(c) == "true") "falseAnswer" else "trueAnswer")
            else -> pairs(c, listOf("A" to "2", "B" to "1", "C" to "3", "D" to "4"))
        }
        AppRun.idle(300)
    }

    private fun page(c: Fragment, index: Int, button: String) {
        c.requireView().findViewById<ViewPager>(id("viewPager")).currentItem = index
        AppRun.idle(200)
        press(c, button)
    }

    private fun tile(c: Fragment, index: Int) {
        val pager = c.requireView().findViewById<ViewPager>(id("viewPager"))
        pager.currentItem = index
        AppRun.idle(200)
        press((pager.adapter as ImageQuestionAdapter).getItem(index), "imageQuestionFragmentLayout")
    }

    private fun pairs(c: Fragment, pairs: List<Pair<String, String>>) {
        for ((left, right) in pairs) { press(c, "answer$left"); press(c, "answer$right") }
        press(c, "answer")
    }

    /**
     * Reads the first declared field whose name starts with "question"; throws if there is none.
     */
    private fun question(c: Fragment): Any =
        c.javaClass.declaredFields.first { it.name.startsWith("question") }.apply { isAccessible = true }.get(c)

    /** The right answer that the question of [c] holds. */
    private fun right(c: Fragment) = question(c).let { it.javaClass.getMethod("getRightAnswer").invoke(it).toString() }

    @Suppress("UNCHECKED_CAST")
    private fun rights(c: Fragment) = question(c).let { it.javaClass.getMethod("getRightAnswers").invoke(it) as List<String> }

    /** Ends the loading of the theory's web pages, as the device's WebView does. */
    private fun pagesLoaded(fragment: Fragment) {
        fun walk(v: View) {
            // Robolectric's WebView loads nothing, so page-finished is reported by hand.
            if (v is WebView) shadowOf(v).webViewClient.onPageFinished(v, "file:///android_asset/")
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(fragment.requireView())
        AppRun.idle(200)
    }
}
