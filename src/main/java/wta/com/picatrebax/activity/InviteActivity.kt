/*
 * Shows the invite screen. It builds a two-colour header and a description from the integer "cost"
 * extra. The invite link and the friend and coin counts arrive through InviteViewModel LiveData,
 * and share and copy buttons act on the link. onCreate wires the views and observers and requests
 * referral info once. onResume requests a content link on each return to the foreground, so the
 * link observer can fire many times.
 */
package wta.com.picatrebax.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ShareCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import wta.com.picatrebax.R
import wta.com.picatrebax.repository.SharedPreferencesRepo
import wta.com.picatrebax.tools.AnalyticUtil
import wta.com.picatrebax.view_model.InviteViewModel

class InviteActivity : InternetActivity() {
    private lateinit var analytic: AnalyticUtil
    private lateinit var viewModel: InviteViewModel
    /**
     * Each getter repeats findViewById on every read, so none of these views can be used before
     * setContentView in onCreate.
     */
    private val backButton get() = findViewById<View>(R.id.backButton)
    private val invite_layout get() = findViewById<View>(R.id.invite_layout)
    private val link get() = findViewById<TextView>(R.id.link)
    private val shareButton get() = findViewById<Button>(R.id.shareButton)
    private val copyButton get() = findViewById<Button>(R.id.copyButton)
    private val friendsCount get() = findViewById<TextView>(R.id.friendsCount)
    private val coinsCount get() = findViewById<TextView>(R.id.coinsCount)
    private val headerText get() = findViewById<TextView>(R.id.textView)
    private val descriptionText get() = findViewById<TextView>(R.id.descriptionText)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_invite)

        viewModel = ViewModelProvider(this).get(InviteViewModel::class.java)

        backButton.setOnClickListener {
            onBackPressed()
        }

        initHeader()
        analytic = AnalyticUtil(this)
        analytic.openInviteFriendScreen()
        invite_layout.setOnClickListener {
            link.clearFocus()
        }
        // A null link disables both buttons and removes their listeners, so share and copy cannot
        // run without a link. Each non-null value rebinds both listeners. Inside this lambda the
        // parameter shadows the link view, which is why the TextView is reached as this.link.
        viewModel.shortLinkStr.observe(this, Observer { link ->
            if (link != null) {
                shareButton.isEnabled = true
                copyButton.isEnabled = true
                this.link.text = link
                shareButton.setOnClickListener {
                    onShareClicked()
                    this.link.clearFocus()
                    analytic.clickOnShareInviteLink()
                }
                copyButton.setOnClickListener {
                    this.link.clearFocus()
                    onCopyClicked()
                    analytic.clickOnCopyInviteLink()
                }
            } else {
                shareButton.isEnabled = false
                copyButton.isEnabled = false
                shareButton.setOnClickListener(null)
                copyButton.setOnClickListener(null)

            }
        })

        viewModel.referralCountLiveData.observe(this, Observer { count ->
            friendsCount.text = count.toString()
        })

        viewModel.rewardCountLiveData.observe(this, Observer { reward ->
            coinsCount.text = reward.toString()
        })

        viewModel.getReferralInfo(
                SharedPreferencesRepo(this)
        )
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, starting right after onCreate, so a link is requested again
        // whenever the user comes back, for example from the share chooser.
        viewModel.generateContentLink(SharedPreferencesRepo(this))
    }

    /**
     * Colours the first header line with mainColor and the cost line with win. With no "cost"
     * extra the cost is 0, so part2 and the description are both formatted with 0. MainActivity
     * passes the coin amount it loaded under this key.
     */
    private fun initHeader() {
        val text = SpannableString(resources?.getString(R.string.invite_friend_header_on_invite_activity_part1) + "\n")
        // The span covers the whole first part including its newline, and EXCLUSIVE_EXCLUSIVE
        // keeps it from stretching over the text appended after it.
        text.setSpan(ForegroundColorSpan(resources.getColor(R.color.mainColor)), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val cost = intent.getIntExtra("cost", 0)
        val costText = SpannableString(resources?.getString(R.string.invite_friend_header_on_invite_activity_part2, cost))
        costText.setSpan(ForegroundColorSpan(resources.getColor(R.color.win)), 0, costText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        headerText.text = text
        headerText.append(costText)

        descriptionText.text = getString(R.string.invite_description, cost)
    }

    /**
     * Copies the text the link view currently holds, which the link observer last set, under the
     * clip label "link", then confirms with a long Snackbar anchored to invite_layout.
     */
    fun onCopyClicked() {
        // Gets a handle to the clipboard service.
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Creates a new text clip to put on the clipboard
        val clip = ClipData.newPlainText("link", link.text)
        // Set the clipboard's primary clip.
        clipboard.setPrimaryClip(clip)

        val snackbar = Snackbar.make(invite_layout, getString(R.string.copied_to_clipboard), Snackbar.LENGTH_LONG)
        snackbar.view.setBackgroundColor(resources.getColor(R.color.mainColor))
        snackbar.show()

    }

    /**
     * Puts the current link into the invite_text string and hands it to the system chooser as
     * plain text. It is only reachable while the link observer has the share button enabled.
     */
    fun onShareClicked() {
        // Launch sharing dialog for the invite link
        ShareCompat.IntentBuilder.from(this)
                .setText(getString(R.string.invite_text, link.text))
                .setType("text/plain")
                .setChooserTitle(getString(R.string.share_invite_link))
                .startChooser()
    }
}
