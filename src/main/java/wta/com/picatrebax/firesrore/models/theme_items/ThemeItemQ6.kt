/*
 * Theme item carrying a default-constructed Question6 beside the inherited type and id.
 */
package wta.com.picatrebax.firesrore.models.theme_items

import wta.com.picatrebax.firesrore.models.question.Question6

class ThemeItemQ6 : ThemeItemQ(){
    val question : Question6 = Question6()
}
