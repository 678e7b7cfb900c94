/*
 * Runs a pairing question in which the user matches four left image cards to four right image
 * cards by tapping a left card and then a right card. Row order lives in answersLeft and
 * answersRight, where list index i is binder row i+1, and bindedBinders flags which rows hold a
 * pair. makeBind and unbind keep the bound pairs in a leading run of rows. Every state change ends
 * in updateAnswersPositions, which rebuilds a ConstraintSet from that state and applies it with an
 * animated transition. The answer button grades each row and reports through AnswerListener, and
 * showCorrectAnswer lays out the solved state; question and listener must be set through
 * newInstance before the view is created.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.google.firebase.storage.StorageReference
import java.util.Collections
import wta.com.picatrebax.R
import wta.com.picatrebax.custom_view.FrameView
import wta.com.picatrebax.firesrore.models.question.Question8
import wta.com.picatrebax.listener.AnswerListener
import wta.com.picatrebax.listener.IQuestionFragment
import wta.com.picatrebax.tools.GlideApp

/**
 * All state lives in plain fields, not in the arguments bundle or saved instance state.
 */
class Question8Fragment : Fragment(), IQuestionFragment {

    /**
     * Set once the pairs have been graded; while true, every card, mask and unbind tap returns
     * early until reset clears it.
     */
    private var answerChecked: Boolean = false

    /**
     * Index i is binder row i+1, and true means that row holds a paired left and right card.
     * makeBind and unbind keep the true entries as a leading run, e.g. [true, true, false, false].
     */
    private var bindedBinders: BooleanArray = BooleanArray(4) { false }
    lateinit var question: Question8
    lateinit var listener: AnswerListener
    /**
     * When true at view creation, onViewCreated ends by showing the solved layout; the next button
     * also passes it to sendAnswer.
     */
    var isCompleted = false
    var isShowSkip = false

    /**
     * Holds the answerNum of the left card waiting for a right partner, or 0 when none is
     * selected; only an unbound left card can become selected.
     */
    private var selectedLeft = 0

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_question8, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set before the question check so the skip container follows isShowSkip even when the
        // method returns early.
        requireView().findViewById<LinearLayout>(R.id.skipContainer).visibility = if (isShowSkip) View.VISIBLE else View.GONE

        // question is only assigned by newInstance; without it the method stops here, leaving
        // images unloaded and no click listener attached.
        if (::question.isInitialized.not()) {
            return
        }
        requireView().findViewById<TextView>(R.id.questionName).text = "${question.localizedTextQuestion()}\n${getString(R.string.match_pairs)}"
        //load images

        val answer1ImageRef = question.answerAReference()
        // Each image is bound to a fixed card view, not to a row, so an image travels with its
        // card when rows are rearranged.
        this.loadImage(answer1ImageRef, requireView().findViewById<AppCompatImageView>(R.id.answer1Image))

        val answer2ImageRef = question.answerBReference()
        this.loadImage(answer2ImageRef, requireView().findViewById<AppCompatImageView>(R.id.answer2Image))

        val answer3ImageRef = question.answerCReference()
        this.loadImage(answer3ImageRef, requireView().findViewById<AppCompatImageView>(R.id.answer3Image))

        val answer4ImageRef = question.answerDReference()
        this.loadImage(answer4ImageRef, requireView().findViewById<AppCompatImageView>(R.id.answer4Image))

        val answerAImageRef = question.answer1Reference()
        this.loadImage(answerAImageRef, requireView().findViewById<AppCompatImageView>(R.id.answerAImage))

        val answerBImageRef = question.answer2Reference()
        this.loadImage(answerBImageRef, requireView().findViewById<AppCompatImageView>(R.id.answerBImage))

        val answerCImageRef = question.answer3Reference()
        this.loadImage(answerCImageRef, requireView().findViewById<AppCompatImageView>(R.id.answerCImage))

        val answerDImageRef = question.answer4Reference()
        this.loadImage(answerDImageRef, requireView().findViewById<AppCompatImageView>(R.id.answerDImage))



