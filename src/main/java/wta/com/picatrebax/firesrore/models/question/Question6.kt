/*
 * Holds a question with per-language text, an image file name and a boolean right answer.
 */
package wta.com.picatrebax.firesrore.models.question

import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

import wta.com.picatrebax.firesrore.Localizer

class Question6 : Question(){
    var textQuestion : Map<String, String> = emptyMap()
    var imageData : String = ""
    var rightAnswer : Boolean = false

    /**
     * Builds the reference from imageData at call time, so a value assigned after construction
     * still changes the path.
     */
    fun getImageReference() : StorageReference{
        val storage = FirebaseStorage.getInstance()
        return storage.getReferenceFromUrl("gs://art-quiz.example/images/$imageData")
    }

    fun localizedTextQuestion() : String{
        return Localizer(supportLanguages).getLocalizedString(textQuestion)
    }
}
