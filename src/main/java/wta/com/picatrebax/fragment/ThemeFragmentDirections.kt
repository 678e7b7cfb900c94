/*
 * Builds the navigation action from the theme screen to the finish-theme screen: the companion
 * factory wraps eight values in a private NavDirections object, and the navigation component reads
 * its action id and argument Bundle when it navigates.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import androidx.navigation.NavDirections
import wta.com.picatrebax.R

/**
 * The private constructor leaves the companion factory as the only way to get directions from this
 * class.
 */
class ThemeFragmentDirections private constructor() {
  private data class ActionThemeFragmentToFinishThemeFragment2(
    val groupId: String,
    val courseId: String,
    val themeId: String,
    val themeName: String,
    val themeExp: Int,
    val themeCost: Int,
    val progressBarSize: Int,
    val courseName: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_themeFragment_to_finishThemeFragment2

    /**
     * Each key must match the argument name the destination reads; the four Int values go in with
     * putInt and the rest with putString.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("groupId", this.groupId)
      result.putString("courseId", this.courseId)
      result.putString("themeId", this.themeId)
      result.putString("themeName", this.themeName)
      result.putInt("themeExp", this.themeExp)
      result.putInt("themeCost", this.themeCost)
      result.putInt("progressBarSize", this.progressBarSize)
      result.putString("courseName", this.courseName)
      return result
    }
  }

  companion object {
    fun actionThemeFragmentToFinishThemeFragment2(
      groupId: String,
      courseId: String,
      themeId: String,
      themeName: String,
      themeExp: Int,
      themeCost: Int,
      progressBarSize: Int,
      courseName: String
    ): NavDirections = ActionThemeFragmentToFinishThemeFragment2(groupId, courseId, themeId,
        themeName, themeExp, themeCost, progressBarSize, courseName)
  }
}
