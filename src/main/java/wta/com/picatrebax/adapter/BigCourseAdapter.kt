/*
 * Shows courses in a RecyclerView with two row layouts: a progress row for bought courses, and a
 * price row for courses whose themesCount equals COURSE_NOT_BOUGHT. The constructor sorts a copy
 * of the input once. The same themesCount value then drives getItemViewType, onCreateViewHolder
 * and onBindViewHolder, so the holder created for a position matches the cast made when it is
 * bound. Each holder fills its row with text and a circle-cropped image loaded through GlideApp,
 * and sets a click listener that hands the row's course to the shared ISelectListener.
 */
package wta.com.picatrebax.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import kotlin.collections.sortedWith
import kotlin.comparisons.compareBy
import wta.com.picatrebax.R
import wta.com.picatrebax.custom_view.DashedProgressBar
import wta.com.picatrebax.firesrore.models.CourseWithProgress
import wta.com.picatrebax.listener.ISelectListener
import wta.com.picatrebax.tools.GlideApp
import wta.com.picatrebax.tools.HtmlTool

class BigCourseAdapter(
    val context: Context,
    courseList: List<CourseWithProgress>,
    val listener: ISelectListener<CourseWithProgress>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var courseList: List<CourseWithProgress>

    init {
        // Sorted ascending by themesCount, then with unfinished courses before completed ones
        // (false orders before true), then by correctAnswerCount. A themesCount of -1 therefore
        // puts not-bought courses ahead of any course with a non-negative count.
        this.courseList = courseList.sortedWith(compareBy({ it.course.themesCount }, { it.course.isCourseCompleted() }, { it.course.correctAnswerCount }))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than COURSE_NOT_BOUGHT gets the progress layout, whatever theme
        // count it carries.
        return if (viewType != COURSE_NOT_BOUGHT) {
            val view = LayoutInflater.from(context).inflate(R.layout.course_with_progress_row, parent, false)
            BoughtViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.big_course_row, parent, false)
            NotBoughtViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return this.courseList.count()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val course = this.courseList[position]
        // This test must agree with the one in onCreateViewHolder; if they differed, the cast to
        // the wrong holder class would throw ClassCastException.
        if (course.course.themesCount != COURSE_NOT_BOUGHT) {
            (holder as BoughtViewHolder).bind(course)
        } else {
            (holder as NotBoughtViewHolder).bind(course)
        }
    }

    // The themes count doubles as view type: COURSE_NOT_BOUGHT selects the not-bought row
    override fun getItemViewType(position: Int): Int {
        return this.courseList[position].course.themesCount
    }

    inner class BoughtViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val nameText: AppCompatTextView = itemView.findViewById(R.id.nameText)
        private val headerText: AppCompatTextView = itemView.findViewById(R.id.headerText)
        private val image: AppCompatImageView = itemView.findViewById(R.id.imageView)
        private val progressBar: DashedProgressBar = itemView.findViewById(R.id.progressBar)
        private val completeLayout: LinearLayout = itemView.findViewById(R.id.completeLayout)
        private val maxResult: AppCompatImageView = itemView.findViewById(R.id.cupImage)
        private val courseWithProgressRowContainer: ConstraintLayout =
            itemView.findViewById(R.id.courseWithProgressRowContainer)
        private val progressText: AppCompatTextView = itemView.findViewById(R.id.progressText)

        private fun updateProgressValue(current: Int, maximum: Int) {
            progressText.text = "$current/$maximum"
        }

        fun bind(course: CourseWithProgress) {
            // The listener is set on every bind because holders are recycled, so the lambda
            // captures this course rather than one bound earlier.
            courseWithProgressRowContainer.setOnClickListener { listener.onSelected(course) }
            GlideApp.with(context).load(course.getImageReference()).circleCrop().into(image)
            nameText.text = course.localizedName()
            if (course.course.isCourseCompleted()) {
                // Full marks means the correct answers equal the final test's question count; only
                // then is the cup shown, with the well-finished background.
                if (course.course.correctAnswerCount == course.course.finalTestQuestionsCount) {
                    maxResult.visibility = View.VISIBLE
                    courseWithProgressRowContainer.background =
                        context.resources.getDrawable(R.drawable.my_course_well_finished_background, null)
                } else {
                    maxResult.visibility = View.GONE
                    courseWithProgressRowContainer.background =
                        context.resources.getDrawable(R.drawable.my_course_finished_background, null)
                }
                // Both branches set every visibility explicitly, so a recycled row from the other
                // state doesn't keep stale views.
                progressBar.visibility = View.GONE
                progressText.visibility = View.GONE
                completeLayout.visibility = View.VISIBLE
            } else {
                completeLayout.visibility = View.GONE
                progressBar.visibility = View.VISIBLE
                progressText.visibility = View.VISIBLE
                // maxProgress is offset by one for both the section count and the label, e.g.
                // maxProgress 4 and currentProgress 2 give 5 sections, lastCompleted 1 and the
                // text "2/5".
                progressBar.sectionsCount = course.maxProgress + 1
                progressBar.lastCompleted = course.currentProgress - 1
                updateProgressValue(course.currentProgress, course.maxProgress + 1)
            }

            // The header goes through HtmlTool's setHtmlToTextView, while the not-bought row sets
            // the same localizedHeaderText as plain text.
            HtmlTool(context).setHtmlToTextView(headerText, course.localizedHeaderText())
        }

    }

    inner class NotBoughtViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val nameText: AppCompatTextView = itemView.findViewById(R.id.nameText)
        private val dateText: AppCompatTextView = itemView.findViewById(R.id.dateText)
        private val coinValue: AppCompatTextView = itemView.findViewById(R.id.costValue)
        private val image: AppCompatImageView = itemView.findViewById(R.id.imageView)
        private val bigCourseRowLayout: ConstraintLayout = itemView.findViewById(R.id.bigCourseRowLayout)

        fun bind(course: CourseWithProgress) {
            bigCourseRowLayout.setOnClickListener { listener.onSelected(course) }
            GlideApp.with(context).load(course.getImageReference()).circleCrop().into(image)
            dateText.text = course.localizedHeaderText()
            nameText.text = course.localizedName()
            // getQuantityString uses price both to pick the plural form and as the format
            // argument, so prices of 1 and 5 can read differently.
            coinValue.text = context.resources.getQuantityString(R.plurals.art_coins_price, course.price, course.price)
        }

    }

}
