/*
 * Holds a GLSL fragment shader that samples a texture with a level-of-detail bias and outputs the
 * square root of each colour channel at full opacity. ImageProcessor maps a position from 0 to 100
 * to an image height or width by blending linearly between the size fitted to the screen width, at
 * 0 and 100, and the size fitted to the screen height, at 50.
 */
package wta.com.picatrebax.open_gl

/**
 * lod is 5 + 3 = 8 where v_texCoord.x ≤ 1, because step returns 1 there, and 0 beyond; it is
 * passed as texture2D's bias. Taking sqrt brightens mid tones, so 0.25 becomes 0.5.
 */
const val fragmentShader = """
        precision mediump float;
        varying vec2 v_texCoord;
        uniform sampler2D s_texture;
        uniform float gaussFilterArray[33];
        uniform int gaussSize;
        uniform vec2 scale;
        
        void main() {
            vec4 color = vec4(0.0, 0.0, 0.0, 0.0);
            float lod = (5.0 + 5.0*0.6)*step( v_texCoord.x, 1.0 );
//            for( int i = -(gaussSize - 1) / 2; i < (gaussSize - 1) / 2; i++ )
//            {
//                float offset = float(i);
//                int index = i + (gaussSize - 1) / 2;
//                float weight = gaussFilterArray[index];
//                color += texture2D( s_texture, vec2( v_texCoord.x+offset*scale.x, v_texCoord.y+offset*scale.y ), lod)*weight;
//            }
//            gl_FragColor = vec4(color.xyz, 1.0);
            vec4 preResultColor = vec4(texture2D(s_texture, v_texCoord, lod).xyz, 1.0);
            gl_FragColor = vec4(sqrt(preResultColor.x), sqrt(preResultColor.y), sqrt(preResultColor.z), 1.0);
//            gl_FragColor = vec4(1.0, 0, 0, 1.0);
        }
    """

class ImageProcessor(
    private val screenWidth: Int,
    private val screenHeight: Int,
    private val imageWidth: Int,
    private val imageHeight: Int
) {

    /**
     * Example with a 1080×1920 screen and a 1000×500 image: position 0 or 100 gives 1080·500/1000
     * = 540, 50 gives 1920, and 25 gives 0.5·1920 + 0.5·540 = 1230.
     */
    fun getHeightPercentage(position: Int): Float =
        if (position > 50)
            ((100 - position) / 50f) * screenHeight + ((position - 50) / 50f) * screenWidth * imageHeight / imageWidth
        else (position / 50f) * screenHeight + ((50 - position) / 50f) * screenWidth * imageHeight / imageWidth

    /**
     * Same blend for width: with the sizes above, 0 gives 1080 and 50 gives 1920·1000/500 = 3840.
     */
    fun getWidthPercentage(position: Int): Float =
        if (position > 50)
            ((100 - position) / 50f) * screenHeight * imageWidth / imageHeight + ((position - 50) / 50f) * screenWidth
        else (position / 50f) * screenHeight * imageWidth / imageHeight + ((50 - position) / 50f) * screenWidth

}
