/*
 * Runs the final test screen: it loads a course's test through TestViewModel, shows each question
 * as a child fragment, updates a progress label, and leads to a finish screen or back to the
 * themes list. onCreate must run first, because it creates the view model, starts loading from the
 * navigation arguments, and builds the rewarded-ad tool that the hint flow uses. onViewCreated
 * then reacts to three LiveData streams: currentQuestion, questionsQuantity and finish. The
 * questionFragment field and the local wrongCounter are shared by the answer, hint and
 * wrong-answer callbacks.
 */
package wta.com.picatrebax.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import wta.com.picatrebax.R
import wta.com.picatrebax.activity.InAppBillingActivity
import wta.com.picatrebax.activity.MainActivity
import wta.com.picatrebax.bottom_sheet.HintBottomSheet
import wta.com.picatrebax.bottom_sheet.TestBackBottomSheet
import wta.com.picatrebax.custom_view.DashedProgressBar
import wta.com.picatrebax.firesrore.models.question.Question
import wta.com.picatrebax.listener.AnswerListener
import wta.com.picatrebax.listener.BuyHintListener
import wta.com.picatrebax.listener.HintSheetListener
import wta.com.picatrebax.listener.IAdListener
import wta.com.picatrebax.listener.IQuestionFragment
import wta.com.picatrebax.listener.OneTwoListener
import wta.com.picatrebax.repository.SharedPreferencesRepo
import wta.com.picatrebax.tools.AnalyticUtil
import wta.com.picatrebax.tools.FragmentTransactionUtil
import wta.com.picatrebax.tools.InterstitialAdTool
import wta.com.picatrebax.tools.QuestionFragmentFactory
import wta.com.picatrebax.tools.RewardedAdTool
import wta.com.picatrebax.view_model.TestViewModel

class TestFragment : Fragment() {

    private lateinit var viewModel: TestViewModel
    private lateinit var analytic: AnalyticUtil
    private lateinit var rewardedAdTool: RewardedAdTool
    /**
     * Holds the question fragment now on screen, replaced on every new question. The rewarded-ad
     * and coin-purchase paths call showCorrectAnswer on it. It is null before the first question
     * arrives.
     */
    private var questionFragment: IQuestionFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        (activity as AppCompatActivity?)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        viewModel = ViewModelProvider(this).get(TestViewModel::class.java)
        val courseId = arguments?.let { TestFragmentArgs.fromBundle(it).courseId }
        val groupId = arguments?.let { TestFragmentArgs.fromBundle(it).groupId }

        viewModel.courseName = arguments?.let { TestFragmentArgs.fromBundle(it).courseName }!!

        // Starts loading the test questions and the course values. Their results come back through
        // the LiveData observed in onViewCreated.
        viewModel.getFinalTest(groupId!!, courseId!!, SharedPreferencesRepo(requireContext()))
        viewModel.getCourseValues(groupId, courseId)

        analytic = AnalyticUtil(requireContext())

        // The loading callbacks are empty. Only the reward, cancel and recreate callbacks act.
        rewardedAdTool = RewardedAdTool(activity as Activity, object : IAdListener {
            override fun showLoading() {

            }

            override fun hideLoading() {

            }

            override fun onSuccessLoading() {

            }

            override fun onFailureLoading() {

            }

            override fun onRewarded() {
                // Reveals the answer on the current question. The tool is then rebuilt with this
                // same listener object, so the next hint request gets a fresh ad.
                questionFragment?.showCorrectAnswer()
                rewardedAdTool = RewardedAdTool(activity as Activity, this)
            }

            override fun onCancel() {
                rewardedAdTool = RewardedAdTool(activity as Activity, this)
            }

            override fun recreate() {
                // Loads an ad through whichever tool instance the field holds at the time.
                rewardedAdTool.load()
            }
        })

