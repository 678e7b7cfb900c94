/*
 * Adds experience and coins to the stored user and raises their level through three chained
 * asynchronous Firestore calls: load the user by the id kept in shared preferences, load the level
 * table, then write the updated user back. Shared preferences receive coin, experience and level,
 * and onFinished fires, only after that write succeeds. A failure at any of the three steps calls
 * onError instead. The optional listener hears about each level crossed while the table is
 * scanned, before the write is confirmed.
 */
package wta.com.picatrebax.tools

import wta.com.picatrebax.firesrore.FirestoreRepository
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener
import wta.com.picatrebax.firesrore.models.Level
import wta.com.picatrebax.firesrore.models.User
import wta.com.picatrebax.repository.SharedPreferencesRepo

const val AD_COST = 10

class LevelUtil(private val sharedPreferencesRepo: SharedPreferencesRepo,
                private val listener: LevelListener? = null) {

    fun addExp(expToAdd: Int, coinsToAdd: Int) {
        FirestoreRepository().getUser(sharedPreferencesRepo.getUserId(), object : ItemLoadingListener<User> {
            override fun onItemLoaded(user: User) {
                val oldLvl = user.level
                val newExp = user.expCount + expToAdd
                val firestoreRepository = FirestoreRepository()
                firestoreRepository.getLevels(object : ItemLoadingListener<List<Level>> {
                    override fun onItemLoaded(levels: List<Level>) {
                        var newLvl = oldLvl
                        var coinsCount = coinsToAdd
                        with(levels) {
                            for (lvl in this) {
                                // A level counts when the new total is strictly above its
                                // threshold and the level is above the starting one. For example,
                                // old level 1, newExp 250 and thresholds 100/200/300 for levels
                                // 1/2/3 give level 2 and add only level 2's coins. newLvl takes
                                // the last matching entry in list order.
                                if (newExp > lvl.exp && oldLvl < lvl.level) {
                                    newLvl = lvl.level
                                    coinsCount += lvl.coins
                                    // coinsCount is cumulative, so each call reports everything
                                    // earned so far, including coinsToAdd.
                                    listener?.onNewLevel(newLvl, coinsCount)
                                }
                            }
                        }
                        user.level = newLvl
                        user.expCount = newExp
                        // Coins are added to the existing balance, while level and experience
                        // simply replace the old values.
                        user.coinsCount += coinsCount
                        firestoreRepository.updateUser(user, object : ItemLoadingListener<Boolean> {
                            override fun onItemLoaded(item: Boolean) {
                                with(sharedPreferencesRepo) {
                                    setCoin(user.coinsCount)
                                    setExp(user.expCount)
                                    setLevel(user.level)
                                }
                                listener?.onFinished()
                            }

                            override fun onLoadingError() {
                                listener?.onError()
                            }
                        })
                    }

                    override fun onLoadingError() {
                        listener?.onError()
                    }

                })
            }

            override fun onLoadingError() {
                listener?.onError()
            }

        })
    }

    interface LevelListener {
        fun onNewLevel(level: Int, reward: Int)
        fun onFinished()
        fun onError()
    }
}
