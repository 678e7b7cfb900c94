/*
 * Shows one four-option multiple-choice question from a Question0 and runs its answer, retry,
 * hint, skip and next flow. All four radio buttons share one checked-change listener. That
 * listener compares the first checked option with rightAnswer. On a match it calls
 * showCorrectAnswer; otherwise it marks the pick wrong, locks the options and offers Try again and
 * Skip. Try again unchecks everything and restores the buttons, while showCorrectAnswer checks the
 * right option itself under the isShowCorrect flag so the listener ignores those changes. Results
 * go out through the AnswerListener given to newInstance, and wrong picks also go to the optional
 * wrongListener.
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
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import wta.com.picatrebax.R
import wta.com.picatrebax.firesrore.models.question.Question0
import wta.com.picatrebax.listener.AnswerListener
import wta.com.picatrebax.listener.IQuestionFragment
import wta.com.picatrebax.listener.OneTwoListener
import wta.com.picatrebax.tools.alignHeightTexViewsToTheLargest

/**
 * Implements IQuestionFragment through showCorrectAnswer, which the host can call as well as this
 * fragment's own listener.
 */
class Question0Fragment: Fragment(), IQuestionFragment {

    /**
     * Set only by newInstance; onViewCreated checks whether it was assigned before reading it, but
     * listener has no such check.
     */
    lateinit var question0: Question0
    lateinit var listener: AnswerListener
    /**
     * Passed on to sendAnswer by the next button, and when true the view opens already showing the
     * correct answer.
     */
    var isCompleted = false
    /**
     * Raised only while showCorrectAnswer changes checked states, so the shared checked-change
     * listener returns without acting on them.
     */
    var isShowCorrect = false
    /**
     * Read once in onViewCreated to show or hide skipContainer.
     */
    var isShowSkip = false

    /**
     * Optional; when set, it is told about each wrong choice but not about the uncheck done by Try
     * again.
     */
    var wrongListener: OneTwoListener? = null

