/*
 * Shows one true/false question with an image, two answer buttons and helper buttons for hint,
 * skip, try again and next, and reports each outcome to an AnswerListener. newInstance must supply
 * the question, the listener and the flags before the fragment is shown. onViewCreated then fills
 * in the text and image and wires every button's click handler. Answering disables both answer
 * buttons, reports whether the choice matched rightAnswer and restyles the buttons; a wrong choice
 * reveals try-again and skip, and try-again restores the unanswered state. showCorrectAnswer marks
 * the right button, locks the answers and reveals next; it runs at once when the fragment was
 * created as completed.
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
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.util.component1
import androidx.core.util.component2
import androidx.fragment.app.Fragment

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import wta.com.picatrebax.R
import wta.com.picatrebax.firesrore.models.blocks.ImageBlockItem
import wta.com.picatrebax.firesrore.models.question.Question6
import wta.com.picatrebax.listener.AnswerListener
import wta.com.picatrebax.listener.IQuestionFragment
import wta.com.picatrebax.tools.GlideApp

/**
 * Implements IQuestionFragment so that the host can call showCorrectAnswer on it; every click
 * handler reads its state from the fields below.
 */
class Question6Fragment : Fragment(), IQuestionFragment {

    /**
     * Set only by newInstance; when the fragment is created any other way it stays uninitialized,
     * and onViewCreated stops right after the skip container.
     */
    lateinit var question: Question6
    lateinit var listener: AnswerListener
    /**
     * When true, onViewCreated ends by calling showCorrectAnswer, and the next button passes this
     * value to sendAnswer.
     */
    var isCompleted: Boolean = false
    /**
     * Controls only the visibility of skipContainer, not of skipButton itself.
     */
    var isShowSkip: Boolean = false

    companion object {
        /**
         * Assigns the fields directly on the new instance rather than through an arguments Bundle.
         */
        fun newInstance(
            question: Question6,
            listener: AnswerListener,
            showSkip: Boolean,
            isCompleted: Boolean
        ): Question6Fragment {
            val fragment =
                Question6Fragment()
            fragment.question = question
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_question6, container, false)
    }

    /**
     * The correct and incorrect styles differ only in their background; both use the forTitle text
     * color.
     */
    private fun applyCorrectAnswerStyle(answerButton: AppCompatButton) {
        answerButton.background = ResourcesCompat.getDrawable(resources, R.drawable.checkable_answer_correct_background, null)
        answerButton.setTextColor(ResourcesCompat.getColor(resources, R.color.forTitle, null))
    }

    private fun applyIncorrectAnswerStyle(answerButton: AppCompatButton) {
        answerButton.background = ResourcesCompat.getDrawable(resources, R.drawable.checkable_answer_incorrect_background, null)
        answerButton.setTextColor(ResourcesCompat.getColor(resources, R.color.forTitle, null))
    }

    /**
     * Applied to the button the user did not press: the neutral background stays, and the text
     * dims to inactiveColor.
     */
    private fun applyUnselectedAnswerStyle(answerButton: AppCompatButton) {
        answerButton.background = ResourcesCompat.getDrawable(resources, R.drawable.checkable_answer_background, null)
        answerButton.setTextColor(ResourcesCompat.getColor(resources, R.color.inactiveColor, null))
    }

