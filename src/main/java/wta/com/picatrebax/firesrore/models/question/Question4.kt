/*
 * Adds an image name to Question3. On every access it is mapped to a new Cloud Storage reference
 * under the same images path the other image models use.
 */
package wta.com.picatrebax.firesrore.models.question

import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

class Question4: Question3() {
    var imageData: String = ""

    val imageReference: StorageReference
        get() {
            val storage = FirebaseStorage.getInstance()
            return storage.getReferenceFromUrl("gs://bucket.example/images/${imageData}")
        }
}
