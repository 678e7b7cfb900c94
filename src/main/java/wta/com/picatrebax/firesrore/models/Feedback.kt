package wta.com.picatrebax.firesrore.models

/**
 * Field names here must match FEEDBACK_TEXT and RATE_STARS.
 */
class Feedback {
    var id : String = ""
    var feedbackText = ""
    var rateStars = 0
}
