package wta.com.picatrebax.view_model

import wta.com.picatrebax.firesrore.FirestoreRepository
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener
import wta.com.picatrebax.firesrore.models.User
import wta.com.picatrebax.repository.SharedPreferencesRepo
import wta.com.picatrebax.room.ThemeProgressDao
import wta.com.picatrebax.schedulers.DefaultSchedulersProvider
import wta.com.picatrebax.tools.LevelUtil

/**
 * Receives the loaded user and completes the theme that matches the model's group, course and
 * theme ids.
 */
class saveThemeCompleteListener(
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
        item.themeProgress.forEach { progressListener ->
            if (progressListener.groupId == model.groupId && progressListener.courseId == model.courseId && progressListener.themeId == model.themeId) {
                if (progressListener.isCompleted) {
                    listener.onItemLoaded(false)
                }
            }
            if (progressListener.groupId == model.groupId && progressListener.courseId == model.courseId && progressListener.themeId == model.themeId) {
                if (!progressListener.isCompleted) {
                    // The flag is set before updateUser so the uploaded user already carries the
                    // completion.
                    progressListener.isCompleted = true
                    repository.updateUser(
                        item,
                        object : ItemLoadingListener<Boolean> {
                            // Local insert and experience run only after the remote update
                            // succeeds, so a failed upload leaves the local database unchanged.
                            override fun onItemLoaded(item: Boolean) {

                                //adding to local storage
                                model.completeOnBackground(dao.insert(progressListener),
                                    DefaultSchedulersProvider())

                                //adding exp

                                LevelUtil(repo, object : LevelUtil.LevelListener {
                                    override fun onNewLevel(level: Int, userId: Int) {
                                        finishListener.onNewLevel(level, userId)
                                    }

                                    // Success is reported only after experience has been added,
                                    // not when the save finishes.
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
