/*
 * AppCompatSpinner subclass whose constructors all pass straight through to the superclass, so
 * every inflation and programmatic signature still works. Its only change is to
 * onDetachedFromWindow.
 */
package wta.com.picatrebax.custom_view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class ClosableSpinner extends AppCompatSpinner {
    public ClosableSpinner(Context context) {
        super(context);
    }

    public ClosableSpinner(Context context, int mode) {
        super(context, mode);
    }

    public ClosableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClosableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ClosableSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    public ClosableSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode, Resources.Theme popupTheme) {
        super(context, attrs, defStyleAttr, mode, popupTheme);
    }

    /**
     * Widens the inherited onDetachedFromWindow to public, so code outside the view can run the
     * detach handling directly; all the work is still done by the superclass.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
