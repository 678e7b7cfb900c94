/*
 * Base activity that opens NoInternetActivity whenever the device reports a disconnected network
 * while a subclass is in the foreground. onResume subscribes to the connectivity stream, and
 * onPause drops that subscription from the shared CompositeDisposable.
 */
package wta.com.picatrebax.activity

import android.content.Intent
import android.net.NetworkInfo
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import com.github.pwittchen.reactivenetwork.library.rx2.ConnectivityPredicate
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

open class InternetActivity: LangActivity() {

    private val compositeDisposable = CompositeDisposable()

    override fun onResume() {
        super.onResume()
        checkInternetConnection()
    }

    private fun checkInternetConnection() = compositeDisposable.add(
        ReactiveNetwork.observeNetworkConnectivity(applicationContext)
        .subscribeOn(Schedulers.io())
        .filter {
            // Only DISCONNECTED states pass the filter, so a return to connected produces no
            // event.
            ConnectivityPredicate.hasState(NetworkInfo.State.DISCONNECTED).test(it)
        }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object: Consumer<Connectivity?> {
            override fun accept(t: Connectivity?) {
                // Each disconnect event starts a new NoInternetActivity.
                startActivity(Intent(this@InternetActivity, NoInternetActivity::class.java))
            }
        }))

    override fun onPause() {
        super.onPause()
        // clear, unlike dispose, leaves the container usable, so the next onResume can add a new
        // subscription.
        compositeDisposable.clear()
    }
}
