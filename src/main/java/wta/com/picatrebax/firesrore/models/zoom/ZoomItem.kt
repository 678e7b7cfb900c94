/*
 * Describes an image with a localized description and a list of Point regions, and resolves the
 * image name to a Firebase Storage reference.
 */
package wta.com.picatrebax.firesrore.models.zoom

import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import wta.com.picatrebax.firesrore.Localizer

class ZoomItem {
    lateinit var id: String
    val description: Map<String, String> = emptyMap()
    var imageData: String = ""
        get() {
            return "gs://your-project-id.appspot.com/images/$field"
        }

    val points = listOf<Point>()

    fun getImageReference(): StorageReference = FirebaseStorage.getInstance().getReferenceFromUrl(imageData)

    fun getLocalizedDescription() = Localizer().getLocalizedString(description)
}
