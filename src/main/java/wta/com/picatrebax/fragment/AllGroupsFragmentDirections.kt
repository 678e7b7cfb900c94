/*
 * Builds the navigation actions that leave the all-groups screen as NavDirections objects. Callers
 * go through the companion factories only. Actions without arguments become
 * ActionOnlyNavDirections, which hold just an action id. Actions with arguments become private
 * data classes, and these pack their fields into a Bundle under fixed string keys when
 * getArguments is called.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import wta.com.picatrebax.R

/**
 * The private constructor prevents instances, so every action is reached through the companion
 * object.
 */
class AllGroupsFragmentDirections private constructor() {
  private data class ActionCourseToCoursesFragment(
    val group: String,
    val groupName: String
  ) : NavDirections {
    /**
     * A new Bundle is built on every call, so it always mirrors the current field values, and the
     * receiving side must read back these exact key strings.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("group", this.group)
      result.putString("groupName", this.groupName)
      return result
    }

    override fun getActionId(): Int = R.id.action_course_to_coursesFragment
  }

  private data class ActionAllGroupsToCourseFragment(
    val courseId: String,
    val courseName: String,
    val groupId: String,
    val courseCost: Int
  ) : NavDirections {
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("courseId", this.courseId)
      result.putString("courseName", this.courseName)
      result.putString("groupId", this.groupId)
      // courseCost is stored with putInt, so it has to be read back as an Int, unlike the three
      // String values.
      result.putInt("courseCost", this.courseCost)
      return result
    }

    override fun getActionId(): Int = R.id.action_allGroups_to_courseFragment
  }

  private data class ActionAllGroupsToThemesFragment(
    val groupId: String,
    val courseId: String,
    val courseName: String
  ) : NavDirections {
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("groupId", this.groupId)
      result.putString("courseId", this.courseId)
      result.putString("courseName", this.courseName)
      return result
    }

    override fun getActionId(): Int = R.id.action_allGroups_to_themesFragment
  }

  companion object {
    /**
     * No arguments are attached here, and the action is identified only by its id.
     */
    fun actionCourseFragmentToHomeFragment(): NavDirections =ActionOnlyNavDirections(R.id.action_courseFragment_to_homeFragment)

    fun actionCourseToProfileFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_course_to_profileFragment)

    fun actionCourseToCoursesFragment(group: String, groupName: String): NavDirections = ActionCourseToCoursesFragment(group, groupName)

    fun actionAllGroupsToCourseFragment(
      courseId: String,
      courseName: String,
      groupId: String,
      courseCost: Int
    ): NavDirections = ActionAllGroupsToCourseFragment(courseId, courseName, groupId, courseCost)

    fun actionAllGroupsToThemesFragment(
      groupId: String,
      courseId: String,
      courseName: String
    ): NavDirections = ActionAllGroupsToThemesFragment(groupId, courseId, courseName)
  }
}
