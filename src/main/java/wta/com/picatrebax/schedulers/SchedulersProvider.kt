/*
 * Declares the RxJava schedulers that callers get for single, background and main-thread work.
 */
package wta.com.picatrebax.schedulers

import io.reactivex.Scheduler

interface SchedulersProvider {
    fun getSingleScheduler(): Scheduler
    fun getBackgroundScheduler(): Scheduler
    fun getMainScheduler(): Scheduler
}
