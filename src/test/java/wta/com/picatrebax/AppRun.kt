package wta.com.picatrebax

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import wta.com.picatrebax.activity.SplashActivity
import wta.com.picatrebax.room.CoursesDatabase

/**
 * The host's part of a run under Robolectric: starts activities as Android would, follows the ones
 * the app starts, hands a finished activity's result back to the one that asked for it, lets the
 * main looper and the background threads work, and reads the screen.
 */
object AppRun {

    /**
     * One activity this run started, with the one that asked for it (null for the first) and the
     * request code it asked with. The code is -1 when no result is wanted.
     */
    private class Started(val activity: Activity, val parent: Started?, val intent: Intent, val requestCode: Int)

    private val stack = ArrayList<Started>()

    /** Intents for another app (such as the Google sign-in screen), with the activity that asked. */
    private val outside = ArrayList<Pair<Activity, Intent>>()

    /** Runs the main looper for about [ms] milliseconds of wall time, so Rx and Room threads finish. */
    fun idle(ms: Long = 400) {
        /**
         * Wall time, not looper time: the sleeps give Rx and Room threads real time to post their
         * work. The loop always runs at least once, even for 0 ms.
         */
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        /**
         * Runs what those threads posted during the last sleep.
         */
        shadowOf(Looper.getMainLooper()).idle()
    }

    private var application: Context? = null

    /** Starts the app's activity of [intent] (by default the launcher's) and returns the screen the app ends on. */
    fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setComponent(ComponentName(ApplicationProvider.getApplicationContext(), SplashActivity::class.java))): Activity {
        val app = ApplicationProvider.getApplicationContext<Context>()
        // Robolectric gives each test a new application context, so a change of instance marks a
        // new test.
        if (app !== application) {
            // Each test is a new device: the app's database singleton is not carried over from the last one
            application = app
            // INSTANCE is static, so the receiver is null. The next getInstance opens the new
            // test's database.
            CoursesDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
        // Each launch starts from an empty stack, so an earlier test's activities never receive
        // results.
        stack.clear()
        outside.clear()
        start(intent, null, -1)
        return current()
    }

    private fun start(intent: Intent, parent: Started?, requestCode: Int) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start and resume. The idle then lets its
        // first loads finish before current() looks at it.
        stack.add(Started(Robolectric.buildActivity(cls, intent).setup().get(), parent, intent, requestCode))
        idle()
    }

    /** Follows the activities started and finished so far; returns the one on top. */
    fun current(): Activity {
        while (true) {
            val top = stack.last()
            // Robolectric removes the intent it returns here, so each start is followed only once.
            val next = shadowOf(top.activity).nextStartedActivityForResult
            if (next != null) {
                // An intent with no component goes to another app. It waits in outside until
                // answer() replies to it.
                if (next.intent.component != null) start(next.intent, top, next.requestCode)
                else outside.add(top.activity to next.intent)
                continue
            }
            // The bottom activity is kept even when it is finishing, so there is always a screen
            // to return.
            if (top.activity.isFinishing && stack.size > 1) {
                stack.removeAt(stack.size - 1)
                val parent = top.parent
                // Only a start with a request code of 0 or more expects a result, and a parent
                // that is finishing takes none.
                if (parent != null && top.requestCode >= 0 && !parent.activity.isFinishing) {
                    val child = shadowOf(top.activity)
                    shadowOf(parent.activity).receiveResult(top.intent, child.resultCode, child.resultIntent)
                }
                idle()
                continue
            }
            return top.activity
        }
    }

    /** Answers the last request made to another app, as that app would, and returns the top screen. */
    fun answer(resultCode: Int, data: Intent?): Activity {
        // Last asked, first answered. Throws when no request is waiting.
        val (activity, intent) = outside.removeAt(outside.size - 1)
        shadowOf(activity).receiveResult(intent, resultCode, data)
        idle()
        return current()
    }

    /** Signs in from the screen on top (its Google sign-in button) with the account the user picks. */
    fun signIn(id: String, name: String = "User $id"): Activity {
        click("googleSignIn")
        return answer(Activity.RESULT_OK, Intent()
            .putExtra(GoogleSignIn.EXTRA_ID, id)
            .putExtra(GoogleSignIn.EXTRA_EMAIL, "$id@example.com")
            .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, name)
            .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "token-$id"))
    }

    /** Clicks the view with the id or the text [name], waiting up to 6 s for a screen that has it. */
    fun click(name: String): Activity {
        val end = System.currentTimeMillis() + 6000
        while (true) {
            val activity = current()
            // getIdentifier returns 0 for an unknown name, so then only the text is matched.
            val id = activity.resources.getIdentifier(name, "id", activity.packageName)
            val view = find(activity.window.decorView, name, id)
            if (view != null) {
                view.performClick()
                idle()
                return current()
            }
            // The deadline is checked after the search, so a view that shows up just in time is
            // still clicked.
            if (System.currentTimeMillis() > end) {
                throw IllegalArgumentException("no view $name on ${activity.javaClass.simpleName}")
            }
            idle(300)
        }
    }

    private fun find(view: View, text: String, id: Int): View? {
        // A hidden view and everything under it are skipped: they could not be tapped.
        if (!view.isShown) return null
        // Depth-first in layout order: the first view that matches wins.
        if ((id != 0 && view.id == id) || (view is TextView && view.text.toString() == text)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text, id)?.let { return it }
        return null
    }

    /** The texts of the visible text views, in layout order. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /** The visible texts under [root] (an activity's or a dialog's window), in layout order. */
    fun texts(root: View): List<String> {
        val result = ArrayList<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) result.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return result
    }
}
