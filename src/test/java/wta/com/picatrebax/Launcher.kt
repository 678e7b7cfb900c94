package wta.com.picatrebax

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as the launcher intent would, clicks the views named in -Dclicks (comma-separated
 * ids or texts), follows each activity the app starts, prints the screen it ends on and writes
 * target/screen.png. Run: mvn -q test -Dtest=Launcher -Dclicks=startNow,Skip
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {

    @Test
    fun run() {
        AppRun.launch()
        // A missing or empty -Dclicks means no clicks; blanks from stray commas are skipped.
        for (name in System.getProperty("clicks", "").split(',').filter { it.isNotBlank() }) {
            AppRun.click(name.trim())
        }
        // Lets the screen after the last click settle before it is read.
        AppRun.idle(1500)
        val activity = AppRun.current()
        println("Screen: " + activity.javaClass.simpleName)
        AppRun.texts(activity).forEach { println("  " + it) }
        val view = activity.window.decorView
        // The bitmap takes the decor view's laid-out size; native graphics mode makes draw produce
        // real pixels.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Relative to the working directory; PNG ignores the quality of 100.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screen.png")
    }
}
