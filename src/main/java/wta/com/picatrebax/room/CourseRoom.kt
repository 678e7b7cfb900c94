/*
 * Holds one course row, keyed by id and groupId, with its map texts stored through the JSON
 * converter, and decides from the saved answer counts whether the course is passed.
 */
package wta.com.picatrebax.room

import androidx.room.Entity
import wta.com.picatrebax.fragment.PASSED_PERCENT

@Entity(tableName = "coursesentity", primaryKeys = ["id", "groupId"])
data class CourseRoom(
    var id: String = "",
    var groupId: String = "",
    var themesCount: Int = 0,
    var imageData: String = "",
    var nameText: Map<String, String> = emptyMap(),
    var headerText: Map<String, String> = emptyMap(),
    var correctAnswerCount: Int = 0,
    var finalTestQuestionsCount: Int = 0,
    var previewImageData: String = "",
) {
    /**
     * Passed means correct answers strictly above PASSED_PERCENT of the final test questions. If
     * PASSED_PERCENT were 60, 4 of 5 gives 400 > 300, which passes, and 3 of 5 gives 300 > 300,
     * which fails.
     */
    fun isCourseCompleted(): Boolean {
        // Zero questions returns early.
        if (finalTestQuestionsCount == 0) return false
        // whole numbers: the float percent of 3 of 5 is 60.000004
        return (finalTestQuestionsCount > 0 && correctAnswerCount * 100 > PASSED_PERCENT * finalTestQuestionsCount)
    }
}
