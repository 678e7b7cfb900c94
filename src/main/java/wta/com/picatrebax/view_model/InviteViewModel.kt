/*
 * Produces a short invite link carrying the user's id and loads the user's referral and reward
 * counts, publishing each through LiveData. generateContentLink builds a long dynamic link and
 * passes it to shortLink, which requests a shortened form asynchronously and posts it when the
 * request succeeds.
 */
package wta.com.picatrebax.view_model

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import java.util.concurrent.Executor
import wta.com.picatrebax.activity.BASE_DYNAMIC_URL
import wta.com.picatrebax.activity.INVITE_DYNAMIC
import wta.com.picatrebax.firesrore.FirestoreRepository
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener
import wta.com.picatrebax.firesrore.models.User
import wta.com.picatrebax.repository.SharedPreferencesRepo

class InviteViewModel : LoadableViewModel() {

    /**
     * Null means no short link yet; the counts stay 0 until the user document loads.
     */
    var shortLinkStr: MutableLiveData<String> = MutableLiveData(null)
    var referralCountLiveData: MutableLiveData<Int> = MutableLiveData(0)
    var rewardCountLiveData: MutableLiveData<Int> = MutableLiveData(0)

    fun generateContentLink(shared: SharedPreferencesRepo) {
        // A non-empty link makes repeated calls no-ops, but while the request is pending the value
        // is still null, so a call in between starts another request.
        if (shortLinkStr.value != null && shortLinkStr.value!!.length > 0) {
            return
        }
        val link = Uri.parse(BASE_DYNAMIC_URL + INVITE_DYNAMIC + shared.getUserId())
        val dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(link)
            .setDomainUriPrefix(BASE_DYNAMIC_URL)
            .setIosParameters(DynamicLink.IosParameters.Builder("wta.com.picatrebax").build())
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder("wta.com.picatrebax").build()
            ).buildDynamicLink()
        val invitationUrl = dynamicLink.uri
        shortLink(invitationUrl)
    }

    private fun shortLink(invitationUrl: Uri) {
        // The executor runs the callback on the thread that completes the task, so the result is
        // posted rather than set.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLongLink(invitationUrl).buildShortDynamicLink()
            .addOnCompleteListener(
                Executor { it.run() },
                object : OnCompleteListener<ShortDynamicLink> {
                    override fun onComplete(task: Task<ShortDynamicLink>) {
                        // On failure nothing is posted and the link stays null, so a later
                        // generateContentLink call tries again.
                        if (task.isSuccessful) {
                            shortLinkStr.postValue(task.result!!.shortLink.toString())
                        }
                    }
                })
    }

    /**
     * Publishes the user's referral and reward counts. A load error leaves both counts at 0.
     */
    fun getReferralInfo(shared: SharedPreferencesRepo) {
        FirestoreRepository().getUser(
            shared.getUserId(),
            object : ItemLoadingListener<User> {
                override fun onItemLoaded(item: User) {
                    // postValue is used because the thread this callback runs on is decided by the
                    // repository.
                    referralCountLiveData.postValue(item.referralCount.toInt())
                    rewardCountLiveData.postValue(item.rewardCount.toInt())
                }

                override fun onLoadingError() {
                }

            })
    }
}
