/*
 * Pushes ViewPager pages down in proportion to their distance from center, converting 24 dp to
 * pixels with each page's display metrics.
 */
package wta.com.picatrebax.custom_view

import android.util.TypedValue
import android.view.View

import androidx.viewpager.widget.ViewPager

private const val Y_TRANSLATION_MAX_DP = 24.0f

class ZoomOutPageTransformer : ViewPager.PageTransformer {

    override fun transformPage(view: View, position: Float) {
        val translation = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            Y_TRANSLATION_MAX_DP, view.resources.displayMetrics)
        when {
            position < -1 -> view.translationY = translation
            // Example: position -0.5 gives half the full offset, and position 0 gives none.
            position <= 1 -> view.translationY = Math.abs(position) * translation
            else -> view.translationY = translation
        }
    }
}
