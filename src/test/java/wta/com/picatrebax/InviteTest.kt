/*
 * Drives the app through AppRun to check the invite flow. The inviter copies the link from the
 * invite screen and logs out. The link is then opened as a browser would open it, and a new
 * account signs in. Both sides' coin balances and reward sheets are then checked, along with the
 * stored inviter id. openLink, logOut and sheetTexts are shared steps. The @Before step marks the
 * tutorial as seen, so every launch skips the intro.
 */
package wta.com.picatrebax

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import wta.com.picatrebax.AccountTest.Companion.clickInSheet
import wta.com.picatrebax.activity.AuthActivity
import wta.com.picatrebax.activity.InviteActivity
import wta.com.picatrebax.activity.MainActivity
import wta.com.picatrebax.repository.SharedPreferencesRepo

/** Issue 9: invite link, joining through it, rewards for the friend and the inviter. */
@RunWith(RobolectricTestRunner::class)
class InviteTest {

    /**
     * Both are getters, so each use builds a new SharedPreferencesRepo on the application context;
     * nothing is cached between tests.
     */
    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private val prefs get() = SharedPreferencesRepo(context)


    /** Opens [link] as a browser would: the activity its manifest filter names. */
    private fun openLink(link: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        // resolveActivity gives null when no manifest filter accepts a BROWSABLE view of this URI;
        // the !! then fails the test instead of launching nothing.
        val info = context.packageManager.resolveActivity(intent, 0)!!.activityInfo
        // The explicit component makes the launch go to the activity that was resolved.
        AppRun.launch(intent.setComponent(ComponentName(info.packageName, info.name)))
    }

    private fun logOut() {
        AppRun.click("profileFragment")
        AppRun.click("logout")
        clickInSheet("yesButton")
    }

    private fun sheetTexts(): List<String> {
        val texts = ArrayList<String>()
        fun walk(view: View) {
            if (view is TextView) texts.add(view.text.toString())
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        // Only the most recent dialog is read, so a later dialog would hide the reward sheet; walk
        // collects every TextView depth-first, hidden ones included.
        walk(ShadowDialog.getLatestDialog().window!!.decorView)
        return texts
    }

    @Before
    fun tutorialSeen() = prefs.setTutorialShowed(true)

    @Test
    fun friendJoiningThroughTheInviteLinkRewardsBothOnce() {
        AppRun.launch()
        AppRun.signIn("3901", "Ann")
        AppRun.click("profileFragment")
        val invite = AppRun.click("InviteFriendsButton")
        AppRun.idle(500)
        assertTrue(invite is InviteActivity)
        assertTrue(AppRun.texts(invite).toString().contains("and get 50 artcoins"))
        val link = invite.findViewById<TextView>(R.id.link).text.toString()
        AppRun.click("copyButton")
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy button must put exactly the shown link on the clipboard.
        assertEquals(link, clipboard.primaryClip!!.getItemAt(0).text.toString())
        AppRun.click("backButton")
        logOut()

        openLink(link)
        assertTrue(AppRun.current() is AuthActivity)
        // Opening the link while signed out stores the id of the account that made it.
        assertEquals("3901", prefs.getInviterId())
        assertTrue(AppRun.signIn("3902", "Bob") is MainActivity)
        AppRun.idle(800)
        // The expected 150 is the 100 sign-up coins (see SignInTest) plus the 50 invite reward.
        assertEquals(150, prefs.getCoin())
        assertTrue(sheetTexts().contains("You joined with an invite link and got a reward"))
        // The inviter id is cleared once the reward is given, so a later sign-in cannot claim it
        // again.
        assertEquals("", prefs.getInviterId())
        logOut()

        AppRun.launch()
        AppRun.signIn("3901", "Ann")
        AppRun.idle(1000)
        // Ann likewise has 100 + 50 = 150 after her reward sheet.
        assertEquals(150, prefs.getCoin())
        assertTrue(sheetTexts().contains("+50 artcoins"))
        AppRun.launch()
        AppRun.idle(1000)
        // A relaunch keeps 150, so the inviter's reward is not paid twice.
        assertEquals(150, prefs.getCoin())
        // The assertion runs in a listener, so it only takes effect if the idle below lets the
        // Firestore task finish.
        FirebaseFirestore.getInstance().collection("users").document("3902").get()
            .addOnSuccessListener { assertEquals(150L, it.getLong("coinsCount")) }
        AppRun.idle(100)
    }

    @Test
    fun onlyAMatchingLinkOpenedWithoutAnAccountKeepsTheInviter() {
        AppRun.launch()
        // An id that is not an account id, such as abc, is not kept as the inviter.
        openLink("https://links.inviteapp.example/invite?id=abc")
        assertTrue(AppRun.current() is AuthActivity)
        assertEquals("", prefs.getInviterId())
        AppRun.signIn("3911", "Eve")
        // A link opened while already signed in goes straight to MainActivity and stores no
        // inviter.
        openLink("https://links.inviteapp.example/invite?id=3912")
        assertTrue(AppRun.current() is MainActivity)
        assertEquals("", prefs.getInviterId())
    }
}
