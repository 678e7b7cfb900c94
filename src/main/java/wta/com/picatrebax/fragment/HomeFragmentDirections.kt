/*
 * Builds navigation directions for leaving the home screen. One action carries three strings
 * packed into a Bundle, and the other carries only its action id. The private constructor leaves
 * the companion factories as the only way to get either one.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import wta.com.picatrebax.R

class HomeFragmentDirections private constructor() {
  private data class ActionHomeToThemesFragment(
    val groupId: String,
    val courseId: String,
    val courseName: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_home_to_themesFragment

    /**
     * The keys are the literal property names, so a destination has to read its arguments under
     * these same three strings.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("groupId", this.groupId)
      result.putString("courseId", this.courseId)
      result.putString("courseName", this.courseName)
      return result
    }
  }

  companion object {
    fun actionHomeToThemesFragment(
      groupId: String,
      courseId: String,
      courseName: String
    ): NavDirections = ActionHomeToThemesFragment(groupId, courseId, courseName)

    fun actionHomeToAllGroups(): NavDirections =
        ActionOnlyNavDirections(R.id.action_home_to_allGroups)
  }
}
