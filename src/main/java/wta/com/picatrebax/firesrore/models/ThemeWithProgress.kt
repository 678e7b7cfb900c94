/*
 * Pairs a Theme with its ThemeProgress; equality needs both the theme's field-by-field equals and
 * equal progress.
 */
package wta.com.picatrebax.firesrore.models

import com.google.firebase.firestore.Exclude
import wta.com.picatrebax.room.ThemeProgress

class ThemeWithProgress(@Exclude val theme: Theme) {

    /**
     * Starts as a default ThemeProgress until replaced.
     */
    var progress = ThemeProgress()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ThemeWithProgress
        if (this.theme != other.theme) return false
        if (this.progress != other.progress) return false
        return true
    }
}