    companion object {
        /**
         * Values are assigned straight to the new instance's fields, not put in an arguments
         * Bundle.
         */
        fun newInstance(question0: Question0, listener: AnswerListener, showSkip: Boolean, isCompleted: Boolean): Question0Fragment {
            val fragment = Question0Fragment()
            fragment.question0 = question0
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
        // Defines the xml file for the fragment
        val view = inflater.inflate(R.layout.fragment_question0, container, false)
        // Posting defers the call until after onCreateView has returned and the view is laid out,
        // so requireView works and the four answer views have heights to compare.
        view.post {
            // Берем массив вьюшек и растягиваем их по высоте до самой высокой
            requireContext().alignHeightTexViewsToTheLargest(*arrayOf(requireView().findViewById<TextView>(R.id.firstAnswer),
                requireView().findViewById<TextView>(R.id.secondAnswer),
                requireView().findViewById<TextView>(R.id.thirdAnswer),
                requireView().findViewById<TextView>(R.id.fourthAnswer)))
        }

        // Returns the view
        return view
    }

    /**
     * Maps the option numbers "1" to "4" used by getCurrentChecked and rightAnswer to their radio
     * buttons; any other string gives null.
     */
    private fun getAnswerView(answerNum: String): AppCompatRadioButton? {
        return when (answerNum) {
            "1" -> requireView().findViewById(R.id.firstAnswer)
            "2" -> requireView().findViewById(R.id.secondAnswer)
            "3" -> requireView().findViewById(R.id.thirdAnswer)
            "4" -> requireView().findViewById(R.id.fourthAnswer)
            else -> null
        }
    }

    /**
     * Correct and incorrect styles differ only in background; both keep the forTitle text colour.
     */
    private fun applyCorrectAnswerStyle(answerButton: AppCompatRadioButton) {
        answerButton.background = ResourcesCompat.getDrawable(resources, R.drawable.checkable_answer_correct_background, null)
        answerButton.setTextColor(ResourcesCompat.getColor(resources, R.color.forTitle, null))
    }

    private fun applyIncorrectAnswerStyle(answerButton: AppCompatRadioButton) {
        answerButton.background = ResourcesCompat.getDrawable(resources, R.drawable.checkable_answer_incorrect_background, null)
        answerButton.setTextColor(ResourcesCompat.getColor(resources, R.color.forTitle, null))
    }

    /**
     * Options that are neither picked nor correct get the plain background with the inactiveColor
     * text.
     */
    private fun applyUnselectedAnswerStyle(answerButton: AppCompatRadioButton) {
        answerButton.background = ResourcesCompat.getDrawable(resources, R.drawable.checkable_answer_background, null)
        answerButton.setTextColor(ResourcesCompat.getColor(resources, R.color.inactiveColor, null))
    }

    /**
     * Neutral look used when nothing is checked, same background as unselected but with the normal
     * forTitle text.
     */
    private fun applyDefaultAnswerStyle(answerButton: AppCompatRadioButton) {
        answerButton.background = ResourcesCompat.getDrawable(resources, R.drawable.checkable_answer_background, null)
        answerButton.setTextColor(ResourcesCompat.getColor(resources, R.color.forTitle, null))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val skipContainer = requireView().findViewById<LinearLayout>(R.id.skipContainer)
        skipContainer.visibility = if (isShowSkip) View.VISIBLE else View.GONE

        // Without a question there is nothing to show, so no texts or click listeners are set and
        // only the skip visibility above applies.
        if (!this::question0.isInitialized) {
            return
        }

        // Добавляем листнер, чтоб отслеживать активацию визуально
        val onButtonCheckedListener =
            CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                // showCorrectAnswer's own changes are not answers
                if (isShowCorrect) return@OnCheckedChangeListener
                // Runs on both check and uncheck events, so it looks at the whole group's state
                // through getCurrentChecked, not at buttonView or isChecked.
                if (isCorrectAnswer()) {
                    // Отображаем правильный ответ
                    showCorrectAnswer()

                    requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = View.GONE
                } else {
                    // Помечаем ответ как неверный
                    if (getCurrentChecked() != "") {
                        // Example: if "3" is checked, option 3 gets the incorrect style and 1, 2
                        // and 4 the unselected style.
                        for (i in 1..4) {
                            if (i.toString() == getCurrentChecked()) {
                                applyIncorrectAnswerStyle(getAnswerView(i.toString())!!)
                            } else {
                                applyUnselectedAnswerStyle(getAnswerView(i.toString())!!)
                            }
                        }
                    } else {
                        // Reached when an uncheck leaves no option checked, such as during Try
                        // again, so every option returns to the neutral style.
                        for (i in 1..4) {
                            applyDefaultAnswerStyle(getAnswerView(i.toString())!!)
                        }
                    }
                    // Try again's uncheck leaves nothing checked; it is no wrong answer
                    if (getCurrentChecked() != "") wrongListener?.wrong()
                    // These state changes also run on Try again's uncheck; the Try again handler
                    // undoes them after its loop.
                    requireView().findViewById<AppCompatButton>(R.id.hintButton).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatRadioButton>(R.id.firstAnswer).isEnabled = false
                    requireView().findViewById<AppCompatRadioButton>(R.id.secondAnswer).isEnabled = false
                    requireView().findViewById<AppCompatRadioButton>(R.id.thirdAnswer).isEnabled = false
                    requireView().findViewById<AppCompatRadioButton>(R.id.fourthAnswer).isEnabled = false

                    requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = View.VISIBLE
                }
            }

        val questionName = requireView().findViewById<TextView>(R.id.questionName)
        questionName.text = question0.localizedTextQuestion()

        val firstAnswer = requireView().findViewById<AppCompatRadioButton>(R.id.firstAnswer)
        firstAnswer.text = question0.localizedAnswer1()

        val secondAnswer = requireView().findViewById<AppCompatRadioButton>(R.id.secondAnswer)
        secondAnswer.text = question0.localizedAnswer2()

        val thirdAnswer = requireView().findViewById<AppCompatRadioButton>(R.id.thirdAnswer)
        thirdAnswer.text = question0.localizedAnswer3()

        val fourthAnswer = requireView().findViewById<AppCompatRadioButton>(R.id.fourthAnswer)
        fourthAnswer.text = question0.localizedAnswer4()

        // One listener instance serves all four buttons because it decides from the group's state,
        // not from which button fired.
        requireView().findViewById<AppCompatRadioButton>(R.id.firstAnswer).setOnCheckedChangeListener(onButtonCheckedListener)
        requireView().findViewById<AppCompatRadioButton>(R.id.secondAnswer).setOnCheckedChangeListener(onButtonCheckedListener)
        requireView().findViewById<AppCompatRadioButton>(R.id.thirdAnswer).setOnCheckedChangeListener(onButtonCheckedListener)
        requireView().findViewById<AppCompatRadioButton>(R.id.fourthAnswer).setOnCheckedChangeListener(onButtonCheckedListener)

        // Hides itself at once so the skip can be sent only once from this button.
        requireView().findViewById<AppCompatButton>(R.id.skipButton).setOnClickListener {
            requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = View.GONE
            listener.skip()
        }

        requireView().findViewById<AppCompatButton>(R.id.hintButton).setOnClickListener {
            listener.showHint()
        }

        requireView().findViewById<AppCompatButton>(R.id.nextButton).setOnClickListener {
            // Убираем кнопку skip
            requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = View.GONE

            // Disabled before calling sendAnswer so a second tap cannot send the same answer
            // again.
            requireView().findViewById<AppCompatButton>(R.id.nextButton).isEnabled = false
            listener.sendAnswer(true, isCompleted)
        }

        requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).setOnClickListener {
            // Убираем чекед со всех
            for (i in 1..4) {
                // Each uncheck fires the shared listener, which sets the neutral style but also
                // disables the options and shows Try again and Skip. The enabling and visibility
                // lines below must therefore come after this loop, or that listener would undo
                // them.
                getAnswerView(i.toString())?.isChecked = false
            }

            requireView().findViewById<AppCompatRadioButton>(R.id.firstAnswer).isEnabled = true
            requireView().findViewById<AppCompatRadioButton>(R.id.secondAnswer).isEnabled = true
            requireView().findViewById<AppCompatRadioButton>(R.id.thirdAnswer).isEnabled = true
            requireView().findViewById<AppCompatRadioButton>(R.id.fourthAnswer).isEnabled = true

            requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = View.GONE
            requireView().findViewById<AppCompatButton>(R.id.hintButton).visibility = View.VISIBLE
            requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).visibility = View.GONE

