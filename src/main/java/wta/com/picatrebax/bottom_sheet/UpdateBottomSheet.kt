package wta.com.picatrebax.bottom_sheet

import android.app.Dialog
import android.view.View
import android.widget.Button

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import wta.com.picatrebax.R

/**
 * Offers an update; ignore closes the sheet without calling the listener. A sheet the system
 * recreates has no listener, so its update button only closes it.
 */
class UpdateBottomSheet() : BottomSheetDialogFragment()  {
    var listener: UpdateMarketListener? = null

    constructor(listener: UpdateMarketListener) : this() {
        this.listener = listener
    }

    interface UpdateMarketListener {
        fun update()
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        val view = View.inflate(context, R.layout.update_sheet, null)
        dialog.setContentView(view)

        val updateButton = view.findViewById<Button>(R.id.updateButton)
        val ignoreButton = view.findViewById<Button>(R.id.ignoreButton)

        updateButton.setOnClickListener {
            // The listener is called before the dismiss, while the sheet is still attached.
            listener?.update()
            this.dismiss()
        }

        ignoreButton.setOnClickListener {
            this.dismiss()
        }
    }
}
