/*
 * Holds a question with eight answers given as image file names in two groups, answer1–answer4 and
 * answerA–answerD. Each reference method turns one name into a Firebase Storage reference under
 * the same images folder. All eight methods share the one FirebaseStorage instance stored at
 * construction. The question text goes through Localizer with the inherited supportLanguages.
 */
package wta.com.picatrebax.firesrore.models.question

import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

import wta.com.picatrebax.firesrore.Localizer

class Question8 : Question(){
    var textQuestion : Map<String, String> = emptyMap()
    var answer1 : String = ""
    var answer2 : String = ""
    var answer3 : String = ""
    var answer4 : String = ""
    var answerA : String = ""
    var answerB : String = ""
    var answerC : String = ""
    var answerD : String = ""

    /**
     * Fetched once, when each object is constructed. The reference methods read their answer field
     * only when called, so setting a field later still changes the path they return.
     */
    private val storage = FirebaseStorage.getInstance()

    fun localizedTextQuestion() : String{
        return Localizer(supportLanguages).getLocalizedString(textQuestion)
    }

    fun answerAReference() : StorageReference{
        return storage.getReferenceFromUrl("gs://art-quiz.example/images/$answerA")
    }

    fun answerBReference() : StorageReference{
        return storage.getReferenceFromUrl("gs://art-quiz.example/images/$answerB")
    }

    fun answerCReference() : StorageReference{
        return storage.getReferenceFromUrl("gs://art-quiz.example/images/$answerC")
    }

    fun answerDReference() : StorageReference{
        return storage.getReferenceFromUrl("gs://art-quiz.example/images/$answerD")
    }

    fun answer1Reference() : StorageReference{
        return storage.getReferenceFromUrl("gs://art-quiz.example/images/$answer1")
    }

    fun answer2Reference() : StorageReference{
        return storage.getReferenceFromUrl("gs://art-quiz.example/images/$answer2")
    }

    fun answer3Reference() : StorageReference{
        return storage.getReferenceFromUrl("gs://art-quiz.example/images/$answer3")
    }

    fun answer4Reference() : StorageReference{
        return storage.getReferenceFromUrl("gs://art-quiz.example/images/$answer4")
    }
}
