package wta.com.picatrebax.open_gl

class ImageProcessor(
    private val screenWidth: Int,
    private val screenHeight: Int,
    private val imageWidth: Int,
    private val imageHeight: Int
) {

    /**
     * Blends linearly between the screen height (position 50) and the image height scaled to the
     * screen width (positions 0 and 100). Example: screen 1080x1920, image 1000x2000, position 75
     * gives 0.5*1920 + 0.5*2160 = 2040.
     */
    fun getHeightPercentage(position: Int): Float =
        if (position > 50)
            ((100 - position) / 50f) * screenHeight + ((position - 50) / 50f) * screenWidth * imageHeight / imageWidth
        else (position / 50f) * screenHeight + ((50 - position) / 50f) * screenWidth * imageHeight / imageWidth

    /**
     * Same blend for width: screen height scaled by the image aspect ratio at position 50, and the
     * screen width at 0 and 100.
     */
    fun getWidthPercentage(position: Int): Float =
        if (position > 50)
            ((100 - position) / 50f) * screenHeight * imageWidth / imageHeight + ((position - 50) / 50f) * screenWidth
        else (position / 50f) * screenHeight * imageWidth / imageHeight + ((50 - position) / 50f) * screenWidth

}
