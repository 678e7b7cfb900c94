/*
 * Holds question text keyed by string and a boolean right answer; localizedTextQuestion hands the
 * text map to a Localizer built from inherited supportLanguages.
 */
package wta.com.picatrebax.firesrore.models.question

import wta.com.picatrebax.firesrore.Localizer

class Question7 : Question(){
    var textQuestion : Map<String, String> = emptyMap()
    var rightAnswer : Boolean = false

    fun localizedTextQuestion() : String{
        return Localizer(supportLanguages).getLocalizedString(textQuestion)
    }
}
