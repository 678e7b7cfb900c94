package wta.com.picatrebax

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import wta.com.picatrebax.repository.SharedPreferencesRepo

/** Steps a user takes on the course and theme screens, on top of AppRun (issues 4 and 5). */
object Screens {

    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** Starts the app past the intro and signs in with a new account [id]; ends on the All groups tab. */
    fun signIn(id: String) {
        // Marks the intro as seen, so sign-in goes straight to the main screen.
        SharedPreferencesRepo(context).setTutorialShowed(true)
        AppRun.launch()
        AppRun.signIn(id)
        AppRun.idle(1000)
    }

    /** Stores an account [id] in Firestore with the courses it opened and its theme progress, as a user who
     *  studied on another device; signing in with it copies both into Room. */
    fun returningUser(id: String, courses: List<Map<String, Any>>, progress: List<Map<String, Any>>) {
        // set replaces the whole document; the account starts with 100 coins.
        FirebaseFirestore.getInstance().collection("users").document(id).set(mapOf(
            "id" to id, "email" to "$id@example.com", "name" to "User $id", "openedCourses" to courses,
            "themeProgress" to progress, "coinsCount" to 100, "expCount" to 0, "level" to 1))
    }

    fun course(groupId: String, courseId: String, themesCount: Int, name: String): Map<String, Any> = mapOf(
        "id" to courseId, "groupId" to groupId, "themesCount" to themesCount, "imageData" to "gs://what-tha-art.appspot.com/images/cover.png",
        "nameText" to mapOf("0" to name), "headerText" to mapOf("0" to name))

    fun themeDone(groupId: String, courseId: String, themeId: String, steps: Int): Map<String, Any> = mapOf(
        "groupId" to groupId, "courseId" to courseId, "themeId" to themeId,
        "progress" to steps, "maxProgress" to steps, "completed" to true)

    /** Every fragment of the top activity, child fragments included. */
    fun fragments(): List<Fragment> {
        // Depth first, each fragment before its children.
        fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        return all((AppRun.current() as FragmentActivity).supportFragmentManager)
    }

    /**
     * Skips removed fragments; the last one is the most recently added.
     */
    inline fun <reified T : Fragment> fragment(): T? = fragments().filterIsInstance<T>().lastOrNull { it.isAdded }

    /** The shown dialog of type [T], if any (a bottom sheet lives in its own window). */
    inline fun <reified T : DialogFragment> dialog(): T? =
        fragments().filterIsInstance<T>().lastOrNull { it.dialog?.isShowing == true }

    /** Taps the row that shows [text], as a finger on the text would: the first clickable view holding it. */
    fun tap(text: String) {
        var found: View? = null
        // Waits up to waitFor's default 6000 ms for the text to show.
        waitFor { found = find(AppRun.current().window.decorView) { it is TextView && it.text.toString() == text }; found != null }
        var v: View? = found ?: throw IllegalArgumentException("no text $text on ${AppRun.current().javaClass.simpleName}")
        // Climbs to the first ancestor with a click listener; v!! fails if none has one up to the
        // root.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        AppRun.idle()
    }

    /** Clicks the view [id] inside [root] (a fragment's view or a dialog's window). */
    fun click(root: View, id: String) {
        val view = root.findViewById<View>(root.resources.getIdentifier(id, "id", context.packageName))
            ?: throw IllegalArgumentException("no view $id")
        view.performClick()
        AppRun.idle()
    }

    fun root(dialog: DialogFragment): View = dialog.dialog!!.window!!.decorView

    fun find(v: View, hidden: Boolean = false, match: (View) -> Boolean): View? {
        // hidden = true also searches views that are not shown.
        if (!hidden && !v.isShown) return null
        if (match(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), hidden, match)?.let { return it }
        return null
    }

    /** Idles until [done] holds, for at most [ms]; returns whether it held. */
    fun waitFor(ms: Long = 6000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        // done is checked before each idle, so one that already holds returns at once; false comes
        // only after a check past the deadline.
        while (!done()) {
            if (System.currentTimeMillis() > end) return false
            AppRun.idle(200)
        }
        return true
    }

    fun user(id: String): DocumentSnapshot =
        FirebaseFirestore.getInstance().collection("users").document(id).get().result!!

    fun prefs() = SharedPreferencesRepo(context)
}
