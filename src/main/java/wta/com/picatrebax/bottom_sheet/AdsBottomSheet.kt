/*
 * Bottom sheet that explains an ad-free subscription. The SKU is stored in the fragment arguments,
 * so it survives recreation. setupDialog compares it with three subscription SKU strings to pick
 * the message, and the close button only dismisses.
 */
package wta.com.picatrebax.bottom_sheet

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import wta.com.picatrebax.R

class AdsBottomSheet() : BottomSheetDialogFragment(), View.OnClickListener {
    /**
     * Read from the arguments on each access; requireArguments throws if the sheet has no
     * arguments.
     */
    private val sku: String? get() = requireArguments().getString("sku")

    constructor(sku: String) : this() {
        arguments = bundleOf("sku" to sku)
    }

    private val contentView: View by lazy {
        View.inflate(context, R.layout.ads_sheet, null)
    }
    private val textView: TextView by lazy {
        contentView.findViewById<TextView>(R.id.adsText)
    }
    private val closeBtn: Button by lazy {
        contentView.findViewById<Button>(R.id.closeButton)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        dialog.setContentView(contentView)
        // The SKU is matched by string equality against each resource in turn; an unknown or null
        // SKU leaves the text empty.
        val text = when (sku) {
            getString(R.string.disable_ads_month_subs) -> getString(R.string.no_ads_month)
            getString(R.string.disable_ads_3_month_subs) -> getString(R.string.no_ads_3month)
            getString(R.string.disable_ads_12_month_subs) -> getString(R.string.no_ads_12month)
            else -> ""
        }
        textView.text = text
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
