/*
 * Bottom sheet confirming logout: yes calls onLogout on LogoutListener and then dismisses, while
 * no only dismisses.
 */
package wta.com.picatrebax.bottom_sheet

import android.app.Dialog
import android.view.View
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import wta.com.picatrebax.R
import wta.com.picatrebax.listener.LogoutListener

class LogoutBottomSheet() : BottomSheetDialogFragment(), View.OnClickListener {
    /**
     * Held only in a field, not in the arguments, so after the system recreates the sheet it is
     * null and yes just closes the sheet.
     */
    var listener: LogoutListener? = null

    constructor(listener: LogoutListener) : this() {
        this.listener = listener
    }


    private val contentView: View by lazy {
        View.inflate(context, R.layout.logout_bottom_sheet, null)
    }

    private val yesButton: Button by lazy {
        contentView.findViewById<Button>(R.id.yesButton)
    }

    private val noButton: Button by lazy {
        contentView.findViewById<Button>(R.id.noButton)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        dialog.setContentView(contentView)
        yesButton.setOnClickListener(this)
        noButton.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            // onLogout runs before dismiss, so the listener acts while the sheet is still
            // attached.
            R.id.yesButton -> {
                listener?.onLogout()
                dismiss()
            }

            R.id.noButton -> {
                dismiss()
            }
        }
    }

}
