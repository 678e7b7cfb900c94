/*
 * Builds navigation requests that leave the courses screen for either a single course screen or
 * its themes screen. Each companion factory wraps its parameters in a private data class that
 * implements NavDirections. That class pairs a fixed action id with a Bundle holding the same
 * values under string keys. Callers only ever receive the NavDirections interface.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import androidx.navigation.NavDirections
import wta.com.picatrebax.R

class CoursesFragmentDirections private constructor() {
  companion object {
    fun actionCoursesFragmentToCourseFragment(
      courseId: String,
      courseName: String,
      groupId: String,
      courseCost: Int
    ): NavDirections = ActionCoursesFragmentToCourseFragment(courseId, courseName, groupId,
        courseCost)

    fun actionCoursesFragmentToThemesFragment(
      groupId: String,
      courseId: String,
      courseName: String
    ): NavDirections = ActionCoursesFragmentToThemesFragment(groupId, courseId, courseName)
  }

  private data class ActionCoursesFragmentToCourseFragment(
    val courseId: String,
    val courseName: String,
    val groupId: String,
    val courseCost: Int
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_coursesFragment_to_courseFragment

    /**
     * A new Bundle is built on each call. courseCost goes in with putInt, so the receiving side
     * has to read it with getInt under the same "courseCost" key.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("courseId", this.courseId)
      result.putString("courseName", this.courseName)
      result.putString("groupId", this.groupId)
      result.putInt("courseCost", this.courseCost)
      return result
    }
  }

  /**
   * Takes groupId first, unlike the course action. The factory passes arguments by position, so
   * callers must keep that order.
   */
  private data class ActionCoursesFragmentToThemesFragment(
    val groupId: String,
    val courseId: String,
    val courseName: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_coursesFragment_to_themesFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("groupId", this.groupId)
      result.putString("courseId", this.courseId)
      result.putString("courseName", this.courseName)
      return result
    }
  }
}
