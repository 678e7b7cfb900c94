/*
 * Theme item carrying a default-constructed Question7 beside the inherited type and id.
 */
package wta.com.picatrebax.firesrore.models.theme_items

import wta.com.picatrebax.firesrore.models.question.Question7

class ThemeItemQ7 : ThemeItemQ(){
    val question : Question7 = Question7()
}
