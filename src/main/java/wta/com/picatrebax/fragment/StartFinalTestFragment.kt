/*
 * A confirmation step before a course's final test. onCreate copies the navigation arguments into
 * StartFinalTestViewModel, and the view shows the course name. Start forwards the same course id,
 * group id and name to the test screen, while Cancel and the Up arrow pop back. Each open and each
 * button press is reported to AnalyticUtil with the course id.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import wta.com.picatrebax.R
import wta.com.picatrebax.activity.MainActivity
import wta.com.picatrebax.tools.AnalyticUtil
import wta.com.picatrebax.view_model.StartFinalTestViewModel

/**
 * Asks before the final test of a course starts; Start opens the test, Cancel goes back.
 */
class StartFinalTestFragment : Fragment() {

    private lateinit var viewModel: StartFinalTestViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(StartFinalTestViewModel::class.java)
        // Arguments are required; a fragment created without them fails here with
        // NullPointerException.
        val args = StartFinalTestFragmentArgs.fromBundle(arguments ?: throw NullPointerException())
        viewModel.courseId = args.courseId
        viewModel.groupId = args.groupId
        viewModel.courseName = args.courseName
        // Needed for onPrepareOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true)
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        AnalyticUtil(requireContext()).openFinalTestStartScreen(viewModel.courseId)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.start_final_test_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.courseNameText).text = viewModel.courseName
        view.findViewById<AppCompatButton>(R.id.startButton).setOnClickListener {
            AnalyticUtil(requireContext()).clickOnStartFinalTest(viewModel.courseId)
            // The test screen gets the same three values this screen received.
            findNavController().navigate(
                StartFinalTestFragmentDirections.actionStartFinalTestFragmentToTestFragment(
                    viewModel.courseId, viewModel.groupId, viewModel.courseName
                )
            )
        }
        view.findViewById<AppCompatButton>(R.id.cancelButton).setOnClickListener {
            AnalyticUtil(requireContext()).clickOnCancelFinalTest(viewModel.courseId)
            findNavController().popBackStack()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Null check: the balance item may not be in the current menu.
        menu.findItem(R.id.balanceMenu)?.isVisible = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // This is the Up arrow enabled in onCreate; it goes back one step, the same as Cancel.
        if (item.itemId == android.R.id.home) {
            findNavController().popBackStack()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Done in onResume so the title and hidden tabs are set again each time the screen
        // returns; the cast means the fragment must be hosted by MainActivity.
        requireActivity().title = getString(R.string.final_test)
        (requireActivity() as MainActivity).hideTabs()
    }
}
