/*
 * Bottom sheet inviting friends for a coin reward. The invited flag and coin count go into the
 * arguments. setupDialog shows the reward and, for invited users, swaps the message and button
 * text. onClick either closes the sheet or calls invite on InviteListener, and destruction then
 * triggers refreshCoinsCount.
 */
package wta.com.picatrebax.bottom_sheet

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import wta.com.picatrebax.R

class InviteBottomSheet() : BottomSheetDialogFragment(), View.OnClickListener {
    private val isInvitedUser: Boolean get() = requireArguments().getBoolean("isInvitedUser")
    private val coins: Int get() = requireArguments().getInt("coins")
    /**
     * Kept only in this field, so a recreated sheet has no listener.
     */
    private var listener: InviteListener? = null

    constructor(isInvitedUser: Boolean, coins: Int, listener: InviteListener) : this() {
        this.listener = listener
        arguments = bundleOf("isInvitedUser" to isInvitedUser, "coins" to coins)
    }


    private var coinTextView: TextView? = null
    private val contentView: View by lazy {
        View.inflate(context, R.layout.invite_sheet, null)
    }
    private lateinit var messageText: TextView
    private val inviteBtn: Button by lazy {
        contentView.findViewById<Button>(R.id.inviteButton)
    }
    private val closeBtn: Button by lazy {
        contentView.findViewById<Button>(R.id.closeButton)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        dialog.setContentView(contentView)
        // These two views are looked up directly here rather than lazily; messageText is lateinit
        // and assigned only in this method.
        coinTextView = contentView.findViewById(R.id.coinText)
        messageText = contentView.findViewById(R.id.messageText)
        // getQuantityString picks the plural form by coins and also passes coins as the format
        // argument, so 1 and 5 can read differently; a null context sets empty text.
        coinTextView?.text = this.context?.resources?.getQuantityString(R.plurals.art_coins, coins, coins)
        // Only invited users get the alternate message and button label; otherwise the layout's
        // own text stays.
        if (isInvitedUser) {
            messageText.text = resources.getString(R.string.reward_for_using_link)
            inviteBtn.text = resources.getString(R.string.invite_friends)
        }
        closeBtn.setOnClickListener(this)
        inviteBtn.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.closeButton -> {
                dismiss()
            }
            R.id.inviteButton -> {
                // invite runs before dismiss; onDestroy later calls refreshCoinsCount, so the two
                // callbacks fire in that order.
                listener?.invite()
                dismiss()
            }
        }
    }

    /**
     * Coins are refreshed whenever the sheet is destroyed, whether closed, after an invite or
     * dismissed by the system; a sheet the system recreates has no listener and refreshes nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        listener?.refreshCoinsCount()
    }

    interface InviteListener {
        fun invite()
        fun refreshCoinsCount()
    }
}
