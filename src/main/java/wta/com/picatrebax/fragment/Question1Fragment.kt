/*
 * Shows one four-choice picture question and runs the answer flow around it. newInstance fills the
 * fields before the fragment is shown, and onViewCreated reads them to fill the texts, load the
 * picture and wire the buttons. Checking a choice runs a single shared listener that compares the
 * choice with question.rightAnswer. A match goes through showCorrectAnswer, which tells the
 * AnswerListener and locks the choices. A mismatch marks the choice as wrong and offers Try again
 * and skip, and Try again unchecks and re-enables everything. showCorrectAnswer sets the
 * isShowCorrect flag so that the listener ignores its own check changes.
 */
package wta.com.picatrebax.fragment

import android.annotation.SuppressLint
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
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import wta.com.picatrebax.R
import wta.com.picatrebax.firesrore.models.blocks.ImageBlockItem
import wta.com.picatrebax.firesrore.models.question.Question1
import wta.com.picatrebax.listener.AnswerListener
import wta.com.picatrebax.listener.IQuestionFragment
import wta.com.picatrebax.listener.OneTwoListener
import wta.com.picatrebax.tools.GlideApp
import wta.com.picatrebax.tools.alignHeightTexViewsToTheLargest

/**
 * Reports results only through AnswerListener and the optional OneTwoListener; it keeps no answer
 * state except the radio buttons' checked flags.
 */
class Question1Fragment : Fragment(), IQuestionFragment {

    lateinit var question: Question1
    lateinit var listener: AnswerListener
    /**
     * When true, onViewCreated shows the correct answer at once, and the Next button passes this
     * value to sendAnswer.
     */
    var isCompleted: Boolean = false
    /**
     * Set only while showCorrectAnswer changes checked states, so the shared checked listener
     * skips those changes.
     */
    var isShowCorrect: Boolean = false
    /**
     * Controls whether the skip row is shown when the view is created.
     */
    var isShowSkip: Boolean = false
    /**
     * Told only about a wrong choice that was actually checked; when null, wrong answers are not
     * reported.
     */
    var wrongListener: OneTwoListener? = null

    companion object {

        /**
         * The values are set straight on the instance rather than in arguments, so they exist only
         * on this object; a fragment made any other way keeps question uninitialized.
         */
        fun newInstance(question: Question1, listener: AnswerListener, showSkip: Boolean, isCompleted: Boolean): Question1Fragment {
            val fragment = Question1Fragment()
            fragment.question = question
            fragment.listener = listener
            fragment.isCompleted = isCompleted
            fragment.isShowSkip = showSkip
            return fragment
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_question1, container, false)
        // Deferred with post until the view is attached, so the four answer views handed over
        // below have been laid out.
        view.post {
            val context = requireContext()
            val responses = arrayOf<TextView>(
                    requireView().findViewById(R.id.firstAnswer),
                    requireView().findViewById(R.id.secondAnswer),
                    requireView().findViewById(R.id.thirdAnswer),
                    requireView().findViewById(R.id.fourthAnswer)
            )
            context.alignHeightTexViewsToTheLargest(*responses)

        }
        return view
    }

    /**
     * Maps "1" to "4" onto the four choices; any other string, "" included, gives null, which is
     * why the loops over 1..4 below can use !!.
     */
    private fun getAnswerView(answerNum: String): AppCompatRadioButton? {
        var answerView: AppCompatRadioButton? = null
        when (answerNum) {
            "1" -> answerView = requireView().findViewById(R.id.firstAnswer)
            "2" -> answerView = requireView().findViewById(R.id.secondAnswer)
            "3" -> answerView = requireView().findViewById(R.id.thirdAnswer)
            "4" -> answerView = requireView().findViewById(R.id.fourthAnswer)
        }
        return answerView
    }

    /**
     * Correct and incorrect styles differ only in background; both keep the normal title text
     * color.
     */
    private fun applyCorrectAnswerStyle(answerButton: AppCompatRadioButton){
        answerButton.background = ResourcesCompat.getDrawable(resources, R.drawable.checkable_answer_correct_background, null)
        answerButton.setTextColor(ResourcesCompat.getColor(resources, R.color.forTitle, null))
    }

    private fun applyIncorrectAnswerStyle(answerButton: AppCompatRadioButton){
        answerButton.background = ResourcesCompat.getDrawable(resources, R.drawable.checkable_answer_incorrect_background, null)
        answerButton.setTextColor(ResourcesCompat.getColor(resources, R.color.forTitle, null))
    }

    /**
     * The base background with inactive text color greys out the choices that are not the
     * highlighted one.
     */
    private fun applyUnselectedAnswerStyle(answerButton: AppCompatRadioButton){
        answerButton.background = ResourcesCompat.getDrawable(resources, R.drawable.checkable_answer_background, null)
        answerButton.setTextColor(ResourcesCompat.getColor(resources, R.color.inactiveColor, null))
    }

