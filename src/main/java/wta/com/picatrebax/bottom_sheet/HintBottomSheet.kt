/*
 * Bottom sheet for buying a hint. setupDialog picks one of two button sets depending on whether a
 * rewarded ad is ready. onClick then reports the choice to HintSheetListener as watchAd or
 * tenCoins and dismisses. The readiness flag lives in the arguments, but the listener is held only
 * in a field.
 */
package wta.com.picatrebax.bottom_sheet

import android.app.Dialog
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import wta.com.picatrebax.R
import wta.com.picatrebax.listener.HintSheetListener

class HintBottomSheet() : BottomSheetDialogFragment(), View.OnClickListener {
    /**
     * Not saved with the fragment, so after the system recreates the sheet this is null and clicks
     * only dismiss.
     */
    var listener: HintSheetListener? = null
    private val isRewardedReady: Boolean get() = requireArguments().getBoolean("isRewardedReady")

    /**
     * isRewardedReady defaults to true, so a caller that omits it gets the ad and coin buttons.
     */
    constructor(listener: HintSheetListener, isRewardedReady: Boolean = true) : this() {
        this.listener = listener
        arguments = bundleOf("isRewardedReady" to isRewardedReady)
    }

    private val contentView: View by lazy {
        View.inflate(context, R.layout.hint_sheet, null)
    }
    private val adBtn: Button by lazy {
        contentView.findViewById<Button>(R.id.adButton)
    }
    private val coinBtn: Button by lazy {
        contentView.findViewById<Button>(R.id.coinButton)
    }

    private val coinBlueBtn: Button by lazy {
        contentView.findViewById<Button>(R.id.coinBlueButton)
        }
    private val hintText: AppCompatTextView by lazy {
        contentView.findViewById<AppCompatTextView>(R.id.hintText)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        dialog.setContentView(contentView)
        // Ready: the ad button and standard coin button are shown and listen. Not ready: only
        // coinBlueBtn is shown and listens, with the coin-only message.
        if (isRewardedReady) {
            hintText.text = getString(R.string.show_for_ads_or_coins)
            coinBlueBtn.visibility = View.GONE
            coinBtn.visibility = View.VISIBLE
            adBtn.visibility = View.VISIBLE

            adBtn.setOnClickListener(this)
            coinBtn.setOnClickListener(this)
        } else {
            hintText.text = getString(R.string.buy_hint_for_10)
            adBtn.visibility = View.GONE
            coinBtn.visibility = View.GONE
            coinBlueBtn.visibility = View.VISIBLE
            coinBlueBtn.setOnClickListener(this)
        }

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.adButton -> {
                listener?.watchAd()
                dismiss()
            }
            // Both coin button ids lead to the same tenCoins callback; which one is visible
            // depends only on the branch taken in setupDialog.
            R.id.coinButton, R.id.coinBlueButton -> {
                listener?.tenCoins()
                dismiss()
            }
        }
    }

}
