/*
 * Base for theme items with a type code and id; reading id before assignment throws.
 */
package wta.com.picatrebax.firesrore.models.theme_items

const val BLOCK_TYPE = 0
const val ZOOM_TYPE = 1

open class ThemeItemQ {
    val type: Int = -1
    lateinit var id : String
}
