package wta.com.picatrebax.firesrore.loading_listeners

import wta.com.picatrebax.firesrore.models.Course

interface CourseLoadingListener : LoadingListener {
    /**
     * Failures go to onLoadingError instead.
     */
    fun onCourseLoaded(course: Course)
}
