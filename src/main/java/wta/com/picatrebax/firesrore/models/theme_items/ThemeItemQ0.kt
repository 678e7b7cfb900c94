/*
 * Theme item carrying a default-constructed Question0 beside the inherited type and id.
 */
package wta.com.picatrebax.firesrore.models.theme_items

import wta.com.picatrebax.firesrore.models.question.Question0

class ThemeItemQ0 : ThemeItemQ(){
    val question : Question0 = Question0()
}
