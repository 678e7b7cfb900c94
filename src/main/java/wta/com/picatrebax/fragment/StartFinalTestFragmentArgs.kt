/*
 * Reads and writes StartFinalTestFragment's navigation arguments under the keys courseId, groupId
 * and courseName. toBundle and fromBundle use the same keys, so a Bundle written by one reads back
 * through the other.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Typed arguments for StartFinalTestFragment; all three are required strings with no default.
 */
data class StartFinalTestFragmentArgs(
  val courseId: String,
  val groupId: String,
  val courseName: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("courseId", this.courseId)
    result.putString("groupId", this.groupId)
    result.putString("courseName", this.courseName)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): StartFinalTestFragmentArgs {
      // Lets the Bundle unpack its contents with this app's class loader.
      bundle.setClassLoader(StartFinalTestFragmentArgs::class.java.classLoader)
      // Each key is checked in turn. A missing key and a key stored as null both throw
      // IllegalArgumentException, so courseId is reported before groupId when both are wrong.
      val __courseId : String?
      if (bundle.containsKey("courseId")) {
        // getString gives null both for a stored null and for a value of another type under this
        // key.
        __courseId = bundle.getString("courseId")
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
      val __courseName : String?
      if (bundle.containsKey("courseName")) {
        __courseName = bundle.getString("courseName")
        if (__courseName == null) {
          throw IllegalArgumentException("Argument \"courseName\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"courseName\" is missing and does not have an android:defaultValue")
      }
      // Reached only when all three strings are present and non-null.
      return StartFinalTestFragmentArgs(__courseId, __groupId, __courseName)
    }
  }
}
