/*
 * Signs in with a Google account through the repository. On success it queues the user's opened
 * courses and theme progress for insertion into the local database and then hands the user to the
 * caller. A sign-in error is passed straight through.
 */
package wta.com.picatrebax.view_model

import com.google.android.gms.auth.api.signin.GoogleSignInAccount

import wta.com.picatrebax.firesrore.FirestoreRepository
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener
import wta.com.picatrebax.firesrore.models.User
import wta.com.picatrebax.room.CoursesDatabase
import wta.com.picatrebax.schedulers.DefaultSchedulersProvider
import wta.com.picatrebax.tools.AnalyticUtil

class AuthBackViewModel : LoadableViewModel() {

    fun auth(account: GoogleSignInAccount, coursesDatabase: CoursesDatabase, analyticUtil: AnalyticUtil, listener: ItemLoadingListener<User>) {
        val firestoreRepository = FirestoreRepository()
        firestoreRepository.auth(account, object : ItemLoadingListener<User> {
            override fun onItemLoaded(item: User) {
                // Both inserts are only started in the background, and the listener is called
                // without waiting for them to complete.
                completeOnBackground(coursesDatabase.courseDao().insertAll(item.openedCourses), DefaultSchedulersProvider())
                completeOnBackground(coursesDatabase.themeProgressDao().insertAll(item.themeProgress), DefaultSchedulersProvider())
                listener.onItemLoaded(item)
            }

            override fun onLoadingError() {
                listener.onLoadingError()
            }
        }, analyticUtil)
    }
}
