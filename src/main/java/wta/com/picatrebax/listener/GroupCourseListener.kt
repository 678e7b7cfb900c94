/*
 * Callbacks for a group list: show a whole Group, or pick a course along with its cost.
 */
package wta.com.picatrebax.listener

import wta.com.picatrebax.firesrore.models.Group

interface GroupCourseListener {

    fun onShowAllClicked(group: Group)
    fun onCourseClicked(groupId: String, courseId: String, name: String, courseCost: Int)

}
