/*
 * Holds the group id, course id and course name for starting a final test.
 */
package wta.com.picatrebax.view_model

import androidx.lifecycle.ViewModel

class StartFinalTestViewModel : ViewModel() {
    lateinit var groupId: String
    lateinit var courseId: String
    lateinit var courseName: String
}
