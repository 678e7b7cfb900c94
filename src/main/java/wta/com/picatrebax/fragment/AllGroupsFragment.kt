/*
 * Shows all course groups in a list. On creation the fragment asks its view model to load groups
 * from the Room database, then logs the screen opening. Once the view exists, every list the view
 * model emits hides the stub and fills the RecyclerView with a new adapter. Clicking "show all"
 * goes to that group's course list. Clicking a course hands the decision to the view model, which
 * calls back either to open the course or to open its themes. Each onResume loads the groups again
 * and resets the title, action bar and tabs.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import android.view.LayoutInflater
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
import wta.com.picatrebax.adapter.GroupCoursesAdapter
import wta.com.picatrebax.firesrore.models.Group
import wta.com.picatrebax.listener.CourseClickListener
import wta.com.picatrebax.listener.GroupCourseListener
import wta.com.picatrebax.room.CoursesDatabase
import wta.com.picatrebax.tools.AnalyticUtil
import wta.com.picatrebax.view_model.AllGroupsViewModel

class AllGroupsFragment : Fragment() {

    private lateinit var viewModel: AllGroupsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment, so it keeps the loaded data across
        // configuration changes.
        viewModel = ViewModelProvider(this).get(AllGroupsViewModel::class.java)
        viewModel.getGroups(CoursesDatabase.getInstance(requireContext()))
        AnalyticUtil(requireContext()).openAllGroupsScreen()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_all_groups, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, which
        // keeps the requireView calls below from running without a view.
        viewModel.groupWithCoursesLiveData.observe(viewLifecycleOwner, Observer { list ->
            requireView().findViewById<View>(R.id.stub).visibility = View.GONE
            // Every emission replaces the layout manager and adapter, so a reload rebuilds the
            // whole list and does not update it in place.
            requireView().findViewById<RecyclerView>(R.id.allGroupsRecycler).apply {
                visibility = View.VISIBLE
                layoutManager = LinearLayoutManager(requireContext())
                adapter = GroupCoursesAdapter(requireContext(), list, object : GroupCourseListener {
                    override fun onShowAllClicked(group: Group) {
                        val direction = AllGroupsFragmentDirections.actionCourseToCoursesFragment(group.id, group.getLocalizedName())
                        findNavController().navigate(direction)
                    }

                    override fun onCourseClicked(groupId: String, courseId: String, name: String, courseCost: Int) {
                        // The view model decides which of the two callbacks runs. courseCost is
                        // captured from the clicked course and forwarded only to the course
                        // screen.
                        viewModel.courseClicked(groupId, courseId, name, CoursesDatabase.getInstance(requireContext()), object : CourseClickListener {
                            override fun openCourse(groupId: String, courseId: String, name: String) {
                                val direction = AllGroupsFragmentDirections.actionAllGroupsToCourseFragment(courseId, name, groupId, courseCost)
                                findNavController().navigate(direction)
                            }

                            override fun openCourseThemes(groupId: String, courseId: String, name: String) {
                                val direction = AllGroupsFragmentDirections.actionAllGroupsToThemesFragment(groupId, courseId, name)
                                findNavController().navigate(direction)
                            }
                        })
                    }

                })
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // On the first display this repeats the load started in onCreate. On later resumes it
        // picks up data changed on other screens.
        viewModel.getGroups(CoursesDatabase.getInstance(requireContext()))
        // This rebuilds the options menu for this screen.
        requireActivity().invalidateOptionsMenu()
        requireActivity().title = getString(R.string.all_courses)
        (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        (requireActivity() as MainActivity).showTabs()
        (activity as AppCompatActivity?)?.supportActionBar?.show()
    }

}
