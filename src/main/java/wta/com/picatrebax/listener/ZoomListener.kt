/*
 * Two callbacks that switch the next control off and on.
 */
package wta.com.picatrebax.listener

interface ZoomListener {

    fun disableNext()
    fun enableNext()

}
