/*
 * Shows a multiple-choice question with one image and four check boxes, where the user must tick
 * every correct answer before pressing the answer button. The newInstance factory fills the
 * question, listener and flags, and onViewCreated reads them to load the image, fill the texts and
 * attach the click handlers. A shared checked-change listener keeps the answer button and box
 * styles in step with the ticks. A submit goes through isCorrectAnswer and then to
 * showCorrectAnswer or onIncorrectAnswer, and every outcome is reported to the AnswerListener.
 */
package wta.com.picatrebax.fragment

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import wta.com.picatrebax.R
import wta.com.picatrebax.firesrore.models.blocks.ImageBlockItem
import wta.com.picatrebax.firesrore.models.question.Question4
import wta.com.picatrebax.listener.AnswerListener
import wta.com.picatrebax.listener.IQuestionFragment
import wta.com.picatrebax.tools.GlideApp
import wta.com.picatrebax.tools.alignHeightTexViewsToTheLargest

class Question4Fragment : Fragment(), IQuestionFragment {

    companion object {

        /**
         * The values are stored in plain fields and not in an arguments bundle, so they exist only
         * on this instance.
         */
        fun newInstance(
            question: Question4, listener: AnswerListener,
            showSkip: Boolean, isCompleted: Boolean
        ): Question4Fragment {
            val fragment = Question4Fragment()
            fragment.question = question
            fragment.listener = listener
            fragment.isCompleted = isCompleted
            fragment.isShowSkip = showSkip
            return fragment
        }
    }

