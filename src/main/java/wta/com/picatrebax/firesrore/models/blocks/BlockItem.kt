/*
 * Defines the two block type codes and a base block whose type starts at -1, which matches neither
 * code.
 */
package wta.com.picatrebax.firesrore.models.blocks

const val IMAGE_BLOCK: Long = 0
const val TEXT_BLOCK: Long = 1

open class BlockItem {
    var type: Long = -1
}
