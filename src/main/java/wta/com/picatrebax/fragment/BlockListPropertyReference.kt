package wta.com.picatrebax.fragment

import kotlin.jvm.internal.MutablePropertyReference0Impl
import wta.com.picatrebax.firesrore.models.blocks.BlockItem

/**
 * Mutable property reference to BlocksFragment.blockList, through which the lateinit field can be
 * read and written.
 */
internal class BlockListPropertyReference(receiver: BlocksFragment) :
  MutablePropertyReference0Impl(
    receiver,
    BlocksFragment::class.java,
    "blockList",
    "getBlockList()Ljava/util/List;",
    0
  ) {
  /**
   * Reads the lateinit field directly. Before blockList is set this throws
   * UninitializedPropertyAccessException.
   */
  override fun get(): Any? = (this.receiver as BlocksFragment).blockList

  @Suppress("UNCHECKED_CAST")
  override fun set(`value`: Any?) {
    (this.receiver as BlocksFragment).blockList = value as List<BlockItem>
  }
}
