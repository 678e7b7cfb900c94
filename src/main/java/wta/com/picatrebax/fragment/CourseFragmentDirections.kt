/*
 * Builds the navigation request from the course screen to the themes screen, pairing that action's
 * id with a Bundle of group, course and name. The private constructor blocks instances, so callers
 * use the companion factory, which returns the private data class typed only as NavDirections.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle

import androidx.navigation.NavDirections

import wta.com.picatrebax.R

class CourseFragmentDirections private constructor() {
    /**
     * As a data class, two directions built from equal arguments compare equal.
     */
    private data class ActionCourseFragmentToThemesFragment(
        val groupId: String,
        val courseId: String,
        val courseName: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_courseFragment_to_themesFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("groupId", this.groupId)
            result.putString("courseId", this.courseId)
            result.putString("courseName", this.courseName)
            return result
        }
    }

    companion object {
        fun actionCourseFragmentToThemesFragment(
            groupId: String,
            courseId: String,
            courseName: String
        ): NavDirections = ActionCourseFragmentToThemesFragment(groupId, courseId, courseName)
    }
}
