/*
 * Bottom sheet recommending invites. setupDialog builds a message from three string parts, each a
 * SpannableString coloured end to end, with the coin count in the middle part. It reuses
 * InviteBottomSheet.InviteListener but calls only invite, before dismissing, and never calls
 * refreshCoinsCount.
 */
package wta.com.picatrebax.bottom_sheet

import android.app.Dialog
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import wta.com.picatrebax.R

/**
 * Silences the deprecation warnings from Resources.getColor(int), used for the span colours below.
 */
@Suppress("DEPRECATION")
class InviteRecommendationBottomSheet() : BottomSheetDialogFragment(), View.OnClickListener {
    private val coins: Int get() = requireArguments().getInt("coins")
    /**
     * Kept only in this field and not in the arguments, so a recreated sheet's invite button just
     * dismisses.
     */
    private var listener: InviteBottomSheet.InviteListener? = null

    constructor(coins: Int, listener: InviteBottomSheet.InviteListener) : this() {
        this.listener = listener
        arguments = bundleOf("coins" to coins)
    }

    private val contentView: View by lazy {
        View.inflate(context, R.layout.invite_recommendation_sheet, null)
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
        messageText = contentView.findViewById(R.id.messageText)

        // The trailing space separates this part from the next, since the parts are joined without
        // a separator.
        val strPart1: CharSequence? = this.context?.resources?.getString(R.string.invite_friends_message_part1) + " "
        val spannablePart1 = SpannableString(strPart1)
        // SPAN_EXCLUSIVE_EXCLUSIVE: text added at either end does not take this colour.
        spannablePart1.setSpan(ForegroundColorSpan(resources.getColor(R.color.mainColor)), 0, spannablePart1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The coin count fills part 2's format argument; this part uses the win colour, while
        // parts 1 and 3 use mainColor.
        val strPart2: CharSequence? = this.context?.resources?.getString(R.string.invite_friends_message_part2, coins) + " "
        val spannablePart2 = SpannableString(strPart2)
        spannablePart2.setSpan(ForegroundColorSpan(resources.getColor(R.color.win)), 0, spannablePart2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Part 3 gets no trailing space because it ends the message.
        var strPart3: CharSequence? = this.context?.resources?.getString(R.string.invite_friends_message_part3)
        var spannablePart3 = SpannableString(strPart3)
        spannablePart3.setSpan(ForegroundColorSpan(resources.getColor(R.color.mainColor)), 0, spannablePart3.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Assigning part 1 replaces the layout's text, and the two appends add parts 2 and 3 in
        // order, each keeping its own colour span.
        messageText.text = spannablePart1
        messageText.append(spannablePart2)
        messageText.append(spannablePart3)


        closeBtn.setOnClickListener(this)
        inviteBtn.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.closeButton -> {
                dismiss()
            }
            R.id.inviteButton -> {
                listener?.invite()
                dismiss()
            }
        }
    }
}
