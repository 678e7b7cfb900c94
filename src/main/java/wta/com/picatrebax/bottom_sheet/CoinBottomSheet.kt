/*
 * Bottom sheet reporting coins earned and the resulting balance. Both numbers are kept in the
 * fragment arguments, so a recreated sheet shows the same values. setupDialog formats them into
 * string resources and wires the close button.
 */
package wta.com.picatrebax.bottom_sheet

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import wta.com.picatrebax.R

class CoinBottomSheet() : BottomSheetDialogFragment(), View.OnClickListener {
    /**
     * getInt yields 0 when the key is absent, while a sheet with no arguments at all makes
     * requireArguments throw.
     */
    private val coins: Int get() = requireArguments().getInt("coins")
    private val balance: Int get() = requireArguments().getInt("balance")

    constructor(coins: Int, balance: Int) : this() {
        arguments = bundleOf("coins" to coins, "balance" to balance)
    }


    private val contentView: View by lazy {
        View.inflate(context, R.layout.coin_sheet, null)
    }
    private val coinText: TextView by lazy {
        contentView.findViewById<TextView>(R.id.coinText)
    }
    private val balanceText: TextView by lazy {
        contentView.findViewById<TextView>(R.id.balanceText)
    }
    private val closeBtn: Button by lazy {
        contentView.findViewById<Button>(R.id.closeButton)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        dialog.setContentView(contentView)
        // Each value fills one format argument; for example, coins 5 and balance 120 go into the
        // artcoins and balance strings respectively.
        coinText.text = getString(R.string.artcoins, coins)
        balanceText.text = getString(R.string.balance, balance)
        closeBtn.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.closeButton -> {
                dismiss()
            }
        }
    }

}
