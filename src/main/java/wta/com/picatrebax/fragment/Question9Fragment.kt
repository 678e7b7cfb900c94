/*
 * Runs a match-pairs question: four left cards and four right cards are shuffled separately,
 * joined row by row on four binders, and then graded. answersLeft and answersRight record which
 * card sits in each binder row. bindedBinders marks the paired rows, and selectedLeft holds the
 * left card picked but not yet joined. Click handlers change this state, then
 * updateAnswersPositions redraws the backgrounds and moves every card with an animated
 * ConstraintSet. makeBind and unbind keep paired rows packed at the top and free rows ordered by
 * each card's starting row, while the AnswerListener receives grading, skip, hint, retry, next and
 * reveal events.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.transition.AutoTransition
import android.transition.TransitionManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import wta.com.picatrebax.R
import wta.com.picatrebax.custom_view.FrameView
import wta.com.picatrebax.firesrore.models.question.Question9
import wta.com.picatrebax.listener.AnswerListener
import wta.com.picatrebax.listener.IQuestionFragment

class Question9Fragment : Fragment(), IQuestionFragment {

    /**
     * Index i is binder row i + 1; these starting values are replaced by shuffled ones in
     * onViewCreated.
     */
    private var answersLeft = mutableListOf(Answer(1, 1), Answer(2, 2), Answer(3, 3), Answer(4, 4))
    private var answersRight = mutableListOf(Answer(1, 1), Answer(2, 2), Answer(3, 3), Answer(4, 4))

    /**
     * Set once the pairs are graded or revealed; every card and unbind handler returns early while
     * it is true, and reset clears it.
     */
    private var answerChecked = false
    /**
     * Entry i is true when row i + 1 holds a joined pair; makeBind and unbind keep the true
     * entries as a prefix (rows 1..k), so firstUnpairedBinder marks where the free rows begin.
     */
    private var bindedBinders = BooleanArray(4)
    /**
     * Card number (1–4) of the selected left card, or 0 when none; it is a card number, not a row.
     */
    private var selectedLeft = 0

    /**
     * When true, onViewCreated shows the solved state at once, and the next button passes it on to
     * sendAnswer.
     */
    var isCompleted = false
    /**
     * Only read in onViewCreated to show or hide the skip container.
     */
    var isShowSkip = false

    lateinit var question: Question9

    lateinit var listener: AnswerListener

    companion object {
        /**
         * The fields are set directly rather than through the fragment's arguments, so a fragment
         * re-created by the system with its empty constructor has no question, and onViewCreated
         * stops early.
         */
        fun newInstance(question: Question9, listener: AnswerListener, showSkip: Boolean, isCompleted: Boolean) : Question9Fragment {
            val fragment = Question9Fragment()
            fragment.question = question
            fragment.listener = listener
            fragment.isCompleted = isCompleted
            fragment.isShowSkip = showSkip
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_question9, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Applied before the question check, so the skip container is set even when the rest of
        // the screen is left unfilled.
        requireView().findViewById<LinearLayout>(R.id.skipContainer).visibility = if (isShowSkip) View.VISIBLE else View.GONE

        // question is only set by newInstance; without it no texts, click listeners or layout are
        // set up.
        if (!this::question.isInitialized)
            return
        requireView().findViewById<TextView>(R.id.questionName).text = "${question.localizedTextQuestion()}\n${getString(R.string.match_pairs)}"
        requireView().findViewById<TextView>(R.id.answerText1).text = question.localizedAnswerA()
        requireView().findViewById<TextView>(R.id.answerText2).text = question.localizedAnswerB()
        requireView().findViewById<TextView>(R.id.answerText3).text = question.localizedAnswerC()
        requireView().findViewById<TextView>(R.id.answerText4).text = question.localizedAnswerD()

        requireView().findViewById<TextView>(R.id.answerTextA).text = question.localizedAnswer1()
        requireView().findViewById<TextView>(R.id.answerTextB).text = question.localizedAnswer2()
        requireView().findViewById<TextView>(R.id.answerTextC).text = question.localizedAnswer3()
        requireView().findViewById<TextView>(R.id.answerTextD).text = question.localizedAnswer4()

        // Shuffle first, then lay out: updateAnswersPositions reads the shuffled lists to place
        // every card.
        initAnswersPositions()
        updateAnswersPositions()

        // Hides itself before reporting, so it cannot be pressed twice.
        requireView().findViewById<AppCompatButton>(R.id.skipButton).setOnClickListener {
            requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = View.GONE
            listener.skip()
        }

        requireView().findViewById<AppCompatButton>(R.id.hintButton).setOnClickListener {
            listener.showHint()
        }

        // Clears every pair but keeps the current card order; the answer button stays hidden until
        // onPairedChanged sees four pairs again.
        requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).setOnClickListener {
            reset()
            requireView().findViewById<AppCompatButton>(R.id.answer).isEnabled = true
            requireView().findViewById<AppCompatButton>(R.id.answer).visibility = View.GONE
            requireView().findViewById<AppCompatButton>(R.id.hintButton).visibility = View.VISIBLE
            requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = View.GONE
            requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).visibility = View.GONE
            listener.tryAgain()
        }

        // Disabled on the first tap so the answer is sent only once.
        requireView().findViewById<AppCompatButton>(R.id.nextButton).setOnClickListener {
            requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = View.GONE
            requireView().findViewById<AppCompatButton>(R.id.nextButton).isEnabled = false
            listener.sendAnswer(true, isCompleted)
        }

        // Left cards pass their card number, not their row; onLeftClick finds the row with
        // binderWithLeftAnswer.
        requireView().findViewById<CardView>(R.id.answerA).setOnClickListener {
            onLeftClick(1)
        }
        requireView().findViewById<CardView>(R.id.answerB).setOnClickListener {
            onLeftClick(2)
        }
        requireView().findViewById<CardView>(R.id.answerC).setOnClickListener {
            onLeftClick(3)
        }
        requireView().findViewById<CardView>(R.id.answerD).setOnClickListener {
            onLeftClick(4)
        }

        requireView().findViewById<CardView>(R.id.answer1).setOnClickListener {
            onRightClick(1)
        }
        requireView().findViewById<CardView>(R.id.answer2).setOnClickListener {
            onRightClick(2)
        }
        requireView().findViewById<CardView>(R.id.answer3).setOnClickListener {
            onRightClick(3)
        }
        requireView().findViewById<CardView>(R.id.answer4).setOnClickListener {
            onRightClick(4)
        }

        // Unbind buttons belong to rows, so they pass the binder number directly.
        requireView().findViewById<AppCompatImageView>(R.id.binder1UnbindButton).setOnClickListener {
            onUnbindButtonClick(1)
        }
        requireView().findViewById<AppCompatImageView>(R.id.binder2UnbindButton).setOnClickListener {
            onUnbindButtonClick(2)
        }
        requireView().findViewById<AppCompatImageView>(R.id.binder3UnbindButton).setOnClickListener {
            onUnbindButtonClick(3)
        }
        requireView().findViewById<AppCompatImageView>(R.id.binder4UnbindButton).setOnClickListener {
            onUnbindButtonClick(4)
        }

        // Masks cover the other free left cards while one is selected; tapping any mask drops the
        // selection.
        requireView().findViewById<CardView>(R.id.answerAMask).setOnClickListener {
            onMaskClick(1)
        }
        requireView().findViewById<CardView>(R.id.answerBMask).setOnClickListener {
            onMaskClick(2)
        }
        requireView().findViewById<CardView>(R.id.answerCMask).setOnClickListener {
            onMaskClick(3)
        }
        requireView().findViewById<CardView>(R.id.answerDMask).setOnClickListener {
            onMaskClick(4)
        }

        requireView().findViewById<AppCompatButton>(R.id.answer).setOnClickListener {
            requireView().findViewById<AppCompatButton>(R.id.hintButton).visibility = View.GONE
            requireView().findViewById<AppCompatButton>(R.id.answer).visibility = View.GONE

            // onPairedChanged shows the answer button only when all four rows are paired; this
            // loop checks that again.
            var isAllPaired = true
            for (item in bindedBinders) {
                if (!item) {
                    isAllPaired = false
                    break
                }
            }

            var isCorrect = true
            if (isAllPaired) {
                // Locks all card taps after grading; only reset, through try again or
                // showCorrectAnswer, clears it.
                answerChecked = true
                // Each row is painted on both cards and on its unbind button. A single wrong row
                // makes the whole answer wrong.
                for (i in 1..4) {
                    if (isPairCorrect(i)) {
                        view.findViewById<AppCompatImageView>(binderUnbindButtonId(i)).setImageResource(R.drawable.answer_correct)
                        // Backgrounds are looked up by card number, so the row's cards are reached
                        // through answerNum.
                        setLeftBackground(answersLeft[i - 1].answerNum, R.id.correctBackground)
                        setRightBackground(answersRight[i - 1].answerNum, R.id.correctBackground)
                    } else {
                        isCorrect = false
                        view.findViewById<AppCompatImageView>(binderUnbindButtonId(i)).setImageResource(R.drawable.answer_incorrect)
                        setLeftBackground(answersLeft[i - 1].answerNum, R.id.incorrectBackground)
                        setRightBackground(answersRight[i - 1].answerNum, R.id.incorrectBackground)
                    }
                }
            }
            // After a wrong answer the user may retry or skip.
            if (!isCorrect) {
                requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).visibility = View.VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = View.VISIBLE
            }
            listener.sendAnswer(isCorrect)
        }

        // Runs after all listeners are set, so a completed question opens already solved and
        // locked.
        if (isCompleted) {
            showCorrectAnswer()
        }
    }

    /**
     * Unpairs every row and restores the unbind icons, but leaves the card order and selectedLeft
     * as they are and does not reshuffle. The icon step uses view?, yet updateAnswersPositions
     * needs a view through requireView.
     */
    fun reset() {
        for (i in 1..4) {
            bindedBinders[i - 1] = false
            view?.findViewById<AppCompatImageView>(binderUnbindButtonId(i))?.setImageResource(R.drawable.answer_unbind_button)
        }
        answerChecked = false
        updateAnswersPositions()
    }

    /**
     * startBinder is the row the card was shuffled into and is never changed; unbind uses it to
     * put free cards back in starting order. answerNum is the card number, which decides
     * correctness and is overwritten by showCorrectAnswer.
     */
    class Answer(var startBinder: Int, var answerNum: Int)

    /**
     * Maps a card number 1–4 to its view id, and any other value to -1; the other id helpers below
     * follow the same rule.
     */
    private fun leftAnswerId(answerNum: Int) : Int {
        return when (answerNum) {
            1 -> R.id.answerA
            2 -> R.id.answerB
            3 -> R.id.answerC
            4 -> R.id.answerD
            else -> -1
        }
    }

    /**
     * The mask is separate from the card; updateSizeLeftAnswer sizes it like the card, and
     * moveLeftAnswer decides whether it shows.
     */
    private fun leftAnswerMaskId(answerNum: Int) : Int {
        return when (answerNum) {
            1 -> R.id.answerAMask
            2 -> R.id.answerBMask
            3 -> R.id.answerCMask
            4 -> R.id.answerDMask
            else -> -1
        }
    }

    private fun rightAnswerId(answerNum: Int) : Int {
        return when (answerNum) {
            1 -> R.id.answer1
            2 -> R.id.answer2
            3 -> R.id.answer3
            4 -> R.id.answer4
            else -> -1
        }
    }

    /**
     * The holder is the slot shown around a free right card; it keeps the full size while the card
     * is compressed.
     */
    private fun rightAnswerHolderId(answerNum: Int) : Int {
        return when (answerNum) {
            1 -> R.id.answer1Holder
            2 -> R.id.answer2Holder
            3 -> R.id.answer3Holder
            4 -> R.id.answer4Holder
            else -> -1
        }
    }

    private fun binderId(binderNum: Int) : Int {
        return when (binderNum) {
            1 -> R.id.binder1
            2 -> R.id.binder2
            3 -> R.id.binder3
            4 -> R.id.binder4
            else -> -1
        }
    }

    private fun binderUnbindButtonId(binderNum: Int) : Int {
        return when (binderNum) {
            1 -> R.id.binder1UnbindButton
            2 -> R.id.binder2UnbindButton
            3 -> R.id.binder3UnbindButton
            4 -> R.id.binder4UnbindButton
            else -> -1
        }
    }

    /**
     * Each row is as tall as half the screen width, less three round margins. For example, a 1080
     * px screen with a 32 px margin gives (1080 − 96) / 2 = 492 px.
     */
    private fun updateSizeBinder(constraintSet: ConstraintSet, binderNum: Int) {
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val roundMargin = resources.getDimension(R.dimen.round_margin).toInt()

        val maxWidth = (displayMetrics.widthPixels - roundMargin * 3) / 2
        constraintSet.constrainHeight(binderId(binderNum), maxWidth)
    }

    /**
     * Left cards are square at the row size while free and shrink by two small margins once their
     * row is paired; with a 12 px small margin, 492 becomes 492 − 24 = 468 px. The mask always
     * matches the card.
     */
    private fun updateSizeLeftAnswer(constraintSet: ConstraintSet, answerNum: Int, binderNum: Int) {
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val roundMargin = resources.getDimension(R.dimen.round_margin).toInt()
        val roundLittleMargin = resources.getDimension(R.dimen.round_small_margin).toInt()

        var maxWidth = (displayMetrics.widthPixels - roundMargin * 3) / 2
        if (bindedBinders[binderNum - 1]) {
            maxWidth -= roundLittleMargin * 2
        }

        constraintSet.constrainHeight(leftAnswerId(answerNum), maxWidth)
        constraintSet.constrainWidth(leftAnswerId(answerNum), maxWidth)

        constraintSet.constrainHeight(leftAnswerMaskId(answerNum), maxWidth)
        constraintSet.constrainWidth(leftAnswerMaskId(answerNum), maxWidth)
    }

    /**
     * Right cards are always drawn at the shrunk size, inside a holder that keeps the full size,
     * so the holder is two small margins larger than its card.
     */
    private fun updateSizeRightAnswer(constraintSet: ConstraintSet, answerNum: Int) {
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val roundMargin = resources.getDimension(R.dimen.round_margin).toInt()
        val roundLittleMargin = resources.getDimension(R.dimen.round_small_margin).toInt()

        val maxWidth = (displayMetrics.widthPixels - roundMargin * 3) / 2

        val compressedWidth = maxWidth - roundLittleMargin * 2

        constraintSet.constrainHeight(rightAnswerId(answerNum), compressedWidth)
        constraintSet.constrainWidth(rightAnswerId(answerNum), compressedWidth)

        constraintSet.constrainHeight(rightAnswerHolderId(answerNum), maxWidth)
        constraintSet.constrainWidth(rightAnswerHolderId(answerNum), maxWidth)
    }

    /**
     * The answer button appears only when all four rows are paired and is hidden otherwise, which
     * is why makeBind and unbind both end here.
     */
    private fun onPairedChanged() {
        var count = 0
        for (item in bindedBinders) {
            if (item)
                count++
        }
        if (count == 4) {
            requireView().findViewById<AppCompatButton>(R.id.answer).visibility = View.VISIBLE
        } else {
            requireView().findViewById<AppCompatButton>(R.id.answer).visibility = View.GONE
        }
    }

    /**
     * A row is right only when it is paired and both sides hold the same card number, so left card
     * n matches right card n. Free rows and numbers outside 1–4 count as wrong.
     */
    private fun isPairCorrect(pairNum: Int) : Boolean {
        if (pairNum < 1 || pairNum > 4 || !bindedBinders[pairNum - 1]) {
            return false
        } else {
            return answersLeft[pairNum - 1].answerNum == answersRight[pairNum - 1].answerNum
        }
    }

    /**
     * Returns the row (1–4) holding this left card, or -1 if none; callers subtract 1 to index
     * bindedBinders, so they must pass 1–4.
     */
    private fun binderWithLeftAnswer(answerNum: Int) : Int {
        for (i in 0..3) {
            if (answersLeft[i].answerNum == answerNum) {
                return i + 1
            }
        }
        return -1
    }

    /**
     * Same search over the right list.
     */
    private fun binderWithRightAnswer(answerNum: Int) : Int {
        for (i in 0..3) {
            if (answersRight[i].answerNum == answerNum) {
                return i + 1
            }
        }
        return -1
    }

    /**
     * Background frames are looked up by card number, like the card views themselves.
     */
    private fun rightBackgroundId(number: Int) : Int {
        return when (number) {
            1 -> R.id.answer1Background
            2 -> R.id.answer2Background
            3 -> R.id.answer3Background
            4 -> R.id.answer4Background
            else -> -1
        }
    }

    private fun leftBackgroundId(number: Int) : Int {
        return when (number) {
            1 -> R.id.answerABackground
            2 -> R.id.answerBBackground
            3 -> R.id.answerCBackground
            4 -> R.id.answerDBackground
            else -> -1
        }
    }

    /**
     * Returns the lowest free row, or -1 when all four are paired; because paired rows form a
     * prefix, this is the number of pairs plus one.
     */
    private fun firstUnpairedBinder() : Int {
        for (i in 0..3) {
            if (!bindedBinders[i]) {
                return i + 1
            }
        }
        return -1
    }

    /**
     * Shuffles card numbers separately for each side and records each card's row as startBinder.
     * For example, a left shuffle of [3, 1, 4, 2] puts card 3 in row 1 with startBinder 1 and card
     * 2 in row 4 with startBinder 4, so free cards start out in startBinder order.
     */
    private fun initAnswersPositions() {
        val left = mutableListOf(1, 2, 3, 4)
        val right = mutableListOf(1, 2, 3, 4)

        left.shuffle()
        right.shuffle()

        for (i in 0..3) {
            answersLeft[i] = Answer(i + 1, left[i])
        }
        for (i in 0..3) {
            answersRight[i] = Answer(i + 1, right[i])
        }
    }

    /**
     * Shows exactly the requested layer among default, correct, incorrect, paired and selected,
     * and hides the other four. An id matching none of them, such as 0, hides all five, and
     * nothing happens if the view or frame is missing.
     */
    private fun setLeftBackground(number: Int, backgroundId: Int) {
        val layout = view?.findViewById<FrameLayout>(leftBackgroundId(number))
        if (backgroundId != R.id.defaultBackground)
            layout?.findViewById<View>(R.id.defaultBackground)?.visibility = View.INVISIBLE
        else
            layout?.findViewById<View>(R.id.defaultBackground)?.visibility = View.VISIBLE

        if (backgroundId != R.id.correctBackground)
            layout?.findViewById<View>(R.id.correctBackground)?.visibility = View.INVISIBLE
        else
            layout?.findViewById<View>(R.id.correctBackground)?.visibility = View.VISIBLE

        if (backgroundId != R.id.incorrectBackground)
            layout?.findViewById<View>(R.id.incorrectBackground)?.visibility = View.INVISIBLE
        else
            layout?.findViewById<View>(R.id.incorrectBackground)?.visibility = View.VISIBLE

        if (backgroundId != R.id.pairedBackground)
            layout?.findViewById<View>(R.id.pairedBackground)?.visibility = View.INVISIBLE
        else
            layout?.findViewById<View>(R.id.pairedBackground)?.visibility = View.VISIBLE

        if (backgroundId != R.id.selectedBackground)
            layout?.findViewById<View>(R.id.selectedBackground)?.visibility = View.INVISIBLE
        else
            layout?.findViewById<View>(R.id.selectedBackground)?.visibility = View.VISIBLE
    }

    /**
     * Same layer switch for the right card's frame.
     */
    private fun setRightBackground(number: Int, backgroundId: Int) {
        val layout = view?.findViewById<FrameLayout>(rightBackgroundId(number))
        if (backgroundId != R.id.defaultBackground)
            layout?.findViewById<View>(R.id.defaultBackground)?.visibility = View.INVISIBLE
        else
            layout?.findViewById<View>(R.id.defaultBackground)?.visibility = View.VISIBLE

        if (backgroundId != R.id.correctBackground)
            layout?.findViewById<View>(R.id.correctBackground)?.visibility = View.INVISIBLE
        else
            layout?.findViewById<View>(R.id.correctBackground)?.visibility = View.VISIBLE

        if (backgroundId != R.id.incorrectBackground)
            layout?.findViewById<View>(R.id.incorrectBackground)?.visibility = View.INVISIBLE
        else
            layout?.findViewById<View>(R.id.incorrectBackground)?.visibility = View.VISIBLE

        if (backgroundId != R.id.pairedBackground)
            layout?.findViewById<View>(R.id.pairedBackground)?.visibility = View.INVISIBLE
        else
            layout?.findViewById<View>(R.id.pairedBackground)?.visibility = View.VISIBLE

        if (backgroundId != R.id.selectedBackground)
            layout?.findViewById<View>(R.id.selectedBackground)?.visibility = View.INVISIBLE
        else
            layout?.findViewById<View>(R.id.selectedBackground)?.visibility = View.VISIBLE

    }

    /**
     * Rebuilds the whole display from the state fields: backgrounds first, then a ConstraintSet
     * that re-anchors and resizes every card and row and shows unbind buttons only on paired rows.
     * Call it after any change to the lists, bindedBinders or selectedLeft.
     */
    private fun updateAnswersPositions() {
        for (i in 0..3) {
            if (bindedBinders[i]) {
                setLeftBackground(answersLeft[i].answerNum, R.id.pairedBackground)
                setRightBackground(answersRight[i].answerNum, R.id.pairedBackground)
            }
        }

        // With a selection, free left cards show default except the selected one, and every free
        // right card shows selected as a possible target.
        if (selectedLeft > 0) {
            for (i in 0..3) {
                if (!bindedBinders[i]) {
                    if (selectedLeft == answersLeft[i].answerNum) {
                        setLeftBackground(answersLeft[i].answerNum, R.id.selectedBackground)
                    } else {
                        setLeftBackground(answersLeft[i].answerNum, R.id.defaultBackground)
                    }
                    setRightBackground(answersRight[i].answerNum, R.id.selectedBackground)
                }

            }
        } else {
            for (i in 0..3) {
                if (!bindedBinders[i]) {
                    setLeftBackground(answersLeft[i].answerNum, R.id.defaultBackground)
                    // 0 matches no layer id, so free right cards show no background when nothing
                    // is selected.
                    setRightBackground(answersRight[i].answerNum, 0)
                }
            }
        }

        // Cloning keeps the layout's other constraints; only those changed below differ.
        val constraintSet = ConstraintSet()
        constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.answersLayout))

        for (i in 0..3) {
            moveLeftAnswer(constraintSet, answersLeft[i].answerNum, i + 1)
            updateSizeLeftAnswer(constraintSet, answersLeft[i].answerNum, i + 1)
        }
        for (i in 0..3) {
            moveRightAnswer(constraintSet, answersRight[i].answerNum, i + 1)
            updateSizeRightAnswer(constraintSet, answersRight[i].answerNum)
        }

        for (i in 1..4) {
            updateSizeBinder(constraintSet, i)
        }
        for (i in 0..3) {
            if (bindedBinders[i]) {
                constraintSet.setVisibility(binderUnbindButtonId(i + 1), View.VISIBLE)
            } else {
                constraintSet.setVisibility(binderUnbindButtonId(i + 1), View.INVISIBLE)
            }
        }

        // beginDelayedTransition must come before applyTo, so the new constraints animate over 200
        // ms instead of jumping.
        val transition = AutoTransition()
        transition.duration = 200
        transition.interpolator = AccelerateDecelerateInterpolator()
        TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.answersLayout), transition)

        constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.answersLayout))
    }

    /**
     * A paired card sits against its row with a top margin and no mask. A free card keeps a side
     * margin, and its mask shows only when a different left card is selected.
     */
    private fun moveLeftAnswer(constraintSet: ConstraintSet, answerNum: Int, binderNum: Int) {
        val answerId = leftAnswerId(answerNum)
        val binderId = binderId(binderNum)

        constraintSet.clear(answerId, ConstraintSet.RIGHT)
        constraintSet.clear(answerId, ConstraintSet.TOP)

        constraintSet.connect(answerId, ConstraintSet.RIGHT, binderId, ConstraintSet.LEFT)
        constraintSet.connect(answerId, ConstraintSet.TOP, binderId, ConstraintSet.TOP)

        // Called from updateAnswersPositions with the card at row binderNum, so this lookup gives
        // that same row.
        if (bindedBinders[binderWithLeftAnswer(answerNum) - 1]) {
            val topMargin = resources.getDimension(R.dimen.round_top_margin).toInt()
            constraintSet.setMargin(answerId, ConstraintSet.END, 0)
            constraintSet.setMargin(answerId, ConstraintSet.TOP, topMargin)
            constraintSet.setVisibility(leftAnswerMaskId(answerNum), View.INVISIBLE)
        } else {
            val sideMargin = resources.getDimension(R.dimen.round_margin).toInt()
            constraintSet.setMargin(answerId, ConstraintSet.END, sideMargin)
            constraintSet.setMargin(answerId, ConstraintSet.TOP, 0)

            if (selectedLeft > 0) {
                if (selectedLeft == answerNum) {
                    constraintSet.setVisibility(leftAnswerMaskId(answerNum), View.INVISIBLE)
                } else {
                    constraintSet.setVisibility(leftAnswerMaskId(answerNum), View.VISIBLE)
                }
            } else {
                constraintSet.setVisibility(leftAnswerMaskId(answerNum), View.INVISIBLE)
            }
        }

    }

    /**
     * A paired card sits flush and hides its holder. A free card is offset by small side and top
     * margins, with its holder visible.
     */
    private fun moveRightAnswer(constraintSet: ConstraintSet, answerNum: Int, binderNum: Int) {
        val answerId = rightAnswerId(answerNum)
        val binderId = binderId(binderNum)
        val holderId = rightAnswerHolderId(answerNum)

        constraintSet.clear(answerId, ConstraintSet.LEFT)
        constraintSet.clear(answerId, ConstraintSet.TOP)

        constraintSet.connect(answerId, ConstraintSet.LEFT, binderId, ConstraintSet.RIGHT)
        constraintSet.connect(answerId, ConstraintSet.TOP, binderId, ConstraintSet.TOP)

        if (bindedBinders[binderNum - 1]) {
            constraintSet.setMargin(answerId, ConstraintSet.START, 0)
            constraintSet.setMargin(answerId, ConstraintSet.TOP, 0)
            constraintSet.setVisibility(holderId, View.INVISIBLE)
        } else {
            val sideMargin = resources.getDimension(R.dimen.round_margin_small).toInt()
            val topMargin = resources.getDimension(R.dimen.round_top_margin).toInt()
            constraintSet.setMargin(answerId, ConstraintSet.START, sideMargin)
            constraintSet.setMargin(answerId, ConstraintSet.TOP, topMargin)
            constraintSet.setVisibility(holderId, View.VISIBLE)

            // The holder outline is set on the view directly, not in the ConstraintSet: active in
            // the main color while a left card is selected, inactive otherwise.
            if (selectedLeft > 0) {
                view?.findViewById<FrameView>(holderId)?.lineActive = true
                val color = resources.getColor(R.color.mainColor, null)
                view?.findViewById<FrameView>(holderId)?.lineColor = color
            } else {
                val color = resources.getColor(R.color.inactiveColor, null)
                view?.findViewById<FrameView>(holderId)?.lineActive = false
                view?.findViewById<FrameView>(holderId)?.lineColor = color
            }
        }


    }

    /**
     * Tapping a free card selects it, tapping it again clears the selection, and tapping a paired
     * card undoes its pair.
     */
    private fun onLeftClick(leftAnswer: Int) {
        if (answerChecked)
            return

        val binder = binderWithLeftAnswer(leftAnswer)

        if (!bindedBinders[binder - 1]) {
            // Picking another free card replaces the selection, so at most one left card is
            // selected.
            selectedLeft = if (selectedLeft == leftAnswer) 0 else leftAnswer
            updateAnswersPositions()
        } else {
            if (bindedBinders[binderWithLeftAnswer(leftAnswer) - 1]) {
                unbind(binder)
                updateAnswersPositions()
            }
        }
    }

    /**
     * A right card only completes or undoes pairs. With a left card selected and this card's row
     * free, the two are joined and the selection cleared; a paired card is unbound; a free card
     * with no selection does nothing.
     */
    private fun onRightClick(rightAnswer: Int) {
        if (answerChecked)
            return

        val binder = binderWithRightAnswer(rightAnswer)

        if (selectedLeft in 1..4 && !bindedBinders[binderWithRightAnswer(rightAnswer) - 1]) {
            makeBind(selectedLeft, rightAnswer)
            selectedLeft = 0
            updateAnswersPositions()
        } else {
            if (bindedBinders[binderWithRightAnswer(rightAnswer) - 1]) {
                unbind(binder)
                updateAnswersPositions()
            }
        }
    }

    /**
     * Unbind buttons are hidden on free rows, and this check also ignores taps there.
     */
    private fun onUnbindButtonClick(binderNum: Int) {
        if (answerChecked)
            return

        if (bindedBinders[binderNum - 1]) {
            unbind(binderNum)
            updateAnswersPositions()
        }
    }

    /**
     * The card number is not used; any mask clears the selection.
     */
    private fun onMaskClick(answerNum: Int) {
        if (answerChecked)
            return

        selectedLeft = 0
        updateAnswersPositions()
    }

    // Moves both answers to the first free binder and marks it as paired
    private fun makeBind(leftAnswer: Int, rightAnswer: Int) {
        // Needs a free row, a free left card and a free right card; onRightClick checks the right
        // card's row, and showCorrectAnswer runs after reset. Removing then inserting shifts the
        // cards between the two positions down one row: left [a, b, c, d] with row 1 paired and c
        // joined becomes [a, c, b, d].
        val leftBinder = binderWithLeftAnswer(leftAnswer)
        val rightBinder = binderWithRightAnswer(rightAnswer)
        val firstUnpairedBinder = firstUnpairedBinder()

        // Left and right are moved separately, since the two cards usually start in different
        // rows.
        if (leftBinder != firstUnpairedBinder) {
            val answer = answersLeft[leftBinder - 1]
            answersLeft.remove(answer)
            answersLeft.add(firstUnpairedBinder - 1, answer)
        }

        if (rightBinder != firstUnpairedBinder) {
            val answer = answersRight[rightBinder - 1]
            answersRight.remove(answer)
            answersRight.add(firstUnpairedBinder - 1, answer)
        }

        // The pair lands on the first free row, so paired rows stay a prefix.
        bindedBinders[firstUnpairedBinder - 1] = true

        onPairedChanged()
    }

    // Frees a pair and moves its answers back among the unpaired ones ordered by their starting binder
    private fun unbind(binderNum: Int) {
        // binderNum must be a paired row.
        val firstUnpairedBinder = firstUnpairedBinder()
        val answerLeft = answersLeft[binderNum - 1]
        val answerRight = answersRight[binderNum - 1]

        // When all four rows are paired, the freed pair moves to row 4 and row 4 is marked free.
        // For example, unbinding row 2 turns [a, b, c, d] into [a, c, d, b], with rows 1–3 still
        // paired.
        if (firstUnpairedBinder == -1) {
            if (binderNum == firstUnpairedBinder) {
                bindedBinders[binderNum - 1] = false
            } else {
                answersLeft.remove(answerLeft)
                answersLeft.add(3, answerLeft)
                answersRight.remove(answerRight)
                answersRight.add(3, answerRight)
                bindedBinders[3] = false
            }
        } else {
            // Otherwise the last paired row becomes free, shrinking the prefix by one; pulling the
            // pair out moves the pairs below it up one row.
            bindedBinders[firstUnpairedBinder - 1 - 1] = false

            if (firstUnpairedBinder != 1) {
                // If the freed card started before the first card that was already free, it goes
                // into the newly freed row. For example, with b paired in row 2, c (start 2) and d
                // (start 4) free, unbinding row 1 card a (start 1) gives [b, a, c, d].
                if (answerLeft.startBinder < answersLeft[firstUnpairedBinder - 1].startBinder) {
                    answersLeft.remove(answerLeft)
                    answersLeft.add(firstUnpairedBinder - 1 - 1, answerLeft)
                }
                if (answerRight.startBinder < answersRight[firstUnpairedBinder - 1].startBinder) {
                    answersRight.remove(answerRight)
                    answersRight.add(firstUnpairedBinder - 1 - 1, answerRight)
                }
            }

            // Otherwise the card is pushed down past each free card with a smaller startBinder.
            // For example, unbinding a (start 3) from [a, b, c(2), d(4)] with rows 1–2 paired
            // gives [b, c, a, d].
            for (i in firstUnpairedBinder..4) {
                if (answerLeft.startBinder > answersLeft[i - 1].startBinder) {
                    answersLeft.remove(answerLeft)
                    answersLeft.add(i - 1, answerLeft)
                }
            }
            // The right list is reordered the same way, using its own startBinder values.
            for (i in firstUnpairedBinder..4) {
                if (answerRight.startBinder > answersRight[i - 1].startBinder) {
                    answersRight.remove(answerRight)
                    answersRight.add(i - 1, answerRight)
                }
            }
        }

        // Updates only the answer button; callers still call updateAnswersPositions to redraw.
        onPairedChanged()
    }

    /**
     * Requires the view, through requireView and !!. After clearing all pairs, it rewrites the
     * card numbers so row n holds left card n and right card n, then binds them in order. Each
     * makeBind finds its cards already in the first free row, so nothing moves, and the grading
     * below marks all four rows correct and sets answerChecked.
     */
    override fun showCorrectAnswer() {
        reset()

        listener.correctAnswer()

        for (i in 0..3) {
            // Set row by row before binding, so the search for card i + 1 hits row i + 1 first;
            // later rows are rewritten on their own turn.
            answersLeft[i].answerNum = i + 1
            answersRight[i].answerNum = i + 1
            makeBind(i + 1, i + 1)
        }

        updateAnswersPositions()

        // Only the next button stays visible.
        requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).visibility = View.GONE
        requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = View.GONE
        requireView().findViewById<AppCompatButton>(R.id.answer).visibility = View.GONE
        requireView().findViewById<AppCompatButton>(R.id.hintButton).visibility = View.GONE
        requireView().findViewById<AppCompatButton>(R.id.nextButton).visibility = View.VISIBLE

        var isAllPaired = true
        for (item in bindedBinders) {
            if (!item) {
                isAllPaired = false
                break
            }
        }

        if (isAllPaired) {
            answerChecked = true
            for (i in 1..4) {
                if (isPairCorrect(i)) {
                    view?.findViewById<AppCompatImageView>(binderUnbindButtonId(i))!!.setImageResource(R.drawable.answer_correct)
                    setLeftBackground(answersLeft[i - 1].answerNum, R.id.correctBackground)
                    setRightBackground(answersRight[i - 1].answerNum, R.id.correctBackground)
                } else {
                    view?.findViewById<AppCompatImageView>(binderUnbindButtonId(i))!!.setImageResource(R.drawable.answer_incorrect)
                    setLeftBackground(answersLeft[i - 1].answerNum, R.id.incorrectBackground)
                    setRightBackground(answersRight[i - 1].answerNum, R.id.incorrectBackground)
                }
            }
        }
    }

}
