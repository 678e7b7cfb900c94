/*
 * Shows one row per GroupWithCourses, holding the group name, a show-all button and a horizontal
 * nested RecyclerView of that group's courses. Binding a row gives the nested list a new
 * CourseAdapter. That adapter's selection callback is turned into
 * GroupCourseListener.onCourseClicked with the group id, course id, localized course name and
 * price. The show-all button reports the group itself through onShowAllClicked.
 */
package wta.com.picatrebax.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import wta.com.picatrebax.R
import wta.com.picatrebax.firesrore.models.CourseWithProgress
import wta.com.picatrebax.firesrore.models.GroupWithCourses
import wta.com.picatrebax.listener.GroupCourseListener
import wta.com.picatrebax.listener.ISelectListener

class GroupCoursesAdapter(
        val context: Context,
        private val groupsList: List<GroupWithCourses>,
        val listener: GroupCourseListener
) : RecyclerView.Adapter<GroupCoursesAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameText = itemView.findViewById<AppCompatTextView>(R.id.groupName)
        private val courseRecycler = itemView.findViewById<RecyclerView>(R.id.coursesRecycler)
        private val showAll = itemView.findViewById<AppCompatButton>(R.id.showAllButton)
        fun bind(group: GroupWithCourses) {
            showAll.setOnClickListener {
                listener.onShowAllClicked(group.group)
            }
            nameText.text = group.group.getLocalizedName()
            // A new layout manager and adapter are created on every bind, so a recycled row's
            // nested list starts over with the new group's courses.
            courseRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            courseRecycler.adapter = CourseAdapter(context, group.courses, object : ISelectListener<CourseWithProgress> {
                override fun onSelected(selectedItem: CourseWithProgress) {
                    listener.onCourseClicked(group.group.id, selectedItem.course.id, selectedItem.localizedName(), selectedItem.price)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.group_with_course_row, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return groupsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(groupsList[position])
    }
}
