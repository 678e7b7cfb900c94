/*
 * Builds the navigation action that leaves the finish-theme screen for the themes list, carrying
 * the group id, course id and course name. Because the outer constructor and the action class are
 * private, callers can get this NavDirections only through the companion factory.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import androidx.navigation.NavDirections
import wta.com.picatrebax.R

class FinishThemeFragmentDirections private constructor() {
  private data class ActionFinishThemeFragmentToThemesFragment2(
    val groupId: String,
    val courseId: String,
    val courseName: String
  ) : NavDirections {
    /**
     * The NavController resolves this R.id action id to its target destination.
     */
    override fun getActionId(): Int = R.id.action_finishThemeFragment_to_themesFragment2

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("groupId", this.groupId)
        result.putString("courseId", this.courseId)
        result.putString("courseName", this.courseName)
        return result
      }
  }

  companion object {
    fun actionFinishThemeFragmentToThemesFragment2(
      groupId: String,
      courseId: String,
      courseName: String
    ): NavDirections = ActionFinishThemeFragmentToThemesFragment2(groupId, courseId, courseName)
  }
}
