/*
 * Shows the outcome of a finished test. It copies the navigation arguments into a fragment-scoped
 * FinishTestViewModel, asks that model to compute the result, and waits for listener callbacks
 * before showing the result panel. Until onFinished or onError enables myOpenCoursesButton, that
 * button's enabled state acts as the "result ready" flag, which Back, the toolbar Up item and
 * chooseNewCourseButton all check. onFinished runs configUi, which picks images, texts and buttons
 * from viewModel.testResult, and refreshes the menu so the balance item is hidden. Each exit
 * builds an InterstitialAdTool and then navigates with generated directions.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import wta.com.picatrebax.R
import wta.com.picatrebax.activity.MainActivity
import wta.com.picatrebax.bottom_sheet.LevelBottomSheet
import wta.com.picatrebax.custom_view.DashedProgressBar
import wta.com.picatrebax.repository.SharedPreferencesRepo
import wta.com.picatrebax.room.CoursesDatabase
import wta.com.picatrebax.tools.AnalyticUtil
import wta.com.picatrebax.tools.InterstitialAdTool
import wta.com.picatrebax.tools.LevelUtil

class FinishTestFragment : Fragment() {

    companion object {
        /**
         * Creates the fragment without arguments, and onCreateView throws NullPointerException
         * when there is no bundle. The instance must therefore be given a bundle that
         * FinishTestFragmentArgs can read before its view is created.
         */
        fun newInstance() = FinishTestFragment()
    }

    /**
     * Assigned in onCreateView, so onViewCreated, configUi, the click handlers and toThemes can
     * only run after that. The provider scopes the model to this fragment, so the model outlives a
     * view that is destroyed and rebuilt.
     */
    private lateinit var viewModel: FinishTestViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onPrepareOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The callback is enabled from the start, so every Back press while the fragment is alive
        // is taken here instead of the default pop. Once the result is ready, Back goes to the
        // themes screen rather than the previous destination.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back does nothing until onFinished (or onError) enables this button, so the user
                // cannot leave while the result is still being calculated. The same button state
                // gates the toolbar Up arrow and the choose-new-course button.
                if (requireView().findViewById<AppCompatButton>(R.id.myOpenCoursesButton).isEnabled) {
                    toThemes()
                }
            }
        }
        // The fragment is the lifecycle owner here, so the dispatcher drops the callback when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewModel = ViewModelProvider(this)[FinishTestViewModel::class.java]
        // Every field is copied from the navigation arguments each time the view is created, and a
        // missing bundle throws NullPointerException. The bundle is parsed again for each field
        // and gives the same values every time.
        viewModel.courseId =
            arguments?.let { FinishTestFragmentArgs.fromBundle(it).courseId } ?: throw NullPointerException()
        viewModel.groupId = FinishTestFragmentArgs.fromBundle(arguments ?: throw NullPointerException()).groupId
        viewModel.correctAnswerCount = FinishTestFragmentArgs.fromBundle(arguments ?: throw NullPointerException()).correctAnswerCount
        viewModel.questionCount = FinishTestFragmentArgs.fromBundle(arguments ?: throw NullPointerException()).questionCount
        viewModel.testCoins = FinishTestFragmentArgs.fromBundle(arguments ?: throw NullPointerException()).testCoins
        viewModel.testExp = FinishTestFragmentArgs.fromBundle(arguments ?: throw NullPointerException()).testExp
        viewModel.courseName = FinishTestFragmentArgs.fromBundle(arguments ?: throw NullPointerException()).courseName
        //Аналитика
        AnalyticUtil(requireContext()).openFinalTestFinishScreen(viewModel.courseId)
        return inflater.inflate(R.layout.finish_test_fragment, container, false)
    }

    /**
     * Writes "current/goal" as plain text, so 8 and 10 give "8/10". onViewCreated passes
     * questionCount as both values.
     */
    private fun updateProgressValue(currentValue: Int, goal: Int) {
        val progressText = requireView().findViewById<AppCompatTextView>(R.id.progressValue)
        progressText.text = "$currentValue/$goal"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val userId = SharedPreferencesRepo(requireContext()).getUserId()
        // calcResult gets the user id, the database and a preferences repository, and it runs
        // again whenever the view is recreated. The listener methods reach the view through
        // requireView, which throws IllegalStateException if a callback arrives after the view is
        // destroyed, so they are expected while it exists.
        viewModel.calcResult(userId, CoursesDatabase.getInstance(requireContext()), SharedPreferencesRepo(requireContext()), object : LevelUtil.LevelListener{
            override fun onNewLevel(level: Int, reward: Int) {
                // Each onNewLevel call shows a new bottom sheet on the child fragment manager,
                // built from the level reached and the reward.
                LevelBottomSheet(level, reward).also { levelBottomSheet ->
                    levelBottomSheet.show(childFragmentManager, levelBottomSheet.tag)
                }
            }

            // The rewards could not be saved; back and Up are let through so the user can leave.
            override fun onError() {
                // Only myOpenCoursesButton is enabled, which lets Back, Up and
                // chooseNewCourseButton through. The try-again buttons, the stub and the result
                // panel keep their current state, and configUi is not run.
                requireView().findViewById<AppCompatButton>(R.id.myOpenCoursesButton)?.isEnabled = true
            }

            override fun onFinished() {
                configUi()
                // Invalidating the menu makes onPrepareOptionsMenu run again for the refreshed
                // menu.
                activity?.invalidateOptionsMenu()
                requireView().findViewById<AppCompatButton>(R.id.myOpenCoursesButton)?.isEnabled = true
                requireView().findViewById<AppCompatButton>(R.id.tryAgainBlueButton)?.isEnabled = true
                requireView().findViewById<AppCompatButton>(R.id.tryAgainWhiteButton)?.isEnabled = true
                // The stub is swapped for the info panel only here, so after onError the result
                // panel is never shown.
                requireView().findViewById<LinearLayout>(R.id.finishTestFragmentStub).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.finishTestFragmentInfo).visibility = View.VISIBLE
            }

        })
        requireView().findViewById<AppCompatButton>(R.id.myOpenCoursesButton).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                // Only the constructor runs, and the instance is not kept.
                InterstitialAdTool(requireContext())
                val toHome =
                    FinishTestFragmentDirections.actionFinishTestFragmentToHome()
                findNavController().navigate(toHome)

            }

        })
        requireView().findViewById<AppCompatButton>(R.id.chooseNewCourseButton).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                // Only acts once the result is ready, like Back and Up. The other buttons are
                // disabled themselves until then, and Android does not deliver clicks to disabled
                // views.
                if (requireView().findViewById<AppCompatButton>(R.id.myOpenCoursesButton).isEnabled) {
                    toMain()
                }
            }

        })
        // Both try-again buttons restart the test for the same course, group and name. configUi
        // shows at most one of them.
        requireView().findViewById<AppCompatButton>(R.id.tryAgainBlueButton).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                InterstitialAdTool(requireContext())
                val toTestFragment =
                    FinishTestFragmentDirections.actionFinishTestFragmentToTestFragment2(
                        courseId = viewModel.courseId,
                        groupId = viewModel.groupId,
                        courseName = viewModel.courseName
                    )
                findNavController().navigate(toTestFragment)
            }
        })
        requireView().findViewById<AppCompatButton>(R.id.tryAgainWhiteButton).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                InterstitialAdTool(requireContext())
                val toTestFragment =
                    FinishTestFragmentDirections.actionFinishTestFragmentToTestFragment2(
                        courseId = viewModel.courseId,
                        groupId = viewModel.groupId,
                        courseName = viewModel.courseName
                    )
                findNavController().navigate(toTestFragment)
            }
        })
        // Both the section count and the last completed index are questionCount + 1, and the text
        // reads "q/q". For example, 10 questions give 11 sections, all filled, and the text
        // "10/10".
        requireView().findViewById<DashedProgressBar>(R.id.dashedProgressBar).sectionsCount = viewModel.questionCount + 1
        requireView().findViewById<DashedProgressBar>(R.id.dashedProgressBar).lastCompleted = viewModel.questionCount + 1
        updateProgressValue(viewModel.questionCount, viewModel.questionCount)

    }

    //ui
    private fun configUi(){
        // The branch is chosen by the outcome that calcResult stored before onFinished called this
        // method.
        when (viewModel.testResult) {
            // On a failed test this shows the not-passed image, the score and the blue try-again
            // button with myOpenCoursesButton. It hides the coin and exp texts and
            // chooseNewCourseButton.
            NOT_PASSED -> { //test not passed
                requireView().findViewById<ConstraintLayout>(R.id.themeNotPassedImageContainer).visibility =
                    View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.themePassedImageContainer).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.courseText)?.text =
                    getString(R.string.test_not_passed)
                requireView().findViewById<AppCompatTextView>(R.id.coinText)?.visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.expText)?.visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.scoreText).text =
                    getString(R.string.your_score, viewModel.correctAnswerCount)
                requireView().findViewById<AppCompatButton>(R.id.tryAgainBlueButton).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.tryAgainWhiteButton).visibility =
                    View.GONE
                requireView().findViewById<AppCompatButton>(R.id.myOpenCoursesButton).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.chooseNewCourseButton).visibility =
                    View.GONE
            }
            // Shows the passed image and score, hides coin, exp and both try-again buttons, and
            // leaves myOpenCoursesButton visible. chooseNewCourseButton's visibility is not set
            // here.
            SAME_RESULT -> { // Test Passed (but the course is not completed)
                requireView().findViewById<ConstraintLayout>(R.id.themeNotPassedImageContainer).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.themePassedImageContainer).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.courseText)?.text =
                    getString(R.string.test_passed)
                requireView().findViewById<AppCompatTextView>(R.id.coinText)?.visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.expText)?.visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.scoreText).text =
                    getString(R.string.your_score, viewModel.correctAnswerCount)
                requireView().findViewById<AppCompatButton>(R.id.tryAgainBlueButton).visibility =
                    View.GONE
                requireView().findViewById<AppCompatButton>(R.id.tryAgainWhiteButton).visibility =
                    View.GONE
                requireView().findViewById<AppCompatButton>(R.id.myOpenCoursesButton).visibility =
                    View.VISIBLE
            }
            BETTER_RESULT -> { // The test is passed, the course is finished
                requireView().findViewById<ConstraintLayout>(R.id.themeNotPassedImageContainer).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.themePassedImageContainer).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.courseText)?.text =
                    getString(R.string.the_course_is_finished)
                // The observers are tied to viewLifecycleOwner, so they stop when the view goes.
                // The coin value is both the plural quantity and the format argument: 5 picks the
                // plural form for 5 and fills in 5.
                viewModel.calcedCoin.observe(
                    viewLifecycleOwner,
                    Observer { coin ->
                        requireView().findViewById<AppCompatTextView>(R.id.coinText)?.text =
                            context?.resources?.getQuantityString(
                                R.plurals.art_coins,
                                coin, coin
                            )
                    })
                viewModel.calcedExp.observe(
                    viewLifecycleOwner,
                    Observer { exp ->
                        requireView().findViewById<AppCompatTextView>(R.id.expText)?.text =
                            getString(R.string.earned_level, exp)
                    })
                // These visibilities are set first, then the perfect-score check below decides
                // which try-again and exit buttons stay.
                requireView().findViewById<AppCompatButton>(R.id.tryAgainWhiteButton).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.tryAgainBlueButton).visibility =
                    View.GONE
                requireView().findViewById<AppCompatButton>(R.id.chooseNewCourseButton).visibility =
                    View.VISIBLE
                // With 10 of 10 correct, the perfect-score text shows and myOpenCoursesButton is
                // the exit. With 8 of 10, the improved-score text and the white try-again button
                // show and myOpenCoursesButton is hidden. A hidden view keeps its enabled state,
                // so chooseNewCourseButton still passes its check.
                if (viewModel.correctAnswerCount == viewModel.questionCount) {
                    requireView().findViewById<AppCompatTextView>(R.id.scoreText).text =
                        getString(R.string.perfect_score)
                    requireView().findViewById<AppCompatButton>(R.id.tryAgainWhiteButton).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatButton>(R.id.myOpenCoursesButton).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<AppCompatButton>(R.id.tryAgainWhiteButton).visibility =
                        View.VISIBLE
                    requireView().findViewById<AppCompatButton>(R.id.myOpenCoursesButton).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.scoreText).text =
                        getString(R.string.your_score_improved, viewModel.correctAnswerCount)
                }
            }
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up is always consumed by returning true, even while the result is pending, so the
        // activity never handles it.
        if (item.itemId == android.R.id.home) {
            if (requireView().findViewById<AppCompatButton>(R.id.myOpenCoursesButton).isEnabled) {
                toThemes()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs when the menu is first built and again after invalidateOptionsMenu in onFinished. It
     * hides the balance item when the menu contains it.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val balanceMenu = menu.findItem(R.id.balanceMenu)
        balanceMenu?.isVisible = false
    }


    /**
     * The cast requires MainActivity as host, and any other host throws ClassCastException. This
     * runs on every resume, so the tabs are hidden again after returning to this screen.
     */
    override fun onResume() {
        super.onResume()
        (requireActivity() as MainActivity).hideTabs()
    }

    /**
     * Goes to the all-groups destination and is reached only through chooseNewCourseButton.
     */
    private fun toMain(){
        InterstitialAdTool(requireContext())
        val toMain =
            FinishTestFragmentDirections.actionFinishTestFragmentToAllGroups()
        findNavController().navigate(toMain)
    }

    /**
     * Shared by Back and Up, this returns to the themes of the same group and course, with the
     * course name carried along.
     */
    private fun toThemes() {
        InterstitialAdTool(requireContext())
        val toThemes =
            FinishTestFragmentDirections.actionFinishTestFragmentToThemesFragment(
                groupId = viewModel.groupId,
                courseId = viewModel.courseId,
                courseName = viewModel.courseName
            )
        findNavController().navigate(toThemes)
    }

}
