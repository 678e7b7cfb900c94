@file:JvmName("FeedbackKt")

package wta.com.picatrebax.firesrore.models

/**
 * Firestore field keys; they must match the Feedback property names.
 */
const val FEEDBACK_TEXT = "feedbackText"
const val RATE_STARS = "rateStars"
