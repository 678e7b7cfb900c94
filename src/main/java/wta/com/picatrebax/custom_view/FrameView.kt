/*
 * Draws a dashed rectangular outline around the view's edges with rounded corners, and moves the
 * dashes while lineActive is true. The dash, space and corner setters and the private phase setter
 * each rebuild the combined path effect from all four current values, then invalidate. onDraw
 * applies that effect, the stroke width and the active or inactive colour to one paint. It then
 * redraws the outline, steps phase and asks for the next animation frame.
 */
package wta.com.picatrebax.custom_view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposePathEffect
import android.graphics.CornerPathEffect
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import wta.com.picatrebax.R

class FrameView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Has no setter of its own; onDraw requests a new frame on every pass, so a change here shows
     * on the next frame.
     */
    var lineActive = false
    var lineInactiveColor = 0
        set(value) {
            field = value
            invalidate()
        }
    var lineColor = 0
        set(value) {
            field = value
            invalidate()
        }
    var strokeWidth = 0f
        set(value) {
            field = value
            invalidate()
        }
    var dashLength = 0f
        set(value) {
            field = value
            pathEffect = ComposePathEffect(
                DashPathEffect(floatArrayOf(dashLength, spaceLength), phase),
                CornerPathEffect(cornerRound)
            )
            invalidate()
        }
    var spaceLength = 0f
        set(value) {
            field = value
            pathEffect = ComposePathEffect(
                DashPathEffect(floatArrayOf(dashLength, spaceLength), phase),
                CornerPathEffect(cornerRound)
            )
            invalidate()
        }
    var cornerRound = 0f
        set(value) {
            field = value
            pathEffect = ComposePathEffect(
                DashPathEffect(floatArrayOf(dashLength, spaceLength), phase),
                CornerPathEffect(cornerRound)
            )
            invalidate()
        }
    private var phase = 0f
        set(value) {
            field = value
            pathEffect = ComposePathEffect(
                DashPathEffect(floatArrayOf(dashLength, spaceLength), phase),
                CornerPathEffect(cornerRound)
            )
            invalidate()
        }
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.TRANSPARENT
        style = Paint.Style.STROKE
    }
    /**
     * Built here from the zero defaults; the setters called in the init block then replace it with
     * one built from the XML attributes.
     */
    private var pathEffect = ComposePathEffect(
        DashPathEffect(floatArrayOf(dashLength, spaceLength), phase),
        CornerPathEffect(cornerRound)
    )
    private var path = Path()

    init {
        context?.theme?.obtainStyledAttributes(attrs, R.styleable.FrameView, 0, 0)?.apply {
            try {
                strokeWidth = getDimension(R.styleable.FrameView_strokeWidth, 0f)
                cornerRound = getDimension(R.styleable.FrameView_cornerRound, 0f)
                dashLength = getDimension(R.styleable.FrameView_dashLength, 0f)
                spaceLength = getDimension(R.styleable.FrameView_spaceLength, 0f)
                lineColor = getColor(R.styleable.FrameView_lineColor, 0)
                lineInactiveColor = getColor(R.styleable.FrameView_lineInactiveColor, 0)
            } finally {
                recycle()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        paint.pathEffect = pathEffect
        paint.strokeWidth = strokeWidth
        paint.color = if (lineActive) lineColor else lineInactiveColor

        path.reset()

        // Starting mid-way along the top edge makes every corner a join between two segments, so
        // the corner effect can round all four. Points are inset by half the stroke width because
        // the stroke is centred on the path: width 100 and stroke 4 put the sides at x 2 and x 98.
        path.moveTo(width / 2f, strokeWidth / 2f)

        path.lineTo(width - strokeWidth / 2f, strokeWidth / 2f)
        path.lineTo(width - strokeWidth / 2f, height - strokeWidth / 2f)
        path.lineTo(strokeWidth / 2f, height - strokeWidth / 2f)
        path.lineTo(strokeWidth / 2f, strokeWidth / 2f)
        path.close()

        canvas.drawPath(path, paint)

        // Lowering phase by one each frame shifts the dash pattern along the path, so the dashes
        // move. When inactive, phase stays put, but a redraw is still requested every frame.
        if (lineActive) --phase
        postInvalidateOnAnimation()
    }
}
