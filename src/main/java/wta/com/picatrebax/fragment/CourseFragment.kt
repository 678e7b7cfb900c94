/*
 * Shows one course's details and lets the user unlock it, sending users who are not signed in
 * through an auth screen first. onCreate reads the navigation arguments, stores the cost on the
 * CourseViewModel and asks it to load the course. onViewCreated observes the course and themes
 * LiveData to fill the layout. The open button either calls buyCourse, which hands off to
 * viewModel.openCourse with a listener for its three outcomes, or starts AuthBackActivity, whose
 * result leads back into buyCourse or into the returning-user flow. Back and up presses do nothing
 * while the view model reports loading.
 */
package wta.com.picatrebax.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView

import wta.com.picatrebax.R
import wta.com.picatrebax.activity.AuthBackActivity
import wta.com.picatrebax.activity.IS_FROM_COURSE
import wta.com.picatrebax.activity.InAppBillingActivity
import wta.com.picatrebax.activity.MainActivity
import wta.com.picatrebax.activity.OLD_USER
import wta.com.picatrebax.adapter.ThemeInCourseAdapter
import wta.com.picatrebax.bottom_sheet.NoCoinsMainBottomSheet
import wta.com.picatrebax.bottom_sheet.WelcomeBackBottomSheet
import wta.com.picatrebax.listener.OpenCourseListener
import wta.com.picatrebax.repository.SharedPreferencesRepo
import wta.com.picatrebax.room.CoursesDatabase
import wta.com.picatrebax.tools.AnalyticUtil
import wta.com.picatrebax.tools.GlideApp
import wta.com.picatrebax.tools.HtmlTool
import wta.com.picatrebax.view_model.CourseViewModel

/**
 * Request code that onActivityResult matches to recognise the result coming back from
 * AuthBackActivity.
 */
const val AUTH_BACK_CODE = 87

class CourseFragment : Fragment() {

    private lateinit var viewModel: CourseViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val analyticUtil = AnalyticUtil(requireContext())
        viewModel = ViewModelProvider(this).get(CourseViewModel::class.java)

        // Each argument parses the bundle again. If there is no arguments bundle these values are
        // null, and the non-null assertions below then throw.
        val courseId = arguments?.let { CourseFragmentArgs.fromBundle(it).courseId }
        val groupId = arguments?.let { CourseFragmentArgs.fromBundle(it).groupId }
        // The course name is used both as the analytics value and as the activity title.
        val courseName = arguments?.let { CourseFragmentArgs.fromBundle(it).courseName }
        courseName?.let { analyticUtil.openCourse(it) }
        requireActivity().title = courseName
        // The cost is set on the view model before loading starts. A missing arguments bundle
        // makes this line throw.
        viewModel.courseCost = arguments?.let { CourseFragmentArgs.fromBundle(it).courseCost }!!

        viewModel.getCourse(groupId!!, courseId!!, courseName!!)

        // Needed so that onOptionsItemSelected receives the home-as-up item shown by the action
        // bar.
        setHasOptionsMenu(true)

        (activity as AppCompatActivity?)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The callback is enabled from the start and tied to this fragment's lifecycle, so it
        // takes over the back press. While isLoading is true the press is swallowed and the
        // fragment stays.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (viewModel.isLoading.value == true) return
                findNavController().popBackStack()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            callback
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.course_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each course emission hides the stub and shows the content and the button, so the
        // placeholder stays until the first course arrives. The click listener is attached again
        // on every emission.
        viewModel.courseLiveData.observe(viewLifecycleOwner, Observer { course ->
            requireView().findViewById<View>(R.id.courseStub).visibility = View.GONE
            requireView().findViewById<ScrollView>(R.id.content).visibility = View.VISIBLE
            requireView().findViewById<AppCompatButton>(R.id.openCourseButton).visibility = View.VISIBLE
            GlideApp.with(requireContext())
                .load(course.getImageReference())
                .circleCrop()
                .into(requireView().findViewById<AppCompatImageView>(R.id.courseImage))
            val htmlTool = HtmlTool(requireContext())
            htmlTool.setHtmlToTextView(requireView().findViewById(R.id.nameText), course.localizedName())
            htmlTool.setHtmlToTextView(requireView().findViewById(R.id.headerText), course.localizedHeaderText())
            htmlTool.setHtmlToTextView(requireView().findViewById(R.id.descriptionText), course.localizedDescription())
            // courseCost both picks the plural form and fills the number. For example, a cost of 1
            // selects the singular form of art_coins_price in English.
            requireView().findViewById<AppCompatTextView>(R.id.coursePrice).text = context?.resources?.getQuantityString(R.plurals.art_coins_price, course.courseCost, course.courseCost)

            requireView().findViewById<AppCompatButton>(R.id.openCourseButton).setOnClickListener {
                // The button is disabled before branching so repeated taps cannot start a second
                // purchase or auth screen. The listener outcomes or onActivityResult turn it back
                // on.
                requireView().findViewById<AppCompatButton>(R.id.openCourseButton)?.isEnabled = false
                if (SharedPreferencesRepo(requireContext()).isAuth()) {
                    buyCourse()
                } else {
                    val authIntent = Intent(requireContext(), AuthBackActivity::class.java)
                    authIntent.putExtra(IS_FROM_COURSE, true)
                    startActivityForResult(authIntent, AUTH_BACK_CODE)
                }
            }
        })

