/*
 * Loads one course and then its themes from Firestore into LiveData, and later opens the course
 * for the user. getCourse stores the ids and name, then chains two remote loads so that
 * courseLiveData and themesLiveData are posted together only after both succeed. openCourse reads
 * those two LiveData values, so it acts only once getCourse has finished. It checks the stored
 * coin balance against courseCost, asks FirestoreRepository to open the course, and on success
 * deducts coins and saves a CourseRoom row locally. Progress and failures are reported through
 * isLoading, errorMessage and the OpenCourseListener callbacks.
 */
package wta.com.picatrebax.view_model

import androidx.lifecycle.MutableLiveData

import wta.com.picatrebax.firesrore.FirestoreRepository
import wta.com.picatrebax.firesrore.loading_listeners.CourseLoadingListener
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener
import wta.com.picatrebax.firesrore.models.Course
import wta.com.picatrebax.firesrore.models.Theme
import wta.com.picatrebax.listener.OpenCourseListener
import wta.com.picatrebax.repository.SharedPreferencesRepo
import wta.com.picatrebax.room.CourseRoom
import wta.com.picatrebax.room.CoursesDatabase
import wta.com.picatrebax.schedulers.DefaultSchedulersProvider

class CourseViewModel : LoadableViewModel() {

    private val firestoreRepository = FirestoreRepository()

    lateinit var groupId: String
    lateinit var courseId: String
    lateinit var name: String
    /**
     * getCourse never assigns this, so openCourse compares the coins against whatever the caller
     * set, or 0 by default.
     */
    var courseCost: Int = 0

    var courseLiveData: MutableLiveData<Course> = MutableLiveData()
    var themesLiveData: MutableLiveData<List<Theme>> = MutableLiveData()


    fun getCourse(groupId: String, courseId: String, name: String) {
        this.courseId = courseId
        this.groupId = groupId
        this.name = name

        val loadingListener: CourseLoadingListener = object : CourseLoadingListener {
            override fun onCourseLoaded(course: Course) {
                val loadingListener: ItemLoadingListener<List<Theme>> = object : ItemLoadingListener<List<Theme>> {
                    override fun onItemLoaded(item: List<Theme>) {
                        // Both values are posted only here, after the themes load, so observers
                        // get the course and its themes together. If the themes fail to load,
                        // neither value is posted.
                        this@CourseViewModel.courseLiveData.postValue(course)
                        this@CourseViewModel.themesLiveData.postValue(item)
                    }

                    override fun onLoadingError() {
                        errorMessage.postValue("The themes of the course could not be loaded")
                    }
                }

                // Themes are requested only after the course itself has loaded, by nesting the
                // second listener inside the first.
                firestoreRepository.getThemes(groupId, courseId, loadingListener)
            }

            override fun onLoadingError() {
                errorMessage.postValue("The course could not be loaded")
            }
        }

        firestoreRepository.getCourse(groupId, courseId, loadingListener)
    }

    fun openCourse(sharedPreferencesRepo: SharedPreferencesRepo, openCourseListener: OpenCourseListener, coursesDatabase: CoursesDatabase) {

        // If getCourse has not yet posted both values, the method returns without any callback and
        // leaves isLoading unchanged.
        if (themesLiveData.value != null && courseLiveData.value != null) {
            isLoading.postValue(true)
            val userId = sharedPreferencesRepo.getUserId()

            // Example: 50 coins against a cost of 30 goes on to the remote open, while 20 coins
            // against 30 reports notEnoughCoins with no remote call.
            if (sharedPreferencesRepo.getCoin() >= courseCost) {

                val loadingListener: ItemLoadingListener<Boolean> = object : ItemLoadingListener<Boolean> {

                    override fun onItemLoaded(courseOpened: (Boolean)) {
                        if (courseOpened) {
                            // Coins are deducted only after the remote side confirms, so a refused
                            // or failed open costs nothing locally.
                            sharedPreferencesRepo.minusCoin(courseCost)

                            // The local row stores the loaded theme count and the course's display
                            // data. CoursesViewModel.courseClicked later looks for a row with this
                            // group and course id to decide whether the course is already open.
                            val courseRoom = CourseRoom(
                                    courseId, groupId, themesLiveData.value!!.size,
                                    courseLiveData.value!!.imageData, courseLiveData.value!!.name,
                                    courseLiveData.value!!.headerText)

                            courseRoom.previewImageData = courseLiveData.value!!.previewImageData

                            completeOnBackground(coursesDatabase.courseDao().insert(courseRoom), DefaultSchedulersProvider())

                            openCourseListener.opened()
                        } else {
                            openCourseListener.error()
                        }
                        isLoading.postValue(false)
                    }

                    override fun onLoadingError() {
                        openCourseListener.error()
                        isLoading.postValue(false)
                    }
                }

                firestoreRepository.openCourse(userId, groupId, themesLiveData.value!!.size, courseLiveData.value!!, loadingListener)
            } else {
                openCourseListener.notEnoughCoins()
                isLoading.postValue(false)
            }

        }
    }
}
