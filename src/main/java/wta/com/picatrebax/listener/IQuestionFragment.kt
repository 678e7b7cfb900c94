/*
 * Declares a single callback that asks the implementer to display the correct answer.
 */
package wta.com.picatrebax.listener

interface IQuestionFragment {

    fun showCorrectAnswer()

}
