/*
 * Works like Question2, with four image-name answers and a localized question map, but holds its
 * right answers as a list. Each answer name becomes a Cloud Storage reference under the images
 * path.
 */
package wta.com.picatrebax.firesrore.models.question

import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import wta.com.picatrebax.firesrore.Localizer

class Question5: Question() {
    var textQuestion : Map<String, String> = mapOf()
    var answer1: String = ""
    var answer2: String = ""
    var answer3: String = ""
    var answer4: String = ""
    var rightAnswers: List<String> = listOf()

    /**
     * Fetched once when the instance is constructed, and shared by all four answer reference
     * methods.
     */
    private val storage = FirebaseStorage.getInstance()

    fun localizedTextQuestion(): String {
        return Localizer(supportLanguages).getLocalizedString(textQuestion)
    }

    /**
     * The four methods differ only in which answer field they append, using the same prefix as the
     * other image-backed models.
     */
    fun answer1Reference(): StorageReference {
        return storage.getReferenceFromUrl("gs://bucket.example/images/${answer1}")
    }

    fun answer2Reference(): StorageReference {
        return storage.getReferenceFromUrl("gs://bucket.example/images/${answer2}")
    }

    fun answer3Reference(): StorageReference {
        return storage.getReferenceFromUrl("gs://bucket.example/images/${answer3}")
    }

    fun answer4Reference(): StorageReference {
        return storage.getReferenceFromUrl("gs://bucket.example/images/${answer4}")
    }
}
