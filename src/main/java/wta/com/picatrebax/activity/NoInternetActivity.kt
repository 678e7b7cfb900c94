/*
 * Watches connectivity only while in the foreground. onResume subscribes on the io scheduler, lets
 * through only CONNECTED states and finishes on the main thread. onPause clears the subscription,
 * so no finish comes from a paused screen.
 */
package wta.com.picatrebax.activity

import android.net.NetworkInfo
import android.os.Bundle
import com.github.pwittchen.reactivenetwork.library.rx2.ConnectivityPredicate
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import wta.com.picatrebax.R

/**
 * Shown by InternetActivity while the network is lost; closes itself once it is connected again.
 */
class NoInternetActivity : LangActivity() {

    /**
     * Holds the network subscription; onPause uses clear, not dispose, so the same container still
     * accepts the subscription added on the next onResume.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_internet)
    }

    override fun onResume() {
        super.onResume()
        compositeDisposable.add(
            ReactiveNetwork.observeNetworkConnectivity(applicationContext)
                .subscribeOn(Schedulers.io())
                .filter { ConnectivityPredicate.hasState(NetworkInfo.State.CONNECTED).test(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { finish() })
    }

    override fun onPause() {
        super.onPause()
        compositeDisposable.clear()
    }

    // Back stays on this screen while there is no network
    override fun onBackPressed() {
    }
}