    /**
     * Restores the look both answer buttons have before any answer; try-again applies it to both.
     */
    private fun applyDefaultAnswerStyle(answerButton: AppCompatButton) {
        answerButton.background = ResourcesCompat.getDrawable(resources, R.drawable.checkable_answer_background, null)
        answerButton.setTextColor(ResourcesCompat.getColor(resources, R.color.forTitle, null))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before the question check, so the skip container follows isShowSkip even when no
        // question was set.
        requireView().findViewById<LinearLayout>(R.id.skipContainer).apply {
            visibility = if (isShowSkip) View.VISIBLE else View.GONE
        }

        // Without a question, nothing below is set up: no text, no image, no click handlers and no
        // completed check.
        if (!this::question.isInitialized) {
            return
        }

        requireView().findViewById<TextView>(R.id.questionName).apply {
            text = question.localizedTextQuestion()
        }

        // Reads the display's pixel width, which becomes the placeholder width.
        val displayMetrics = DisplayMetrics()
        (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(
            displayMetrics
        )
        val screenWidth = displayMetrics.widthPixels
        // Reads the expected image size from the string form of the image reference, so the
        // placeholder can be sized before the image loads.
        val (realWidth, realHeight) = ImageBlockItem.getImageSizeFromName(question.getImageReference().toString())
        // Placeholder spans the screen width; keep the image's aspect ratio when its size is known
        var (width, height) = Size(screenWidth, screenWidth)
        // Example: a name giving 800x600 on a 1080 px wide screen gives ratio 0.75 and height 810.
        // When either part is 0 the placeholder stays square at screen width.
        if (realHeight != 0 && realWidth != 0) {
            // The ratio is height over width, applied to the screen width; toInt truncates, so a
            // ratio of 1.25 on a 1081 px screen gives 1351.25 and then 1351.
            val ratio = realHeight.toFloat() / realWidth
            height = (ratio * width).toInt()
        }
        // The skeleton drawable is rasterized at width × height, so the placeholder takes up the
        // area the loaded image is expected to fill.
        val placeholder = BitmapDrawable(
            context?.resources,
            context?.resources?.getDrawable(R.drawable.no_image_skeleton)?.toBitmap(width, height)
        )
        // Glide shows the placeholder until the image arrives, then cross-fades to it over 1000
        // ms.
        GlideApp.with(requireContext())
            .load(question.getImageReference())
            .placeholder(placeholder)
            .transition(DrawableTransitionOptions.withCrossFade(1000))
            .into(requireView().findViewById<AppCompatImageView>(R.id.imageView))

        // Pressing true is the right choice exactly when question.rightAnswer is true.
        requireView().findViewById<AppCompatButton>(R.id.trueAnswer).apply {
            // Both answer buttons are disabled first, so each attempt sends only one answer until
            // try-again enables them again.
            setOnClickListener {
                requireView().findViewById<AppCompatButton>(R.id.trueAnswer).apply {
                    isEnabled = false
                }
                requireView().findViewById<AppCompatButton>(R.id.falseAnswer).apply {
                    isEnabled = false
                }
                // Reports whether the choice was correct, not the chosen value: true only when
                // rightAnswer is true.
                listener.sendAnswer(question.rightAnswer)
                // On a wrong choice, the pressed trueAnswer button (this) gets the incorrect
                // style, the hint is hidden, and try-again and skip appear.
                if (!question.rightAnswer) {
                    requireView().findViewById<AppCompatButton>(R.id.hintButton).apply {
                        visibility = View.GONE
                    }
                    applyIncorrectAnswerStyle(this)
                    applyUnselectedAnswerStyle(requireView().findViewById(R.id.falseAnswer))
                    requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).apply {
                        visibility = View.VISIBLE
                    }
                    requireView().findViewById<AppCompatButton>(R.id.skipButton).apply {
                        visibility = View.VISIBLE
                    }
                } else {
                    // On a right choice, skip is hidden; this branch does not make next visible.
                    applyCorrectAnswerStyle(this)
                    applyUnselectedAnswerStyle(requireView().findViewById(R.id.falseAnswer))
                    requireView().findViewById<AppCompatButton>(R.id.skipButton).apply {
                        visibility = View.GONE
                    }
                }
            }
        }

        // Mirrors the true handler with the condition inverted: pressing false is right when
        // rightAnswer is false.
        requireView().findViewById<AppCompatButton>(R.id.falseAnswer).apply {
            setOnClickListener {
                requireView().findViewById<AppCompatButton>(R.id.trueAnswer).apply {
                    isEnabled = false
                }
                requireView().findViewById<AppCompatButton>(R.id.falseAnswer).apply {
                    isEnabled = false
                }
                // For example, when rightAnswer is false this sends true, styles this button as
                // correct and hides skip.
                listener.sendAnswer(!question.rightAnswer)
                if (question.rightAnswer) {
                    requireView().findViewById<AppCompatButton>(R.id.hintButton).apply {
                        visibility = View.GONE
                    }
                    applyIncorrectAnswerStyle(this)
                    applyUnselectedAnswerStyle(requireView().findViewById(R.id.trueAnswer))
                    requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).apply {
                        visibility = View.VISIBLE
                    }
                    requireView().findViewById<AppCompatButton>(R.id.skipButton).apply {
                        visibility = View.VISIBLE
                    }
                } else {
                    applyCorrectAnswerStyle(this)
                    applyUnselectedAnswerStyle(requireView().findViewById(R.id.trueAnswer))
                    requireView().findViewById<AppCompatButton>(R.id.skipButton).apply {
                        visibility = View.GONE
                    }
                }
            }
        }

