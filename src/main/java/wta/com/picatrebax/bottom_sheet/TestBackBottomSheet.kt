/*
 * Shows a bottom sheet from the test_back_sheet layout: continue only closes it, while leave calls
 * onBack before closing, so the callback runs while the sheet is still shown.
 */
package wta.com.picatrebax.bottom_sheet

import android.app.Dialog
import android.view.View
import android.widget.Button

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import wta.com.picatrebax.R

class TestBackBottomSheet() : BottomSheetDialogFragment() {
    var listener: TestBackListener? = null

    /**
     * A system-recreated sheet is built with the no-argument constructor and has no listener, so
     * leave then only closes it.
     */
    constructor(listener: TestBackListener) : this() {
        this.listener = listener
    }

    interface TestBackListener {
        fun onBack()
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        val view = View.inflate(context, R.layout.test_back_sheet, null)
        dialog.setContentView(view)

        val continueButton = view.findViewById<Button>(R.id.continueButton)
        val leaveButton = view.findViewById<Button>(R.id.leaveButton)

        continueButton.setOnClickListener {
            this.dismiss()
        }

        leaveButton.setOnClickListener {
            listener?.onBack()
            this.dismiss()
        }
    }

}