            listener.tryAgain()
        }

        // For a question already completed, the correct answer is shown straight away without
        // waiting for a choice.
        if (isCompleted) {
            showCorrectAnswer()
        }
    }

    /**
     * Returns the first checked option in order 1 to 4, or "" when none is checked; "" is what the
     * listener tests for the Try again case.
     */
    private fun getCurrentChecked(): String {
        if (requireView().findViewById<AppCompatRadioButton>(R.id.firstAnswer).isChecked) {
            return "1"
        } else if (requireView().findViewById<AppCompatRadioButton>(R.id.secondAnswer).isChecked) {
            return "2"
        } else if (requireView().findViewById<AppCompatRadioButton>(R.id.thirdAnswer).isChecked) {
            return "3"
        } else if (requireView().findViewById<AppCompatRadioButton>(R.id.fourthAnswer).isChecked) {
            return "4"
        }
        return ""
    }

    /**
     * Nullable; a null value matches no option number, so no choice counts as correct.
     */
    private fun getCorrectAnswer(): String? {
        // Возвращает номер правильного ответа
        return question0.rightAnswer
    }

    private fun isCorrectAnswer(): Boolean {
        // Проверка на правильность выбранного ответа
        val currentAnswer = getCurrentChecked()
        val correctAnswer = getCorrectAnswer()

        // Example: with the second option checked and rightAnswer "2", "2" == "2" gives true; with
        // nothing checked, "" is compared instead.
        return currentAnswer == correctAnswer
    }

    /**
     * Can run before any choice is made (completed question or host call), so it sets the checked
     * states itself rather than relying on the user's pick.
     */
    override fun showCorrectAnswer() {
        // Reports the correct outcome before any view changes are made.
        listener.correctAnswer()

        // Must be set before the isChecked changes below, since each one would otherwise run the
        // shared listener and treat it as a new answer.
        isShowCorrect = true

        // Example: with rightAnswer "4", options 1 to 3 are unchecked and unselected-styled, and
        // option 4 is checked and styled correct.
        for (i in 1..4) {
            if (i.toString() == getCorrectAnswer()) {
                getAnswerView(i.toString())?.isChecked = true
                applyCorrectAnswerStyle(getAnswerView(i.toString()) ?: return)
            } else {
                getAnswerView(i.toString())?.isChecked = false
                applyUnselectedAnswerStyle(getAnswerView(i.toString()) ?: return)
            }
        }

        // Cleared after the loop so later user changes are handled again by the listener.
        isShowCorrect = false

        // Прячем кнопку подсказки
        requireView().findViewById<AppCompatButton>(R.id.hintButton)?.visibility = View.GONE
        requireView().findViewById<AppCompatButton>(R.id.tryAgainButton)?.visibility = View.GONE
        // Leaves Next as the only way forward once the options are locked below.
        requireView().findViewById<AppCompatButton>(R.id.nextButton)?.visibility = View.VISIBLE

        // Блокируем выбор ответов
        requireView().findViewById<AppCompatRadioButton>(R.id.firstAnswer)?.setEnabled(false)
        requireView().findViewById<AppCompatRadioButton>(R.id.secondAnswer)?.setEnabled(false)
        requireView().findViewById<AppCompatRadioButton>(R.id.thirdAnswer)?.setEnabled(false)
        requireView().findViewById<AppCompatRadioButton>(R.id.fourthAnswer)?.setEnabled(false)
    }
}
