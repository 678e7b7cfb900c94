/*
 * Draws one rounded rectangle whose paint carries a shadow. The blur radius, offsets, corner
 * radius and colour come from the ShadowView attributes or are set from code, and each setter
 * triggers a redraw.
 */
package wta.com.picatrebax.custom_view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import wta.com.picatrebax.R

class ShadowView (context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    var radius = 0f
        set(value) {
            field = value
            invalidate()
        }
    var xOffset = 0f
        set(value) {
            field = value
            invalidate()
        }
    var yOffset = 0f
        set(value) {
            field = value
            invalidate()
        }
    var cornerRadius = 0f
        set(value) {
            field = value
            invalidate()
        }
    var shadowColor = 0
        set(value) {
            field = value
            invalidate()
        }
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    init {
        context?.theme?.obtainStyledAttributes(attrs, R.styleable.ShadowView, 0, 0)?.apply {
            try {
                radius = getDimension(R.styleable.ShadowView_radius, 0f)
                xOffset = getDimension(R.styleable.ShadowView_xOffset, 0f)
                yOffset = getDimension(R.styleable.ShadowView_yOffset, 0f)
                shadowColor = getColor(R.styleable.ShadowView_shadowColor, Color.WHITE)
                cornerRadius = getDimension(R.styleable.ShadowView_cornerRadius, 0f)
            } finally {
                recycle()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The view is switched to a software layer so the paint's shadow layer is drawn around the
        // rectangle.
        this.setLayerType(LAYER_TYPE_SOFTWARE, paint)
        paint.setShadowLayer(radius, xOffset, yOffset, shadowColor)
        // The rectangle is inset by the blur radius on each side and raised by yOffset, so the
        // shifted shadow stays inside the view. When yOffset exceeds radius, the top is held at 0
        // and the bottom rises by the excess. Example: height 100 and radius 10 give top 6 and
        // bottom 86 for yOffset 4, and top 0 and bottom 70 for yOffset 15.
        canvas.drawRoundRect(radius, if (radius - yOffset < 0) 0f else radius - yOffset, width - radius, height - radius - yOffset - if(radius - yOffset < 0) yOffset - radius else 0f , cornerRadius, cornerRadius, paint)
    }
}
