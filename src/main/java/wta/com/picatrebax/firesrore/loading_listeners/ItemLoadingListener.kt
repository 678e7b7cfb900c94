/*
 * Generic callback for one loaded item, with failures reported through onLoadingError.
 */
package wta.com.picatrebax.firesrore.loading_listeners

interface ItemLoadingListener<T> : LoadingListener{
    fun onItemLoaded(item : T)
}
