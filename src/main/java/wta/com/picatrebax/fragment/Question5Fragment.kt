/*
 * Shows a question with four answer images in a swipeable pager, where the user checks any subset
 * and submits it. newInstance fills the fields before the view exists. onViewCreated builds the
 * pager adapter, wires the buttons and, for an already completed question, reveals the answer at
 * once. The adapter's checked pages, read through getSelected and getItem, are the state shared by
 * the answer, try-again and reveal code. Button visibility moves the screen between answering,
 * wrong-answer and revealed states, and each outcome is reported to the AnswerListener.
 */
package wta.com.picatrebax.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment

import com.google.android.material.tabs.TabLayout

import wta.com.picatrebax.R
import wta.com.picatrebax.adapter.ImageQuestionAdapter
import wta.com.picatrebax.custom_view.WrapContentHeightViewPager
import wta.com.picatrebax.custom_view.ZoomOutPageTransformer
import wta.com.picatrebax.firesrore.models.blocks.ImageBlockItem
import wta.com.picatrebax.firesrore.models.question.Question5
import wta.com.picatrebax.listener.AnswerListener
import wta.com.picatrebax.listener.IQuestionFragment

class Question5Fragment : Fragment(), IQuestionFragment {

    companion object {
        fun newInstance(
            question: Question5,
            listener: AnswerListener,
            showSkip: Boolean,
            isCompleted: Boolean
        ): Question5Fragment {
            // The values go into fields, not into an arguments Bundle, so they exist only on this
            // instance.
            val fragment = Question5Fragment()
            fragment.question = question
            fragment.listener = listener
            fragment.isCompleted = isCompleted
            fragment.isShowSkip = showSkip

            return fragment
        }
    }

    /**
     * Set together with listener in newInstance; onViewCreated checks only this one before using
     * either.
     */
    lateinit var question: Question5
    lateinit var listener: AnswerListener

