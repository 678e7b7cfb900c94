/*
 * Wraps a cached CourseRoom with progress counters and a price for display; its helpers read image
 * paths and text maps from that wrapped record.
 */
package wta.com.picatrebax.firesrore.models

import com.google.firebase.firestore.Exclude
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import wta.com.picatrebax.firesrore.Localizer
import wta.com.picatrebax.room.CourseRoom

class CourseWithProgress(@Exclude val course: CourseRoom) {

    var maxProgress = 0
    var currentProgress = 0
    var price = 0

    /**
     * maxProgress starts at the course's theme count, while currentProgress and price stay 0 until
     * a caller sets them.
     */
    init {
        maxProgress = course.themesCount
    }

    @Exclude
    fun getImageReference():StorageReference{
        // The preview is used only when it is neither empty nor just IMAGE_ROOT; otherwise
        // imageData is used.
        return if(course.previewImageData != IMAGE_ROOT && course.previewImageData != ""){
            FirebaseStorage.getInstance().getReferenceFromUrl(course.previewImageData)
        } else FirebaseStorage.getInstance().getReferenceFromUrl(course.imageData)
    }

    @Exclude
    fun localizedHeaderText():String{
        return try{
            val localizer = Localizer(listOf("0"))
            localizer.getLocalizedString(course.headerText)
        }catch (e:Exception){
            ""
        }
    }

    @Exclude
    fun localizedName():String{
        val localizer = Localizer(listOf("0"))
        return localizer.getLocalizedString(course.nameText)
    }
}
