/*
 * Theme item carrying a default-constructed Question1 beside the inherited type and id.
 */
package wta.com.picatrebax.firesrore.models.theme_items

import wta.com.picatrebax.firesrore.models.question.Question1

class ThemeItemQ1 : ThemeItemQ(){
    val question : Question1 = Question1()
}
