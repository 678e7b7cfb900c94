/*
 * Builds the navigation requests that leave the test screen: one goes to the finish screen with
 * the score and rewards, the other goes back to the themes screen. The companion factories are the
 * only way to create them. Each factory wraps its arguments in a private data class. That class
 * reports a navigation action id and packs the same values into a Bundle under fixed string keys
 * when the navigation library calls getArguments. The receiving screen must read exactly those key
 * names, so renaming a key on only one side breaks the handoff.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import androidx.navigation.NavDirections
import wta.com.picatrebax.R

class TestFragmentDirections private constructor() {
    /**
     * As a data class, two requests built from equal values compare equal.
     */
    private data class ActionTestFragmentToFinishTestFragment(
        val correctAnswerCount: Int,
        val questionCount: Int,
        val courseId: String,
        val groupId: String,
        val testExp: Int,
        val testCoins: Int,
        val courseName: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_testFragment_to_finishTestFragment

        /**
         * A new Bundle is built on each call, so repeated navigation never shares mutable argument
         * state.
         */
        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putInt("correctAnswerCount", correctAnswerCount)
                result.putInt("questionCount", questionCount)
                result.putString("courseId", courseId)
                result.putString("groupId", groupId)
                result.putInt("testExp", testExp)
                result.putInt("testCoins", testCoins)
                result.putString("courseName", courseName)
                return result
            }
    }

    private data class ActionTestFragmentToThemesFragment(
        val groupId: String,
        val courseId: String,
        val courseName: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_testFragment_to_themesFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putString("groupId", groupId)
                result.putString("courseId", courseId)
                result.putString("courseName", courseName)
                return result
            }
    }

    companion object {
        /**
         * The caller must keep the argument order, because the Int and String parameters sit side
         * by side and a swap would still compile.
         */
        fun actionTestFragmentToFinishTestFragment(
            correctAnswerCount: Int,
            questionCount: Int,
            courseId: String,
            groupId: String,
            testExp: Int,
            testCoins: Int,
            courseName: String
        ): NavDirections = ActionTestFragmentToFinishTestFragment(correctAnswerCount, questionCount,
            courseId, groupId, testExp, testCoins, courseName)

        fun actionTestFragmentToThemesFragment(
            groupId: String,
            courseId: String,
            courseName: String
        ): NavDirections = ActionTestFragmentToThemesFragment(groupId, courseId, courseName)
    }
}
