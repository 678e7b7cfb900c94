/*
 * Bottom sheet with a buy button and a courses-in-progress button. setupDialog inflates the layout
 * and routes both buttons to onClick. onClick tells them apart by view id and forwards the choice
 * to NoCoinListener.
 */
package wta.com.picatrebax.bottom_sheet

import android.app.Dialog
import android.view.View
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import wta.com.picatrebax.R

class NoCoinsMainBottomSheet() : BottomSheetDialogFragment(), View.OnClickListener
 {
    // Public and mutable, so a host can assign it after the system recreates the sheet without
    // calling this constructor.
    var listener: NoCoinListener? = null

    constructor(listener: NoCoinListener) : this() {
        this.listener = listener
    }

    // onBuy matches the buy button and onCourses matches the courses-in-progress button, one to
    // one.
    interface NoCoinListener {
        fun onBuy()
        fun onCourses()
    }

    private val contentView: View by lazy {
        View.inflate(context, R.layout.no_coins_main_sheet, null)
    }
    private val buyBtn: Button by lazy {
        contentView.findViewById<Button>(R.id.buyButton)
    }

    private val coursesBtn: Button by lazy {
        contentView.findViewById<Button>(R.id.coursesInProgressButton)
    }

    // Both buttons call the listener (a recreated sheet has none) and then dismiss; dismissing
    // without a click calls neither.
    override fun setupDialog(dialog: Dialog, style: Int) {
        dialog.setContentView(contentView)
        buyBtn.setOnClickListener(this)
        coursesBtn.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.buyButton -> {
                listener?.onBuy()
                dismiss()
            }
            R.id.coursesInProgressButton -> {
                listener?.onCourses()
                dismiss()
            }
        }
    }


}