        // Skip hides itself before it notifies the listener, so it cannot be pressed again until
        // something shows it.
        requireView().findViewById<AppCompatButton>(R.id.skipButton).apply {
            setOnClickListener {
                requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility =
                    View.GONE
                listener.skip()
            }
        }
        requireView().findViewById<AppCompatButton>(R.id.hintButton).apply {
            setOnClickListener {
                listener.showHint()
            }
        }
        // Next is made visible only by showCorrectAnswer, and it disables itself after one press.
        requireView().findViewById<AppCompatButton>(R.id.nextButton).apply {
            setOnClickListener {
                requireView().findViewById<AppCompatButton>(R.id.skipButton).visibility =
                    View.GONE
                requireView().findViewById<AppCompatButton>(R.id.nextButton).apply {
                    isEnabled = false
                }
                // Always sends true as the answer, with isCompleted as the second argument.
                listener.sendAnswer(true, isCompleted)
            }
        }

        // Returns the view to its unanswered state: both answers are enabled and restyled to
        // default, hint is shown, skip and try-again are hidden, and then the listener is told.
        requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).apply {
            setOnClickListener {
                requireView().findViewById<AppCompatButton>(R.id.trueAnswer).apply {
                    isEnabled = true
                }
                requireView().findViewById<AppCompatButton>(R.id.falseAnswer).apply {
                    isEnabled = true
                }
                applyDefaultAnswerStyle(requireView().findViewById(R.id.trueAnswer))
                applyDefaultAnswerStyle(requireView().findViewById(R.id.falseAnswer))
                requireView().findViewById<AppCompatButton>(R.id.skipButton).apply {
                    visibility = View.GONE
                }
                requireView().findViewById<AppCompatButton>(R.id.hintButton).apply {
                    visibility = View.VISIBLE
                }
                requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).apply {
                    visibility = View.GONE
                }
                listener.tryAgain()
            }
        }

        // A completed question opens already solved, with both answers locked and next shown.
        if (isCompleted) {
            showCorrectAnswer()
        }
    }

    /**
     * Called here for completed questions, and reachable by the host through IQuestionFragment; it
     * needs both the view and the question, because it calls requireView and reads rightAnswer.
     */
    override fun showCorrectAnswer() {
        // The listener is notified before any button is restyled.
        listener.correctAnswer()
        // Marks the button that matches rightAnswer as correct and dims the other; for example,
        // when rightAnswer is false, falseAnswer gets the correct style.
        if (question.rightAnswer) {
            applyCorrectAnswerStyle(requireView().findViewById(R.id.trueAnswer))
            applyUnselectedAnswerStyle(requireView().findViewById(R.id.falseAnswer))
        } else {
            applyCorrectAnswerStyle(requireView().findViewById(R.id.falseAnswer))
            applyUnselectedAnswerStyle(requireView().findViewById(R.id.trueAnswer))
        }
        requireView().findViewById<AppCompatButton>(R.id.trueAnswer).apply {
            isEnabled = false
        }

        requireView().findViewById<AppCompatButton>(R.id.falseAnswer).apply {
            isEnabled = false
        }

        // Hint and try-again are hidden and next is shown; skipButton keeps its current
        // visibility.
        requireView().findViewById<AppCompatButton>(R.id.hintButton).apply {
            visibility = View.GONE
        }
        requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).apply {
            visibility = View.GONE
        }
        requireView().findViewById<AppCompatButton>(R.id.nextButton).apply {
            visibility = View.VISIBLE
        }
    }
}
