package wta.com.picatrebax.firesrore.models.blocks

/**
 * Subclasses are told apart by type; -1 means no type was set.
 */
open class BlockItem {
    var type: Long = -1
}
