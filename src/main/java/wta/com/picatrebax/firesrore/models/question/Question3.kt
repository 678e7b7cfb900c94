/*
 * Four-text-answer question whose right answers form a list. Its question map is localized with
 * Localizer using the inherited supportLanguages.
 */
package wta.com.picatrebax.firesrore.models.question

import wta.com.picatrebax.firesrore.Localizer
import wta.com.picatrebax.firesrore.models.FourTextAnswersQuestion

open class Question3: FourTextAnswersQuestion() {
    var rightAnswers: List<String> = listOf()
    var textQuestion : Map<String, String> = mapOf()

    fun localizedQuestion(): String {
        return Localizer(supportLanguages).getLocalizedString(textQuestion)
    }
}
