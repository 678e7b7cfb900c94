/*
 * Holds a rectangle as two corners, spanning 0 to 1 on each axis by default, with a text map that
 * is resolved through Localizer.
 */
package wta.com.picatrebax.firesrore.models.zoom

import wta.com.picatrebax.firesrore.Localizer

class Point {
    var x1 = 0f
    var y1 = 0f
    val text: Map<String, String> = emptyMap()
    var x2 = 1f
    var y2 = 1f


    /**
     * Left and right set the x values; bottom and top set the y values.
     */
    fun setPoint(left: Float, right: Float, bottom: Float, top: Float) {
        x1 = left
        x2 = right
        y1 = bottom
        y2 = top
    }

    fun getLocalizedText() = Localizer().getLocalizedString(text)
}
