/*
 * Keeps the main screen's cached user and course data in step with Firestore, and handles referral
 * rewards, coin prices and local logout cleanup. refresh fetches the user and rewrites the stored
 * login when the coin count differs. It then requests every opened course, and once a shared
 * countdown reaches zero, updateIfZeroCount writes changed course text and images back into the
 * user document. refreshReferrals chains user, referral and invite-cost lookups, then pays coins
 * for new invites through LevelUtil before saving the user. Results reach callers through
 * ItemLoadingListener callbacks, and pricelistCoins holds the last fetched auth cost.
 */
package wta.com.picatrebax.view_model

import wta.com.picatrebax.firesrore.FirestoreRepository
import wta.com.picatrebax.firesrore.loading_listeners.CourseLoadingListener
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener
import wta.com.picatrebax.firesrore.models.Course
import wta.com.picatrebax.firesrore.models.Referral
import wta.com.picatrebax.firesrore.models.User
import wta.com.picatrebax.repository.SharedPreferencesRepo
import wta.com.picatrebax.room.CourseRoom
import wta.com.picatrebax.room.CoursesDatabase
import wta.com.picatrebax.schedulers.DefaultSchedulersProvider
import wta.com.picatrebax.tools.LevelUtil

class MainActivityViewModel : LoadableViewModel() {
    private var firestoreRepository = FirestoreRepository()
    /**
     * Zero until getDefaultCoins succeeds, then the auth cost returned by the repository; read it
     * after that listener reports true.
     */
    var pricelistCoins = 0

    fun refresh(
        sharedPreferencesRepo: SharedPreferencesRepo,
        coursesDatabase: CoursesDatabase,
        listener: ItemLoadingListener<Boolean>
    ) {
        // The user id comes from shared preferences, so this works only with a stored login; if
        // the user lookup fails, the handler below is empty and the listener is never called.
        firestoreRepository.getUser(sharedPreferencesRepo.getUserId(),
            object : ItemLoadingListener<User> {
                override fun onItemLoaded(user: User) {
                    if (user.reviewed > 0) {
                        sharedPreferencesRepo.setReviewed()
                    }
                    // Coins decide whether the local session is stale: when they differ, all six
                    // login fields are overwritten from the server copy and the listener hears
                    // true; when coins match, the listener is not called, even if other fields
                    // changed.
                    if (sharedPreferencesRepo.getCoin() != user.coinsCount) {
                        sharedPreferencesRepo.login(
                            user.id,
                            user.name,
                            user.email,
                            user.expCount,
                            user.coinsCount,
                            user.level
                        )
                        listener.onItemLoaded(true)
                    }

                    // count is shared by all course callbacks: it rises once per opened course
                    // here, and each callback, success or error, pre-decrements it, so the
                    // callback that brings it back to zero triggers the merge; with three courses
                    // it reaches 3 and the third completion passes 0.
                    var count = 0
                    // Collects only courses whose display fields changed; the same list is shared
                    // by every callback and handed to updateIfZeroCount.
                    val updatedCourses = ArrayList<CourseRoom>()
                    for (course in user.openedCourses) {
                        count++
                        firestoreRepository.getCourse(
                            course.groupId,
                            course.id,
                            object : CourseLoadingListener {
                                override fun onCourseLoaded(loadedCourse: Course) {
                                    // A course is unchanged only when image, name, header and
                                    // preview image all equal the server values; any single
                                    // difference rebuilds it.
                                    if (course.imageData == loadedCourse.imageData
                                        && course.nameText == loadedCourse.name
                                        && course.headerText == loadedCourse.headerText
                                        && course.previewImageData == loadedCourse.previewImageData
                                    )
                                        updateIfZeroCount(--count, user, updatedCourses)
                                    else {
                                        // Display fields come from the server copy, while groupId
                                        // and themesCount are kept from the user's stored entry.
                                        val courseRoom =
                                            CourseRoom(
                                                loadedCourse.id,
                                                course.groupId,
                                                course.themesCount,
                                                loadedCourse.imageData,
                                                loadedCourse.name,
                                                loadedCourse.headerText
                                            )
                                        courseRoom.previewImageData = loadedCourse.previewImageData
                                        updatedCourses.add(courseRoom)
                                        // The Room row is updated on a background task,
                                        // independently of the Firestore merge that happens later
                                        // in updateIfZeroCount.
                                        completeOnBackground(coursesDatabase.courseDao().update(courseRoom),
                                            DefaultSchedulersProvider())
                                        updateIfZeroCount(--count, user, updatedCourses)
                                    }
                                }

                                override fun onLoadingError() {
                                    // A failed course fetch still counts down, so one error does
                                    // not stop the merge; that course is simply left out of
                                    // updatedCourses.
                                    updateIfZeroCount(--count, user, updatedCourses)
                                }
                            })
                    }
                }

                override fun onLoadingError() {
                }
            })
    }

