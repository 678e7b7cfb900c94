/*
 * Bottom sheet showing the locked-test layout, with no arguments and no listener. Its close button
 * only dismisses, and because it holds no state, a recreated sheet behaves the same.
 */
package wta.com.picatrebax.bottom_sheet

import android.app.Dialog
import android.view.View
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import wta.com.picatrebax.R

class LockedTestBottomSheet : BottomSheetDialogFragment(), View.OnClickListener {
    private val contentView: View by lazy {
        View.inflate(context, R.layout.lock_test_sheet, null)
    }
    private val closeBtn: Button by lazy {
        contentView.findViewById<Button>(R.id.closeButton)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        dialog.setContentView(contentView)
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
