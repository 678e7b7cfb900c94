/*
 * Shows a four-image question as swipeable pager pages, and the image on screen when the answer
 * button is pressed is the one checked against question.rightAnswer. Results go out through
 * AnswerListener. The possible calls are sendAnswer, skip, showHint, tryAgain and correctAnswer.
 * The button handlers switch the screen between three states: answering, wrong answer (try again
 * or skip) and correct answer (next). question and listener are plain lateinit fields set by
 * newInstance. If a fragment is created another way, onViewCreated only sets the skip row and
 * returns.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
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
import wta.com.picatrebax.firesrore.models.question.Question2
import wta.com.picatrebax.listener.AnswerListener
import wta.com.picatrebax.listener.IQuestionFragment

class Question2Fragment : Fragment(), IQuestionFragment {

    lateinit var question: Question2
    lateinit var listener: AnswerListener
    /**
     * When true, onViewCreated goes straight to the correct-answer state, and the next button
     * passes this value as the second argument to sendAnswer.
     */
    var isCompleted = false
    var isShowSkip = false
    /**
     * Each getter calls findViewById again on every access, and requireView throws if no view
     * exists yet, so these work only while the fragment's view is alive.
     */
    private val viewPager get() = requireView().findViewById<WrapContentHeightViewPager>(R.id.viewPager)
    private val pagerTabs get() = requireView().findViewById<TabLayout>(R.id.pagerTabs)
    private val questionText get() = requireView().findViewById<TextView>(R.id.questionText)
    private val answerButton get() = requireView().findViewById<AppCompatButton>(R.id.answerButton)
    private val skipButton get() = requireView().findViewById<AppCompatButton>(R.id.skipButton)
    private val tryAgainButton get() = requireView().findViewById<AppCompatButton>(R.id.tryAgainButton)
    private val hintButton get() = requireView().findViewById<AppCompatButton>(R.id.hintButton)
    private val nextButton get() = requireView().findViewById<AppCompatButton>(R.id.nextButton)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_question2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs before the question check, so the skip row follows isShowSkip even when the
        // method returns early.
        requireView().findViewById<LinearLayout>(R.id.skipContainer).visibility =
            if (isShowSkip) VISIBLE else GONE
        if (!::question.isInitialized)  {
            return
        }

        if (isShowSkip){
            val buttonsLayout = requireView().findViewById<LinearLayout>(R.id.buttonsLayout)
            // This replaces the layout params of buttonsLayout with full-width params of a fixed
            // height taken from a dimension resource.
            val height = resources.getDimension(R.dimen.buttons_question_2_5_test_height).toInt()
            buttonsLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        }

        val images = listOf(question.answer1Reference(),question.answer2Reference(),question.answer3Reference(),question.answer4Reference())
        // The size is read from each reference's string form, in the same order as images.
        val imagesSizes = images.map { ImageBlockItem.getImageSizeFromName(it.toString()) }
        // the pages are sized after the image with the smallest width-to-height ratio; names without
        // a size marker (0x0) are left out
        var minSize: Size? = null
        imagesSizes.forEach {
            // The lowest width-to-height ratio wins: for 300x200 (1.5) and 200x400 (0.5), the
            // second image is kept, so every image fits within the page shape.
            if (it.height > 0 && (minSize == null || minSize!!.width.toFloat() / minSize!!.height > it.width.toFloat() / it.height)){
                minSize = it
            }
        }

        viewPager.setPageTransformer(true, ZoomOutPageTransformer())
        // minSize is null only when no name carries a size marker; the pages are then square.
        viewPager.adapter = ImageQuestionAdapter(false, minSize ?: Size(1, 1), images, childFragmentManager, object : ImageQuestionFragment.OnClickListener(){
            override fun onClick(isChecked: Boolean, position: Int) {
            }
        })
        // With four pages, a limit of 4 keeps every page alive next to the current one.
        viewPager.offscreenPageLimit = 4
        pagerTabs.setupWithViewPager(viewPager)

        questionText.text = question.localizedTextQuestion()

        answerButton.setOnClickListener {
            val adapter = viewPager.adapter as ImageQuestionAdapter

            answerButton.isEnabled = false
            // Pages are 0-based and rightAnswer is 1-based text, so the third page (currentItem 2)
            // matches only "3".
            if ((viewPager.currentItem+1).toString() == question.rightAnswer) {
                showCorrectAnswer()
                skipButton.visibility = GONE
            } else {
                // On a wrong answer the tabs are hidden, the chosen page gets the incorrect mark
                // and the other three get the empty mark.
                pagerTabs.visibility = GONE
                adapter.getItem(viewPager.currentItem).enableIncorrectMark()
                adapter.applyIncorrectStyle(viewPager.currentItem)
                tryAgainButton.visibility = VISIBLE
                skipButton.visibility = VISIBLE
                for (i in 0..3) {
                    if (viewPager.currentItem == i) {
                        adapter.getItem(i).enableIncorrectMark()
                    } else {
                        adapter.getItem(i).enableEmptyMark()
                    }
                }
            }

            // The same comparison is made again here, so the listener hears the result on both
            // branches before all four pages are disabled.
            listener.sendAnswer(question.rightAnswer == (viewPager.currentItem+1).toString())
            answerButton.visibility = GONE
            hintButton.visibility = GONE
            for (i in 0..3) {
                adapter.getItem(i).isEnabled = false
            }
        }

        skipButton.setOnClickListener {
            skipButton.visibility = GONE
            listener.skip()
        }

        hintButton.setOnClickListener {
            listener.showHint()
        }

        nextButton.setOnClickListener {
            skipButton.visibility = GONE
            // The button disables itself, so repeated taps send only one sendAnswer(true,
            // isCompleted).
            nextButton.isEnabled = false
            listener.sendAnswer(true, isCompleted)
        }

        // Undoes the wrong-answer state on all four pages: default style, enabled again, marks
        // cleared. It then restores the answer and hint buttons before telling the listener.
        tryAgainButton.setOnClickListener {
            pagerTabs.visibility = VISIBLE
            answerButton.isEnabled = true
            val adapter = viewPager.adapter as ImageQuestionAdapter
            for (i in 0..3) {
                adapter.applyDefaultStyle(i)
                adapter.getItem(i).isEnabled = true
                adapter.getItem(i).disableMarks()
            }
            skipButton.visibility = GONE
            answerButton.visibility = VISIBLE
            hintButton.visibility = VISIBLE
            tryAgainButton.visibility = GONE
            listener.tryAgain()
        }

        if (isCompleted) {
            showCorrectAnswer()
        }
    }

    /**
     * Called from onViewCreated when isCompleted is true, and after a right answer.
     * rightAnswer.toInt() throws NumberFormatException on non-numeric text; "2" moves the pager to
     * index 1, which gets the correct mark while the others get the empty mark.
     */
    override fun showCorrectAnswer() {
        listener.correctAnswer()
        viewPager.currentItem = question.rightAnswer.toInt() - 1
        val adapter = viewPager.adapter as ImageQuestionAdapter
        adapter.applyCorrectStyle(viewPager.currentItem)
        hintButton.visibility = GONE
        answerButton.visibility = GONE
        tryAgainButton.visibility = GONE
        nextButton.visibility = VISIBLE
        for (i in 0..3) {
            adapter.getItem(i).isEnabled = false
        }
        for (i in 0..3) {
            if (viewPager.currentItem == i) {
                adapter.getItem(i).enableCorrectMark()
            } else {
                adapter.getItem(i).enableEmptyMark()
            }
        }
        pagerTabs.visibility = GONE
    }

    companion object {
        @JvmStatic
        fun newInstance(question: Question2, listener: AnswerListener, showSkip: Boolean, isCompleted: Boolean) =
            Question2Fragment().apply {
                this.question = question
                this.listener = listener
                this.isCompleted = isCompleted
                this.isShowSkip = showSkip
            }
    }
}
