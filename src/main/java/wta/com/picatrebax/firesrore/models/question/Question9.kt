/*
 * Holds a question and four answers, each a map from string key to string, on top of
 * FourTextAnswersQuestion. Each localized method builds a new Localizer from inherited
 * supportLanguages and hands it one map, so the five methods differ only in which map they pass.
 */
package wta.com.picatrebax.firesrore.models.question

import wta.com.picatrebax.firesrore.Localizer
import wta.com.picatrebax.firesrore.models.FourTextAnswersQuestion

class Question9 : FourTextAnswersQuestion(){
    var textQuestion : Map<String, String> = emptyMap()
    var answerA : Map<String, String> = emptyMap()
    var answerB : Map<String, String> = emptyMap()
    var answerC : Map<String, String> = emptyMap()
    var answerD : Map<String, String> = emptyMap()

    fun localizedTextQuestion() : String{
        return Localizer(supportLanguages).getLocalizedString(textQuestion)
    }

    fun localizedAnswerA() : String{
        return Localizer(supportLanguages).getLocalizedString(answerA)
    }

    fun localizedAnswerB() : String{
        return Localizer(supportLanguages).getLocalizedString(answerB)
    }

    fun localizedAnswerC() : String{
        return Localizer(supportLanguages).getLocalizedString(answerC)
    }

    fun localizedAnswerD() : String{
        return Localizer(supportLanguages).getLocalizedString(answerD)
    }
}
