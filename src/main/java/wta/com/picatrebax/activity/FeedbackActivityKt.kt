package wta.com.picatrebax.activity

/**
 * Extras key for the rating passed to FeedbackActivity.
 */
const val RATING = "rating"
/**
 * Upper bound on feedback text, used both by the input filter and the on-screen counter.
 */
const val FEEDBACK_LENGTH = 500
