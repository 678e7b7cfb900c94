/*
 * Describes a course: text maps keyed by language, costs, experience and image paths. Its
 * read-only helpers resolve a Storage reference for the image and return localized strings.
 */
package wta.com.picatrebax.firesrore.models

import com.google.firebase.firestore.Exclude
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import wta.com.picatrebax.firesrore.Localizer

const val IMAGE_ROOT = "gs://what-tha-art.appspot.com/images/"

class Course (){
    lateinit var id : String

    var headerText= mapOf<String,String>()
    var supportLanguages = listOf<String>()
    var name = mapOf<String,String>()
    var description = mapOf<String,String>()
    var expPerFinalTest = 0
    var finalTestCost = 0
    var courseCost = 0

    /**
     * The getter adds IMAGE_ROOT in front of the stored value, so an empty stored path reads back
     * as exactly IMAGE_ROOT; e.g. stored "c.png" reads as IMAGE_ROOT + "c.png".
     */
    var imageData : String = ""
        get() {return "$IMAGE_ROOT$field"}

    var previewImageData : String = ""
        get() {return "$IMAGE_ROOT$field"}


    @Exclude
    fun getImageReference():StorageReference{
        // Falls back to imageData when no preview path is stored, which shows up as the prefixed
        // getter returning exactly IMAGE_ROOT.
        return if(previewImageData == IMAGE_ROOT) {
            FirebaseStorage.getInstance().getReferenceFromUrl(imageData)
        }
        else FirebaseStorage.getInstance().getReferenceFromUrl(previewImageData)
    }

    @Exclude
    fun localizedDescription():String{
        val localizer = Localizer(supportLanguages)
        return localizer.getLocalizedString(description)
    }

    @Exclude
    fun localizedHeaderText():String{
        // Unlike the other localized getters, any exception here gives an empty string.
        return try{
            val localizer = Localizer(supportLanguages)
            localizer.getLocalizedString(headerText)
        }catch (e:Exception){
            ""
        }
    }

    @Exclude
    fun localizedName():String{
        val localizer = Localizer(supportLanguages)
        return localizer.getLocalizedString(name)
    }
}
