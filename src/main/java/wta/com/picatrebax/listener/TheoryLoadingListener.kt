/*
 * Receives loaded theory content, either a ZoomItem or a list of BlockItem, or is told that
 * loading failed.
 */
package wta.com.picatrebax.listener

import wta.com.picatrebax.firesrore.models.blocks.BlockItem
import wta.com.picatrebax.firesrore.models.zoom.ZoomItem

interface TheoryLoadingListener {

    fun onZoomLoaded(zoomItem: ZoomItem)
    fun onBlocksLoaded(blocks: List<BlockItem>)
    fun loadingError()

}
