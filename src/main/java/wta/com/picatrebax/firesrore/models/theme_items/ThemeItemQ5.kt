/*
 * Theme item carrying a default-constructed Question5 beside the inherited type and id.
 */
package wta.com.picatrebax.firesrore.models.theme_items

import wta.com.picatrebax.firesrore.models.question.Question5

class ThemeItemQ5 : ThemeItemQ(){
    val question : Question5 = Question5()
}
