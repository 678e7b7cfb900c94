/*
 * Adapts an ItemLoadingListener to an Rx Action that reports success by passing true when run.
 */
package wta.com.picatrebax.view_model

import io.reactivex.functions.Action
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener

internal class CompleteOnBackgroundAction(val listener: ItemLoadingListener<Boolean>) : Action {
    override fun run() {
        listener.onItemLoaded(true)
    }

}