    /**
     * Restores the look a choice has before any answer: base background and normal text color.
     */
    private fun applyDefaultAnswerStyle(answerButton: AppCompatRadioButton){
        answerButton.background = ResourcesCompat.getDrawable(resources, R.drawable.checkable_answer_background, null)
        answerButton.setTextColor(ResourcesCompat.getColor(resources, R.color.forTitle, null))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val skipContainer = requireView().findViewById<LinearLayout>(R.id.skipContainer)

        // Set before the question check, so the skip row follows isShowSkip even when no question
        // was supplied.
        skipContainer.visibility = if (isShowSkip) View.VISIBLE else View.GONE

        // Without a question nothing else is bound, and the choices keep the layout's texts and
        // have no listeners.
        if (!this::question.isInitialized) {
            return
        }


        // One listener serves all four buttons, and it also fires when a button is unchecked, for
        // example by tryAgain, so it has to cope with an empty selection. showCorrectAnswer's own
        // changes are not answers and are passed over.
        val onCheckedListener = CompoundButton.OnCheckedChangeListener { _, _ ->
            if (isShowCorrect) return@OnCheckedChangeListener

            if (isCorrectAnswer()) {
                showCorrectAnswer()
                // Skip is hidden because the question is now answered.
                requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = View.GONE
            } else {
                // With nothing checked (try again), every answer goes back to the default style
                // and no wrong answer is reported.
                val hasSelectedAnswer = getCurrentChecked() != ""
                if(hasSelectedAnswer) {
                    // Example: with "3" checked and a different right answer, choice 3 gets the
                    // incorrect background, and 1, 2 and 4 are greyed.
                    for (i in 1..4) {
                        if (i.toString() == getCurrentChecked()) {
                            applyIncorrectAnswerStyle(getAnswerView(i.toString())!!)
                        }else{
                            applyUnselectedAnswerStyle(getAnswerView(i.toString())!!)
                        }
                    }
                }else {
                    for (i in 1..4) {
                        applyDefaultAnswerStyle(getAnswerView(i.toString())!!)
                    }
                }

                if (hasSelectedAnswer) wrongListener?.wrong()

                requireView().findViewById<AppCompatButton>(R.id.hintButton).visibility = View.GONE
                requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).visibility = View.VISIBLE
                // All choices stay disabled until Try again re-enables them, so a second guess
                // cannot be made without going through that button.
                requireView().findViewById<AppCompatRadioButton>(R.id.firstAnswer).isEnabled = false
                requireView().findViewById<AppCompatRadioButton>(R.id.secondAnswer).isEnabled = false
                requireView().findViewById<AppCompatRadioButton>(R.id.thirdAnswer).isEnabled = false
                requireView().findViewById<AppCompatRadioButton>(R.id.fourthAnswer).isEnabled = false

                requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = View.VISIBLE
            }
        }
        requireView().findViewById<TextView>(R.id.questionName).text = question.localizedTextQuestion()
        requireView().findViewById<AppCompatRadioButton>(R.id.firstAnswer).text = question.localizedAnswer1()
        requireView().findViewById<AppCompatRadioButton>(R.id.secondAnswer).text = question.localizedAnswer2()
        requireView().findViewById<AppCompatRadioButton>(R.id.thirdAnswer).text = question.localizedAnswer3()
        requireView().findViewById<AppCompatRadioButton>(R.id.fourthAnswer).text = question.localizedAnswer4()
        requireView().findViewById<AppCompatRadioButton>(R.id.firstAnswer).setOnCheckedChangeListener(onCheckedListener)
        requireView().findViewById<AppCompatRadioButton>(R.id.secondAnswer).setOnCheckedChangeListener(onCheckedListener)
        requireView().findViewById<AppCompatRadioButton>(R.id.thirdAnswer).setOnCheckedChangeListener(onCheckedListener)
        requireView().findViewById<AppCompatRadioButton>(R.id.fourthAnswer).setOnCheckedChangeListener(onCheckedListener)
        requireView().findViewById<AppCompatButton>(R.id.skipButton).setOnClickListener {
            requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = View.GONE
            listener.skip()
        }

