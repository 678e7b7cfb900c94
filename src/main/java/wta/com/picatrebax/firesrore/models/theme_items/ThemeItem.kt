/*
 * Pairs an integer type code, initialized to -1, with a default Question.
 */
package wta.com.picatrebax.firesrore.models.theme_items

import wta.com.picatrebax.firesrore.models.question.Question

class ThemeItem {
    val type: Int = -1
    val question: Question = Question()
}
