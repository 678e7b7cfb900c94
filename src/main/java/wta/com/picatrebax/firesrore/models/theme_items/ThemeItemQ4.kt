/*
 * Theme item carrying a default-constructed Question4 beside the inherited type and id.
 */
package wta.com.picatrebax.firesrore.models.theme_items

import wta.com.picatrebax.firesrore.models.question.Question4

class ThemeItemQ4 : ThemeItemQ(){
    val question : Question4 = Question4()
}
