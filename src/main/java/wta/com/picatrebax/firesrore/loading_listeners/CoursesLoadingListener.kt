package wta.com.picatrebax.firesrore.loading_listeners

import wta.com.picatrebax.firesrore.models.Course

interface CoursesLoadingListener : LoadingListener {
    /**
     * Both the list and its entries may be null.
     */
    fun onCourseLoaded(courses: MutableList<Course?>?)
}
