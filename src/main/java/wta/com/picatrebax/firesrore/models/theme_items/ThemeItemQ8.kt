/*
 * Theme item carrying a default-constructed Question8 beside the inherited type and id.
 */
package wta.com.picatrebax.firesrore.models.theme_items

import wta.com.picatrebax.firesrore.models.question.Question8

class ThemeItemQ8 : ThemeItemQ(){
    val question : Question8 = Question8()
}