        setHasOptionsMenu(true)
        (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Registered with this fragment as lifecycle owner, so it intercepts system back only
        // while the fragment is active, and sends it to the leave-test confirmation.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                customBack()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.test_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Wrong answers on the current question; reset whenever a new question arrives
        var wrongCounter = 0
        // Each emitted question resets the wrong-answer count and builds a new factory whose
        // listener advances through the test.
        viewModel.currentQuestion.observe(viewLifecycleOwner) { question: Question ->
            wrongCounter = 0
            val factory = QuestionFragmentFactory(object : AnswerListener {
                override fun correctAnswer() {

                }

                // Correct answers and skips always move on. Wrong answers move on only once
                // wrongCounter passes 1.
                override fun sendAnswer(isCorrect: Boolean, isCompleted: Boolean) {

                    if (isCorrect) {
                        requireView().apply {
                            // The label shows lastCompleted + 2 over sectionsCount. For example,
                            // with 10 sections, lastCompleted going from 2 to 3 makes the text
                            // "5/10".
                            findViewById<DashedProgressBar>(R.id.dashedProgressBar).lastCompleted++
                            updateProgressValue(
                                findViewById<DashedProgressBar>(R.id.dashedProgressBar).lastCompleted + 2,
                                findViewById<DashedProgressBar>(R.id.dashedProgressBar).sectionsCount
                            )
                        }
                        // Only this branch raises correctAnswerCount, which is later passed to the
                        // finish screen.
                        viewModel.correctAnswerCount++
                        viewModel.nextQuestion()
                    } else {
                        // The counter rises before the check. The first wrong answer makes it 1
                        // and stays on the question; the second makes it 2 and moves on, without
                        // counting a correct answer.
                        wrongCounter++

                        if (wrongCounter > 1) {
                            requireView().apply {
                                findViewById<DashedProgressBar>(R.id.dashedProgressBar).lastCompleted++
                                updateProgressValue(
                                    findViewById<DashedProgressBar>(R.id.dashedProgressBar).lastCompleted + 2,
                                    findViewById<DashedProgressBar>(R.id.dashedProgressBar).sectionsCount
                                )
                            }

                            viewModel.nextQuestion()
                        }
                    }

                }

                override fun showHint() {
                    analytic.clickShowHintOnTestScreen()
                    val listener = object : HintSheetListener {
                        // The ad path reveals the answer later, in the rewarded listener's
                        // onRewarded, not here.
                        override fun watchAd() {
                            analytic.clickOnWatchAdOnTest()
                            rewardedAdTool.showAd()
                        }

                        override fun tenCoins() {
                            viewModel.buyHint(object : BuyHintListener {
                                override fun onHintBought() {
                                    AnalyticUtil(requireContext()).buyHintOnTest()
                                    // Rebuilds the options menu after the coins are spent.
                                    activity?.invalidateOptionsMenu()
                                    questionFragment?.showCorrectAnswer()
                                }

                                override fun notEnoughCoins() {
                                    // Sends the user to the purchase screen when the balance can't
                                    // cover a hint.
                                    startActivity(Intent(activity, InAppBillingActivity::class.java))
                                }
                            })
                        }
                    }

                    // The second argument tells the sheet whether a rewarded ad is ready. With no
                    // ad object it is false.
                    val bottomSheet = HintBottomSheet(
                        listener,
                        if (rewardedAdTool.rewardedAd != null) rewardedAdTool.rewardedAd!!.isLoaded else false
                    )
                    bottomSheet.show(childFragmentManager, bottomSheet.tag)
                }

                override fun tryAgain() {
                    context?.let { InterstitialAdTool(it) }
                }

                // Moves on without raising correctAnswerCount.
                override fun skip() {
                    requireView().apply {
                        findViewById<DashedProgressBar>(R.id.dashedProgressBar).lastCompleted++
                        updateProgressValue(
                            findViewById<DashedProgressBar>(R.id.dashedProgressBar).lastCompleted + 2,
                            findViewById<DashedProgressBar>(R.id.dashedProgressBar).sectionsCount
                        )
                    }


                    viewModel.nextQuestion()
                }

            })
            // The factory chooses the fragment type from the question. Only the two types below
            // also get a wrong-answer listener.
            val fragment = factory.getFragment(question)

            when (fragment) {
                is Question0Fragment -> {
                    // Here the check comes before the increment, so wrong() calls with the counter
                    // at 0 and then 1 stay on the question, and the third call moves on. This
                    // listener shares wrongCounter with sendAnswer, so wrong answers reported both
                    // ways add up.
                    fragment.wrongListener = (object : OneTwoListener {
                        override fun wrong() {
                            if (wrongCounter > 1) {
                                requireView().apply {
                                    findViewById<DashedProgressBar>(R.id.dashedProgressBar).lastCompleted++
                                    updateProgressValue(
                                        findViewById<DashedProgressBar>(R.id.dashedProgressBar).lastCompleted + 2,
                                        findViewById<DashedProgressBar>(R.id.dashedProgressBar).sectionsCount
                                    )
                                }

                                viewModel.nextQuestion()
                            }
                            wrongCounter++
                        }

                    })
                }
                is Question1Fragment -> {
                    // Works the same way as the Question0Fragment listener above, with the same
                    // shared counter.
                    fragment.wrongListener = (object : OneTwoListener {
                        override fun wrong() {
                            if (wrongCounter > 1) {
                                requireView().apply {
                                    findViewById<DashedProgressBar>(R.id.dashedProgressBar).lastCompleted++
                                    updateProgressValue(
                                        findViewById<DashedProgressBar>(R.id.dashedProgressBar).lastCompleted + 2,
                                        findViewById<DashedProgressBar>(R.id.dashedProgressBar).sectionsCount
                                    )
                                }

                                viewModel.nextQuestion()
                            }
                            wrongCounter++
                        }

                    })
                }
            }


            // The cast throws if the factory returns a fragment that does not implement
            // IQuestionFragment.
            questionFragment = fragment as IQuestionFragment
            // Replaces the child fragment in containerLayout with the new question.
            FragmentTransactionUtil().swipeRight(fragment, childFragmentManager, R.id.containerLayout)
        }

        // Sets the bar's section count once the number of questions is known, and refreshes the
        // label to match.
        viewModel.questionsQuantity.observe(viewLifecycleOwner) {
            requireView().apply {
                findViewById<DashedProgressBar>(R.id.dashedProgressBar).sectionsCount = it
                updateProgressValue(
                    findViewById<DashedProgressBar>(R.id.dashedProgressBar).lastCompleted + 2,
                    findViewById<DashedProgressBar>(R.id.dashedProgressBar).sectionsCount
                )
            }

        }

        // Only a true value navigates. questionsQuantity must have a value by then, or the !!
        // throws.
        viewModel.finish.observe(viewLifecycleOwner) { finish ->
            if (finish) {
                val direction = TestFragmentDirections.actionTestFragmentToFinishTestFragment(
                    viewModel.correctAnswerCount,
                    viewModel.questionsQuantity.value!!,
                    viewModel.courseId,
                    viewModel.groupId,
                    viewModel.testExp,
                    viewModel.testCoin,
                    viewModel.courseName
                )
                findNavController().navigate(direction)
            }
        }
    }

