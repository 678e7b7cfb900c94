/*
 * Carries the eight navigation arguments of the finish-theme screen between a Bundle and a typed
 * value. toBundle writes each field under a key equal to its property name, and fromBundle reads
 * the same keys back, so both sides must use the same key strings for a round trip. fromBundle
 * treats every argument as required: a missing key, or a null String value, throws
 * IllegalArgumentException instead of falling back to a default.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Implements NavArgs so the values can be used as a destination's arguments; as a data class it
 * compares and copies by all eight fields.
 */
data class FinishThemeFragmentArgs(
    val groupId: String,
    val courseId: String,
    val themeId: String,
    val themeName: String,
    val themeExp: Int,
    val themeCost: Int,
    val progressBarSize: Int,
    val courseName: String
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        // Strings go in with putString and numbers with putInt, and fromBundle reads each key with
        // the matching getter, so changing a field's type means changing both methods.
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

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FinishThemeFragmentArgs {
            bundle.classLoader = FinishThemeFragmentArgs::class.java.classLoader
            val __groupId : String
            if (bundle.containsKey("groupId")) {
                // containsKey separates two failures: an absent key reaches the else branch, while
                // a key present with a null String reaches the elvis throw; both end in
                // IllegalArgumentException.
                __groupId = bundle.getString("groupId") ?: throw IllegalArgumentException("Argument \"groupId\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue")
            }
            val __courseId : String
            if (bundle.containsKey("courseId")) {
                __courseId = bundle.getString("courseId") ?: throw IllegalArgumentException("Argument \"courseId\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"courseId\" is missing and does not have an android:defaultValue")
            }
            val __themeId : String
            if (bundle.containsKey("themeId")) {
                __themeId = bundle.getString("themeId") ?: throw IllegalArgumentException("Argument \"themeId\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"themeId\" is missing and does not have an android:defaultValue")
            }
            val __themeName : String
            if (bundle.containsKey("themeName")) {
                __themeName = bundle.getString("themeName") ?: throw IllegalArgumentException("Argument \"themeName\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"themeName\" is missing and does not have an android:defaultValue")
            }
            val __themeExp : Int
            if (bundle.containsKey("themeExp")) {
                // getInt returns a primitive, so there is no null case and only an absent key is
                // rejected; a key stored with another type passes containsKey and Bundle.getInt
                // then returns 0.
                __themeExp = bundle.getInt("themeExp")
            } else {
                throw IllegalArgumentException("Required argument \"themeExp\" is missing and does not have an android:defaultValue")
            }
            val __themeCost : Int
            if (bundle.containsKey("themeCost")) {
                __themeCost = bundle.getInt("themeCost")
            } else {
                throw IllegalArgumentException("Required argument \"themeCost\" is missing and does not have an android:defaultValue")
            }
            val __progressBarSize : Int
            if (bundle.containsKey("progressBarSize")) {
                __progressBarSize = bundle.getInt("progressBarSize")
            } else {
                throw IllegalArgumentException("Required argument \"progressBarSize\" is missing and does not have an android:defaultValue")
            }
            val __courseName : String
            if (bundle.containsKey("courseName")) {
                __courseName = bundle.getString("courseName") ?: throw IllegalArgumentException("Argument \"courseName\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"courseName\" is missing and does not have an android:defaultValue")
            }
            // Arguments are passed by position, so their order must match the constructor;
            // swapping themeExp and themeCost here would still compile, since both are Int, and
            // would quietly exchange the two values.
            return FinishThemeFragmentArgs(__groupId, __courseId, __themeId, __themeName, __themeExp, __themeCost, __progressBarSize, __courseName)
        }
    }
}
