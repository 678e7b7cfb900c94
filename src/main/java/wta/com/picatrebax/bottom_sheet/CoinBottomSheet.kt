package wta.com.picatrebax.bottom_sheet

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import wta.com.picatrebax.R

/**
 * Both numbers are only formatted into text, so zero or negative values are shown as given.
 */
class CoinBottomSheet(private val coins: Int, private val balance: Int) : BottomSheetDialogFragment(), View.OnClickListener {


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
        // The artcoins and balance strings must each take one integer format argument.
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
