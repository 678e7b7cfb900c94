/*
 * Four-text-answer question with one right answer string and a question map. The map is localized
 * with the inherited supportLanguages.
 */
package wta.com.picatrebax.firesrore.models.question

import wta.com.picatrebax.firesrore.Localizer
import wta.com.picatrebax.firesrore.models.FourTextAnswersQuestion

open class Question0: FourTextAnswersQuestion() {
    var rightAnswer = ""
    var textQuestion : Map<String, String> = mapOf()

    fun localizedTextQuestion(): String {
        return Localizer(supportLanguages).getLocalizedString(textQuestion)
    }

}
