/*
 * Builds the two navigation actions out of the themes screen: one to a single theme carrying ids,
 * name, experience, cost, course name and finished-theme count, and one to the start of the final
 * test carrying the course and group ids and the course name. Each companion function returns a
 * private NavDirections holding the values, whose action id and argument Bundle the navigation
 * component reads.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import androidx.navigation.NavDirections
import wta.com.picatrebax.R

class ThemesFragmentDirections private constructor() {
  private data class ActionThemesFragmentToThemeFragment(
    val groupId: String,
    val courseId: String,
    val themeId: String,
    val themeName: String,
    val themeExp: Int,
    val themeCost: Int,
    val courseName: String,
    val finishedThemesCount: Int
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_themesFragment_to_themeFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("groupId", this.groupId)
      result.putString("courseId", this.courseId)
      result.putString("themeId", this.themeId)
      result.putString("themeName", this.themeName)
      result.putInt("themeExp", this.themeExp)
      result.putInt("themeCost", this.themeCost)
      result.putString("courseName", this.courseName)
      // finishedThemesCount is the completed-theme count ThemesFragment reads from its view model
      // at click time.
      result.putInt("finishedThemesCount", this.finishedThemesCount)
      return result
    }
  }

  /**
   * Takes courseId before groupId, the reverse of the theme action; callers must pass them in this
   * order, as ThemesFragment does.
   */
  private data class ActionThemesFragmentToStartFinalTestFragment(
    val courseId: String,
    val groupId: String,
    val courseName: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_themesFragment_to_startFinalTestFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("courseId", this.courseId)
      result.putString("groupId", this.groupId)
      result.putString("courseName", this.courseName)
      return result
    }
  }

  companion object {
    fun actionThemesFragmentToThemeFragment(
      groupId: String,
      courseId: String,
      themeId: String,
      themeName: String,
      themeExp: Int,
      themeCost: Int,
      courseName: String,
      finishedThemesCount: Int
    ): NavDirections = ActionThemesFragmentToThemeFragment(groupId, courseId, themeId,
        themeName, themeExp, themeCost, courseName, finishedThemesCount)

    fun actionThemesFragmentToStartFinalTestFragment(
      courseId: String,
      groupId: String,
      courseName: String
    ): NavDirections = ActionThemesFragmentToStartFinalTestFragment(courseId, groupId, courseName)
  }
}
