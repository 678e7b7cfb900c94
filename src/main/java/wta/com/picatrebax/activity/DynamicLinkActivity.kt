/*
 * Reads the Firebase Dynamic Link that opened the app, records the inviter id when it is an invite
 * link and nobody is logged in, and then always moves on to SplashActivity. That last step runs
 * for a missing link, a matched link or a failed lookup alike.
 */
package wta.com.picatrebax.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase

import wta.com.picatrebax.R
import wta.com.picatrebax.repository.SharedPreferencesRepo
import wta.com.picatrebax.tools.AnalyticUtil

const val BASE_DYNAMIC_URL = "https://links.inviteapp.example"

const val INVITE_DYNAMIC = "/invite?id="

/**
 * Matches any non-space prefix, then the invite path, then at least one digit.
 */
const val INVITE_REGEX = "^\\S*links\\.inviteapp\\.example\\/invite\\?id=\\d+"

class DynamicLinkActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_link)
        getDynamicLink()
    }

    private fun getDynamicLink() {
        val sharedPreferencesRepo = SharedPreferencesRepo(this)
        Firebase.dynamicLinks
            .getDynamicLink(intent)
            .addOnSuccessListener(this) { pendingDynamicLinkData ->
                // Get deep link from result (may be null if no link is found)
                if (pendingDynamicLinkData != null) {
                    val deepLink = pendingDynamicLinkData.link

                    // Invites are recorded only for users who are not yet logged in.
                    if (deepLink.isInviteLink() && !sharedPreferencesRepo.isAuth()) {
                        if (deepLink == null) return@addOnSuccessListener
                        val inviterId = deepLink.parseInviterId()
                        // An empty id is not stored.
                        if (inviterId.isNotEmpty()) {
                            AnalyticUtil(this).openedInviteLinkFromApp()
                            sharedPreferencesRepo.setInviterId(inviterId)
                        }
                    }
                }
                openSplash()
            }
            .addOnFailureListener(this) {
                openSplash()
            }
    }

    private fun Uri?.isInviteLink(): Boolean {
        return Regex(INVITE_REGEX).containsMatchIn(this.toString())
    }

    private fun Uri.parseInviterId(): String {
        return StringBuilder(this.toString())
            .delete(0, BASE_DYNAMIC_URL.length + INVITE_DYNAMIC.length)
            .toString()
    }

    /**
     * The activity finishes, so it is not kept behind the splash screen.
     */
    private fun openSplash() {
        finish()
        startActivity(Intent(this, SplashActivity::class.java))
    }
}
