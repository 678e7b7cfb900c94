/*
 * Routes each launch without showing a layout. It clears the update-shown flag so MainActivity can
 * offer an in-app update again. It then opens MainActivity when the stored auth flag is set and
 * AuthActivity otherwise, and finishes itself.
 */
package wta.com.picatrebax.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import wta.com.picatrebax.R
import wta.com.picatrebax.repository.SharedPreferencesRepo

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        SharedPreferencesRepo(this).setUpdateShowed(false)
        val intent = if (SharedPreferencesRepo(this).isAuth()) {
            Intent(this, MainActivity::class.java)
        } else {
            Intent(this, AuthActivity::class.java)
        }
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        startActivity(intent)
        finish()
    }
}
