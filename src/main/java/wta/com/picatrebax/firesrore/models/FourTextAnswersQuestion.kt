/*
 * Extends Question with four answer maps keyed by language; each localizedAnswerN builds a
 * Localizer from the inherited supportLanguages and resolves the matching map.
 */
package wta.com.picatrebax.firesrore.models

import com.google.firebase.firestore.Exclude
import wta.com.picatrebax.firesrore.Localizer
import wta.com.picatrebax.firesrore.models.question.Question

open class FourTextAnswersQuestion: Question() {

    var answer1 = mapOf<String,String>()
    var answer2 =  mapOf<String,String>()
    var answer3 =  mapOf<String,String>()
    var answer4 =  mapOf<String,String>()

    /**
     * Each call creates a fresh Localizer; unlike localizedHeaderText in the course models,
     * exceptions from it are not caught.
     */
    @Exclude
    fun localizedAnswer1():String{
        val localizer = Localizer(supportLanguages)
        return localizer.getLocalizedString(answer1)
    }

    @Exclude
    fun localizedAnswer2():String{
        val localizer = Localizer(supportLanguages)
        return localizer.getLocalizedString(answer2)
    }

    @Exclude
    fun localizedAnswer3():String{
        val localizer = Localizer(supportLanguages)
        return localizer.getLocalizedString(answer3)
    }

    @Exclude
    fun localizedAnswer4():String{
        val localizer = Localizer(supportLanguages)
        return localizer.getLocalizedString(answer4)
    }
}
