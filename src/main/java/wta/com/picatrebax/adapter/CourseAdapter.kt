/*
 * Shows courses in a RecyclerView using one row layout for all of them, switching the row's icon,
 * colour and text on whether themesCount equals COURSE_NOT_BOUGHT. The input list is sorted once
 * into a private copy. Each bind sets the click listener, name, status and a circle-cropped image
 * loaded through GlideApp.
 */
package wta.com.picatrebax.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import kotlin.collections.sortedWith
import kotlin.comparisons.compareBy
import wta.com.picatrebax.R
import wta.com.picatrebax.firesrore.models.CourseWithProgress
import wta.com.picatrebax.listener.ISelectListener
import wta.com.picatrebax.tools.GlideApp

/**
 * Sentinel themesCount marking a course that is not bought; BigCourseAdapter also receives it as a
 * RecyclerView view type.
 */
const val COURSE_NOT_BOUGHT = -1

class CourseAdapter(
    val context: Context,
    courseList: List<CourseWithProgress>,
    val listener: ISelectListener<CourseWithProgress>
) :
    RecyclerView.Adapter<CourseAdapter.ViewHolder>() {

    private var courseList: List<CourseWithProgress>

    init {
        // Ascending by themesCount, so not-bought courses at -1 precede any non-negative count,
        // then unfinished courses come before completed ones.
        this.courseList = courseList.sortedWith(compareBy({ it.course.themesCount }, { it.course.isCourseCompleted() }))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.group_item, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return this.courseList.count()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(this.courseList[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val nameText: AppCompatTextView
        private val image: AppCompatImageView
        private val price: AppCompatTextView
        private val layout: LinearLayout
        private val icon: View

        init {
            nameText = itemView.findViewById(R.id.nameTex)
            image = itemView.findViewById(R.id.imageView)
            price = itemView.findViewById(R.id.priceValue)
            layout = itemView.findViewById(R.id.groupItemLayout)
            icon = itemView.findViewById(R.id.coin_icon)
        }

        fun bind(course: CourseWithProgress) {
            layout.setOnClickListener { listener.onSelected(course) }
            nameText.text = course.localizedName()
            if (course.course.themesCount != COURSE_NOT_BOUGHT) {
                // Text colour is set in both branches because the holder may be recycled from a
                // row of the other kind.
                price.setTextColor(context.getColor(R.color.mainColor))
                if (course.course.isCourseCompleted()) {
                    icon.background = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_course_done, null)
                    // A completed course shows its full count, e.g. maxProgress 4 gives "5/5",
                    // while an unfinished one with currentProgress 2 gives "2/5".
                    price.text = "${course.maxProgress + 1}/${course.maxProgress + 1}"
                } else {
                    icon.background = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_in_progress, null)
                    price.text = "${course.currentProgress}/${course.maxProgress + 1}"
                }
            } else {
                // Not-bought rows reuse the same views as a price display, showing the raw price
                // with no plural formatting.
                icon.background = ResourcesCompat.getDrawable(context.resources, R.drawable.coin, null)
                price.setTextColor(context.getColor(R.color.win))
                price.text = course.price.toString()
            }
            GlideApp.with(context).load(course.getImageReference()).circleCrop().into(image)

        }

    }

}
