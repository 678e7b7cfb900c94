/*
 * Carries the group id and display name for the courses list screen, written to and read from a
 * Bundle under the keys "group" and "groupName". fromBundle throws IllegalArgumentException when
 * either key is missing or holds null, so CoursesFragment's onCreate fails fast on bad arguments.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle

import androidx.navigation.NavArgs

data class CoursesFragmentArgs(
    val group: String,
    val groupName: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("group", this.group)
        result.putString("groupName", this.groupName)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CoursesFragmentArgs {
            // Sets the bundle's class loader to this class's before reading.
            bundle.classLoader = CoursesFragmentArgs::class.java.classLoader
            val __group : String
            if (bundle.containsKey("group")) {
                // A null stored under a present key is rejected here, just like a missing key.
                __group = bundle.getString("group") ?:
                        throw IllegalArgumentException("Argument \"group\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"group\" is missing and does not have an android:defaultValue")
            }
            val __groupName : String
            if (bundle.containsKey("groupName")) {
                __groupName = bundle.getString("groupName") ?:
                        throw IllegalArgumentException("Argument \"groupName\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"groupName\" is missing and does not have an android:defaultValue")
            }
            // Arguments are passed in declaration order, group first, then groupName.
            return CoursesFragmentArgs(__group, __groupName)
        }
    }
}
