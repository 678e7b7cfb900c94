/*
 * Shows the user's own courses in two swipeable tabs, in progress and completed, and reports which
 * tab is being viewed to analytics. onCreate sets up the view model, starts loading courses and
 * logs the first tab. onResume runs after onCreateView has inflated the layout; it fixes the
 * action bar, rebuilds the pager adapter and then subscribes that adapter to the view model's two
 * LiveData lists. The two button listeners handed to the adapter act on this fragment: one
 * navigates to all groups, the other moves the pager to tab 0.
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
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import com.google.android.material.tabs.TabLayout
import wta.com.picatrebax.R
import wta.com.picatrebax.activity.MainActivity
import wta.com.picatrebax.adapter.MyCoursesAdapter
import wta.com.picatrebax.room.CoursesDatabase
import wta.com.picatrebax.tools.AnalyticUtil
import wta.com.picatrebax.view_model.HomeViewModel

class HomeFragment : Fragment() {
    private lateinit var viewModel : HomeViewModel
    private lateinit var adapter: MyCoursesAdapter
    private lateinit var analytic: AnalyticUtil

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider(this) scopes the HomeViewModel to this fragment, so the same instance
        // and its loaded lists survive a configuration change.
        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        viewModel.getCourses(CoursesDatabase.getInstance(requireContext()))
        analytic = AnalyticUtil(requireContext())
        // The in-progress tab is logged here because the page listener added in onResume fires
        // only when the selected page changes, not for the page shown first.
        analytic.openMyCoursesInProgressScreen()
    }

    override fun onResume() {
        super.onResume()
        // Makes the activity recreate its options menu each time this screen resumes.
        requireActivity().invalidateOptionsMenu()
        val activity = requireActivity()
        activity.title = getString(R.string.all_courses)
        (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        (requireActivity() as MainActivity).showTabs()
        (activity as AppCompatActivity?)?.supportActionBar?.show()

        val openCoursesButtonListener = View.OnClickListener {

            // Navigates to the all-groups destination through the action from
            // HomeFragmentDirections.
            val direction = HomeFragmentDirections.actionHomeToAllGroups()
            findNavController().navigate(direction)
        }

        // Switches back to the first (in-progress) tab
        val completedCoursesButtonListener = View.OnClickListener {
            val viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)
            viewPager.currentItem = 0
        }

        // A new adapter is built on every resume with childFragmentManager, so its pages belong to
        // this fragment; it starts empty and is filled by the observers at the end of this method.
        adapter = MyCoursesAdapter(requireContext(), childFragmentManager, openCoursesButtonListener, completedCoursesButtonListener)
        // The page listener of an earlier resume of the same view goes first, so each page change
        // is reported once; the TabLayout adds its own listener again below.
        requireView().findViewById<ViewPager>(R.id.viewPager).clearOnPageChangeListeners()
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById(R.id.viewPager))
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Position 0 is the in-progress tab, and any other position counts as completed,
                // matching the completed button that jumps back to 0.
                if(position == 0) analytic.openMyCoursesInProgressScreen() else analytic.openMyCoursesCompletedScreen()
            }
        })

        // Observing with viewLifecycleOwner ties the subscription to the view; LiveData delivers
        // its latest value to a newly active observer, so the fresh adapter receives lists that
        // were loaded before this resume.
        viewModel.openCoursesLiveData.observe(viewLifecycleOwner, Observer{
            adapter.setOpenList(it)
        })
        viewModel.completedCoursesLiveData.observe(viewLifecycleOwner, Observer{
            adapter.setCompletedList(it)
        })
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home_fragment, container, false)
    }
}
