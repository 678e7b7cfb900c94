/*
 * Builds the list of course groups shown to the user, pairs each group with its courses, and
 * merges in what the local database knows about courses the user has opened. getGroups first
 * starts a local subscription and then fetches groups and each group's courses from the
 * repository. The local subscription splits stored courses into completed and open ones, and a
 * second subscription counts finished themes for the open ones. Each remote course is matched
 * against those two lists by course id and group id. courseClicked uses the local course table to
 * choose between the theme screen and the course screen.
 */
package wta.com.picatrebax.view_model

import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import wta.com.picatrebax.firesrore.FirestoreRepository
import wta.com.picatrebax.firesrore.loading_listeners.CoursesLoadingListener
import wta.com.picatrebax.firesrore.loading_listeners.GroupsLoadingListener
import wta.com.picatrebax.firesrore.models.Course
import wta.com.picatrebax.firesrore.models.CourseWithProgress
import wta.com.picatrebax.firesrore.models.Group
import wta.com.picatrebax.firesrore.models.GroupWithCourses
import wta.com.picatrebax.listener.CourseClickListener
import wta.com.picatrebax.room.CourseRoom
import wta.com.picatrebax.room.CoursesDatabase
import wta.com.picatrebax.room.ThemeProgressDao
import wta.com.picatrebax.schedulers.DefaultSchedulersProvider

class AllGroupsViewModel : LoadableViewModel() {
    private val firestoreRepository: FirestoreRepository = FirestoreRepository()
    /**
     * Posted once, after every group has received its courses.
     */
    val groupWithCoursesLiveData = MutableLiveData<List<GroupWithCourses>>()
    /**
     * Both local lists start empty, so remote courses that arrive before the database emits find
     * no local match.
     */
    val openCoursesLiveData = MutableLiveData<List<CourseWithProgress>>(emptyList())
    val completedCoursesLiveData = MutableLiveData<List<CourseWithProgress>>(emptyList())
    /**
     * Holds the current theme-progress subscription so a new course emission can remove and
     * replace it.
     */
    private var progressDisposable: Disposable? = null

    fun getGroups(coursesDatabase: CoursesDatabase) {
        // Both loads run asynchronously, so the matching in courseToProgressCourse sees only what
        // the local lists hold when each group's courses arrive.
        getCourses(coursesDatabase)
        firestoreRepository.getGroups(object : GroupsLoadingListener {
            override fun onGroupsLoaded(groups: ArrayList<Group>) {
                // readyGroups counts answered groups: with 3 groups, the list is posted on the
                // third onCoursesLoaded. With zero groups the loop never runs and nothing is
                // posted.
                val groupsSize = groups.size
                var readyGroups = 0
                val groupWithCoursesArrayList = ArrayList<GroupWithCourses>()
                groups.forEach {
                    groupWithCoursesArrayList.add(GroupWithCourses(it))
                    firestoreRepository.getCourses(it.id, object : CoursesLoadingListener {
                        override fun onCoursesLoaded(courses: List<Course>) {
                            // Every entry whose group id equals this group's id gets the courses
                            // and is counted. A duplicated group id therefore counts more than
                            // once.
                            groupWithCoursesArrayList.forEach { groupWithCourses ->
                                if (groupWithCourses.group.id == it.id) {
                                    groupWithCourses.courses.addAll(coursesToProgress(courses, groupWithCourses.group.id))
                                    readyGroups++
                                }
                            }
                            // Publish only once every group has received its courses
                            if (groupsSize == readyGroups) {
                                // Posts the same list object that the callbacks filled in.
                                groupWithCoursesLiveData.postValue(groupWithCoursesArrayList)
                            }
                        }

                        override fun onLoadingError() {
                            errorMessage.postValue("The courses of a group could not be loaded")
                        }

                    })
                }
            }

            override fun onLoadingError() {
                errorMessage.postValue("The groups could not be loaded")
            }
        })
    }

