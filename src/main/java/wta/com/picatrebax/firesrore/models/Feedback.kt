/*
 * Feedback record; the constants name its feedbackText and rateStars fields.
 */
package wta.com.picatrebax.firesrore.models

const val FEEDBACK_TEXT = "feedbackText"
const val RATE_STARS = "rateStars"

class Feedback {
    var id : String = ""
    var feedbackText = ""
    var rateStars = 0
}
