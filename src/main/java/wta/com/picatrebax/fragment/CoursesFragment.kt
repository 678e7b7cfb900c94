/*
 * Shows the courses of one group as a list and sends a tap to either the course screen or the
 * themes screen. onCreate reads the group id and name from the arguments, logs the open and sets
 * the title. onViewCreated then asks the view model to load that group's courses from
 * CoursesDatabase and rebuilds the list on each emission of coursesLiveData. A tap goes through
 * viewModel.courseClicked, which answers through CourseClickListener by calling one of its two
 * navigation methods. groupId is set only when arguments exist, so onViewCreated depends on
 * onCreate having received them.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import wta.com.picatrebax.R
import wta.com.picatrebax.activity.MainActivity
import wta.com.picatrebax.adapter.BigCourseAdapter
import wta.com.picatrebax.firesrore.models.CourseWithProgress
import wta.com.picatrebax.listener.CourseClickListener
import wta.com.picatrebax.listener.ISelectListener
import wta.com.picatrebax.room.CoursesDatabase
import wta.com.picatrebax.tools.AnalyticUtil
import wta.com.picatrebax.view_model.CoursesViewModel

class CoursesFragment: Fragment() {
    private lateinit var viewModel: CoursesViewModel
    /**
     * Assigned only inside the arguments block; without arguments, any read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var groupId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(CoursesViewModel::class.java);
        arguments?.let {
            // fromBundle throws IllegalArgumentException if "group" or "groupName" is missing or
            // null.
            groupId = CoursesFragmentArgs.fromBundle(it).group
            val groupName = CoursesFragmentArgs.fromBundle(it).groupName
            AnalyticUtil(requireContext()).openGroupCourses(groupName)
            requireActivity().title = groupName
            // The options menu is enabled only when arguments exist, and onOptionsItemSelected
            // relies on it to receive the home button.
            setHasOptionsMenu(true)
        }
    }
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.courses_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The load starts each time the view is created, and the observer is bound to
        // viewLifecycleOwner, so it is dropped when the view is destroyed.
        viewModel.getCourses(groupId, CoursesDatabase.getInstance(requireContext()))
        viewModel.coursesLiveData.observe(viewLifecycleOwner, Observer<List<CourseWithProgress>> {
            // Each emission hides the placeholder, shows the list and installs a new layout
            // manager and adapter built from the emitted list.
            requireView().findViewById<View>(R.id.listStub).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.allCoursesRecycler).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.allCoursesRecycler).apply {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = BigCourseAdapter(requireContext(), it, object : ISelectListener<CourseWithProgress> {
                    override fun onSelected(selectedItem: CourseWithProgress) {
                        viewModel.courseClicked(
                                groupId,
                                selectedItem.course.id,
                                selectedItem.localizedName(),
                                CoursesDatabase.getInstance(requireContext()),
                                object : CourseClickListener {
                            override fun openCourse(groupId: String, courseId: String, name: String) {
                                // The price comes from selectedItem, captured from the enclosing
                                // tap, because the callback passes only ids and name.
                                val action = CoursesFragmentDirections.actionCoursesFragmentToCourseFragment(courseId, name, groupId, selectedItem.price)
                                findNavController().navigate(action)
                            }

                            override fun openCourseThemes(groupId: String, courseId: String, name: String) {
                                // The themes route carries no price, matching the three-argument
                                // themes action.
                                val action = CoursesFragmentDirections.actionCoursesFragmentToThemesFragment(groupId, courseId, name)
                                findNavController().navigate(action)
                            }
                        })

                    }
                })
            }
        })



    }

    /**
     * On each resume, enables the up arrow and shows the tabs; the cast to MainActivity throws if
     * the host is any other activity.
     */
    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity?)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (requireActivity() as MainActivity).showTabs()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the up arrow: the screen is popped from the navigation back stack,
        // and returning true marks the item handled.
        if (item.itemId == android.R.id.home) {
            findNavController().popBackStack()
            return true
        }
        return super.onOptionsItemSelected(item)

    }


}
