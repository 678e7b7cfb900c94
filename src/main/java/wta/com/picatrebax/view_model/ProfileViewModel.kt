/*
 * Backs the profile screen: getDefaultInviteCoins caches the invite cost in inviteCoins before
 * telling the listener, and logout clears the local course and theme progress tables in the
 * background and signs the user out of Firebase.
 */
package wta.com.picatrebax.view_model

import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import wta.com.picatrebax.firesrore.FirestoreRepository
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener
import wta.com.picatrebax.room.CoursesDatabase
import wta.com.picatrebax.schedulers.DefaultSchedulersProvider

class ProfileViewModel : LoadableViewModel() {
    private var firestoreRepository = FirestoreRepository()
    /**
     * Zero until getDefaultInviteCoins succeeds; read it after that listener reports true.
     */
    var inviteCoins = 0

    fun getDefaultInviteCoins(listener: ItemLoadingListener<Boolean>) {
        firestoreRepository.getInviteCost(object : ItemLoadingListener<Int> {
            override fun onItemLoaded(item: Int) {
                inviteCoins = item
                listener.onItemLoaded(true)
            }

            override fun onLoadingError() {
                listener.onLoadingError()
            }

        })
    }

    fun logout(coursesDatabase: CoursesDatabase) {
        completeOnBackground(coursesDatabase.courseDao().deleteAll(), DefaultSchedulersProvider())
        completeOnBackground(coursesDatabase.themeProgressDao().deleteAll(),
            DefaultSchedulersProvider())
        // Sign-out is issued right after the deletes are scheduled, without waiting for them to
        // finish.
        Firebase.auth.signOut()
    }
}
