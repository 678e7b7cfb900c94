/*
 * Renders an HTML string into a TextView. Each embedded image gets a placeholder drawable, which
 * ImageGetter receives together with the image source and the text view.
 */
package wta.com.picatrebax.tools

import android.content.Context
import android.graphics.drawable.LevelListDrawable
import android.text.Html
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat

import wta.com.picatrebax.R

class HtmlTool(val context: Context){
    fun setHtmlToTextView(textView: TextView, text: String) {

        val spanned = HtmlCompat.fromHtml(text,HtmlCompat.FROM_HTML_MODE_COMPACT, Html.ImageGetter { source ->
            val lld = LevelListDrawable()
            val empty = ResourcesCompat.getDrawable(context.resources, R.drawable.placeholder, null)

            lld.addLevel(0, 0, empty)

            if (empty != null) {
                lld.setBounds(0, 0, empty.intrinsicWidth, empty.intrinsicHeight)
            } else {
                throw NullPointerException()
            }

            ImageGetter(context,
                source,
                lld
            ).execute(textView)


            // The drawable is returned at once, so fromHtml never blocks; its bounds come from the
            // placeholder's intrinsic size.
            lld        }, null)
        // removePrefix leaves the text unchanged unless it starts with this CSS line.
        textView.text = spanned.removePrefix("p, li { white-space: pre-wrap; }")
    }
}
