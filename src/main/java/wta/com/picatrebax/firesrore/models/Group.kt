/*
 * Group with a localized name map; id sits outside the constructor, so data-class equality and
 * copy ignore it.
 */
package wta.com.picatrebax.firesrore.models

import com.google.firebase.firestore.Exclude
import wta.com.picatrebax.firesrore.Localizer

data class Group(val name: Map<String,String> = mapOf<String, String>()) {
    @Exclude
    lateinit var id: String

    @Exclude
    fun getLocalizedName(): String {
        return Localizer().getLocalizedString(name)
    }
}