        val displayMetrics = DisplayMetrics()
        (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                .defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels

        // The picture's proportions come from its reference name, so the space can be sized before
        // any pixels load.
        val imageSize = ImageBlockItem.getImageSizeFromName(question.imageReference.toString())

        var size = Size(width, width)

        // A 0x0 size marks a name without dimensions; a size with either side 0 keeps the square,
        // so the division below never uses a zero width nor gives a zero height.
        if (imageSize.width != 0 && imageSize.height != 0) {
            // Example: a name giving 800 wide by 600 high on a 1080-pixel-wide screen gives a
            // ratio of 0.75 and a size of 1080 by 810.
            val aspectRatio = imageSize.height.toFloat() / imageSize.width.toFloat()
            size = Size(size.width, (size.width * aspectRatio).toInt())
        }

        // The skeleton is rasterized at the computed size, so while loading the image view already
        // has the final picture's proportions.
        val skeleton = context?.resources?.getDrawable(R.drawable.no_image_skeleton)

        val bitmap = skeleton?.toBitmap(
                size.width,
                size.height)


        val placeholder = BitmapDrawable(context?.resources, bitmap)

        // Glide shows the placeholder until the picture arrives, then cross-fades to it over 1000
        // ms.
        GlideApp.with(requireContext()).load(question.imageReference)
                .placeholder(placeholder)
                .transition(DrawableTransitionOptions.withCrossFade(1000))
                .into(requireView().findViewById<AppCompatImageView>(R.id.imageView))



        requireView().findViewById<AppCompatButton>(R.id.hintButton).setOnClickListener {
            listener.showHint()
        }
        // Next is disabled after one press so that sendAnswer fires only once; the first argument
        // is always true here.
        requireView().findViewById<AppCompatButton>(R.id.nextButton).setOnClickListener {
            requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility = View.GONE
            requireView().findViewById<AppCompatButton>(R.id.nextButton).isEnabled = false
            listener.sendAnswer(true, isCompleted)
        }

        // Unchecking a checked choice fires the shared listener with nothing selected, which
        // applies default styles but also disables the choices and shows Try again and skip. The
        // re-enabling below has to come after this loop to undo that.
        requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).setOnClickListener {
            for (i in 1..4) {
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


        // Restoring a completed question also calls listener.correctAnswer through
        // showCorrectAnswer.
        if (isCompleted) {
            showCorrectAnswer()
        }

    }


    /**
     * Checks the choices in order 1 to 4 and returns the first checked one, so if several are
     * checked the lowest number wins; "" means none is checked.
     */
    private fun getCurrentChecked(): String {
        return when (true) {
            requireView().findViewById<AppCompatRadioButton>(R.id.firstAnswer).isChecked ->
                "1"
            requireView().findViewById<AppCompatRadioButton>(R.id.secondAnswer).isChecked ->
                "2"
            requireView().findViewById<AppCompatRadioButton>(R.id.thirdAnswer).isChecked ->
                "3"
            requireView().findViewById<AppCompatRadioButton>(R.id.fourthAnswer).isChecked ->
                "4"
            else -> {
                return ""
            }
        }
    }

    private fun getCorrectAnswer(): String {
        return question.rightAnswer
    }

    /**
     * Compares the checked number with rightAnswer as plain strings, so rightAnswer has to use the
     * same "1" to "4" form.
     */
    private fun isCorrectAnswer(): Boolean {
        val checked = getCurrentChecked()
        val answer = getCorrectAnswer()
        return checked == answer
    }

    @SuppressLint("ResourceType")
    override fun showCorrectAnswer() {

        // Runs on every call, including the automatic one for an already completed question.
        listener.correctAnswer()

        // Must be set before isChecked changes, because each change fires the shared listener; it
        // has to be cleared afterwards, or every later selection would be ignored.
        isShowCorrect = true

        // Example: with rightAnswer "2", choice 2 is checked and styled correct, and 1, 3 and 4
        // are unchecked and greyed; a value outside "1" to "4" leaves all four greyed.
        for (i in 1..4) {
            if (i.toString() == getCorrectAnswer()) {
                getAnswerView(i.toString())?.isChecked = true
                applyCorrectAnswerStyle(getAnswerView(i.toString())!!)
            } else {
                getAnswerView(i.toString())?.isChecked = false
                applyUnselectedAnswerStyle(getAnswerView(i.toString())!!)
            }
        }
        isShowCorrect = false

        requireView().findViewById<AppCompatButton>(R.id.hintButton).visibility = View.GONE
        requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).visibility = View.GONE
        requireView().findViewById<AppCompatButton>(R.id.nextButton).visibility = View.VISIBLE

        // Choices stay locked once the answer is shown; only a new fragment starts the question
        // again.
        requireView().findViewById<AppCompatRadioButton>(R.id.firstAnswer).isEnabled = false
        requireView().findViewById<AppCompatRadioButton>(R.id.secondAnswer).isEnabled = false
        requireView().findViewById<AppCompatRadioButton>(R.id.thirdAnswer).isEnabled = false
        requireView().findViewById<AppCompatRadioButton>(R.id.fourthAnswer).isEnabled = false

    }
}
