/*
 * Carries the four arguments a course screen receives and converts them to and from a Bundle under
 * fixed string keys. toBundle writes each property under its own name, and fromBundle reads those
 * same keys back, so a round trip gives an equal instance. fromBundle accepts no partial bundle: a
 * missing key, or a null string, stops it with IllegalArgumentException before any object is
 * built.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle

import androidx.navigation.NavArgs

data class CourseFragmentArgs(
    val courseId: String,
    val courseName: String,
    val groupId: String,
    val courseCost: Int
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("courseId", this.courseId)
        result.putString("courseName", this.courseName)
        result.putString("groupId", this.groupId)
        // courseCost is stored as an Int, so fromBundle must read it with getInt, not getString.
        result.putInt("courseCost", this.courseCost)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CourseFragmentArgs {
            // Points the bundle at this class's loader before any value is read, so unparcelling
            // inside the bundle uses the app's classes.
            bundle.classLoader = CourseFragmentArgs::class.java.classLoader
            val __courseId : String
            if (bundle.containsKey("courseId")) {
                // containsKey has already passed, so a null here means the key was stored with a
                // null value, which the elvis turns into an exception.
                __courseId = bundle.getString("courseId") ?:
                        throw IllegalArgumentException("Argument \"courseId\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"courseId\" is missing and does not have an android:defaultValue")
            }
            val __courseName : String
            if (bundle.containsKey("courseName")) {
                __courseName = bundle.getString("courseName") ?:
                        throw IllegalArgumentException("Argument \"courseName\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"courseName\" is missing and does not have an android:defaultValue")
            }
            val __groupId : String
            if (bundle.containsKey("groupId")) {
                __groupId = bundle.getString("groupId") ?:
                        throw IllegalArgumentException("Argument \"groupId\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue")
            }
            val __courseCost : Int
            if (bundle.containsKey("courseCost")) {
                // There is no null check because getInt returns a primitive; a key present with a
                // non-Int value yields 0 here rather than throwing.
                __courseCost = bundle.getInt("courseCost")
            } else {
                throw IllegalArgumentException("Required argument \"courseCost\" is missing and does not have an android:defaultValue")
            }
            // Constructor order is id, name, group, cost, which differs from the group-first order
            // used by the themes action.
            return CourseFragmentArgs(__courseId, __courseName, __groupId, __courseCost)
        }
    }
}