        // Shuffling must come first because updateAnswersPositions places every card by reading
        // answersLeft and answersRight.
        initAnswersPositions()
        updateAnswersPositions()

        // Skip hides itself before notifying the listener, so it cannot be tapped a second time.
        requireView().findViewById<AppCompatButton>(R.id.skipButton).setOnClickListener {
            requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = View.GONE

            listener.skip()
        }

        requireView().findViewById<AppCompatButton>(R.id.hintButton).setOnClickListener {
            listener.showHint()
        }

        // Try again clears all pairs but keeps the current row order instead of reshuffling. The
        // answer button stays hidden until four pairs are bound again.
        requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).setOnClickListener {
            this.reset()
            requireView().findViewById<AppCompatButton>(R.id.answer).isEnabled = true
            requireView().findViewById<AppCompatButton>(R.id.answer).visibility = View.GONE
            requireView().findViewById<AppCompatButton>(R.id.hintButton).visibility = View.VISIBLE
            requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = View.GONE
            requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).visibility = View.GONE
            listener.tryAgain()
        }

        // Disabling the button stops repeated taps from sending the answer again.
        requireView().findViewById<AppCompatButton>(R.id.nextButton).setOnClickListener {
            requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = View.GONE
            requireView().findViewById<AppCompatButton>(R.id.nextButton).isEnabled = false
            listener.sendAnswer(true, isCompleted)
        }

        // Left cards report their answerNum (answerA as 1 through answerD as 4) whatever row they
        // sit in; the right cards below do the same with 1..4.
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
        // Unbind buttons are fixed to rows, so they pass a binder number rather than an answerNum.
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
        // Masks cover the other left cards while one is selected, and tapping any of them cancels
        // the selection.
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
        // onPairedChanged makes this button visible only when all four rows are bound, so the
        // grading branch is the path normally taken.
        requireView().findViewById<AppCompatButton>(R.id.answer).setOnClickListener {
            requireView().findViewById<AppCompatButton>(R.id.hintButton).visibility = View.GONE
            requireView().findViewById<AppCompatButton>(R.id.answer).visibility = View.GONE

            val isAllBinded = this.bindedBinders.all { b -> b }

            var isCorrect = true
            if (isAllBinded) {
                answerChecked = true

                isCorrect = true
                // Each row's unbind button doubles as its result marker, swapping its icon for the
                // correct or incorrect drawable.
                for (i in 1..4) {
                    if (isPairCorrect(i)) {
                        view.findViewById<AppCompatImageView>(binderUnbindButtonId(i)).setImageResource(R.drawable.answer_correct)
                    } else {
                        isCorrect = false
                        view.findViewById<AppCompatImageView>(binderUnbindButtonId(i)).setImageResource(R.drawable.answer_incorrect)
                    }
                }
            }
            // After any wrong row, try again and skip are offered; answerChecked is now true, so
            // the pairs stay frozen until try again calls reset.
            if (!isCorrect) {
                requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).visibility = View.VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = View.VISIBLE
            }

            listener.sendAnswer(isCorrect)
        }

        // Runs last because showCorrectAnswer rebinds every pair and updates buttons that are
        // looked up in the finished view.
        if (isCompleted) {
            showCorrectAnswer()
        }
    }

    /**
     * Loads a Firebase Storage reference through GlideApp and center-crops it into the card.
     */
    private fun loadImage(reference: StorageReference, imageView: AppCompatImageView) {
        GlideApp.with(requireContext())
                .load(reference)
                .transform(MultiTransformation(CenterCrop()))
                .into(imageView)
    }

    /**
     * Clears every binding and restores the unbind icons, but leaves answersLeft, answersRight and
     * selectedLeft as they are. The view?. lookups skip the icons when there is no view, but
     * updateAnswersPositions then calls requireView.
     */
    fun reset() {
        for (i in 1..4) {
            this.bindedBinders[i-1] = false
            view?.findViewById<AppCompatImageView>(binderUnbindButtonId(i))?.setImageResource(R.drawable.answer_unbind_button)
        }
        this.answerChecked = false
        updateAnswersPositions()
    }

    /**
     * Sets a binder row's height to the width of one unbound card, half the screen width after
     * three round margins. For example, a 1080 px screen with a 40 px margin gives (1080 - 3×40) /
     * 2 = 480 px.
     */
    private fun updateSizeBinder(constraintSet: ConstraintSet, binderNum: Int) {
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)

        val roundMargin = resources.getDimension(R.dimen.round_margin).toInt()
        val maxWidth = (displayMetrics.widthPixels - roundMargin * 3) / 2

        constraintSet.constrainHeight(binderId(binderNum), maxWidth)
    }

    /**
     * A card in a bound row shrinks by two small margins, e.g. 480 - 2×8 = 464 px, so it matches
     * the inner right card. Its mask always gets the same size as the card.
     */
    private fun updateSizeLeftAnswer(constraintSet: ConstraintSet, answerNum: Int, binderNum: Int) {
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)

        val roundMargin = resources.getDimension(R.dimen.round_margin).toInt()
        val roundSmallMargin = resources.getDimension(R.dimen.round_small_margin).toInt()
        var maxWidth = (displayMetrics.widthPixels - roundMargin * 3) / 2

        if(this.bindedBinders[binderNum - 1]) {
            maxWidth -= roundSmallMargin * 2
        }

        constraintSet.constrainHeight(leftAnswerId(answerNum), maxWidth)
        constraintSet.constrainWidth(leftAnswerId(answerNum), maxWidth)

        constraintSet.constrainHeight(leftAnswerMaskId(answerNum), maxWidth)
        constraintSet.constrainWidth(leftAnswerMaskId(answerNum), maxWidth)
    }

    /**
     * Right cards always use the compressed size (464 px in the example above), and their holder
     * frame adds the two small margins back (480 px). An unbound right card therefore sits inset
     * in a frame as large as an unbound left card.
     */
    private fun updateSizeRightAnswer(constraintSet: ConstraintSet, answerNum: Int) {
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)

        val roundMargin = resources.getDimension(R.dimen.round_margin).toInt()
        val roundSmallMargin = resources.getDimension(R.dimen.round_small_margin).toInt()

        val compressedWidth = (displayMetrics.widthPixels - roundMargin * 3) / 2 - roundSmallMargin * 2
        val holderWidth = compressedWidth + 2 * roundSmallMargin

        constraintSet.constrainHeight(rightAnswerId(answerNum), compressedWidth)
        constraintSet.constrainWidth(rightAnswerId(answerNum), compressedWidth)

        constraintSet.constrainHeight(rightAnswerHolderId(answerNum), holderWidth)
        constraintSet.constrainWidth(rightAnswerHolderId(answerNum), holderWidth)
    }

    /**
     * Shows the answer button exactly when all four rows are bound and hides it otherwise; it runs
     * after every bind and unbind.
     */
    private fun onPairedChanged() {
        var countBinded = 0
        for (binded in this.bindedBinders) {
            if (binded) {
                countBinded++
            }
        }
        if (countBinded == 4) {
            requireView().findViewById<AppCompatButton>(R.id.answer).visibility = View.VISIBLE
        } else {
            requireView().findViewById<AppCompatButton>(R.id.answer).visibility = View.GONE
        }
    }

    /**
     * Tapping an unbound left card selects it, or deselects it if it was already selected; tapping
     * a bound one unbinds its whole row.
     */
    private fun onLeftClick(leftAnswer: Int) {
        if (this.answerChecked) {
            return
        }

        // The card is looked up by answerNum, because a card's row no longer matches its number
        // once pairs have been moved.
        val binder = binderWithLeftAnswer(leftAnswer)

        if (!this.bindedBinders[binder - 1]) {
            this.selectedLeft = if (selectedLeft == leftAnswer) 0 else leftAnswer
            updateAnswersPositions()
        } else if (this.bindedBinders[binderWithLeftAnswer(leftAnswer) - 1]) {
            this.unbind(binder)
            updateAnswersPositions()
        }
    }

    /**
     * With a left card selected, tapping an unbound right card pairs the two into the first free
     * row and clears the selection. Tapping a bound right card unbinds its row, and any other tap
     * does nothing.
     */
    private fun onRightClick(rightAnswer: Int) {
        if (this.answerChecked) {
            return
        }

        val binder = binderWithRightAnswer(rightAnswer)

        // The selected left card is already known to be unbound, so only the right card's row is
        // checked here.
        if (this.selectedLeft in 1..4 && !this.bindedBinders[binderWithRightAnswer(rightAnswer) - 1]) {
            this.makeBind(this.selectedLeft, rightAnswer)
            this.selectedLeft = 0
            updateAnswersPositions()
        } else if (this.bindedBinders[binderWithRightAnswer(rightAnswer) - 1]) {
            this.unbind(binder)
            updateAnswersPositions()
        }
    }

    private fun onUnbindButtonClick(binderNum: Int) {
        if (this.answerChecked) {
            return
        }

        if (this.bindedBinders[binderNum - 1]) {
            this.unbind(binderNum)
            updateAnswersPositions()
        }
    }

    /**
     * answerNum is not read here; tapping any mask only cancels the current selection.
     */
    private fun onMaskClick(answerNum: Int) {
        if (this.answerChecked) {
            return
        }

        selectedLeft = 0
        updateAnswersPositions()
    }

    /**
     * A row is correct when it is bound and its left and right cards share an answerNum, e.g.
     * answerB (2) beside answer2. Rows outside 1..4 count as wrong.
     */
    private fun isPairCorrect(pairNum: Int): Boolean {
        if (pairNum < 1 || pairNum > 4) {
            return false
        }

        if (this.bindedBinders[pairNum - 1]) {
            if (answersLeft[pairNum - 1].answerNum == answersRight[pairNum - 1].answerNum) {
                return true
            }
        }

        return false
    }

    /**
     * Returns the 1-based row holding the left card, or -1 if no row holds it; callers subtract 1
     * and index bindedBinders directly.
     */
    private fun binderWithLeftAnswer(answerNum: Int): Int {
        for (i in 0..3) {
            if (this.answersLeft[i].answerNum == answerNum) {
                return i + 1
            }
        }
        return -1
    }

    /**
     * Mirrors binderWithLeftAnswer for the right column.
     */
    private fun binderWithRightAnswer(answerNum: Int): Int {
        for (i in 0..3) {
            if (this.answersRight[i].answerNum == answerNum) {
                return i + 1
            }
        }
        return -1
    }

    /**
     * Because bound rows form a leading run, this equals the number of bound rows plus one, or -1
     * when all four are bound.
     */
    private fun firstUnpairedBinder(): Int {
        for (i in 0..3) {
            if (!this.bindedBinders[i]) {
                return i + 1
            }
        }

        return -1
    }

    /**
     * answerNum picks the card view (1..4 is A..D on the left and answer1..answer4 on the right).
     * startBinder is the row the shuffle gave the card, which unbind uses to put released cards
     * back in that order.
     */
    class Answer(var startBinder: Int, var answerNum: Int)

    /**
     * Shuffles the two columns independently and runs on every onViewCreated, so a recreated view
     * gets a fresh arrangement. For example, numsLeft [3,1,4,2] puts answerC in row 1 with
     * startBinder 1.
     */
    private fun initAnswersPositions() {
        val numsLeft = mutableListOf<Int>(1, 2, 3, 4)
        val numsRight = mutableListOf<Int>(1, 2, 3, 4)

        Collections.shuffle(numsLeft)
        Collections.shuffle(numsRight)

        for (i in 0..3) {
            this.answersLeft[i] = Answer(i+1, numsLeft[i])
        }

        for (i in 0..3) {
            this.answersRight[i] = Answer(i+1, numsRight[i])
        }
    }
    /**
     * Cloning the live layout keeps every constraint not touched here; each card is then
     * reattached to its row's binder and resized.
     */
    private fun updateAnswersPositions() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.answersLayout))

        val answerDefaultElevation = resources.getDimension(R.dimen.elevation_normal)
        val answerDraggingElevation = resources.getDimension(R.dimen.elevation_click)

        // The selected left card is lifted; the loop below skips it when clearing elevations, so
        // the lift survives.
        if (this.selectedLeft > 0) {
            constraintSet.setElevation(leftAnswerId(this.selectedLeft), answerDraggingElevation)
        }

        // Bound left cards keep normal elevation, while idle unbound ones lie flat.
        for (i in 0..3) {
            if (this.bindedBinders[i]) {
                constraintSet.setElevation(leftAnswerId(answersLeft[i].answerNum), answerDefaultElevation)
            } else if (selectedLeft != answersLeft[i].answerNum) {
                constraintSet.setElevation(leftAnswerId(answersLeft[i].answerNum), 0f)
            }
        }

        // Left cards hang off each binder's left edge and right cards off its right edge, so a
        // pair sits on either side of its binder.
        for (i in 0..3) {
            val binderNum = i + 1
            val answerNum = answersLeft[i].answerNum

            moveLeftAnswer(constraintSet, answerNum, binderNum)
            updateSizeLeftAnswer(constraintSet, answersLeft[i].answerNum, binderNum)
        }
        for (i in 0..3) {
            val binderNum = i + 1
            val answerNum = answersRight[i].answerNum

            moveRightAnswer(constraintSet, answerNum, binderNum)
            updateSizeRightAnswer(constraintSet, answersRight[i].answerNum)
        }
        for (binderNum in 1..4) {
            updateSizeBinder(constraintSet, binderNum)
        }

        // The unbind button is visible only on bound rows.
        for (i in 0..3) {
            if (this.bindedBinders[i]) {
                constraintSet.setVisibility(binderUnbindButtonId(i + 1), View.VISIBLE)
            } else {
                constraintSet.setVisibility(binderUnbindButtonId(i + 1), View.INVISIBLE)
            }
        }

        // animate the layout change
        val autoTransition = AutoTransition()
        // beginDelayedTransition has to run before applyTo, so the constraint changes animate over
        // 200 ms instead of jumping.
        autoTransition.duration = 200
        autoTransition.interpolator = AccelerateDecelerateInterpolator()
        TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.answersLayout), autoTransition)
        constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.answersLayout))
    }

    /**
     * Attaches a right card to the right of its binder. A bound card sits flush, and its holder
     * frame and select button are hidden. An unbound card is inset by margins inside its visible
     * holder, and the select button and highlighted frame line appear only while a left card is
     * selected.
     */
    private fun moveRightAnswer(constraintSet: ConstraintSet, answerNum: Int, binderNum: Int) {
        val rightAnswerId = rightAnswerId(answerNum)
        val binderId = binderId(binderNum)
        val rightAnswerHolderId = rightAnswerHolderId(answerNum)

        constraintSet.clear(rightAnswerId, ConstraintSet.LEFT)
        constraintSet.clear(rightAnswerId, ConstraintSet.TOP)
        constraintSet.connect(rightAnswerId, ConstraintSet.LEFT, binderId, ConstraintSet.RIGHT)
        constraintSet.connect(rightAnswerId, ConstraintSet.TOP, binderId, ConstraintSet.TOP)

        if (bindedBinders[binderNum - 1]) {
            constraintSet.setMargin(rightAnswerId, ConstraintSet.START, 0)
            constraintSet.setMargin(rightAnswerId, ConstraintSet.TOP, 0)

            constraintSet.setVisibility(rightAnswerHolderId, View.INVISIBLE)
            constraintSet.setVisibility(rightAnswerSelectButtonId(answerNum), View.INVISIBLE)
        } else {
            val sideMargin = resources.getDimension(R.dimen.round_margin_small).toInt()
            val topMargin = resources.getDimension(R.dimen.round_top_margin).toInt()

            constraintSet.setMargin(rightAnswerId, ConstraintSet.START, sideMargin)
            constraintSet.setMargin(rightAnswerId, ConstraintSet.TOP, topMargin)

            constraintSet.setVisibility(rightAnswerHolderId, View.VISIBLE)

            if (this.selectedLeft > 0) {
                constraintSet.setVisibility(rightAnswerSelectButtonId(answerNum), View.VISIBLE)
                // These FrameView properties are set on the live view, not through the
                // ConstraintSet, so they change at once rather than with the animated transition.
                view?.findViewById<FrameView>(rightAnswerHolderId)?.lineActive = true
                view?.findViewById<FrameView>(rightAnswerHolderId)?.lineColor = resources.getColor(R.color.mainColor, null)
            } else {
                constraintSet.setVisibility(rightAnswerSelectButtonId(answerNum), View.INVISIBLE)
                view?.findViewById<FrameView>(rightAnswerHolderId)?.lineActive = false
                view?.findViewById<FrameView>(rightAnswerHolderId)?.lineColor = resources.getColor(R.color.inactiveColor, null)
            }
        }
    }

    /**
     * Attaches a left card to the left of its binder. A bound card drops its end margin and takes
     * the round top margin. An unbound card keeps a round margin gap, and its mask shows only when
     * another left card is selected.
     */
    private fun moveLeftAnswer(constraintSet: ConstraintSet, answerNum: Int, binderNum: Int) {
        val leftAnswerId = leftAnswerId(answerNum)
        val binderId = binderId(binderNum)

        constraintSet.clear(leftAnswerId, ConstraintSet.RIGHT)
        constraintSet.clear(leftAnswerId, ConstraintSet.TOP)
        constraintSet.connect(leftAnswerId, ConstraintSet.RIGHT, binderId, ConstraintSet.LEFT)
        constraintSet.connect(leftAnswerId, ConstraintSet.TOP, binderId, ConstraintSet.TOP)

        // Equals bindedBinders[binderNum - 1], since the caller passes the row that holds
        // answerNum.
        if (bindedBinders[binderWithLeftAnswer(answerNum) - 1]) {
            constraintSet.setMargin(leftAnswerId, ConstraintSet.END, 0)
            constraintSet.setMargin(leftAnswerId, ConstraintSet.TOP, resources.getDimension(R.dimen.round_top_margin).toInt())
            constraintSet.setVisibility(leftAnswerMaskId(answerNum), View.INVISIBLE)
        } else {
            constraintSet.setMargin(leftAnswerId, ConstraintSet.END, resources.getDimension(R.dimen.round_margin).toInt())
            constraintSet.setMargin(leftAnswerId, ConstraintSet.TOP, 0)

            if (this.selectedLeft > 0) {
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
     * Moves the chosen left and right cards into the first free row and marks that row bound.
     * Removing and reinserting shifts the cards in between by one: with rows [a,b,c,d], a left
     * card in row 4 bound into row 2 gives [a,d,b,c]. Callers pass only unbound cards, so a free
     * row exists.
     */
    private fun makeBind(leftAnswer: Int, rightAnswer: Int) {
        val leftBinder = binderWithLeftAnswer(leftAnswer)
        val rightBinder = binderWithRightAnswer(rightAnswer)

        val binder = firstUnpairedBinder()

        if (leftBinder != binder) {
            val answer = this.answersLeft[leftBinder - 1]
            this.answersLeft.remove(answer)
            this.answersLeft.add(binder - 1, answer)
        }

        if (rightBinder != binder) {
            val answer = this.answersRight[rightBinder - 1]
            this.answersRight.remove(answer)
            this.answersRight.add(binder - 1, answer)
        }

        bindedBinders[binder - 1] = true

        onPairedChanged()
    }

    /**
     * Frees a bound row while keeping the remaining pairs in a leading run. The last bound row is
     * marked free, and the released cards move into it or further down among the free cards. Each
     * column is moved separately.
     */
    private fun unbind(binderNum: Int) {
        val firstUnpairedBinder = firstUnpairedBinder()

        val answerLeft = this.answersLeft[binderNum - 1]
        val answerRight = this.answersRight[binderNum - 1]

        // When all four rows are bound, the released cards go to row 4, which becomes free; e.g.
        // unbinding row 2 turns [a,b,c,d] into [a,c,d,b].
        if (firstUnpairedBinder == -1) {
            if (binderNum == firstUnpairedBinder) {
                this.bindedBinders[binderNum - 1] = false
            } else {
                this.answersLeft.remove(answerLeft)
                this.answersLeft.add(3, answerLeft)

                this.answersRight.remove(answerRight)
                this.answersRight.add(3, answerRight)

                this.bindedBinders[3] = false
            }
        } else {
            // With first free row k, row k-1 is the last bound row and is freed. k is at least 2
            // here, because the row being unbound is bound and bound rows lead.
            bindedBinders[firstUnpairedBinder -  1 - 1] = false

            // If the released card started before the card now in row k, it moves into the freed
            // row k-1.
            if (firstUnpairedBinder != 1) {
                val lastBindedLeft = this.answersLeft[firstUnpairedBinder - 1]
                if (answerLeft.startBinder < lastBindedLeft.startBinder)
                {
                    this.answersLeft.remove(answerLeft)
                    this.answersLeft.add(firstUnpairedBinder - 1 - 1, answerLeft)
                }

                val lastBindedRight = this.answersRight[firstUnpairedBinder - 1]
                if (answerRight.startBinder < lastBindedRight.startBinder)
                {
                    this.answersRight.remove(answerRight)
                    this.answersRight.add(firstUnpairedBinder - 1 - 1, answerRight)
                }
            }

            // move the released answers back in order of their starting binders
            for (i in firstUnpairedBinder..4) {
                // Walks the free rows from k and pushes the released card below each card with a
                // smaller startBinder. Example: rows 1 and 2 are bound (k=3), and row 1 is unbound
                // with left card p (start 3), r (start 2) in row 3 and s (start 4) in row 4. Row 2
                // is freed, p skips the first move, passes r and lands at index 2, giving [q, r,
                // p, s] with only q bound.
                val answerAt = this.answersLeft[i - 1]
                if (answerLeft.startBinder > answerAt.startBinder) {
                    this.answersLeft.remove(answerLeft)
                    this.answersLeft.add(i - 1, answerLeft)
                }
            }

            // The right column repeats the same walk with the released right card.
            for (i in firstUnpairedBinder..4) {
                val answerAt = this.answersRight[i - 1]
                if (answerRight.startBinder > answerAt.startBinder) {
                    this.answersRight.remove(answerRight)
                    this.answersRight.add(i - 1, answerRight)
                }
            }
        }

        onPairedChanged()
    }


    /**
     * Maps a row number 1..4 to its binder view ID and any other number to -1; the functions below
     * map numbers to the other per-slot views the same way.
     */
    private fun binderId(number: Int): Int {
        return when(number) {
            1 -> R.id.binder1
            2 -> R.id.binder2
            3 -> R.id.binder3
            4 -> R.id.binder4
            else -> -1
        }
    }

    private fun binderUnbindButtonId(number: Int): Int {
        return when(number) {
            1 -> R.id.binder1UnbindButton
            2 -> R.id.binder2UnbindButton
            3 -> R.id.binder3UnbindButton
            4 -> R.id.binder4UnbindButton
            else -> -1
        }
    }

    /**
     * Left card IDs are indexed by answerNum (1..4 to A..D), not by row.
     */
    private fun leftAnswerId(number: Int): Int {
        return when(number) {
            1 -> R.id.answerA
            2 -> R.id.answerB
            3 -> R.id.answerC
            4 -> R.id.answerD
            else -> -1
        }
    }

    private fun leftAnswerMaskId(number: Int): Int {
        return when(number) {
            1 -> R.id.answerAMask
            2 -> R.id.answerBMask
            3 -> R.id.answerCMask
            4 -> R.id.answerDMask
            else -> -1
        }
    }

    /**
     * Holder, card and select button IDs are indexed by the right card's answerNum.
     */
    private fun rightAnswerHolderId(number: Int): Int {
        return when(number) {
            1 -> R.id.answer1Holder
            2 -> R.id.answer2Holder
            3 -> R.id.answer3Holder
            4 -> R.id.answer4Holder
            else -> -1
        }
    }

    private fun rightAnswerId(number: Int): Int {
        return when(number) {
            1 -> R.id.answer1
            2 -> R.id.answer2
            3 -> R.id.answer3
            4 -> R.id.answer4
            else -> -1
        }
    }

    private fun rightAnswerSelectButtonId(number: Int): Int {
        return when(number) {
            1 -> R.id.answer1SelectButton
            2 -> R.id.answer2SelectButton
            3 -> R.id.answer3SelectButton
            4 -> R.id.answer4SelectButton
            else -> -1
        }
    }

    /**
     * Rebuilds the solved state. After reset, answerNum is rewritten so that row i+1 takes card
     * view i+1 on both sides, and the rows are bound in order. binderWithLeftAnswer returns the
     * first match, and earlier rows already hold 1..i, so each lookup finds row i+1 and makeBind
     * moves nothing. startBinder values stay unchanged.
     */
    override fun showCorrectAnswer() {

        this.reset()

        listener.correctAnswer()
        for (i in 0..3) {
            answersLeft[i].answerNum = i + 1
            answersRight[i].answerNum = i + 1
            makeBind(i + 1, i + 1)
        }

        this.updateAnswersPositions()

        requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).visibility = View.GONE
        requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = View.GONE
        // The fourth makeBind made onPairedChanged show the answer button, so it has to be hidden
        // after the loop.
        requireView().findViewById<AppCompatButton>(R.id.answer).visibility = View.GONE
        requireView().findViewById<AppCompatButton>(R.id.hintButton).visibility = View.GONE
        requireView().findViewById<AppCompatButton>(R.id.nextButton).visibility = View.VISIBLE

        // Always true after the loop above, so every row is marked correct; the !! lookups require
        // the view to exist.
        val isAllBinded = this.bindedBinders.all { b -> b }

        if (isAllBinded) {
            answerChecked = true

            for (i in 1..4) {
                if (isPairCorrect(i)) {
                    view?.findViewById<AppCompatImageView>(binderUnbindButtonId(i))!!.setImageResource(R.drawable.answer_correct)
                } else {
                    view?.findViewById<AppCompatImageView>(binderUnbindButtonId(i))!!.setImageResource(R.drawable.answer_incorrect)
                }
            }
        }
    }

    /**
     * Row order per column, where index i is row i+1. initAnswersPositions replaces these ordered
     * defaults before the first layout.
     */
    private var answersLeft: MutableList<Answer> = mutableListOf<Answer>(Answer(1,1), Answer(2,2), Answer(3,3), Answer(4,4))
    private var answersRight: MutableList<Answer> = mutableListOf<Answer>(Answer(1,1), Answer(2,2), Answer(3,3), Answer(4,4))

    companion object {
        // Hands question and listener straight to fields instead of a Bundle. A fragment the
        // system recreates without this call has neither, and onViewCreated stops early.
        fun newInstance(question: Question8, listener: AnswerListener, showSkip: Boolean, isCompleted: Boolean): Question8Fragment {
            val fragment = Question8Fragment()
            fragment.question = question
            fragment.listener = listener
            fragment.isCompleted = isCompleted
            fragment.isShowSkip = showSkip

            return fragment
        }
    }
}
