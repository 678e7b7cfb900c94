/*
 * Builds the navigation requests that leave the finish-test screen. The two argument-free actions
 * use ActionOnlyNavDirections with just an action id. The test and themes actions wrap courseId,
 * groupId and courseName in private data classes that put them into a fresh Bundle under string
 * keys. Callers get back only the NavDirections interface.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import wta.com.picatrebax.R

class FinishTestFragmentDirections private constructor() {
  companion object {
    /**
     * ActionOnlyNavDirections carries an action id and an empty argument Bundle, so the target
     * receives no values from here.
     */
    fun actionFinishTestFragmentToAllGroups(): NavDirections =
        ActionOnlyNavDirections(R.id.action_finishTestFragment_to_allGroups)

    fun actionFinishTestFragmentToTestFragment2(
      courseId: String,
      groupId: String,
      courseName: String
    ): NavDirections = ActionFinishTestFragmentToTestFragment2(courseId, groupId, courseName)

    fun actionFinishTestFragmentToHome(): NavDirections =
        ActionOnlyNavDirections(R.id.action_finishTestFragment_to_home)

    fun actionFinishTestFragmentToThemesFragment(
      groupId: String,
      courseId: String,
      courseName: String
    ): NavDirections = ActionFinishTestFragmentToThemesFragment(groupId, courseId, courseName)
  }

  private data class ActionFinishTestFragmentToTestFragment2(
    val courseId: String,
    val groupId: String,
    val courseName: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_finishTestFragment_to_testFragment2

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("courseId", this.courseId)
      result.putString("groupId", this.groupId)
      result.putString("courseName", this.courseName)
      return result
    }
  }

  /**
   * Holds the same three strings as the test action, but in groupId-first order. Because the
   * factory maps parameters by position, callers must pass them in that order.
   */
  private data class ActionFinishTestFragmentToThemesFragment(
    val groupId: String,
    val courseId: String,
    val courseName: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_finishTestFragment_to_themesFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("groupId", this.groupId)
      result.putString("courseId", this.courseId)
      result.putString("courseName", this.courseName)
      return result
    }
  }
}
