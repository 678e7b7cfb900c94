/*
 * Describes a theme with image paths, a localized name, experience and cost; helpers resolve its
 * Storage image and compare themes field by field.
 */
package wta.com.picatrebax.firesrore.models

import com.google.firebase.firestore.Exclude
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import wta.com.picatrebax.firesrore.Localizer

class Theme {
    lateinit var id: String
    /**
     * As in Course, the getter adds IMAGE_ROOT in front, so an empty stored path reads as
     * IMAGE_ROOT alone.
     */
    var imageData: String = ""
        get() {return "$IMAGE_ROOT$field"}

    var previewImageData: String = ""
        get() {return "$IMAGE_ROOT$field"}

    var name = mapOf<String,String>()
    var expPerTheme = 0
    var themeCost = 0

    fun getLocalizedName():String{
        val loc = Localizer()
        return loc.getLocalizedString(name)
    }

    @Exclude
    fun getImageReference():StorageReference{
        // A preview equal to IMAGE_ROOT means none was stored, so imageData is used.
        return if(previewImageData == IMAGE_ROOT) {
            FirebaseStorage.getInstance().getReferenceFromUrl(imageData)
        }
        else FirebaseStorage.getInstance().getReferenceFromUrl(previewImageData)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Theme
        // Compares all six properties, with the image paths in their prefixed form; reading id
        // throws if it was never set on either theme.
        if (!(
                other.id == this.id
                && other.imageData == this.imageData
                && other.previewImageData == this.previewImageData
                && other.name == this.name
                && other.expPerTheme == this.expPerTheme
                && other.themeCost == this.themeCost
        )) return false
        return true
    }
}
