/*
 * Wraps the base context with RuntimeLocaleChanger.wrapContext before attaching it, for this
 * activity and its subclasses.
 */
package wta.com.picatrebax.activity

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import wta.com.picatrebax.tools.RuntimeLocaleChanger

open class LangActivity : AppCompatActivity() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(RuntimeLocaleChanger.wrapContext(base))
    }
}
