/*
 * Draws a row of equal boxes separated by gaps, colouring each one as completed, in progress or
 * uncompleted by its index relative to lastCompleted. Every property setter stores its value and
 * calls invalidate, so any change made from code schedules a redraw. The constructor fills the
 * properties from the DashedProgressBar XML attributes. onDraw works out one box width, then for
 * each index fills a rounded box and, when borderWidth is positive, strokes a border inset inside
 * it.
 */
package wta.com.picatrebax.custom_view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import wta.com.picatrebax.R

class DashedProgressBar(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    //Количество делений
    var sectionsCount = 0
        set(value) {
            field = value
            invalidate()
        }
    //Расстояние между делениями
    var offset = 0f
        set(value) {
            field = value
            invalidate()
        }

    //Радиус закругления угла (0 - не закруглённый)
    var cornerRound = 0f
        set(value) {
            field = value
            invalidate()
        }
    //Последнее завершенное
    var lastCompleted = 0
        set(value) {
            // Values below -1 are stored as -1, meaning no section is completed; -1 + 1 = 0 then
            // lets the first box take the in-progress colour.
            field = if(value > -1) value else -1
            invalidate()
        }

    //Процесс завершения
    var inProgress = false
        set(value) {
            field = value
            invalidate()
        }
    //Ширина границы
    var borderWidth = 0f
        set(value) {
            field = value
            invalidate()
        }

    //Заполненное отделение
    var completedColor = 0
        set(value) {
            field = value
            invalidate()
        }
    var completedBorderColor = 0
        set(value) {
            field = value
            invalidate()
        }

    //Незавершенное
    var uncompletedColor = 0
        set(value) {
            field = value
            invalidate()
        }
    var uncompletedBorderColor = 0
        set(value) {
            field = value
            invalidate()
        }

    //Процесс завершения
    var inProgressColor = 0
        set(value) {
            field = value
            invalidate()
        }
    var inProgressBorderColor = 0
        set(value) {
            field = value
            invalidate()
        }
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        // The attribute array is recycled in finally even if a read throws. The default
        // lastCompleted of 0 marks the first box completed unless the layout says otherwise.
        // Colours default to 0, which is fully transparent.
        context?.theme?.obtainStyledAttributes(attrs, R.styleable.DashedProgressBar, 0, 0)?.apply {
            try {
                offset = getDimension(R.styleable.DashedProgressBar_offset, 0f)
                sectionsCount = getInt(R.styleable.DashedProgressBar_sectionsCount, 0)
                cornerRound = getDimension(R.styleable.DashedProgressBar_cornerRound, 0f)
                borderWidth = getDimension(R.styleable.DashedProgressBar_borderWidth, 0f)
                lastCompleted = getInt(R.styleable.DashedProgressBar_lastCompleted, 0)
                inProgress = getBoolean(R.styleable.DashedProgressBar_inProgress, false)

                completedColor = getColor(R.styleable.DashedProgressBar_completedColor, 0)
                completedBorderColor =
                    getColor(R.styleable.DashedProgressBar_completedBorderColor, 0)

                uncompletedColor = getColor(R.styleable.DashedProgressBar_uncompletedColor, 0)
                uncompletedBorderColor =
                    getColor(R.styleable.DashedProgressBar_uncompletedBorderColor, 0)

                inProgressColor = getColor(R.styleable.DashedProgressBar_inProgressColor, 0)
                inProgressBorderColor =
                    getColor(R.styleable.DashedProgressBar_inProgressBorderColor, 0)

            } finally {
                recycle()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Gaps sit only between boxes: 1 section has none, 4 sections have 3.
        val gapsCount = if (sectionsCount > 1) sectionsCount - 1 else 0
        // Each box gets the total width minus the total gap space, shared equally. For example, a
        // width of 300, 3 sections and an offset of 15 give 300/3 - 30/3 = 90. With 0 sections
        // this is not a number and no box is drawn.
        val boxWidth = width.toFloat() / sectionsCount - (gapsCount * offset) / sectionsCount

        // The fill style is set on every pass because the border step leaves the shared paint in
        // stroke mode.
        for (i in 0 until sectionsCount) {
            //Заливка
            paint.style = Paint.Style.FILL
            // Example: 5 sections, lastCompleted 1 and inProgress true give boxes 0 and 1 the
            // completed colour, box 2 the in-progress colour, and boxes 3 and 4 the uncompleted
            // colour.
            paint.color = if (i <= lastCompleted) completedColor
            else if (i == lastCompleted + 1 && inProgress) inProgressColor
            else uncompletedColor

            // Each box starts after i boxes and i gaps; with the 90-wide boxes and offset 15 from
            // above, box 2 starts at 210 and ends at 300, the view's right edge.
            val boxLeft = boxWidth * i + offset * i

            canvas.drawRoundRect(
                boxLeft,
                0f,
                boxLeft + boxWidth,
                height.toFloat(),
                cornerRound,
                cornerRound,
                paint
            )

            //Граница
            if (borderWidth > 0) {
                paint.style = Paint.Style.STROKE
                paint.color =
                    if (i <= lastCompleted) completedBorderColor
                    else if (i == lastCompleted + 1 && inProgress) inProgressBorderColor
                    else uncompletedBorderColor
                paint.strokeWidth = borderWidth

                // The stroke is centred on its outline, so moving each edge in by half the border
                // width keeps the whole border inside the box; a border of 4 puts the outline 2 in
                // from each side.
                canvas.drawRoundRect(
                    boxLeft + borderWidth / 2,
                    0f + borderWidth / 2,
                    boxLeft + boxWidth - borderWidth / 2,
                    height - borderWidth / 2,
                    cornerRound,
                    cornerRound,
                    paint
                )
            }
        }
    }
}
