/*
 * Declares a single no-argument callback, onLogout, for implementers to handle.
 */
package wta.com.picatrebax.listener

interface LogoutListener {

    fun onLogout()

}
