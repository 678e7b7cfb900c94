/*
 * Callbacks for answer actions; sendAnswer reports correctness, isCompleted defaults to false.
 */
package wta.com.picatrebax.listener

interface AnswerListener {

    fun showHint()
    fun skip()
    fun sendAnswer(isCorrect: Boolean, isCompleted: Boolean = false)
    fun tryAgain()
    fun correctAnswer()

}
