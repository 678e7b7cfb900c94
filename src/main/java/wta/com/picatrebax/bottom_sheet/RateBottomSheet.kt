package wta.com.picatrebax.bottom_sheet

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.RatingBar

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import wta.com.picatrebax.R

/**
 * Asks for a star rating; every way out ends in either onRate or later. A sheet the system
 * recreates has no listener, so its ways out only close it.
 */
class RateBottomSheet() : BottomSheetDialogFragment(){
    var listener: RateSheetListener? = null

    constructor(listener: RateSheetListener) : this() {
        this.listener = listener
    }

    interface RateSheetListener{
        fun onRate(stars: Int)
        fun later()
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        val view = View.inflate(context, R.layout.rate_sheet, null)
        dialog.setContentView(view)

        val rateBar = view.findViewById<RatingBar>(R.id.ratingBar)
        val rateButton = view.findViewById<Button>(R.id.rateButton)

        // The rate button is enabled only while the rating is above zero, so onRate cannot be sent
        // with zero stars.
        rateBar.setOnRatingBarChangeListener { _, rating, _ ->
            rateButton.isEnabled = rating > 0
        }

        rateButton.setOnClickListener {
            this.dismiss()
            // The float rating is truncated, so 3.5 stars becomes 3.
            listener?.onRate(rateBar.rating.toInt())
        }

        val laterButton = view.findViewById<Button>(R.id.laterButton)

        laterButton.setOnClickListener {
            this.dismiss()
            listener?.later()
        }
    }

    /**
     * A back press or an outside tap counts as later, the same as the later button.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.later()
    }
}
