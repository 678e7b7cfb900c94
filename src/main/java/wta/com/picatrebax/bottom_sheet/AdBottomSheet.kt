/*
 * Bottom sheet offering to watch an ad. setupDialog inflates the layout, makes it the dialog
 * content and routes both buttons to onClick. A watch click is logged through AnalyticUtil,
 * forwarded to AdListener and then closes the sheet, while the close button only dismisses.
 */
package wta.com.picatrebax.bottom_sheet

import android.app.Dialog
import android.view.View
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import wta.com.picatrebax.R
import wta.com.picatrebax.tools.AnalyticUtil

/**
 * The listener is a constructor argument, so it is lost if the system recreates the fragment; the
 * recreated sheet's watch button then only closes it.
 */
class AdBottomSheet() : BottomSheetDialogFragment(), View.OnClickListener {
    var listener: AdListener? = null

    constructor(listener: AdListener) : this() {
        this.listener = listener
    }

    interface AdListener {
        fun watchAd()
    }

    private val adBtn: Button by lazy {
        contentView.findViewById<Button>(R.id.watchButton)
    }
    private val closeBtn: Button by lazy {
        contentView.findViewById<Button>(R.id.closeButton)
    }

    /**
     * Inflated on first access, which happens in setupDialog; adBtn and closeBtn search inside
     * this view, so they are valid only after it exists.
     */
    private val contentView: View by lazy {
        View.inflate(context, R.layout.ad_sheet, null)
    }

    private lateinit var analytic: AnalyticUtil

    override fun setupDialog(dialog: Dialog, style: Int) {
        dialog.setContentView(contentView)
        // analytic is lateinit and assigned only here, so onClick depends on setupDialog having
        // run first.
        analytic = AnalyticUtil(requireContext())
        adBtn.setOnClickListener(this)
        closeBtn.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.watchButton -> {
                // The click is logged even when no listener is set, and before the listener is
                // called.
                analytic.clickOnWatchAdOnProfile()
                listener?.watchAd()
                dismiss()
            }
            R.id.closeButton -> {
                dismiss()

            }
        }
    }

}
