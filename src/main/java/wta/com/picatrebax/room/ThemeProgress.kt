/*
 * Stores progress through one theme of a course, keyed by theme, course and group ids. Its equals
 * compares all six fields, so two rows with the same key but different progress are not equal.
 */
package wta.com.picatrebax.room

import androidx.room.Entity

@Entity(
    tableName = "themeProgressEntity",
    primaryKeys = ["themeId", "courseId", "groupId"]
)
class ThemeProgress(
    var themeId: String = "",
    var courseId: String = "",
    var groupId: String = "",
    var progress: Int = 0,
    var maxProgress: Int = 0,
    var isCompleted: Boolean = false
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing classes exactly, rather than using is, keeps a subclass instance from equaling
        // a ThemeProgress.
        if (other?.javaClass != javaClass) return false

        other as ThemeProgress

        return other.themeId == themeId
                && other.courseId == courseId
                && other.groupId == groupId
                && other.progress == progress
                && other.maxProgress == maxProgress
                && other.isCompleted == isCompleted
    }
}
