/*
 * Loads courses from the local Room database and publishes them as two lists, completed and open.
 * getCourses subscribes to all courses, splits each emission by isCourseCompleted, posts the
 * completed ones directly and hands the open ones to getProgress. getProgress subscribes to all
 * theme progress rows and, for every open course, counts its finished themes before posting the
 * open list and clearing isLoading. Both subscriptions live in the shared compositeDisposable, and
 * only the newest progress subscription is kept.
 */
package wta.com.picatrebax.view_model

import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import wta.com.picatrebax.firesrore.models.CourseWithProgress
import wta.com.picatrebax.room.CourseRoom
import wta.com.picatrebax.room.CoursesDatabase
import wta.com.picatrebax.room.ThemeProgress
import wta.com.picatrebax.room.ThemeProgressDao
import wta.com.picatrebax.schedulers.DefaultSchedulersProvider

class HomeViewModel : LoadableViewModel() {

    /**
     * Null until the first emission, so observers can tell not-loaded from an empty list.
     */
    val openCoursesLiveData: MutableLiveData<List<CourseWithProgress>?> = MutableLiveData(null)
    val completedCoursesLiveData: MutableLiveData<List<CourseWithProgress>?> = MutableLiveData(null)
    /**
     * Current theme-progress subscription, kept so getProgress can drop it when a new course list
     * arrives.
     */
    private var progressDisposable: Disposable? = null

    fun getCourses(coursesDatabase: CoursesDatabase) {
        val provider = DefaultSchedulersProvider()
        compositeDisposable.add(coursesDatabase.courseDao().getAll()
            .subscribeOn(provider.getBackgroundScheduler())
            .observeOn(provider.getMainScheduler())
            .subscribe(object : Consumer<List<CourseRoom>> {
                override fun accept(courses: List<CourseRoom>?) {
                    if (courses == null) {
                        return
                    }
                    val completedCourses = mutableListOf<CourseWithProgress>()
                    val openCourses = mutableListOf<CourseRoom>()
                    courses.forEach {
                        // Completed courses are wrapped without counting themes, so their
                        // currentProgress keeps whatever value CourseWithProgress starts with.
                        if (it.isCourseCompleted()) {
                            completedCourses.add(CourseWithProgress(it))
                        } else {
                            openCourses.add(it)
                        }
                    }
                    // Each course emission replaces the progress subscription of the one before.
                    getProgress(openCourses, coursesDatabase.themeProgressDao())
                    completedCoursesLiveData.postValue(completedCourses)
                }
            }, GetCoursesErrorConsumer()))
    }

    private fun getProgress(courses: List<CourseRoom>, themeProgressDao: ThemeProgressDao) {
        // remove also disposes it, so the old course list is no longer counted and posted
        progressDisposable?.let { compositeDisposable.remove(it) }
        progressDisposable = backgroundObserver(
            themeProgressDao.getAll(),
            object : Consumer<List<ThemeProgress>> {
                override fun accept(progresses: List<ThemeProgress>) {
                    var openCourses = mutableListOf<CourseWithProgress>()
                    courses.forEach {
                        var completedThemes = 0
                        progresses.forEach { progress ->
                            if (progress.progress >= progress.maxProgress
                                && it.groupId == progress.groupId
                                && it.id == progress.courseId
                            ) {
                                completedThemes++
                            }
                        }
                        val item = CourseWithProgress(it)
                        item.currentProgress = completedThemes
                        openCourses.add(item)
                    }

                    openCoursesLiveData.postValue(openCourses)
                    isLoading.postValue(false)
                }

            },
            GetProgressErrorConsumer(), DefaultSchedulersProvider()
        )

    }
}
