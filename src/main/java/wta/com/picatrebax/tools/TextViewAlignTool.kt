/*
 * Sets every given text view to the height of the tallest one, but never below 72dp rounded to
 * pixels (density 2.0 gives 144). Views not yet laid out report height zero.
 */
package wta.com.picatrebax.tools

import android.content.Context
import android.widget.TextView

fun Context.alignHeightTexViewsToTheLargest(vararg textViews: TextView) {
    var minHeight = 0
    with(resources.displayMetrics) {
        minHeight = (72 * density + 0.5f).toInt()
    }

    var maxHeight = 0
    for (textView in textViews)
        maxHeight = Math.max(maxHeight, textView.height)

    for (textView in textViews)
        textView.height = if (maxHeight > minHeight) maxHeight else minHeight
}
