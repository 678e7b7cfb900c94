/*
 * Builds the NavDirections that StartFinalTestFragment passes to navigate: the action id to
 * follow, plus a Bundle of the three strings under the keys TestFragmentArgs reads.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import androidx.navigation.NavDirections
import wta.com.picatrebax.R

/**
 * Navigation action leaving the final-test start screen into the test itself.
 */
class StartFinalTestFragmentDirections private constructor() {
  /**
   * Private, so callers only reach it through the factory function below.
   */
  private data class ActionStartFinalTestFragmentToTestFragment(
    val courseId: String,
    val groupId: String,
    val courseName: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_startFinalTestFragment_to_testFragment

    /**
     * Returns a new Bundle on each call, keyed as TestFragmentArgs.fromBundle expects.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("courseId", this.courseId)
      result.putString("groupId", this.groupId)
      result.putString("courseName", this.courseName)
      return result
    }
  }

  companion object {
    fun actionStartFinalTestFragmentToTestFragment(
      courseId: String,
      groupId: String,
      courseName: String
    ): NavDirections = ActionStartFinalTestFragmentToTestFragment(courseId, groupId, courseName)
  }
}