    /**
     * Writes the text as "value/max", for example "4/10". It needs the view to exist, so it is
     * only called from view callbacks.
     */
    private fun updateProgressValue(value: Int, max: Int) {
        requireView().apply {
            findViewById<AppCompatTextView>(R.id.progressValue).text = "$value/$max"
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val balanceMenuItem = menu.findItem(R.id.balanceMenu)
        // Hides the balance item while the test runs, if the host menu has one.
        if (balanceMenuItem != null) balanceMenuItem.isVisible = false

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar up button goes through the same confirmation as system back.
            android.R.id.home -> {
                customBack()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // The cast requires the host to be MainActivity. The title and hidden tabs are set again
        // on every resume.
        requireActivity().title = getString(R.string.final_test)
        (requireActivity() as MainActivity).hideTabs()
    }

    /**
     * Leaving happens only if the user confirms in the sheet. Then it logs the event and navigates
     * to the themes screen with the group, course and course name. Otherwise the test stays open.
     */
    private fun customBack() {
        TestBackBottomSheet(object : TestBackBottomSheet.TestBackListener {
            override fun onBack() {
                val direction = TestFragmentDirections.actionTestFragmentToThemesFragment(
                    viewModel.groupId,
                    viewModel.courseId,
                    viewModel.courseName
                )
                analytic.clickOnLeaveFinalTest(viewModel.groupId)
                findNavController().navigate(direction)
            }
        }).apply {
            show(this@TestFragment.childFragmentManager, tag)
        }
    }
}
