/*
 * Callbacks to open a course or its themes by group id, course id and name.
 */
package wta.com.picatrebax.listener

interface CourseClickListener {

    fun openCourse(groupId: String, courseId: String, name: String)
    fun openCourseThemes(groupId: String, courseId: String, name: String)

}