    private fun coursesToProgress(courses: List<Course>, groupId: String): List<CourseWithProgress> {
        val coursesWithProgressList = ArrayList<CourseWithProgress>()
        courses.forEach {
            coursesWithProgressList.add(courseToProgressCourse(it, groupId))
        }
        return coursesWithProgressList
    }

    /**
     * Open courses are searched before completed ones. A matching local entry gets the remote
     * price set on it and is returned, so the object held in the local LiveData list changes too.
     */
    private fun courseToProgressCourse(course: Course, groupId: String): CourseWithProgress {
        openCoursesLiveData.value?.forEach {
            if (course.id == it.course.id && groupId == it.course.groupId) {
                it.price = course.courseCost
                return it
            }
        }
        completedCoursesLiveData.value?.forEach {
            if (course.id == it.course.id && groupId == it.course.groupId) {
                it.price = course.courseCost
                return it
            }
        }
        // No local entry matches, so a new one is built from the remote course data.
        val courseRoom = CourseRoom(course.id, groupId, -1, course.imageData, course.name, course.headerText)
        courseRoom.previewImageData = course.previewImageData
        return CourseWithProgress(courseRoom).apply {
            price = course.courseCost
        }
    }

    /**
     * A course counts as open if any stored row matches both its group id and its course id.
     */
    fun courseClicked(groupId: String, courseId: String, name: String, coursesDatabase: CoursesDatabase, listener: CourseClickListener) {
        backgroundObserver(coursesDatabase.courseDao().getAll(),
                Consumer { myCourses ->
                    var courseIsOpen = false
                    myCourses.forEach {
                        if (it.groupId == groupId && it.id == courseId) {
                            courseIsOpen = true
                        }
                    }
                    if (courseIsOpen) {
                        listener.openCourseThemes(groupId, courseId, name)
                    } else {
                        listener.openCourse(groupId, courseId, name)
                    }
                },
                Consumer { println() }, DefaultSchedulersProvider())
    }

    private fun getCourses(coursesDatabase: CoursesDatabase) {
        val provider = DefaultSchedulersProvider()
        // Every emission of the course table rebuilds both lists from scratch. A null emission is
        // ignored.
        compositeDisposable.add(coursesDatabase.courseDao().getAll()
                .subscribeOn(provider.getBackgroundScheduler()).observeOn(provider.getMainScheduler())
                .subscribe(Consumer { courses ->
                    courses?.also {
                        val completed = ArrayList<CourseWithProgress>()
                        val notCompleted = ArrayList<CourseRoom>()
                        for (course in it) {
                            // Completed courses go out without a progress count; the rest wait for
                            // the theme-progress data.
                            if (course.isCourseCompleted())
                                completed.add(CourseWithProgress(course))
                            else
                                notCompleted.add(course)
                        }
                        getProgress(notCompleted, coursesDatabase.themeProgressDao())
                        completedCoursesLiveData.postValue(completed)
                    }
                }, Consumer { println() }))
    }

    /**
     * For each course, progress is the number of theme rows for that group and course whose
     * progress has reached maxProgress. For example, 3 finished themes out of 5 give
     * currentProgress 3.
     */
    private fun getProgress(courses: List<CourseRoom>, themeProgressDao: ThemeProgressDao) {
        // Each course emission replaces the progress subscription of the one before
        progressDisposable?.let { compositeDisposable.remove(it) }
        progressDisposable = backgroundObserver(themeProgressDao.getAll(), Consumer { themeProgress ->
            val coursesWithProgress = ArrayList<CourseWithProgress>()
            courses.forEach { course ->
                var progress = 0
                themeProgress.forEach {
                    if (it.progress >= it.maxProgress && course.groupId == it.groupId && course.id == it.courseId)
                        progress++
                }
                CourseWithProgress(course).run {
                    currentProgress = progress
                    coursesWithProgress.add(this)
                }
            }
            openCoursesLiveData.postValue(coursesWithProgress)
        }, Consumer { println() }, DefaultSchedulersProvider())
    }
}
