package wta.com.picatrebax

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The host's part of a run under Robolectric: starts activities as Android would, follows the ones
 * the app starts, hands a finished activity's result back to the one that asked for it, lets the
 * main looper and the background threads work, and reads the screen.
 */
object AppRun {

    private class Started(val activity: Activity, val parent: Started?, val intent: Intent, val requestCode: Int)

    private val stack = ArrayList<Started>()

    /** Runs the main looper for about [ms] milliseconds of wall time, so Rx and Room threads finish. */
    fun idle(ms: Long = 400) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts the app's activity of [intent] and returns the screen the app ends on. */
    fun launch(intent: Intent): Activity {
        stack.clear()
        start(intent, null, -1)
        return current()
    }

    private fun start(intent: Intent, parent: Started?, requestCode: Int) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        stack.add(Started(Robolectric.buildActivity(cls, intent).setup().get(), parent, intent, requestCode))
        idle()
    }

    /** Follows the activities started and finished so far; returns the one on top. */
    fun current(): Activity {
        while (true) {
            val top = stack.last()
            val next = shadowOf(top.activity).nextStartedActivityForResult
            if (next != null && next.intent.component != null) {
                start(next.intent, top, next.requestCode)
                continue
            }
            if (top.activity.isFinishing && stack.size > 1) {
                stack.removeAt(stack.size - 1)
                val parent = top.parent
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

    /** Clicks the view with the id or the text [name], waiting up to 6 s for a screen that has it. */
    fun click(name: String): Activity {
        val end = System.currentTimeMillis() + 6000
        while (true) {
            val activity = current()
            val id = activity.resources.getIdentifier(name, "id", activity.packageName)
            val view = find(activity.window.decorView, name, id)
            if (view != null) {
                view.performClick()
                idle()
                return current()
            }
            if (System.currentTimeMillis() > end) {
                throw IllegalArgumentException("no view $name on ${activity.javaClass.simpleName}")
            }
            idle(300)
        }
    }

    private fun find(view: View, text: String, id: Int): View? {
        if (!view.isShown) return null
        if ((id != 0 && view.id == id) || (view is TextView && view.text.toString() == text)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text, id)?.let { return it }
        return null
    }

    /** The texts of the visible text views, in layout order. */
    fun texts(activity: Activity): List<String> {
        val result = ArrayList<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) result.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return result
    }
}
