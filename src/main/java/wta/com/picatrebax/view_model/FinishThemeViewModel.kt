package wta.com.picatrebax.view_model

import wta.com.picatrebax.firesrore.FirestoreRepository
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener
import wta.com.picatrebax.repository.SharedPreferencesRepo
import wta.com.picatrebax.room.ThemeProgressDao
import wta.com.picatrebax.tools.LevelUtil

/**
 * Holds the theme being finished. The ids and name must be set before saveThemeComplete, because
 * reading an unset lateinit property throws.
 */
class FinishThemeViewModel : LoadableViewModel() {

    var themeCost: Int = 0
    var themeExp: Int = 0
    lateinit var name: String
    lateinit var userId: String
    lateinit var groupId: String
    lateinit var courseId: String
    lateinit var themeId: String
    lateinit var courseName: String
    var itemsCount: Int = 0

    /*
   * We get user from firestore and get through all themes progresses he has
   * when we find one with equals groupId, courseId and themeId we marking it as completed and
   * saving it to local database and firestore
   */
    fun saveThemeComplete(themeProgressDao: ThemeProgressDao, sharedPreferencesRepo: SharedPreferencesRepo, listener: ItemLoadingListener<Boolean>,
                          finishListener: LevelUtil.LevelListener
    ) {
        // A new repository is made on each call, and it is passed on so the same instance also
        // writes the update.
        val repository = FirestoreRepository()
        repository.getUser(userId, SaveThemeCompleteListener(this, listener, repository, themeProgressDao, sharedPreferencesRepo, finishListener))
    }

}
