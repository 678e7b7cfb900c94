package wta.com.picatrebax.custom_view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view whose height always equals its measured width.
 */
class SquareImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // super runs first so measuredWidth is known. The height spec is then ignored, e.g. 120 px
        // wide gives 120 x 120.
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
