/*
 * Handles theme-progress stream errors by printing an empty line; the throwable is unused.
 */
package wta.com.picatrebax.view_model

import io.reactivex.functions.Consumer

internal class GetProgressErrorConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable?) {
        println()
    }
}
