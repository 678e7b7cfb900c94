/*
 * Shows a true/false question with two answer buttons and a row of follow-up controls (hint, try
 * again, skip, next), and reports each user action to an AnswerListener. newInstance sets the
 * question, the listener and two flags before the fragment is attached. onCreateView inflates the
 * layout and enforces a minimum question height, then onViewCreated fills in the text and wires
 * the click handlers. A tap on an answer locks both answer buttons and styles them as right or
 * wrong, and after a wrong answer try again restores the starting state. When isCompleted is set,
 * showCorrectAnswer runs at the end of setup, so the answer is revealed without any tap.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import wta.com.picatrebax.R
import wta.com.picatrebax.firesrore.models.question.Question7
import wta.com.picatrebax.listener.AnswerListener
import wta.com.picatrebax.listener.IQuestionFragment

class Question7Fragment : Fragment(), IQuestionFragment {
    lateinit var question: Question7
    lateinit var listener: AnswerListener
    /**
     * When true, onViewCreated reveals the correct answer at once, and the next button passes this
     * value along with its answer.
     */
    var isCompleted = false
    /**
     * Decides only whether the skip container is visible when the view is created.
     */
    var isShowSkip = false

    companion object {
        /**
         * Sets the fields directly on the new instance rather than through fragment arguments, so
         * they exist only on this object.
         */
        fun newInstance(question7: Question7, listener: AnswerListener, showSkip: Boolean, isCompleted: Boolean): Question7Fragment {
            return Question7Fragment().apply {
                this.question = question7
                this.listener = listener
                this.isCompleted = isCompleted
                this.isShowSkip = showSkip
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater
            .inflate(R.layout.fragment_question7, container, false)
        // Keep the question text at least 172dp tall
        view.post {
            val density = context?.getResources()?.getDisplayMetrics()!!.density
            val minSize = (172 * density + 0.5f).toInt()
            view.findViewById<TextView>(R.id.questionName).let {
                it.setHeight(maxOf(minSize, it.getHeight()))
            }
        }
        return view
    }

    /**
     * The correct, incorrect and default styles all use the forTitle text colour and differ only
     * in background. The unselected style shares the default background but greys the text with
     * inactiveColor.
     */
    private fun applyCorrectAnswerStyle(answerButton: AppCompatButton) {
        answerButton.background = ResourcesCompat.getDrawable(
            this.resources, R.drawable.checkable_answer_correct_background, null
        )
        answerButton.setTextColor(ResourcesCompat.getColor(resources, R.color.forTitle, null))
    }

    private fun applyIncorrectAnswerStyle(answerButton: AppCompatButton) {
        answerButton.background = ResourcesCompat.getDrawable(
            this.resources, R.drawable.checkable_answer_incorrect_background, null
        )
        answerButton.setTextColor(ResourcesCompat.getColor(resources, R.color.forTitle, null))
    }

    private fun applyUnselectedAnswerStyle(answerButton: AppCompatButton) {
        answerButton.background = ResourcesCompat.getDrawable(
            this.resources, R.drawable.checkable_answer_background, null
        )
        answerButton.setTextColor(ResourcesCompat.getColor(resources, R.color.inactiveColor, null))
    }

    private fun applyDefaultAnswerStyle(answerButton: AppCompatButton) {
        answerButton.background = ResourcesCompat.getDrawable(
            this.resources, R.drawable.checkable_answer_background, null
        )
        answerButton.setTextColor(ResourcesCompat.getColor(resources, R.color.forTitle, null))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val skipLayout = requireView().findViewById<LinearLayout>(R.id.skipContainer)
        // Set before the guard below, so skip visibility is applied even when no question is
        // present.
        skipLayout.visibility = if (this.isShowSkip) VISIBLE else GONE

        // Without a question, no handlers are attached and the question text stays as inflated, so
        // nothing on the screen responds.
        if (!this::question.isInitialized) return

        val tvQuestionName = requireView().findViewById<TextView>(R.id.questionName)
        tvQuestionName.text = question.localizedTextQuestion()

        // Tapping true reports question.rightAnswer, which is whether true was the right choice.
        requireView().findViewById<AppCompatButton>(R.id.trueAnswer).setOnClickListener {
            // Both answer buttons are disabled so that only one answer is reported until try again
            // re-enables them.
            requireView().findViewById<AppCompatButton>(R.id.trueAnswer).isEnabled = false
            requireView().findViewById<AppCompatButton>(R.id.falseAnswer).isEnabled = false
            listener.sendAnswer(question.rightAnswer)

            // Example: with rightAnswer false, this tap sends false, marks true as incorrect and
            // greys false. It also hides the hint and offers try again and skip.
            if (question.rightAnswer != true) {
                requireView().findViewById<AppCompatButton>(R.id.hintButton).visibility = GONE
                applyIncorrectAnswerStyle(requireView().findViewById(R.id.trueAnswer))
                applyUnselectedAnswerStyle(requireView().findViewById(R.id.falseAnswer))
                requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).visibility =
                    VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = VISIBLE
            } else {
                applyCorrectAnswerStyle(requireView().findViewById(R.id.trueAnswer))
                applyUnselectedAnswerStyle(requireView().findViewById(R.id.falseAnswer))
                // The correct branch hides skip but does not change the next button's visibility.
                requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = GONE
            }
        }

        requireView().findViewById<AppCompatButton>(R.id.falseAnswer).setOnClickListener {
            requireView().findViewById<AppCompatButton>(R.id.trueAnswer).isEnabled = false
            requireView().findViewById<AppCompatButton>(R.id.falseAnswer).isEnabled = false
            // Negated because choosing false is right exactly when rightAnswer is false.
            listener.sendAnswer(!question.rightAnswer)

            if (question.rightAnswer != false) {
                requireView().findViewById<AppCompatButton>(R.id.hintButton).visibility = GONE
                applyIncorrectAnswerStyle(requireView().findViewById(R.id.falseAnswer))
                applyUnselectedAnswerStyle(requireView().findViewById(R.id.trueAnswer))
                requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).visibility =
                    VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = VISIBLE
            } else {
                applyCorrectAnswerStyle(requireView().findViewById(R.id.falseAnswer))
                applyUnselectedAnswerStyle(requireView().findViewById(R.id.trueAnswer))
                requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = GONE
            }
        }
        requireView().findViewById<AppCompatButton>(R.id.skipButton).setOnClickListener {
            requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = GONE
            listener.skip()
        }

        requireView().findViewById<AppCompatButton>(R.id.hintButton).setOnClickListener {
            listener.showHint()
        }

        requireView().findViewById<AppCompatButton>(R.id.nextButton).setOnClickListener {
            requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = GONE
            requireView().findViewById<AppCompatButton>(R.id.nextButton).isEnabled = false
            // Always reports a correct answer and passes isCompleted along. The button is disabled
            // first, so it reports only once.
            listener.sendAnswer(true, isCompleted)
        }

        requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).setOnClickListener {
            // Undoes every change made by a wrong answer, returning the buttons and controls to
            // their starting state before telling the listener.
            requireView().findViewById<AppCompatButton>(R.id.trueAnswer).isEnabled = true
            requireView().findViewById<AppCompatButton>(R.id.falseAnswer).isEnabled = true
            applyDefaultAnswerStyle(requireView().findViewById(R.id.trueAnswer))
            applyDefaultAnswerStyle(requireView().findViewById(R.id.falseAnswer))
            requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = GONE
            requireView().findViewById<AppCompatButton>(R.id.hintButton).visibility = VISIBLE
            requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).visibility = GONE
            listener.tryAgain()
        }

        // Runs last, after the handlers are attached, so the revealed styles replace the inflated
        // defaults.
        if(isCompleted){
            showCorrectAnswer()
        }
    }

    /**
     * Needs both the view and the question: requireView throws when there is no view, and question
     * must have been set. Notifies the listener first, then styles the right button as correct and
     * the other as unselected. It then locks both buttons and replaces the hint and try again
     * controls with next.
     */
    override fun showCorrectAnswer() {
        listener.correctAnswer()

        if (question.rightAnswer == true) {
            applyCorrectAnswerStyle(requireView().findViewById<AppCompatButton>(R.id.trueAnswer))
            applyUnselectedAnswerStyle(requireView().findViewById<AppCompatButton>(R.id.falseAnswer))
        } else {
            applyCorrectAnswerStyle(requireView().findViewById<AppCompatButton>(R.id.falseAnswer))
            applyUnselectedAnswerStyle(requireView().findViewById<AppCompatButton>(R.id.trueAnswer))
        }

        requireView().findViewById<AppCompatButton>(R.id.trueAnswer).isEnabled = false
        requireView().findViewById<AppCompatButton>(R.id.falseAnswer).isEnabled = false
        requireView().findViewById<AppCompatButton>(R.id.hintButton).visibility = GONE
        requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).visibility = GONE
        requireView().findViewById<AppCompatButton>(R.id.nextButton).visibility = VISIBLE
    }
}
