package wta.com.picatrebax.tools

import android.content.Context
import android.util.Log

/**
 * Reports the sign-up conversion for Pinterest; there is no Pinterest SDK in the app, so the
 * conversion is only logged.
 */
class AnalyticPinterestUtil(val context: Context) {

    fun signUp() {
        // Only a debug log line under event_tag; nothing leaves the device.
        Log.d("event_tag", "pinterest_sign_up")
    }
}
