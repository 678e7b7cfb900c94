package wta.com.picatrebax.custom_view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import wta.com.picatrebax.R

/**
 * Draws a rounded rectangle with a shadow, leaving room for the blur inside the view bounds.
 */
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
                // Positions of the attributes within R.styleable.ShadowView
                radius = getDimension(1, 0f)
                xOffset = getDimension(3, 0f)
                yOffset = getDimension(4, 0f)
                shadowColor = getColor(2, 0xFFFFFFFF.toInt())
                cornerRadius = getDimension(0, 0f)
            } finally {
                recycle()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The shadow layer needs software rendering for shapes other than text.
        this.setLayerType(LAYER_TYPE_SOFTWARE, paint)
        paint.setShadowLayer(radius, xOffset, yOffset, shadowColor)
        // The rectangle is inset by radius on each side and shifted up by yOffset. When yOffset is
        // greater than radius, the top is clamped to 0 and the bottom moves up by the overshoot.
        // For example, radius 4 and yOffset 6 give top 0 and bottom height-4-6-2 = height-12.
        canvas?.drawRoundRect(radius, if (radius - yOffset < 0) 0f else radius - yOffset, width - radius, height - radius - yOffset - if(radius - yOffset < 0) yOffset - radius else 0f , cornerRadius, cornerRadius, paint)
    }
}
