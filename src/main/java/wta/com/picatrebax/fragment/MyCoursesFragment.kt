/*
 * Shows one list of the user's courses with progress, either the completed ones or the opened ones
 * depending on type. When the list is empty, it shows an empty-state panel whose buttons run the
 * listeners passed to newInstance. Data arrives through fillData, which may run before or after
 * the view exists. Both fillData and onViewCreated call updateUI, which does nothing until both
 * the view and the list are present, so whichever of the two comes last draws the list.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import wta.com.picatrebax.R
import wta.com.picatrebax.activity.MainActivity
import wta.com.picatrebax.adapter.CourseWithProgressAdapter
import wta.com.picatrebax.firesrore.models.CourseWithProgress
import wta.com.picatrebax.listener.ISelectListener

/**
 * Values for type, also passed on to the adapter; any other value, such as the default -1, leaves
 * both empty-state panels hidden when the list is empty.
 */
const val COMPLETED = 1
const val OPENED = 0

class MyCoursesFragment : Fragment() {
    /**
     * Null means no data has arrived yet and leaves the stub showing, unlike an empty list, which
     * shows an empty-state panel.
     */
    var coursesList: List<CourseWithProgress>? = null
    var type: Int = -1
    /**
     * Set only by newInstance; onViewCreated checks that onCourseInProgress is initialized before
     * using either listener.
     */
    lateinit var onChooseCourse: View.OnClickListener
    lateinit var onCourseInProgress: View.OnClickListener

    fun updateUI() {
        if (view == null || coursesList == null) {
            return
        }

        // The stub stays visible until the first call that has both a view and a list.
        requireView().findViewById<View>(R.id.coursesStub).visibility = View.GONE

        if (coursesList!!.isNotEmpty()) {

            requireView().findViewById<RecyclerView>(R.id.coursesRecycler).visibility =
                View.VISIBLE

            requireView().findViewById<View>(R.id.noInProgress).visibility = View.GONE
            requireView().findViewById<View>(R.id.noCompleted).visibility = View.GONE



            // A new adapter is built on each call, so calling fillData with a fresh list replaces
            // all rows.
            requireView().findViewById<RecyclerView>(R.id.coursesRecycler).adapter =
                CourseWithProgressAdapter(
                    requireContext(),
                    coursesList!!,
                    object : ISelectListener<CourseWithProgress> {
                        override fun onSelected(selectedItem: CourseWithProgress) {
                            // Tapping a course navigates through the home screen's action, passing
                            // the course's group id, its id and its localized name.
                            val direction = HomeFragmentDirections.actionHomeToThemesFragment(
                                selectedItem.course.groupId,
                                selectedItem.course.id,
                                selectedItem.localizedName()
                            )

                            findNavController().navigate(direction)
                        }
                    },
                    type
                )
        } else {
            requireView().findViewById<RecyclerView>(R.id.coursesRecycler).visibility =
                View.GONE

            // An empty list shows the panel that matches type, and the other panel is hidden in
            // case an earlier call showed it.
            when (type) {
                COMPLETED -> {
                    requireView().findViewById<View>(R.id.noCompleted).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.noInProgress).visibility = View.GONE
                }
                OPENED -> {
                    requireView().findViewById<View>(R.id.noInProgress).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.noCompleted).visibility = View.GONE
                }
            }
        }
    }

    fun fillData(courses: List<CourseWithProgress>) {
        coursesList = courses
        updateUI()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_courses, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without the listeners, for example when the framework recreates this fragment through
        // its no-argument constructor, all setup is skipped, including the layout manager and the
        // first updateUI.
        if (!::onCourseInProgress.isInitialized) return

        // Only the completed panel offers a jump to courses in progress, while both panels offer
        // choosing a course; the ?. calls tolerate a panel that lacks the button.
        requireView().findViewById<View>(R.id.noCompleted)
            .findViewById<Button>(R.id.coursesInProgressButton)?.setOnClickListener(onCourseInProgress)

        requireView().findViewById<View>(R.id.noCompleted)
            .findViewById<Button>(R.id.coursesChooseButton)?.setOnClickListener(onChooseCourse)
        requireView().findViewById<View>(R.id.noInProgress)
            .findViewById<Button>(R.id.coursesChooseButton)?.setOnClickListener(onChooseCourse)

        // The layout manager is set before updateUI so the adapter it attaches can lay out its
        // rows.
        requireView().findViewById<RecyclerView>(R.id.coursesRecycler)
            ?.layoutManager = LinearLayoutManager(requireContext())

        updateUI()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every return to this screen; the casts assume the host is MainActivity with a
        // support action bar.
        requireActivity().title = getString(R.string.my_courses)
        (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        (requireActivity() as MainActivity).showTabs()
    }

    companion object {
        @JvmStatic
        fun newInstance(type: Int, onChooseCourse: View.OnClickListener, onCourseInProgress: View.OnClickListener) =
            MyCoursesFragment().apply {
                this.type = type
                this.onChooseCourse = onChooseCourse
                this.onCourseInProgress = onCourseInProgress
            }
    }
}
