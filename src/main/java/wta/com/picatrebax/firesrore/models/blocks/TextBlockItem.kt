/*
 * Describes a text block whose text map is passed to a Localizer, which is built from a fixed list
 * on each call.
 */
package wta.com.picatrebax.firesrore.models.blocks

import wta.com.picatrebax.firesrore.Localizer

class TextBlockItem: BlockItem() {
    var text: Map<String, String> = mapOf()

    fun localizedText(): String {
        return Localizer(arrayListOf("0")).getLocalizedString(text)
    }
}
