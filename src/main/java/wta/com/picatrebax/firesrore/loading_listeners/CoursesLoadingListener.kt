package wta.com.picatrebax.firesrore.loading_listeners

import wta.com.picatrebax.firesrore.models.Course

interface CoursesLoadingListener : LoadingListener {
    /**
     * Neither the list nor its entries is null.
     */
    fun onCoursesLoaded(courses: List<Course>)
}
