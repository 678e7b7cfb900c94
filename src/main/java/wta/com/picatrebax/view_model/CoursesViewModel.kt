/*
 * Builds the course list for one group by merging remote courses with the user's locally stored
 * ones and their theme progress. getCourses first subscribes to the local course table and splits
 * its rows into completed and open courses. The open courses are then combined with the theme
 * progress table to count finished themes. The remote course list is mapped so that a course
 * already held in the open or completed list reuses that object with the current price, and any
 * other course becomes a fresh entry. courseClicked sends a tap to the themes screen or to the
 * course screen, depending on whether a local row exists.
 */
package wta.com.picatrebax.view_model

import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import javax.inject.Inject

import wta.com.picatrebax.firesrore.FirestoreRepository
import wta.com.picatrebax.firesrore.loading_listeners.CoursesLoadingListener
import wta.com.picatrebax.firesrore.models.Course
import wta.com.picatrebax.firesrore.models.CourseWithProgress
import wta.com.picatrebax.listener.CourseClickListener
import wta.com.picatrebax.room.CourseRoom
import wta.com.picatrebax.room.CoursesDatabase
import wta.com.picatrebax.room.ThemeProgress
import wta.com.picatrebax.room.ThemeProgressDao
import wta.com.picatrebax.schedulers.DefaultSchedulersProvider

class CoursesViewModel @Inject constructor() : LoadableViewModel() {

    private val firestoreRepository = FirestoreRepository()
    /**
     * Holds every remote course of the group. An entry may be the same object that appears in
     * openCoursesLiveData or completedCoursesLiveData.
     */
    var coursesLiveData = MutableLiveData<List<CourseWithProgress>>()
    /**
     * Starts as an empty list, so until the local query posts, remote courses find no match here
     * and get fresh entries.
     */
    val openCoursesLiveData = MutableLiveData<List<CourseWithProgress>>(emptyList())
    val completedCoursesLiveData = MutableLiveData<List<CourseWithProgress>>(emptyList())
    /**
     * Holds the current theme progress subscription so getProgress can drop it when the local
     * course list emits again.
     */
    private var progressDisposable: Disposable? = null

    fun getCourses(groupId: String, coursesDatabase: CoursesDatabase) {

        // The local load starts before the remote request, but both answer asynchronously, so
        // their results can arrive in either order.
        getLocalCourses(coursesDatabase)

        val getCoursesListener = object : CoursesLoadingListener {

            override fun onCoursesLoaded(courses: List<Course>) {
                coursesLiveData.postValue(coursesToProgress(courses, groupId))
            }

            override fun onLoadingError() {
                errorMessage.postValue("The courses could not be loaded")
            }
        }

        firestoreRepository.getCourses(groupId, getCoursesListener)
    }

    private fun coursesToProgress(courses: List<Course>, groupId: String): List<CourseWithProgress> {
        val list = mutableListOf<CourseWithProgress>()

        for (course in courses) {
            list.add(courseToProgressCourse(course, groupId))
        }

        return list
    }

    /**
     * Open courses are searched before completed ones, and the first match on both course id and
     * group id wins. The matched object itself is returned with its price overwritten, so one
     * instance can sit in two LiveData lists at once.
     */
    private fun courseToProgressCourse(course: Course, groupId: String): CourseWithProgress {
        openCoursesLiveData.value?.let {
            for (item in it) {
                if (course.id == item.course.id && groupId == item.course.groupId) {
                    item.price = course.courseCost
                    return item
                }
            }
        }

        completedCoursesLiveData.value?.let {
            for (item in it) {
                if (course.id == item.course.id && groupId == item.course.groupId) {
                    item.price = course.courseCost
                    return item
                }
            }
        }

        // -1 fills the slot where CourseViewModel stores the theme count of an opened course.
        val courseRoom = CourseRoom(
                course.id,
                groupId,
                -1,
                course.imageData,
                course.name,
                course.headerText
        )

        courseRoom.previewImageData = course.previewImageData

        val courseWithProgress = CourseWithProgress(courseRoom)
        courseWithProgress.price = course.courseCost
        return courseWithProgress
    }

