/*
 * Feeds a two-page pager where page 0 shows open courses and page 1 shows completed ones. Each
 * page is a MyCoursesFragment built once, when the adapter is created, and given both click
 * listeners. Callers push each list through its setter, which hands it to the matching fragment
 * and then tells the pager that the data changed.
 */
package wta.com.picatrebax.adapter

import android.content.Context
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import wta.com.picatrebax.R
import wta.com.picatrebax.firesrore.models.CourseWithProgress
import wta.com.picatrebax.fragment.MyCoursesFragment

class MyCoursesAdapter(
        val context : Context,
        fm: FragmentManager,
        onChooseCourse : View.OnClickListener,
        onCourseInProgress : View.OnClickListener
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    var openFragment : MyCoursesFragment = MyCoursesFragment.newInstance(0,onChooseCourse, onCourseInProgress)
    var completedFragment : MyCoursesFragment = MyCoursesFragment.newInstance(1,onChooseCourse, onCourseInProgress)


    /**
     * A null list is ignored, so the fragment keeps whatever it last received.
     */
    fun setOpenList(openList: List<CourseWithProgress>?){
        if (openList == null) return
        openFragment.fillData(openList)
        notifyDataSetChanged()

    }

    fun setCompletedList(completeList: List<CourseWithProgress>?){
        if (completeList == null) return
        completedFragment.fillData(completeList)
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment {
        // Any position other than 0 maps to the completed page, which fits the fixed count of two.
        return when(position) {
            0 -> openFragment
            else -> completedFragment
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when(position) {
            0 -> context.getString(R.string.open_courses)
            else -> context.getString(R.string.completed)

        }
    }

    override fun getCount(): Int {
        return  2
    }
}
