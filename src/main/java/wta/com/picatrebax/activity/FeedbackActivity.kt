/*
 * Collects a feedback message of up to 500 characters, along with a rating passed in the launching
 * intent, and writes both through FirestoreRepository under the user id from
 * SharedPreferencesRepo. A text watcher keeps a character counter in step with the field. The send
 * button writes the feedback and, on a true answer, shows a thanks dialog that leads back. Back
 * writes again unless isSendFeedback is already true, so that flag decides whether leaving submits
 * first or closes at once.
 */
package wta.com.picatrebax.activity

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import wta.com.picatrebax.R
import wta.com.picatrebax.firesrore.FirestoreRepository
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener
import wta.com.picatrebax.fragment.ThanksDialogFragment
import wta.com.picatrebax.repository.SharedPreferencesRepo
import wta.com.picatrebax.tools.AnalyticUtil

/**
 * Extras key that onCreate reads the rating from.
 */
const val RATING = "rating"
/**
 * Serves as both the input cap and the counter's total, so an empty field shows 0 of 500.
 */
const val FEEDBACK_LENGTH = 500

class FeedbackActivity : InternetActivity() {
    /**
     * Stays -1 when the intent has no extras; with extras but no rating key, Bundle.getInt gives
     * 0.
     */
    var rating = -1
    /**
     * Once true, onBackPressed closes without writing again.
     */
    var isSendFeedback = false
    lateinit var analytic: AnalyticUtil
    /**
     * These getters call findViewById on every access, so they only find views after
     * setContentView has run.
     */
    private val counter get() = findViewById<TextView>(R.id.counter)
    private val feedbackEditText get() = findViewById<AppCompatEditText>(R.id.feedbackEditText)
    private val sendButton get() = findViewById<View>(R.id.sendButton)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analytic = AnalyticUtil(this)
        intent.extras?.let {
            rating = it.getInt(RATING)
        }
        setContentView(R.layout.activity_feedback)

        counter.text = resources.getString(R.string.your_feedback_count, 0,
                FEEDBACK_LENGTH)
        val filterArray: Array<InputFilter> = arrayOf(
                InputFilter.LengthFilter(FEEDBACK_LENGTH))
        // Using += appends the length cap to the field's existing filters instead of replacing
        // them.
        feedbackEditText.filters += filterArray
        feedbackEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                counter.text = resources.getString(R.string.your_feedback_count, s.toString()
                        .length, FEEDBACK_LENGTH)
                // LengthFilter blocks input past 500, so this branch runs only at the cap; 499
                // characters still shows mainColor.
                if (s.toString().length ==
                        FEEDBACK_LENGTH) {
                    counter.setTextColor(resources.getColor(R.color.error))
                } else {
                    counter.setTextColor(resources.getColor(R.color.mainColor))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        sendButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                analytic.sendFeedback()
                // Each press creates a new repository and issues another write.
                FirestoreRepository().writeFeedback(SharedPreferencesRepo(this@FeedbackActivity)
                        .getUserId(), rating, feedbackEditText.text.toString(), object : ItemLoadingListener<Boolean> {
                    override fun onItemLoaded(item: Boolean) {
                        // A failed write answers false: no thanks, and the flag stays false
                        if (!item) return
                        isSendFeedback = true
                        // The dialog button calls onBackPressed after isSendFeedback was set, so
                        // the screen closes without a second write.
                        ThanksDialogFragment.newInstance(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                analytic.confirmSendingFeedBack()
                                onBackPressed()
                            }
                        }).show(supportFragmentManager, "tag")
                    }

                    override fun onLoadingError() {

                    }

                })
            }

        })
    }

    /**
     * Back submits what was typed first and closes the screen once the write answers, whether it
     * was stored or not.
     */
    override fun onBackPressed() {
        if (isSendFeedback) {
            super.onBackPressed()
        } else {
            // Leaving without pressing send still submits what was typed
            analytic.sendFeedback()
            FirestoreRepository().writeFeedback(SharedPreferencesRepo(this)
                    .getUserId(), rating, feedbackEditText.text.toString(), object : ItemLoadingListener<Boolean> {
                override fun onItemLoaded(item: Boolean) {
                    // The flag is set whatever item holds, so the recursive onBackPressed below
                    // takes the first branch and finishes through super.
                    isSendFeedback = true
                    analytic.goBackFromFeedback()
                    onBackPressed()
                }

                override fun onLoadingError() {
                    // On error the screen closes through super directly, skipping
                    // goBackFromFeedback and leaving the flag false.
                    super@FeedbackActivity.onBackPressed()
                }

            })
        }
    }
}
