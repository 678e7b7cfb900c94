/*
 * Pairs a Group with a mutable list of courses that callers fill.
 */
package wta.com.picatrebax.firesrore.models

import com.google.firebase.firestore.Exclude

class GroupWithCourses(@Exclude val group:Group) {
    val courses = ArrayList<CourseWithProgress>()
}
