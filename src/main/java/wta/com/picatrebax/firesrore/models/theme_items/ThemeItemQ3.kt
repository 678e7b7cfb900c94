/*
 * Theme item carrying a default-constructed Question3 beside the inherited type and id.
 */
package wta.com.picatrebax.firesrore.models.theme_items

import wta.com.picatrebax.firesrore.models.question.Question3

class ThemeItemQ3 : ThemeItemQ(){
    val question : Question3 = Question3()
}
