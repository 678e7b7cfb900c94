/*
 * Holds the three required string arguments of the themes screen and converts them to and from a
 * Bundle under the keys groupId, courseId and courseName; toBundle and fromBundle use the same
 * keys, so a round trip gives back an equal object.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import androidx.navigation.NavArgs

data class ThemesFragmentArgs(
  val groupId: String,
  val courseId: String,
  val courseName: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("groupId", this.groupId)
    result.putString("courseId", this.courseId)
    result.putString("courseName", this.courseName)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ThemesFragmentArgs {
      // The class loader is set on the Bundle before any read.
      bundle.setClassLoader(ThemesFragmentArgs::class.java.classLoader)
      val __groupId : String?
      if (bundle.containsKey("groupId")) {
        __groupId = bundle.getString("groupId")
        if (__groupId == null) {
          throw IllegalArgumentException("Argument \"groupId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue")
      }
      val __courseId : String?
      if (bundle.containsKey("courseId")) {
        __courseId = bundle.getString("courseId")
        if (__courseId == null) {
          throw IllegalArgumentException("Argument \"courseId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"courseId\" is missing and does not have an android:defaultValue")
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
      return ThemesFragmentArgs(__groupId, __courseId, __courseName)
    }
  }
}
