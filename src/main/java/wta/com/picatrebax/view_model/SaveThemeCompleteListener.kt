/*
 * Handles the user loaded for FinishThemeViewModel.saveThemeComplete and marks the chosen theme
 * completed. Every theme progress entry matching the model's group, course and theme ids is
 * checked: one already completed reports false; otherwise it is flagged, the whole user is written
 * back, then the entry is stored locally and the theme's experience is added through LevelUtil,
 * whose outcome becomes true or an error. If no entry matches, the listener is never called.
 */
package wta.com.picatrebax.view_model

import wta.com.picatrebax.firesrore.FirestoreRepository
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener
import wta.com.picatrebax.firesrore.models.User
import wta.com.picatrebax.repository.SharedPreferencesRepo
import wta.com.picatrebax.room.ThemeProgressDao
import wta.com.picatrebax.schedulers.DefaultSchedulersProvider
import wta.com.picatrebax.tools.LevelUtil

class SaveThemeCompleteListener(
    val model: FinishThemeViewModel,
    val listener: ItemLoadingListener<Boolean>,
    val repository: FirestoreRepository,
    val dao: ThemeProgressDao,
    val repo: SharedPreferencesRepo,
    val finishListener: LevelUtil.LevelListener
) : ItemLoadingListener<User> {
    override fun onItemLoaded(item: User) {
        println()
        // Each matching entry is handled on its own, so duplicate matches call the listener more
        // than once.
        item.themeProgress.forEach { themeProgress ->
            if (themeProgress.groupId == model.groupId && themeProgress.courseId == model.courseId && themeProgress.themeId == model.themeId) {
                // This check comes before the flag is set below; if the order were reversed, a
                // freshly completed entry would also report false.
                if (themeProgress.isCompleted) {
                    listener.onItemLoaded(false)
                }
            }
            if (themeProgress.groupId == model.groupId && themeProgress.courseId == model.courseId && themeProgress.themeId == model.themeId) {
                if (!themeProgress.isCompleted) {
                    // The entry is changed inside the loaded user, so updateUser saves the whole
                    // user with the flag set; if the update fails, the flag stays set in memory.
                    themeProgress.isCompleted = true
                    repository.updateUser(
                        item,
                        object : ItemLoadingListener<Boolean> {
                            override fun onItemLoaded(item: Boolean) {

                                //adding to local storage
                                model.completeOnBackground(dao.insert(themeProgress),
                                    DefaultSchedulersProvider())

                                //adding exp

                                LevelUtil(repo, object : LevelUtil.LevelListener {
                                    override fun onNewLevel(level: Int, reward: Int) {
                                        finishListener.onNewLevel(level, reward)
                                    }

                                    override fun onFinished() {
                                        listener.onItemLoaded(true)
                                    }

                                    override fun onError() {
                                        listener.onLoadingError()
                                    }
                                }).addExp(model.themeExp, model.themeCost)
                            }

                            override fun onLoadingError() {
                                listener.onLoadingError()
                            }
                        }
                    )
                }
            }
        }
        println()
    }

    /**
     * A failed user load is passed on to the listener.
     */
    override fun onLoadingError() {
        listener.onLoadingError()
    }
}
