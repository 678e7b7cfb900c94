// Stand-in for Google's native-ads template view (nativetemplates): a frame that shows the native ad's headline.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class TemplateView extends FrameLayout {
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        removeAllViews();
        TextView headline = new TextView(getContext());
        // Headline only, unlike the real template.
        headline.setText(ad.getHeadline());
        addView(headline);
    }
}
