/*
 * Holds an art movement's English and Russian titles, image URL and id.
 */
package wta.com.picatrebax.firesrore.models

import com.google.firebase.firestore.Exclude

data class ArtMovement(
    val title_eng:String = "",
    val title_ru:String = "",
    val image_url:String = ""
){
    @Exclude var id:String = ""
}
