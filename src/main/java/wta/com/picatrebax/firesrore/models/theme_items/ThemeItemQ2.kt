/*
 * Theme item carrying a default-constructed Question2 beside the inherited type and id.
 */
package wta.com.picatrebax.firesrore.models.theme_items

import wta.com.picatrebax.firesrore.models.question.Question2

class ThemeItemQ2 : ThemeItemQ(){
    val question : Question2 = Question2()
}
