/*
 * Shows a bottom sheet from the no_coins_test_sheet layout: buy calls the listener's onBuy and
 * then closes the sheet, while ignore only closes it.
 */
package wta.com.picatrebax.bottom_sheet

import android.app.Dialog
import android.view.View
import android.widget.Button

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import wta.com.picatrebax.R

class NoCoinsTestBottomSheet() : BottomSheetDialogFragment() {
    var listener: NoCoinListener? = null

    /**
     * A sheet the system recreates is built with the no-argument constructor, so its listener is
     * null and buy then only closes it.
     */
    constructor(listener: NoCoinListener) : this() {
        this.listener = listener
    }

    interface NoCoinListener {
        fun onBuy()
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        val view = View.inflate(context, R.layout.no_coins_test_sheet, null)
        dialog.setContentView(view)

        val buyButton = view.findViewById<Button>(R.id.buyButton)
        val ignoreButton = view.findViewById<Button>(R.id.ignoreButton)

        buyButton.setOnClickListener {
            listener?.onBuy()
            this.dismiss()
        }

        ignoreButton.setOnClickListener {
            this.dismiss()
        }
    }

}