        viewModel.themesLiveData.observe(viewLifecycleOwner, Observer { themes ->
            requireView().findViewById<RecyclerView>(R.id.coursesRecycler).adapter =
                ThemeInCourseAdapter(requireContext(), themes)
        })
    }

    /**
     * A fresh prefs repo and the database instance are passed to openCourse, and the listener
     * reacts to whichever outcome it reports.
     */
    private fun buyCourse() {
        val repo = SharedPreferencesRepo(requireContext())
        viewModel.openCourse(repo, object : OpenCourseListener {
            override fun opened() {
                openCourseScreen()
            }

            override fun notEnoughCoins() {
                requireView().findViewById<AppCompatButton>(R.id.openCourseButton).isEnabled = true

                // The sheet offers buying coins or going back to the courses. onCourses pops this
                // fragment and then selects the home item in MainActivity.
                NoCoinsMainBottomSheet(object : NoCoinsMainBottomSheet.NoCoinListener {
                    override fun onBuy() {
                        startActivity(Intent(activity, InAppBillingActivity::class.java))
                    }

                    override fun onCourses() {
                        findNavController().popBackStack()
                        (activity as MainActivity).selectItem(R.id.home)
                    }
                }).apply {
                    show(this@CourseFragment.childFragmentManager, tag)
                }
            }

            // On failure the button is turned back on so the user can retry, and a short toast is
            // shown.
            override fun error() {
                requireView().findViewById<AppCompatButton>(R.id.openCourseButton).isEnabled = true
                openError()
            }
        }, CoursesDatabase.getInstance(requireContext()))
    }

    private fun openCourseScreen() {
        // The opened callback may arrive after the fragment has been removed. Without this guard,
        // requireContext and requireView would throw.
        if(isAdded && !isDetached) {
            // The purchase flag is saved before navigating to the themes screen with the view
            // model's group, course and name.
            SharedPreferencesRepo(requireContext()).setNewCourseBought(true)
            requireView().findViewById<AppCompatButton>(R.id.openCourseButton).isEnabled = true

            findNavController().navigate(CourseFragmentDirections.actionCourseFragmentToThemesFragment(viewModel.groupId, viewModel.courseId, viewModel.name))
        }
    }

    /**
     * This runs each time the fragment returns, for example from the billing screen. It restores
     * the up arrow and hides MainActivity's tabs again.
     */
    override fun onResume() {
        super.onResume()

        (activity as AppCompatActivity?)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (requireActivity() as MainActivity).hideTabs()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            android.R.id.home -> {
                // Returning true consumes the up press while loading, so the fragment stays on the
                // back stack.
                if (viewModel.isLoading.value == true) return true
                findNavController().popBackStack()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun openError() {
        Toast.makeText(requireContext(), "open error", Toast.LENGTH_SHORT).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 87 is the auth request; result 32 means a returning user
        when (requestCode) {
            // RESULT_OK means sign-in finished, so the purchase goes ahead at once. Any other
            // result code is ignored apart from OLD_USER.
            AUTH_BACK_CODE -> when (resultCode) {
                Activity.RESULT_OK -> {
                    buyCourse()
                }
                OLD_USER -> oldUserFlow()
            }
        }
        // The button is turned back on after every result, including a cancelled sign-in, so the
        // user can tap again.
        requireView().findViewById<AppCompatButton>(R.id.openCourseButton).isEnabled = true
    }

    private fun oldUserFlow() {
        // The sheet is shown on the activity's fragment manager, so it stays visible after this
        // fragment is popped and the app moves to the home destination.
        WelcomeBackBottomSheet().apply {
            show(this@CourseFragment.requireActivity().supportFragmentManager, tag)
        }
        findNavController().popBackStack()
        findNavController().navigate(R.id.home)
    }
}