    private fun getLocalCourses(coursesDatabase: CoursesDatabase) {
        val schedulers = DefaultSchedulersProvider()
        compositeDisposable.add(
                coursesDatabase.courseDao().getAll()
                        .subscribeOn(schedulers.getBackgroundScheduler())
                        .observeOn(schedulers.getMainScheduler())
                        .subscribe(
                                Consumer { courses: (List<CourseRoom>)? ->
                                    if (courses != null) {

                                        // Completed courses are posted without a progress count;
                                        // only open courses are matched against the progress
                                        // table.
                                        val completeCourses = mutableListOf<CourseWithProgress>()
                                        val openCourses = mutableListOf<CourseRoom>()

                                        for (course in courses) {
                                            if (course.isCourseCompleted()) {
                                                completeCourses.add(CourseWithProgress(course))
                                            } else {
                                                openCourses.add(course)
                                            }

                                        }

                                        getProgress(openCourses, coursesDatabase.themeProgressDao())

                                        completedCoursesLiveData.postValue(completeCourses)
                                    }
                                },
                                LocalCoursesErrorHandler))
    }

    private fun getProgress(courses: List<CourseRoom>, themeProgressDao: ThemeProgressDao) {
        // Each course emission replaces the progress subscription of the one before
        progressDisposable?.let { compositeDisposable.remove(it) }
        // The new subscription replaces the previous one, so progress is always computed for the
        // latest list of open courses.
        progressDisposable = backgroundObserver(
                themeProgressDao.getAll(),
                Consumer { themeProgressList: List<ThemeProgress> ->
                    val items = mutableListOf<CourseWithProgress>()
                    for (course in courses) {
                        var currentProgress = 0

                        for (themeProgress in themeProgressList) {
                            // A theme counts as finished when its progress has reached maxProgress
                            // and it belongs to this course and group. Example: rows at 5/5, 5/5
                            // and 2/5 for the course give currentProgress 2, and rows of other
                            // courses are ignored.
                            if (themeProgress.progress >= themeProgress.maxProgress
                                    && course.groupId == themeProgress.groupId
                                    && course.id == themeProgress.courseId) {
                                currentProgress++
                            }
                        }
                        // New objects are built on every progress emission, so openCoursesLiveData
                        // is replaced as a whole rather than updated in place.
                        val item = CourseWithProgress(course)
                        item.currentProgress = currentProgress
                        items.add(item)
                    }

                    openCoursesLiveData.postValue(items)
                },
                ProgressErrorHandler,
                DefaultSchedulersProvider())
    }

    fun courseClicked(groupId: String, courseId: String, name: String, coursesDatabase: CoursesDatabase, courseClickListener: CourseClickListener) {
        // A course counts as owned when any local row matches both the group id and the course id.
        val consumer = Consumer { myCourses: List<CourseRoom> ->
            var found = false
            for (course in myCourses) {
                if (course.groupId.equals(groupId) && course.id.equals(courseId)) {
                    found = true
                }
            }
            if (found) {
                // An owned course opens straight to its themes; any other course goes to
                // openCourse, where CourseViewModel checks coins before opening it.
                courseClickListener.openCourseThemes(groupId, courseId, name)
            } else {
                courseClickListener.openCourse(groupId, courseId, name)

            }
        }

        // The lookup reads the local course table through the backgroundObserver helper, the same
        // helper getProgress uses.
        backgroundObserver(coursesDatabase.courseDao().getAll(), consumer, CourseClickedErrorHandler, DefaultSchedulersProvider())
    }

    private object ProgressErrorHandler : Consumer<Throwable> {

        override fun accept(throwable: Throwable) {
            System.out.println()
        }
    }

    private object LocalCoursesErrorHandler : Consumer<Throwable> {

        override fun accept(throwable: Throwable) {
            System.out.println()
        }
    }

    private object CourseClickedErrorHandler : Consumer<Throwable> {

        override fun accept(throwable: Throwable) {
            System.out.println()
        }
    }
}
