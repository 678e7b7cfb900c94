/*
 * Base question that holds its supported languages and a type that is fixed at -1.
 */
package wta.com.picatrebax.firesrore.models.question

open class Question {
    var supportLanguages: List<String> = listOf()
    val type: Int = -1
}