    lateinit var question: Question4
    lateinit var listener: AnswerListener
    var isCompleted = false
    var isShowSkip = false
    /**
     * Each of these properties calls findViewById on every access, so the lookup runs each time
     * one is read.
     */
    private val View.questionName get() = findViewById<TextView>(R.id.questionName)
    private val View.imageView get() = findViewById<AppCompatImageView>(R.id.imageView)
    private val View.firstAnswer get() = findViewById<AppCompatCheckBox>(R.id.firstAnswer)
    private val View.secondAnswer get() = findViewById<AppCompatCheckBox>(R.id.secondAnswer)
    private val View.thirdAnswer get() = findViewById<AppCompatCheckBox>(R.id.thirdAnswer)
    private val View.fourthAnswer get() = findViewById<AppCompatCheckBox>(R.id.fourthAnswer)
    private val View.answer get() = findViewById<AppCompatButton>(R.id.answer)
    private val View.skipContainer get() = findViewById<LinearLayout>(R.id.skipContainer)
    private val View.skipButton get() = findViewById<AppCompatButton>(R.id.skipButton)
    private val View.hintButton get() = findViewById<AppCompatButton>(R.id.hintButton)
    private val View.tryAgainButton get() = findViewById<AppCompatButton>(R.id.tryAgainButton)
    private val View.nextButton get() = findViewById<AppCompatButton>(R.id.nextButton)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_question4, container, false)
        // Posting defers the height alignment of the four answer boxes until after the current
        // message, once the inflated view has been attached and laid out.
        view.post {
            val context = requireContext()
            context.alignHeightTexViewsToTheLargest(
                requireView().firstAnswer,
                requireView().secondAnswer,
                requireView().thirdAnswer,
                requireView().fourthAnswer
            )
        }
        return view
    }

    private fun applyCorrectAnswerStyle(answerButton: AppCompatCheckBox) {
        answerButton.background = ResourcesCompat.getDrawable(
            resources,
            R.drawable.checkable_answer_correct_background,
            null
        )
        answerButton.setTextColor(ResourcesCompat.getColor(resources, R.color.forTitle, null))
    }

    private fun applyIncorrectAnswerStyle(answerButton: AppCompatCheckBox) {
        answerButton.background = ResourcesCompat.getDrawable(
            resources,
            R.drawable.checkable_answer_incorrect_background, null
        )
        answerButton.setTextColor(ResourcesCompat.getColor(resources, R.color.forTitle, null))
    }

    /**
     * Unlike the other styles, this one dims the text with inactiveColor, marking boxes that take
     * no part in the shown result.
     */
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
        answerButton.background = ResourcesCompat.getDrawable(
            resources,
            R.drawable.checkable_answer_selected_background,
            null
        )
        answerButton.setTextColor(ResourcesCompat.getColor(resources, R.color.forTitle, null))
    }

    /**
     * Maps the answer numbers "1" to "4", the form used in question.rightAnswers, to their check
     * boxes; any other value, null included, gives null.
     */
    private fun getAnswerView(answerNum: String?): AppCompatCheckBox? {
        return when (answerNum) {
            "1" -> requireView().firstAnswer
            "2" -> requireView().secondAnswer
            "3" -> requireView().thirdAnswer
            "4" -> requireView().fourthAnswer
            else -> null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Skip visibility is set before the early return, so it applies even when no question was
        // given.
        requireView().skipContainer.visibility = if (isShowSkip) View.VISIBLE else View.GONE

        // When the fragment is created without newInstance, question is never set, so the rest of
        // the setup is skipped and the view stays empty.
        if (!this::question.isInitialized) {
            return
        }
        val displayMetrics = DisplayMetrics()
        val windowManager = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels

        val reference = question.imageReference.toString()
        // The image size is read from the reference name, so the placeholder can take the final
        // image's proportions before loading.
        val imageSize = ImageBlockItem.getImageSizeFromName(reference)
        var actualImageSize = Size(width, width)
        // Size(0, 0) signals that no size could be read from the name, so the square default is
        // kept, as it is for a size with either side 0.
        if (imageSize.width != 0 && imageSize.height != 0) {
            // Example: a name giving 800 by 600 on a 1080-pixel-wide screen gives a ratio of 0.75
            // and a size of 1080 by 810.
            val aspectRatio = imageSize.height.toFloat() / imageSize.width
            actualImageSize =
                Size(actualImageSize.width, (actualImageSize.width * aspectRatio).toInt())
        }

        // The skeleton drawable is drawn into a bitmap of the computed size, so the placeholder
        // fills the same area as the loaded image.
        val placeholder = BitmapDrawable(
            context?.resources,
            context?.resources?.getDrawable(R.drawable.no_image_skeleton)
                ?.toBitmap(actualImageSize.width, actualImageSize.height)
        )

        GlideApp.with(requireContext())
            .load(question.imageReference)
            .placeholder(placeholder)
            .transition(DrawableTransitionOptions.withCrossFade(1000))
            .into(requireView().imageView)


        // Shared by all four boxes, so any tick or untick restyles every box, and the answer
        // button shows only while at least one box is ticked.
        val checkedListener = CompoundButton.OnCheckedChangeListener { _, _ ->
            if (!requireView().firstAnswer.isChecked
                && !requireView().secondAnswer.isChecked
                && !requireView().thirdAnswer.isChecked
                && !requireView().fourthAnswer.isChecked
            )
                requireView().answer.visibility = View.GONE
            else requireView().answer.visibility = View.VISIBLE
            for (i in 1..4) {
                val answerView = getAnswerView(i.toString())
                if (answerView != null && answerView.isChecked)
                    applySelectAnswerStyle(answerView)
                else applyDefaultAnswerStyle(answerView!!)
            }
        }

        // The fixed instruction to mark all correct answers goes on a new line under the localized
        // question text.
        requireView().questionName.text =
            question.localizedQuestion() + "\n" + getString(R.string.mark_all_correct_answers)
        requireView().firstAnswer.text = question.localizedAnswer1()
        requireView().secondAnswer.text = question.localizedAnswer2()
        requireView().thirdAnswer.text = question.localizedAnswer3()
        requireView().fourthAnswer.text = question.localizedAnswer4()


        requireView().firstAnswer.setOnCheckedChangeListener(checkedListener)

        requireView().secondAnswer.setOnCheckedChangeListener(checkedListener)

        requireView().thirdAnswer.setOnCheckedChangeListener(checkedListener)

        requireView().fourthAnswer.setOnCheckedChangeListener(checkedListener)


        // Disabling the button first stops a second tap from sending the answer twice before it is
        // hidden.
        requireView().answer.setOnClickListener {
            requireView().answer.isEnabled = false
            if (isCorrectAnswer()) {
                showCorrectAnswer()
                requireView().skipButton.visibility = View.GONE
                listener.sendAnswer(true)
            } else {
                onIncorrectAnswer()
                requireView().tryAgainButton.visibility = View.VISIBLE
                requireView().skipButton.visibility = View.VISIBLE
                listener.sendAnswer(false)
            }
            requireView().answer.visibility = View.GONE
            requireView().hintButton.visibility = View.GONE
        }

        requireView().skipButton.setOnClickListener {
            requireView().skipButton.visibility = View.GONE
            listener.skip()
        }

        requireView().hintButton.setOnClickListener {
            listener.showHint()
        }

        // Disabled after one tap so the listener gets the completion flag only once.
        requireView().nextButton.setOnClickListener {
            requireView().skipButton.visibility = View.GONE
            requireView().nextButton.isEnabled = false
            listener.sendAnswer(true, isCompleted)
        }

        // Unticking each box fires checkedListener, which hides the answer button once all are
        // clear; the button is re-enabled here but only shows again after a new tick.
        requireView().tryAgainButton.setOnClickListener {
            requireView().answer.isEnabled = true
            for (i in 1..4) {
                getAnswerView(i.toString())?.isChecked = false
                applyDefaultAnswerStyle(getAnswerView(i.toString())!!)
                getAnswerView(i.toString())?.isEnabled = true
            }
            requireView().skipButton.visibility = View.GONE
            requireView().hintButton.visibility = View.VISIBLE
            requireView().tryAgainButton.visibility = View.GONE
            listener.tryAgain()
        }

        // An already-completed question opens straight into the solved state, after all listeners
        // are attached.
        if (isCompleted) showCorrectAnswer()
    }

    /**
     * Checked numbers are collected in ascending order and compared with rightAnswers using ==.
     * For lists this is element by element, so order and duplicates count: ticking 1 and 3 gives
     * ["1", "3"], which matches ["1", "3"] but not ["3", "1"].
     */
    private fun isCorrectAnswer(): Boolean {

        val checkedAnswers = mutableListOf<String>()
        if (requireView().firstAnswer.isChecked) checkedAnswers.add("1")
        if (requireView().secondAnswer.isChecked) checkedAnswers.add("2")
        if (requireView().thirdAnswer.isChecked) checkedAnswers.add("3")
        if (requireView().fourthAnswer.isChecked) checkedAnswers.add("4")
        if (checkedAnswers == question.rightAnswers) return true

        return false
    }

    /**
     * Marks ticked boxes as wrong and the rest as unselected, then disables all four, so nothing
     * can change until try again re-enables them.
     */
    fun onIncorrectAnswer() {
        for (i in 1..4) {
            val answerView = getAnswerView(i.toString())
            if (answerView != null && answerView.isChecked)
                applyIncorrectAnswerStyle(answerView)
            else {
                applyUnselectedAnswerStyle(answerView!!)
            }
            answerView!!.isEnabled = false
        }
    }


    /**
     * Clears every box first, so that afterwards only the right answers are ticked, whatever the
     * user chose.
     */
    override fun showCorrectAnswer() {
        requireView().firstAnswer.isChecked = false
        requireView().secondAnswer.isChecked = false
        requireView().thirdAnswer.isChecked = false
        requireView().fourthAnswer.isChecked = false
        listener.correctAnswer()
        // Entries outside "1" to "4" give no view and are ignored; each tick also fires
        // checkedListener, which may show the answer button again.
        for (item in question.rightAnswers) {
            getAnswerView(item)?.isChecked = true
        }
        // This loop runs after the ticks, so its correct and unselected styles replace the ones
        // checkedListener applied on each change.
        for (i in 1..4) {
            val answerView = getAnswerView(i.toString())
            if (answerView != null && answerView.isChecked)
                applyCorrectAnswerStyle(answerView)
            else {
                applyUnselectedAnswerStyle(answerView!!)
            }
            answerView!!.isEnabled = false
        }
        requireView().hintButton.visibility = View.GONE
        // Hiding comes after the ticks above because checkedListener makes the answer button
        // visible whenever a box is ticked.
        requireView().answer.visibility = View.GONE
        requireView().tryAgainButton.visibility = View.GONE
        requireView().nextButton.visibility = View.VISIBLE
    }
}
