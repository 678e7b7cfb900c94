package wta.com.picatrebax.fragment

import kotlin.jvm.internal.MutablePropertyReference0Impl
import wta.com.picatrebax.firesrore.models.blocks.BlockItem

/**
 * Reference to blockList that onViewCreated uses to ask whether the lateinit field is initialized.
 */
internal class BlocksFragmentOnViewCreated1(receiver: BlocksFragment) :
  MutablePropertyReference0Impl(
    receiver,
    BlocksFragment::class.java,
    "blockList",
    "getBlockList()Ljava/util/List;",
    0
  ) {
  override fun get(): Any? = (this.receiver as BlocksFragment).blockList

  @Suppress("UNCHECKED_CAST")
  override fun set(`value`: Any?) {
    (this.receiver as BlocksFragment).blockList = value as List<BlockItem>
  }
}
