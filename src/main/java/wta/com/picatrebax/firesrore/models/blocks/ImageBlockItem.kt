/*
 * Describes an image block made of a description map and an image name. The name is turned into a
 * Cloud Storage reference, and the pixel size is read from a tag inside that reference's string
 * form. Both getters compute their value again on each access, and imageSize works through
 * imageReference.
 */
package wta.com.picatrebax.firesrore.models.blocks

import android.util.Size
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import wta.com.picatrebax.firesrore.Localizer

class ImageBlockItem : BlockItem() {
    var description: Map<String, String> = mapOf()
    var imageData: String = ""

    val imageReference: StorageReference
        get() {
            val storage = FirebaseStorage.getInstance()
            return storage.getReferenceFromUrl("gs://bucket.example/images/${imageData}")
        }

    val imageSize: Size
        get() {
            return getImageSizeFromName(imageReference.toString())
        }

    fun localizedDescription(): String {
        // Builds a Localizer from a fixed one-element list on each call, rather than from a
        // per-item language list.
        return Localizer(arrayListOf("0")).getLocalizedString(description)
    }

    companion object {

        /**
         * For example, "cat_wtasize640x480wtasize_.png" gives Size(640, 480). A name with no tag
         * gives Size(0, 0).
         */
        fun getImageSizeFromName(name: String): Size {
            // The size is embedded in the name as "_wtasize<width>x<height>wtasize_"
            val sizeRegex = Regex("_wtasize((.|\\n|\\r)*?)wtasize_")

            // joinToString joins several tags with ", ". Splitting that on 'x' then gives more
            // than two parts, so the size stays 0x0.
            val result = sizeRegex.findAll(name)
                    .map { it.groupValues[1] }
                    .joinToString()

            var size = Size(0, 0)
            if (result.length > 0) {
                val strings = result.split('x')
                if (strings.size == 2) {
                    // Parts that are not plain digits make toInt throw a NumberFormatException.
                    val width = strings[0].toInt()
                    val height = strings[1].toInt()

                    size = Size(width, height)
                }
            }
            return size
        }
    }
}
