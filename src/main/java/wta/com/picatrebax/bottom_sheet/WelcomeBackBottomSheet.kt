/*
 * Shows the welcome_back_sheet layout; its one wired button, updateButton, only closes the sheet,
 * and there is no listener to tell.
 */
package wta.com.picatrebax.bottom_sheet

import android.app.Dialog
import android.view.View
import android.widget.Button

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import wta.com.picatrebax.R

class WelcomeBackBottomSheet : BottomSheetDialogFragment(){
    override fun setupDialog(dialog: Dialog, style: Int) {
        val view = View.inflate(context, R.layout.welcome_back_sheet, null)
        dialog.setContentView(view)

        view.findViewById<Button>(R.id.updateButton).setOnClickListener {
            this.dismiss()
        }
    }
}
