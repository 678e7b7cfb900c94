/*
 * Holds the seven values passed to the finish-test screen and converts them to and from a Bundle.
 * toBundle writes each field under a key equal to its property name, and fromBundle reads the same
 * keys back. Because this is a data class, a round trip yields an equal instance. fromBundle
 * treats every argument as required: a missing key, or a null string, ends in
 * IllegalArgumentException rather than a default value.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import androidx.navigation.NavArgs

data class FinishTestFragmentArgs(
  val correctAnswerCount: Int,
  val questionCount: Int,
  val courseId: String,
  val groupId: String,
  val testExp: Int,
  val testCoins: Int,
  val courseName: String
) : NavArgs {
  /**
   * Keys here must stay identical to the ones fromBundle reads. For example, renaming "testExp" on
   * only one side makes fromBundle throw for a missing argument.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("correctAnswerCount", this.correctAnswerCount)
    result.putInt("questionCount", this.questionCount)
    result.putString("courseId", this.courseId)
    result.putString("groupId", this.groupId)
    result.putInt("testExp", this.testExp)
    result.putInt("testCoins", this.testCoins)
    result.putString("courseName", this.courseName)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): FinishTestFragmentArgs {
      // Gives the Bundle this class's loader before any value is read from it.
      bundle.setClassLoader(FinishTestFragmentArgs::class.java.classLoader)
      val __correctAnswerCount : Int
      // containsKey is checked first because getInt returns 0 for an absent key. Without the
      // check, a missing value could not be told apart from a real count of zero.
      if (bundle.containsKey("correctAnswerCount")) {
        __correctAnswerCount = bundle.getInt("correctAnswerCount")
      } else {
        throw IllegalArgumentException("Required argument \"correctAnswerCount\" is missing and does not have an android:defaultValue")
      }
      val __questionCount : Int
      if (bundle.containsKey("questionCount")) {
        __questionCount = bundle.getInt("questionCount")
      } else {
        throw IllegalArgumentException("Required argument \"questionCount\" is missing and does not have an android:defaultValue")
      }
      val __courseId : String?
      if (bundle.containsKey("courseId")) {
        __courseId = bundle.getString("courseId")
        // getString can return null even when the key exists, for example if null was stored with
        // putString. That is why presence and non-null are checked separately.
        if (__courseId == null) {
          throw IllegalArgumentException("Argument \"courseId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"courseId\" is missing and does not have an android:defaultValue")
      }
      val __groupId : String?
      if (bundle.containsKey("groupId")) {
        __groupId = bundle.getString("groupId")
        if (__groupId == null) {
          throw IllegalArgumentException("Argument \"groupId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue")
      }
      val __testExp : Int
      if (bundle.containsKey("testExp")) {
        __testExp = bundle.getInt("testExp")
      } else {
        throw IllegalArgumentException("Required argument \"testExp\" is missing and does not have an android:defaultValue")
      }
      val __testCoins : Int
      if (bundle.containsKey("testCoins")) {
        __testCoins = bundle.getInt("testCoins")
      } else {
        throw IllegalArgumentException("Required argument \"testCoins\" is missing and does not have an android:defaultValue")
      }
      val __courseName : String?
      if (bundle.containsKey("courseName")) {
        __courseName = bundle.getString("courseName")
        if (__courseName == null) {
          throw IllegalArgumentException("Argument \"courseName\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"courseName\" is missing and does not have an android:defaultValue")
      }
      // The String? locals pass as non-null String parameters here because every null or missing
      // path above throws first.
      return FinishTestFragmentArgs(__correctAnswerCount, __questionCount, __courseId, __groupId,
          __testExp, __testCoins, __courseName)
    }
  }
}
