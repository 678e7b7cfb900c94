/*
 * Declares a single no-argument callback, wrong, for implementers to handle.
 */
package wta.com.picatrebax.listener

interface OneTwoListener {

    fun wrong()

}
