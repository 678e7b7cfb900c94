/*
 * A dialog whose ok button behaviour comes from the caller: newInstance stores the listener, and
 * onViewCreated attaches it to the button after inflation.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.DialogFragment

import wta.com.picatrebax.R

/**
 * Thanks shown after feedback is sent; the ok button only calls the listener given to newInstance.
 */
class ThanksDialogFragment : DialogFragment() {
    /**
     * Set only in newInstance and read in onViewCreated, so instances must come from newInstance.
     */
    private lateinit var listener: View.OnClickListener

    companion object {
        @JvmStatic
        fun newInstance(listener: View.OnClickListener) = ThanksDialogFragment().apply {
            this.listener = listener
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.thanks_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog does not close itself here; closing it is up to the listener.
        view.findViewById<Button>(R.id.okButton).setOnClickListener(listener)
    }
}
