/*
 * Shows a quiz question with four checkbox answers where the user must mark every correct one, and
 * reports the outcome to an AnswerListener. newInstance must set the question, listener and flags
 * before the fragment is shown. onCreateView inflates the layout and queues a step that evens out
 * the answer heights. onViewCreated fills in the texts and wires every button, and all the
 * handlers find their views through requireView. Pressing the answer button compares the checked
 * boxes with rightAnswers, then either reveals the solution or marks the wrong choice and offers
 * try again and skip.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

import wta.com.picatrebax.R
import wta.com.picatrebax.firesrore.models.question.Question3
import wta.com.picatrebax.listener.AnswerListener
import wta.com.picatrebax.listener.IQuestionFragment
import wta.com.picatrebax.tools.alignHeightTexViewsToTheLargest

class Question3Fragment : Fragment(), IQuestionFragment {

    /**
     * Set only by newInstance; if the system recreates the fragment through its no-arg
     * constructor, this stays unset and onViewCreated stops early.
     */
    lateinit var question3: Question3
    lateinit var listener: AnswerListener
    /**
     * When true, onViewCreated reveals the solution at once, and the next button passes this flag
     * back with its final sendAnswer.
     */
    var isCompleted = false
    /**
     * Sets only the initial visibility of skipContainer; the answer, try again and next handlers
     * later show or hide skipButton inside it on their own.
     */
    var isShowSkip = false

    companion object {
        /**
         * Values are stored as plain properties rather than fragment arguments, so they live only
         * on this instance.
         */
        fun newInstance(
            question3: Question3,
            listener: AnswerListener,
            showSkip: Boolean,
            isCompleted: Boolean
        ): Question3Fragment {
            val fragment = Question3Fragment()
            fragment.question3 = question3
            fragment.listener = listener
            fragment.isCompleted = isCompleted
            fragment.isShowSkip = showSkip
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_question3, container, false)
        // Answers are measured after layout so they can share the tallest height
        root.post {
            // requireView is called inside the post because the root becomes the fragment's view
            // only after onCreateView returns.
            requireContext().alignHeightTexViewsToTheLargest(
                requireView().findViewById(R.id.firstAnswer),
                requireView().findViewById(R.id.secondAnswer),
                requireView().findViewById(R.id.thirdAnswer),
                requireView().findViewById(R.id.fourthAnswer)
            )
        }
        return root
    }

    /**
     * Each style helper swaps the background drawable and the text colour; only the unselected
     * style uses the inactive colour, so after a check, boxes that are neither picked nor correct
     * look faded.
     */
    private fun applyCorrectAnswerStyle(answerButton: AppCompatCheckBox) {
        answerButton.background =
            ResourcesCompat.getDrawable(resources, R.drawable.checkable_answer_correct_background, null)
        answerButton.setTextColor(ResourcesCompat.getColor(resources, R.color.forTitle, null))

    }
    private fun applyIncorrectAnswerStyle(answerButton: AppCompatCheckBox) {
        answerButton.background =
            ResourcesCompat.getDrawable(resources, R.drawable.checkable_answer_incorrect_background, null)
        answerButton.setTextColor(ResourcesCompat.getColor(resources, R.color.forTitle, null))
    }
    private fun applyUnselectedAnswerStyle(answerButton: AppCompatCheckBox) {
        answerButton.background =
            ResourcesCompat.getDrawable(resources, R.drawable.checkable_answer_background, null)
        answerButton.setTextColor(ResourcesCompat.getColor(resources, R.color.inactiveColor, null))
    }
    private fun applyDefaultAnswerStyle(answerButton: AppCompatCheckBox) {
        answerButton.background =
            ResourcesCompat.getDrawable(resources, R.drawable.checkable_answer_background, null)
        answerButton.setTextColor(ResourcesCompat.getColor(resources, R.color.forTitle, null))
    }
    private fun applySelectAnswerStyle(answerButton: AppCompatCheckBox) {
        answerButton.background =
            ResourcesCompat.getDrawable(resources, R.drawable.checkable_answer_selected_background, null)
        answerButton.setTextColor(ResourcesCompat.getColor(resources, R.color.forTitle, null))
    }


    /**
     * Maps the strings "1" to "4", the form used in rightAnswers, to the four boxes; any other
     * string gives null, which showCorrectAnswer skips while the loops over 1..4 assert non-null.
     */
    private fun getAnswerView(answerNum: String): AppCompatCheckBox? {
        return when (answerNum) {
            "1" -> {
                requireView().findViewById<AppCompatCheckBox>(R.id.firstAnswer)
            }
            "2" -> {
                requireView().findViewById<AppCompatCheckBox>(R.id.secondAnswer)
            }

            "3" -> {
                requireView().findViewById<AppCompatCheckBox>(R.id.thirdAnswer)
            }

            "4" -> {
                requireView().findViewById<AppCompatCheckBox>(R.id.fourthAnswer)
            }
            else -> null
        }
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<LinearLayout>(R.id.skipContainer).isVisible = isShowSkip

        // All four boxes share this listener, so each change re-reads all of them: the answer
        // button shows while at least one box is checked and hides when the last one is cleared,
        // and each box gets the selected or default style.
        val checkedListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (requireView().findViewById<AppCompatCheckBox>(R.id.firstAnswer).isChecked
                || requireView().findViewById<AppCompatCheckBox>(R.id.secondAnswer).isChecked
                || requireView().findViewById<AppCompatCheckBox>(R.id.thirdAnswer).isChecked
                || requireView().findViewById<AppCompatCheckBox>(R.id.fourthAnswer).isChecked) {
                requireView().findViewById<AppCompatButton>(R.id.answer).isVisible = true
            } else {
                requireView().findViewById<AppCompatButton>(R.id.answer).isVisible = false
            }
            (1..4).forEach {
                val answerView = getAnswerView("$it")
                if (answerView?.isChecked == true) {
                    applySelectAnswerStyle(answerView)
                } else {
                    applyDefaultAnswerStyle(answerView!!)
                }
            }
        }

        super.onViewCreated(view, savedInstanceState)

        // Nothing to show when the fragment was recreated without its question
        if (!this::question3.isInitialized) return

        // A fixed instruction line is appended below the question text.
        requireView().findViewById<TextView>(R.id.questionName).text = question3.localizedQuestion() + "\n" + getString(R.string.mark_all_correct_answers)
        requireView().findViewById<AppCompatCheckBox>(R.id.firstAnswer).text = question3.localizedAnswer1()
        requireView().findViewById<AppCompatCheckBox>(R.id.secondAnswer).text = question3.localizedAnswer2()
        requireView().findViewById<AppCompatCheckBox>(R.id.thirdAnswer).text = question3.localizedAnswer3()
        requireView().findViewById<AppCompatCheckBox>(R.id.fourthAnswer).text = question3.localizedAnswer4()

        requireView().findViewById<AppCompatCheckBox>(R.id.firstAnswer).setOnCheckedChangeListener(checkedListener)
        requireView().findViewById<AppCompatCheckBox>(R.id.secondAnswer).setOnCheckedChangeListener(checkedListener)
        requireView().findViewById<AppCompatCheckBox>(R.id.thirdAnswer).setOnCheckedChangeListener(checkedListener)
        requireView().findViewById<AppCompatCheckBox>(R.id.fourthAnswer).setOnCheckedChangeListener(checkedListener)


        // Disabling the button first keeps a second tap from sending another answer before the
        // button is hidden below.
        requireView().findViewById<AppCompatButton>(R.id.answer).setOnClickListener {
            requireView().findViewById<AppCompatButton>(R.id.answer).isEnabled = false
            // A correct answer hides skip and reports true, while a wrong one shows try again and
            // skip and reports false; in both cases the answer and hint buttons are hidden
            // afterwards.
            if (isCorrectAnswer()) {
                showCorrectAnswer()
                requireView().findViewById<AppCompatButton>(R.id.skipButton).isVisible = false
                listener.sendAnswer(true)
            } else {
                onIncorrectAnswer()
                requireView().findViewById<AppCompatButton>(R.id.skipButton).isVisible = true
                requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).isVisible = true
                listener.sendAnswer(false)
            }
            requireView().findViewById<AppCompatButton>(R.id.answer).isVisible = false
            requireView().findViewById<AppCompatButton>(R.id.hintButton).isVisible = false
        }



        requireView().findViewById<AppCompatButton>(R.id.skipButton).setOnClickListener {
            requireView().findViewById<AppCompatButton>(R.id.skipButton).isVisible = false
            listener.skip()
        }

        requireView().findViewById<AppCompatButton>(R.id.hintButton).setOnClickListener {
            listener.showHint()
        }


        // Only showCorrectAnswer makes this button visible; disabling it stops a repeat sendAnswer
        // carrying the completed flag.
        requireView().findViewById<AppCompatButton>(R.id.nextButton).setOnClickListener {
            requireView().findViewById<AppCompatButton>(R.id.skipButton).isVisible = false
            requireView().findViewById<AppCompatButton>(R.id.nextButton).isEnabled = false
            listener.sendAnswer(true, isCompleted)
        }
        // Clearing each box fires the shared checked listener, which hides the answer button again
        // until a new box is ticked; the boxes are re-enabled because onIncorrectAnswer disabled
        // them.
        requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).setOnClickListener {
            requireView().findViewById<AppCompatButton>(R.id.answer).isEnabled = true
            (1..4).forEach{
                getAnswerView("$it")?.isChecked = false
                applyDefaultAnswerStyle(getAnswerView("$it")!!)
                getAnswerView("$it")?.isEnabled = true
            }
            requireView().findViewById<AppCompatButton>(R.id.skipButton).isVisible = false
            requireView().findViewById<AppCompatButton>(R.id.hintButton).isVisible = true
            requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).isVisible = false

            listener.tryAgain()
        }

        // This runs after the listeners are attached, so the checks made inside showCorrectAnswer
        // also fire the shared checked listener.
        if (isCompleted) {
            showCorrectAnswer()
        }

    }




    /**
     * Collects the checked box numbers in ascending order and compares them to rightAnswers with
     * ==; for example, boxes 1 and 3 give ["1","3"], so only that exact content counts as correct
     * and a partial or extra choice fails.
     */
    private fun isCorrectAnswer(): Boolean {
        val answers = arrayListOf<String>()
        if (requireView().findViewById<AppCompatCheckBox>(R.id.firstAnswer).isChecked) {
            answers.add("1")
        }
        if (requireView().findViewById<AppCompatCheckBox>(R.id.secondAnswer).isChecked) {
            answers.add("2")
        }
        if (requireView().findViewById<AppCompatCheckBox>(R.id.thirdAnswer).isChecked) {
            answers.add("3")
        }
        if (requireView().findViewById<AppCompatCheckBox>(R.id.fourthAnswer).isChecked) {
            answers.add("4")
        }
        return answers == question3.rightAnswers
    }

    /**
     * Picked boxes get the incorrect style and the others the faded unselected style; all four
     * stay disabled until try again re-enables them.
     */
    fun onIncorrectAnswer() {
        (1..4).forEach {
            val answer = getAnswerView("$it")!!
            if (answer.isChecked) {
                applyIncorrectAnswerStyle(answer)
            } else {
                applyUnselectedAnswerStyle(answer)
            }

            answer.setEnabled(false)
        }
    }

    /**
     * Clears every box, then checks only the ones named in rightAnswers, so afterwards the checked
     * state shows the solution, not the user's picks.
     */
    override fun showCorrectAnswer() {

        requireView().findViewById<AppCompatCheckBox>(R.id.firstAnswer).isChecked = false
        requireView().findViewById<AppCompatCheckBox>(R.id.secondAnswer).isChecked = false
        requireView().findViewById<AppCompatCheckBox>(R.id.thirdAnswer).isChecked = false
        requireView().findViewById<AppCompatCheckBox>(R.id.fourthAnswer).isChecked = false


        // Called on every reveal, including the one onViewCreated triggers for a question that is
        // already completed.
        listener.correctAnswer()
        (question3.rightAnswers).forEach {
            val answer = getAnswerView(it)
            answer?.isChecked = true
        }

        (1..4).forEach {
            val answer = getAnswerView("$it")!!
            if (answer.isChecked) {
                applyCorrectAnswerStyle(answer)
            } else {
                applyUnselectedAnswerStyle(answer)
            }
            answer.isEnabled = false
        }


        // The answer button is hidden here because the shared listener made it visible when the
        // correct boxes were checked; next becomes the only way forward.
        requireView().findViewById<AppCompatButton>(R.id.hintButton).isVisible = false
        requireView().findViewById<AppCompatButton>(R.id.answer).isVisible = false
        requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).isVisible = false
        requireView().findViewById<AppCompatButton>(R.id.nextButton).isVisible = true
    }


}
