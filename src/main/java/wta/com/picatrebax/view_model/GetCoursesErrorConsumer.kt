/*
 * Handles course-stream errors by printing an empty line; the throwable is unused.
 */
package wta.com.picatrebax.view_model

import io.reactivex.functions.Consumer

internal class GetCoursesErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        println()
    }
}
