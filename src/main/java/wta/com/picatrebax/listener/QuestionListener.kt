/*
 * Declares a single no-argument callback, toQuestion, for implementers to handle.
 */
package wta.com.picatrebax.listener

interface QuestionListener {

    fun toQuestion()

}
