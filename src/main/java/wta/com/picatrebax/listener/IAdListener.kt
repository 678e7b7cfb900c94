/*
 * Callbacks that track an ad's loading state, its reward, cancellation and recreation.
 */
package wta.com.picatrebax.listener

interface IAdListener {

    fun showLoading()
    fun onSuccessLoading()
    fun onFailureLoading()
    fun hideLoading()
    fun onRewarded()
    fun onCancel()
    fun recreate()

}