    // Once every course request has finished, merges the changed courses into the user's opened courses and saves the user
    private fun updateIfZeroCount(
        count: Int,
        user: User,
        updatedCourses: ArrayList<CourseRoom>
    ) {
        // Does nothing before the last callback, and skips the Firestore write entirely when no
        // course changed.
        if (count == 0 && updatedCourses.size != 0) {
            // An explicit iterator lets matching stale entries be removed while the list is
            // walked.
            val iterator = user.openedCourses.iterator()
            while (iterator.hasNext()) {
                val openedCourse = iterator.next()
                for (course in updatedCourses) {
                    if (openedCourse.id == course.id && openedCourse.groupId == course.groupId) {
                        // Progress counters are copied from the stale entry onto the rebuilt one
                        // before the stale one is removed, so the user's answers survive the
                        // refresh.
                        course.correctAnswerCount = openedCourse.correctAnswerCount
                        course.finalTestQuestionsCount = openedCourse.finalTestQuestionsCount
                        try {
                            iterator.remove()
                        } catch (ex: Exception) {
                            System.out.print("oops")
                        }
                    }
                }
            }
            // Rebuilt courses are appended at the end, so changed courses move to the tail of
            // openedCourses.
            user.openedCourses.addAll(updatedCourses)
            // Neither result of the save is acted on.
            firestoreRepository.updateUser(user, object : ItemLoadingListener<Boolean> {
                override fun onItemLoaded(item: Boolean) {}
                override fun onLoadingError() {}
            })
        }
    }

    /**
     * Stores the auth cost in pricelistCoins before signalling true, so callers can read the field
     * inside the callback; errors pass straight through.
     */
    fun getDefaultCoins(listener: ItemLoadingListener<Boolean>) {
        firestoreRepository.getAuthCost(object : ItemLoadingListener<Int> {
            override fun onItemLoaded(item: Int) {
                pricelistCoins = item
                listener.onItemLoaded(true)
            }

            override fun onLoadingError() {
                listener.onLoadingError()
            }

        })
    }

    /**
     * Forwards the invite cost lookup straight to the caller's listener; nothing is stored or
     * added to a balance here.
     */
    fun addInviteCoins(listener: ItemLoadingListener<Int>) {
        firestoreRepository.getInviteCost(listener)
    }

    /**
     * Clears the local course and theme progress tables, each on its own background task with no
     * order between them; this logout does not sign out of Firebase.
     */
    fun logout(coursesDatabase: CoursesDatabase) {
        completeOnBackground(coursesDatabase.courseDao().deleteAll(), DefaultSchedulersProvider())
        completeOnBackground(coursesDatabase.themeProgressDao().deleteAll(),
            DefaultSchedulersProvider())
    }

    fun refreshReferrals(
        sharedPreferencesRepo: SharedPreferencesRepo,
        listener: ItemLoadingListener<Int>
    ) {
        firestoreRepository.getUser(sharedPreferencesRepo.getUserId(),
            object : ItemLoadingListener<User> {
                override fun onItemLoaded(user: User) {
                    // Each stage starts only after the previous lookup succeeds, and any lookup
                    // error goes to the caller's onLoadingError.
                    firestoreRepository.getReferral(user.id, object : ItemLoadingListener<Referral> {
                        override fun onItemLoaded(referral: Referral) {
                            firestoreRepository.getInviteCost(object : ItemLoadingListener<Int> {
                                override fun onItemLoaded(referralReward: Int) {
                                    // Pays only for invites not yet credited: inviteCount 5,
                                    // referralCount 3 and reward 10 give count 2 and newCoins 20;
                                    // with nothing new, the listener is never called.
                                    if (referral.inviteCount > user.referralCount) {
                                        val count = referral.inviteCount - user.referralCount
                                        val newCoins = referralReward * count
                                        // LevelUtil is given 0 and the coin total through addExp,
                                        // and the user document changes only once it reports
                                        // onFinished.
                                        LevelUtil(sharedPreferencesRepo, object: LevelUtil.LevelListener {
                                            override fun onNewLevel(level: Int, reward: Int) {

                                            }

                                            // The caller hears the coin total first; then the
                                            // reward, referral and coin counts are raised and
                                            // saved, and raising referralCount keeps the same
                                            // invites from paying twice.
                                            override fun onFinished() {
                                                listener.onItemLoaded(newCoins.toInt())
                                                user.rewardCount += newCoins
                                                user.referralCount += count
                                                user.coinsCount += newCoins.toInt()
                                                firestoreRepository.updateUser(user, object : ItemLoadingListener<Boolean>{
                                                    override fun onItemLoaded(item: Boolean) {
                                                        println()
                                                    }

                                                    override fun onLoadingError() {
                                                        println()
                                                    }

                                                })
                                            }

                                            // On a LevelUtil error the user document is left
                                            // untouched and the caller gets onLoadingError.
                                            override fun onError() {
                                                listener.onLoadingError()
                                            }

                                        }).addExp(0, newCoins.toInt())
                                    }
                                }

                                override fun onLoadingError() {
                                    listener.onLoadingError()
                                }
                            })
                        }

                        override fun onLoadingError() {
                            listener.onLoadingError()
                        }

                    })
                }

                override fun onLoadingError() {
                    listener.onLoadingError()
                }

            })
    }
}
