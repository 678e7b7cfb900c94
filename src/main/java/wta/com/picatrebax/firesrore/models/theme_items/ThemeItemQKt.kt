@file:JvmName("ThemeItemQKt")

package wta.com.picatrebax.firesrore.models.theme_items

/**
 * Compile-time constants; values must stay distinct so type checks can tell them apart.
 */
const val BLOCK_TYPE = 0
const val ZOOM_TYPE = 1