    /**
     * When true, the view opens already revealed, and the next button passes this flag on to
     * sendAnswer.
     */
    var isCompleted = false
    var isShowSkip = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_question5, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This runs before the early return, so the skip row is set even when no question was
        // supplied.
        if (isShowSkip) {
            requireView().findViewById<LinearLayout>(R.id.skipContainer).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.skipContainer).visibility = View.GONE
        }

        // Without a question the rest of the screen stays unbound and no click handlers are
        // attached.
        if (!this::question.isInitialized) {
            return
        }

        if (isShowSkip) {
            val buttonsLayout = requireView().findViewById<LinearLayout>(R.id.buttonsLayout)
            // With skip shown, the buttons row gets a fixed height from resources, and its width
            // is set to match the parent.
            buttonsLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.getDimension(R.dimen.buttons_question_2_5_test_height).toInt())
        }

        val answersReference = listOf(question.answer1Reference(), question.answer2Reference(), question.answer3Reference(), question.answer4Reference())
        // keeps the size with the smallest width / height ratio
        var maxSize: Size? = null
        for (ref in answersReference) {
            val size = ImageBlockItem.getImageSizeFromName(ref.toString())
            if (size.height == 0) continue // a name without a size marker gives 0x0
            // Example: given 400x300 (ratio 1.33) and then 300x400 (ratio 0.75), the second
            // replaces the first, so the adapter gets the tallest proportion among the answers.
            if (maxSize == null) {
                maxSize = size
            } else if ((maxSize.width.toFloat() / maxSize.height) > (size.width.toFloat() / size.height)) {
                maxSize = size
            }
        }

        requireView().findViewById<WrapContentHeightViewPager>(R.id.viewPager)
            .setPageTransformer(true, ZoomOutPageTransformer())

        // The adapter always gets four references, so the fixed 0..3 loops below match its page
        // count. Without any size marker the pages are square.
        requireView().findViewById<WrapContentHeightViewPager>(R.id.viewPager).adapter =
            ImageQuestionAdapter(true, maxSize ?: Size(1, 1), answersReference, childFragmentManager, object : ImageQuestionFragment.OnClickListener() {
                override fun onClick(isChecked: Boolean, position: Int) {
                    // getSelected is read on every click, so the answer button is shown only while
                    // at least one page is checked.
                    if ((requireView().findViewById<WrapContentHeightViewPager>(R.id.viewPager).adapter as ImageQuestionAdapter).getSelected().isEmpty()) {
                        requireView().findViewById<AppCompatButton>(R.id.answerButton).visibility = View.GONE
                    } else {
                        requireView().findViewById<AppCompatButton>(R.id.answerButton).visibility = View.VISIBLE
                    }
                }
            })

        // A limit of four covers every page on either side, so no page is torn down while swiping.
        requireView().findViewById<WrapContentHeightViewPager>(R.id.viewPager).offscreenPageLimit = 4
        requireView().findViewById<TabLayout>(R.id.pagerTabs).setupWithViewPager(requireView().findViewById<WrapContentHeightViewPager>(R.id.viewPager))

        // The fixed instruction goes on its own line after the question text.
        requireView().findViewById<TextView>(R.id.questionText).text = question.localizedTextQuestion() + "\n" + getString(R.string.mark_all_correct_answers)

        requireView().findViewById<AppCompatButton>(R.id.answerButton).setOnClickListener {
            val adapter = (requireView().findViewById<WrapContentHeightViewPager>(R.id.viewPager).adapter as ImageQuestionAdapter)

            // Disabling and hiding the button before anything else keeps a second tap from sending
            // another answer.
            requireView().findViewById<AppCompatButton>(R.id.answerButton).isEnabled = false
            requireView().findViewById<AppCompatButton>(R.id.answerButton).visibility = View.GONE
            requireView().findViewById<AppCompatButton>(R.id.hintButton).visibility = View.GONE
            if (isCorrectAnswer()) {
                showCorrectAnswer()
                requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = View.GONE
                listener.sendAnswer(true)
            } else {
                requireView().findViewById<TabLayout>(R.id.pagerTabs).visibility = View.GONE

                // Checked pages get the incorrect mark and unchecked ones the empty mark, so every
                // page shows some mark.
                for (i in 0..3) {
                    if (adapter.getItem(i).isChecked) {
                        adapter.getItem(i).enableIncorrectMark()
                    } else {
                        adapter.getItem(i).enableEmptyMark()
                    }
                }
                requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).visibility = View.VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = View.VISIBLE

                for (item in adapter.getSelected()) {
                    // Selections are 1-based position strings, so "3" styles the page at index 2.
                    adapter.getItem(item.toInt() - 1).applyIncorrectStyle()
                }
                listener.sendAnswer(false)

                // Pages stay locked until try again re-enables them, so the shown mistake cannot
                // be edited.
                for (i in 0..3) {
                    adapter.getItem(i).isEnabled = false
                }
            }
        }

        requireView().findViewById<AppCompatButton>(R.id.skipButton).setOnClickListener {
            requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = View.GONE
            listener.skip()
        }

        requireView().findViewById<AppCompatButton>(R.id.hintButton).setOnClickListener {
            listener.showHint()
        }

        // Only showCorrectAnswer makes this button visible, so it is reached only after a reveal.
        requireView().findViewById<AppCompatButton>(R.id.nextButton).setOnClickListener {
            requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = View.GONE
            requireView().findViewById<AppCompatButton>(R.id.nextButton).isEnabled = false
            listener.sendAnswer(true, isCompleted)
        }

        // Clears checks, styles and marks on all four pages. The answer button is enabled but
        // stays hidden until a page click makes a selection again.
        requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).setOnClickListener {
            requireView().findViewById<TabLayout>(R.id.pagerTabs).visibility = View.VISIBLE
            requireView().findViewById<AppCompatButton>(R.id.answerButton).isEnabled = true
            val adapter = requireView().findViewById<WrapContentHeightViewPager>(R.id.viewPager).adapter as ImageQuestionAdapter
            for (i in 0..3) {
                (requireView().findViewById<WrapContentHeightViewPager>(R.id.viewPager).adapter as ImageQuestionAdapter).applyDefaultStyle(i)
                adapter.getItem(i).isEnabled = true
                adapter.getItem(i).isChecked = false
                adapter.getItem(i).disableMarks()
            }
            requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = View.GONE
            requireView().findViewById<AppCompatButton>(R.id.hintButton).visibility = View.VISIBLE
            requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).visibility = View.GONE
            listener.tryAgain()
        }

        // An already completed question skips answering and opens in the revealed state.
        if (isCompleted) {
            showCorrectAnswer()
        }
    }

    /**
     * Exact set match: with right answers "1" and "3", choosing "1", "3" and "4" fails the size
     * test, and choosing "1" and "4" fails containsAll.
     */
    private fun isCorrectAnswer(): Boolean {
        val selectedAnswers = (requireView().findViewById<WrapContentHeightViewPager>(R.id.viewPager).adapter as ImageQuestionAdapter).getSelected()
        return (selectedAnswers.size == question.rightAnswers.size && selectedAnswers.containsAll(question.rightAnswers))
    }

    /**
     * Called after a correct answer, on opening a completed question and through
     * IQuestionFragment. It notifies the listener first, replaces the user's checks with the right
     * answers, locks the pages and leaves the next button as the only action.
     */
    override fun showCorrectAnswer() {
        listener.correctAnswer()
        val adapter = (requireView().findViewById<WrapContentHeightViewPager>(R.id.viewPager).adapter as ImageQuestionAdapter)

        for (i in 0..3) {
            if (question.rightAnswers.contains((i + 1).toString())) {
                adapter.getItem(i).applyCorrectStyle()
                adapter.getItem(i).isChecked = true
            } else {
                adapter.getItem(i).applyDefaultStyle()
                adapter.getItem(i).isChecked = false
            }
        }

        requireView().findViewById<AppCompatButton>(R.id.hintButton).visibility = View.GONE
        requireView().findViewById<AppCompatButton>(R.id.answerButton).visibility = View.GONE
        requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).visibility = View.GONE
        requireView().findViewById<AppCompatButton>(R.id.nextButton).visibility = View.VISIBLE

        for (i in 0..3) {
            adapter.getItem(i).isEnabled = false
        }
        // This loop reads the isChecked values set in the first loop, so it must run after it to
        // mark exactly the right answers.
        for (i in 0..3) {
            if (adapter.getItem(i).isChecked) {
                adapter.getItem(i).enableCorrectMark()
            } else {
                adapter.getItem(i).enableEmptyMark()
            }
        }
        // The tabs are hidden in both the revealed and the wrong-answer states, and only try again
        // shows them again.
        requireView().findViewById<TabLayout>(R.id.pagerTabs).visibility = View.GONE
    }
}
