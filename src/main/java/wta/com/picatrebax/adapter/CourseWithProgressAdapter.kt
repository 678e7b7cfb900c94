/*
 * Shows a list of CourseWithProgress rows, each inflated from course_with_progress_row and filled
 * by the inner ViewHolder's bind. The type, fixed at construction, picks one of two row modes.
 * With type 1 the row shows the completion layout and a background chosen by whether the correct
 * answer count equals the final test question count. Any other type shows a dashed progress bar
 * and a current/maximum counter. Tapping a row hands its course to the listener.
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
import wta.com.picatrebax.R
import wta.com.picatrebax.custom_view.DashedProgressBar
import wta.com.picatrebax.firesrore.models.CourseWithProgress
import wta.com.picatrebax.listener.ISelectListener
import wta.com.picatrebax.tools.GlideApp
import wta.com.picatrebax.tools.HtmlTool

class CourseWithProgressAdapter(
        val context: Context,
        private val courseList: List<CourseWithProgress>,
        val listener: ISelectListener<CourseWithProgress>,
        val type: Int
) : RecyclerView.Adapter<CourseWithProgressAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameText = itemView.findViewById<AppCompatTextView>(R.id.nameText)
        private val headerText = itemView.findViewById<AppCompatTextView>(R.id.headerText)
        private val image = itemView.findViewById<AppCompatImageView>(R.id.imageView)
        private val progressBar = itemView.findViewById<DashedProgressBar>(R.id.progressBar)
        private val completeLayout = itemView.findViewById<LinearLayout>(R.id.completeLayout)
        private val maxResult = itemView.findViewById<AppCompatImageView>(R.id.cupImage)
        private val courseWithProgressRowContainer = itemView.findViewById<ConstraintLayout>(R.id.courseWithProgressRowContainer)
        private val progressText = itemView.findViewById<AppCompatTextView>(R.id.progressText)

        /**
         * Writes the counter as current over maximum; for example, 3 and 6 give the text 3/6.
         */
        private fun updateProgressValue(current: Int, maximum: Int) {
            progressText.text = "$current/$maximum"
        }

        fun bind(course: CourseWithProgress) {
            courseWithProgressRowContainer.setOnClickListener {
                listener.onSelected(course)
            }

            GlideApp
                    .with(context)
                    .load(course.getImageReference())
                    .circleCrop()
                    .into(image)

            nameText.text = course.localizedName()

            // Type 1 shows finished courses: result badge instead of progress
            if (type == 1) {
                // A full score shows the cup image and the well-finished background; any other
                // count hides the cup and uses the plain finished background.
                if (course.course.correctAnswerCount == course.course.finalTestQuestionsCount) {
                    maxResult.visibility = View.VISIBLE
                    courseWithProgressRowContainer.background = context.resources.getDrawable(R.drawable.my_course_well_finished_background, null)
                } else {
                    maxResult.visibility = View.GONE
                    courseWithProgressRowContainer.background = context.resources.getDrawable(R.drawable.my_course_finished_background, null)
                }
                // Both branches set every visibility, because a recycled row may arrive from the
                // other mode with its views still shown or hidden.
                progressBar.visibility = View.GONE
                progressText.visibility = View.GONE
                completeLayout.visibility = View.VISIBLE
            } else {
                completeLayout.visibility = View.GONE
                progressBar.visibility = View.VISIBLE
                progressText.visibility = View.VISIBLE
                // The bar has maxProgress + 1 sections and a zero-based lastCompleted. With
                // maxProgress 5 and currentProgress 3, the bar has 6 sections, is complete up to
                // index 2, and the text reads 3/6.
                progressBar.sectionsCount = course.maxProgress + 1
                progressBar.lastCompleted = course.currentProgress - 1
                updateProgressValue(course.currentProgress, course.maxProgress + 1)
            }

            // The header is rendered through HtmlTool rather than set as plain text, so markup in
            // the localized header is interpreted.
            HtmlTool(context).setHtmlToTextView(headerText, course.localizedHeaderText())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.course_with_progress_row, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return courseList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(courseList[position])
    }
}
