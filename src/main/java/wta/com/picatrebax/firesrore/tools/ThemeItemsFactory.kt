package wta.com.picatrebax.firesrore.tools

import com.google.firebase.firestore.QuerySnapshot
import wta.com.picatrebax.firesrore.models.theme_items.ThemeItem
import wta.com.picatrebax.firesrore.models.theme_items.ThemeItemQ
import wta.com.picatrebax.firesrore.models.theme_items.ThemeItemQ0
import wta.com.picatrebax.firesrore.models.theme_items.ThemeItemQ1
import wta.com.picatrebax.firesrore.models.theme_items.ThemeItemQ2
import wta.com.picatrebax.firesrore.models.theme_items.ThemeItemQ3
import wta.com.picatrebax.firesrore.models.theme_items.ThemeItemQ4
import wta.com.picatrebax.firesrore.models.theme_items.ThemeItemQ5
import wta.com.picatrebax.firesrore.models.theme_items.ThemeItemQ6
import wta.com.picatrebax.firesrore.models.theme_items.ThemeItemQ7
import wta.com.picatrebax.firesrore.models.theme_items.ThemeItemQ8
import wta.com.picatrebax.firesrore.models.theme_items.ThemeItemQ9

/**
 * Builds theme items from a Firestore query result. Each document is decoded twice. The first pass
 * uses the base ThemeItem only to read its question's type, and the second decodes the same
 * document into the ThemeItemQ subclass for that type. The document's id is then copied onto the
 * new item. The results keep the snapshot order.
 */
class ThemeItemsFactory {
    fun getThemeItems(snapshot: QuerySnapshot): List<ThemeItemQ> {
        val list = arrayListOf<ThemeItemQ>()
        for (document in snapshot) {
            // This decode is used only to read question.type and is thrown away afterwards.
            val themeItemBase = document.toObject(ThemeItem::class.java)
            // The comparison uses Int literals here, unlike QuestionsFactory, because the value
            // comes from a typed model field and not from a raw document read.
            when (themeItemBase.question.type) {
                0 -> list.add(document.toObject(ThemeItemQ0::class.java))
                1 -> list.add(document.toObject(ThemeItemQ1::class.java))
                2 -> list.add(document.toObject(ThemeItemQ2::class.java))
                3 -> list.add(document.toObject(ThemeItemQ3::class.java))
                4 -> list.add(document.toObject(ThemeItemQ4::class.java))
                5 -> list.add(document.toObject(ThemeItemQ5::class.java))
                6 -> list.add(document.toObject(ThemeItemQ6::class.java))
                7 -> list.add(document.toObject(ThemeItemQ7::class.java))
                8 -> list.add(document.toObject(ThemeItemQ8::class.java))
                9 -> list.add(document.toObject(ThemeItemQ9::class.java))
                // A type outside 0..9 (or none) adds nothing, so the document is skipped.
                else -> continue
            }
            // Each path that reaches this line has just added an item, so last() is that item and
            // gets the document id.
            list.last().id = document.id
        }
        return list
    }
}
