package wta.com.picatrebax.firesrore.models.theme_items

open class ThemeItemQ {
    /**
     * Left at -1 unless written by a deserializer; subclasses add the typed question.
     */
    val type: Int = -1
    /**
     * lateinit: reading id before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var id : String
}
