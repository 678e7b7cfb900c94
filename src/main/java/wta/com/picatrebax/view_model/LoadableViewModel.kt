/*
 * Base ViewModel that runs Rx work on a background scheduler, delivers results on the provider's
 * main scheduler and ties every subscription its helpers make to compositeDisposable, which
 * onCleared disposes. Subclasses call the helpers, and their consumers decide when isLoading goes
 * back to false, since the helpers only set it to true.
 */
package wta.com.picatrebax.view_model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener
import wta.com.picatrebax.schedulers.SchedulersProvider

open class LoadableViewModel() : ViewModel() {
    var isInForeground: Boolean = false

    //fields
    val errorMessage = MutableLiveData<String>()
    val isLoading = MutableLiveData<Boolean>()
    /**
     * Once this is disposed in onCleared, any subscription added later is disposed at once by
     * CompositeDisposable.
     */
    val compositeDisposable = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

    fun <T> backgroundSingle(
        single: Single<T>,
        nextConsumer: Consumer<in T>,
        errorConsumer: Consumer<in Throwable>,
        schedulersProvider: SchedulersProvider?
    ) {
        // This is setValue, so callers must be on the main thread; a null schedulersProvider
        // throws at the !! after this flag is already true.
        isLoading.value = true
        compositeDisposable.add(
            single.subscribeOn(schedulersProvider!!.getBackgroundScheduler())
                .observeOn(schedulersProvider.getMainScheduler())
                .subscribe(nextConsumer, errorConsumer)
        )
    }

    /**
     * Same contract as backgroundSingle, for a stream that keeps emitting until it is disposed.
     * Returns the subscription, so a caller can drop it before subscribing again.
     */
    fun <T> backgroundObserver(
        flowable: Flowable<T>,
        nextConsumer: Consumer<in T>,
        errorConsumer: Consumer<in Throwable>,
        schedulersProvider: SchedulersProvider?
    ): Disposable {
        isLoading.value = true
        val disposable = flowable.subscribeOn(schedulersProvider!!.getBackgroundScheduler())
            .observeOn(schedulersProvider.getMainScheduler())
            .subscribe(nextConsumer, errorConsumer)
        compositeDisposable.add(disposable)
        return disposable
    }

    /**
     * Fire-and-forget: there is no main-scheduler hop and no listener, and isLoading is left
     * untouched.
     */
    fun completeOnBackground(completable: Completable, schedulersProvider: SchedulersProvider?) {
        compositeDisposable.add(
            completable.subscribeOn(schedulersProvider!!.getBackgroundScheduler())
                .subscribe()
        )
    }

    /**
     * Tells the listener on the main scheduler when the work completes, or that it failed.
     */
    fun completeOnBackground(
        completable: Completable,
        schedulersProvider: SchedulersProvider?,
        listener: ItemLoadingListener<Boolean>
    ) {
        compositeDisposable.add(
            completable.subscribeOn(schedulersProvider!!.getBackgroundScheduler())
                .observeOn(schedulersProvider.getMainScheduler())
                .doOnComplete(CompleteOnBackgroundAction(listener))
                .subscribe({}, { listener.onLoadingError() })
        )
    }
}
