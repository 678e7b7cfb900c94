/*
 * Signs in with a Google account, stores the user id, and then takes one of two paths. A new user
 * who arrived with a stored inviter id gets the invite reward added to their coins, goes through
 * the level tool, and has the referral recorded before being written locally. Every other user has
 * the inviter id cleared and is written at once. Any failure along the way ends in the caller's
 * onLoadingError.
 */
package wta.com.picatrebax.view_model

import androidx.lifecycle.MutableLiveData

import com.google.android.gms.auth.api.signin.GoogleSignInAccount

import javax.inject.Inject

import wta.com.picatrebax.firesrore.FirestoreRepository
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener
import wta.com.picatrebax.firesrore.models.NewUser
import wta.com.picatrebax.firesrore.models.User
import wta.com.picatrebax.repository.SharedPreferencesRepo
import wta.com.picatrebax.room.CoursesDatabase
import wta.com.picatrebax.schedulers.DefaultSchedulersProvider
import wta.com.picatrebax.tools.AnalyticUtil
import wta.com.picatrebax.tools.LevelUtil

class AuthViewModel @Inject constructor() : LoadableViewModel() {
    /**
     * Set in writeUser with the signed-in user.
     */
    val user = MutableLiveData<User>()

    fun auth(account: GoogleSignInAccount, coursesDatabase: CoursesDatabase, analyticUtil: AnalyticUtil, sharedPreferencesRepo: SharedPreferencesRepo, listener: ItemLoadingListener<User>) {
        val firestoreRepository = FirestoreRepository()
        firestoreRepository.auth(account, object : ItemLoadingListener<User> {
            override fun onItemLoaded(user: User) {
                sharedPreferencesRepo.setUserId(user.id)
                val inviterId = sharedPreferencesRepo.getInviterId()
                // The referral path runs only when both conditions hold: the user is new and an
                // inviter id is stored.
                if (user is NewUser && inviterId.isNotEmpty()) {
                    firestoreRepository.getInviteCost(object : ItemLoadingListener<Int> {
                        override fun onItemLoaded(referralReward: Int) {
                            // Coins are raised before the level step and the write, so the user
                            // written locally already includes the reward.
                            user.coinsCount += referralReward
                            // The reward is also passed to addExp. onFinished continues the chain
                            // with the referral write, and onNewLevel does nothing here.
                            LevelUtil(sharedPreferencesRepo, object : LevelUtil.LevelListener {
                                override fun onNewLevel(level: Int, reward: Int) {

                                }

                                override fun onFinished() {
                                    firestoreRepository.writeReferral(inviterId, user.id, object : ItemLoadingListener<Boolean> {
                                        override fun onItemLoaded(item: Boolean) {
                                            // The user is written only after the referral has been
                                            // recorded. A failed referral write reports an error
                                            // and skips the local write.
                                            writeUser(user, coursesDatabase, listener)
                                            AnalyticUtil(sharedPreferencesRepo.context).signUpFromWithReferralLink()
                                        }

                                        override fun onLoadingError() {
                                            listener.onLoadingError()
                                        }
                                    })
                                }

                                override fun onError() {
                                    listener.onLoadingError()
                                }
                            }).addExp(0, referralReward)
                        }

                        override fun onLoadingError() {
                            listener.onLoadingError()
                        }
                    })
                } else {
                    // Clearing the stored id means a later sign-in finds it empty and does not
                    // take the referral path.
                    sharedPreferencesRepo.setInviterId("")
                    writeUser(user, coursesDatabase, listener)
                }
            }

            override fun onLoadingError() {
                listener.onLoadingError()
            }
        }, analyticUtil)
    }

    /**
     * Posts the user, starts both background inserts, and notifies the listener without waiting
     * for the inserts to finish.
     */
    private fun writeUser(item: User, coursesDatabase: CoursesDatabase, listener: ItemLoadingListener<User>) {
        user.postValue(item)
        completeOnBackground(coursesDatabase.courseDao().insertAll(item.openedCourses), DefaultSchedulersProvider())
        completeOnBackground(coursesDatabase.themeProgressDao().insertAll(item.themeProgress), DefaultSchedulersProvider())
        listener.onItemLoaded(item)
    }
}
