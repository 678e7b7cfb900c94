/*
 * Theme item carrying a default-constructed Question9 beside the inherited type and id.
 */
package wta.com.picatrebax.firesrore.models.theme_items

import wta.com.picatrebax.firesrore.models.question.Question9

class ThemeItemQ9 : ThemeItemQ(){
    val question : Question9 = Question9()
}
