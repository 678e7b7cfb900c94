/*
 * Base failure callback extended by the loading listener interfaces.
 */
package wta.com.picatrebax.firesrore.loading_listeners

interface LoadingListener {
      fun onLoadingError()
}
