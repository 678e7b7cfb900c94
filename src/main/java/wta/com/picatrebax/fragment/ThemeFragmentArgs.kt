/*
 * Carries the eight values the theme screen needs and converts them to and from a Bundle keyed by
 * the property names. toBundle writes every field. fromBundle reads them back in the same order
 * and throws IllegalArgumentException at the first key that is absent or whose string value is
 * null. Any Bundle built by hand must therefore hold all eight keys, with non-null strings for the
 * five String fields.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class ThemeFragmentArgs(
    val groupId: String,
    val courseId: String,
    val themeId: String,
    val themeName: String,
    val themeExp: Int,
    val themeCost: Int,
    val courseName: String,
    val finishedThemesCount: Int
) : NavArgs {
    /**
     * Every key that fromBundle requires is written here, so fromBundle accepts this Bundle
     * unchanged.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("groupId", this.groupId)
        result.putString("courseId", this.courseId)
        result.putString("themeId", this.themeId)
        result.putString("themeName", this.themeName)
        result.putInt("themeExp", this.themeExp)
        result.putInt("themeCost", this.themeCost)
        result.putString("courseName", this.courseName)
        result.putInt("finishedThemesCount", this.finishedThemesCount)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ThemeFragmentArgs {
            // The class loader is set before the first read, so any unparcelling done by the
            // Bundle uses this class's loader.
            bundle.classLoader = ThemeFragmentArgs::class.java.classLoader
            val __groupId : String
            // containsKey separates a missing key from one stored as null, so each case gets its
            // own message; for example, putString("groupId", null) passes this check and then
            // fails at the elvis throw below.
            if (bundle.containsKey("groupId")) {
                __groupId = bundle.getString("groupId") ?:
                        throw IllegalArgumentException("Argument \"groupId\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue")
            }
            val __courseId : String
            if (bundle.containsKey("courseId")) {
                __courseId = bundle.getString("courseId") ?:
                        throw IllegalArgumentException("Argument \"courseId\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"courseId\" is missing and does not have an android:defaultValue")
            }
            val __themeId : String
            if (bundle.containsKey("themeId")) {
                __themeId = bundle.getString("themeId") ?:
                        throw IllegalArgumentException("Argument \"themeId\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"themeId\" is missing and does not have an android:defaultValue")
            }
            val __themeName : String
            if (bundle.containsKey("themeName")) {
                __themeName = bundle.getString("themeName") ?:
                        throw IllegalArgumentException("Argument \"themeName\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"themeName\" is missing and does not have an android:defaultValue")
            }
            val __themeExp : Int
            // The Int fields get no null check: if the key is present but holds a non-int value,
            // getInt returns 0 instead of throwing, so only a missing key is rejected.
            if (bundle.containsKey("themeExp")) {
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
            val __courseName : String
            if (bundle.containsKey("courseName")) {
                __courseName = bundle.getString("courseName") ?:
                        throw IllegalArgumentException("Argument \"courseName\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"courseName\" is missing and does not have an android:defaultValue")
            }
            val __finishedThemesCount : Int
            if (bundle.containsKey("finishedThemesCount")) {
                __finishedThemesCount = bundle.getInt("finishedThemesCount")
            } else {
                throw IllegalArgumentException("Required argument \"finishedThemesCount\" is missing and does not have an android:defaultValue")
            }
            // Arguments must follow the constructor order; themeExp and themeCost are both Int, so
            // a swap would compile and silently exchange the values.
            return ThemeFragmentArgs(__groupId, __courseId, __themeId, __themeName, __themeExp,
                __themeCost, __courseName, __finishedThemesCount)
        }
    }
}
