package wta.com.picatrebax.schedulers

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The schedulers of the running app: a single thread, the io pool and Android's main thread.
 */
class DefaultSchedulersProvider : SchedulersProvider {
    /**
     * single() runs its tasks one at a time in order on one shared thread, so work given to it
     * never overlaps.
     */
    override fun getSingleScheduler(): Scheduler = Schedulers.single()
    override fun getBackgroundScheduler(): Scheduler = Schedulers.io()
    override fun getMainScheduler(): Scheduler = AndroidSchedulers.mainThread()
}
