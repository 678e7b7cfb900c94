/*
 * Holds GLSL ES source strings for a solid-color pass, a textured pass and a horizontal blur pass,
 * plus two static helpers. One helper compiles a shader from source, and the other uploads a
 * Bitmap with mipmaps into a texture name that was already generated. The renderer links vs_Image
 * and fs_Image into its program, and ScaleBitmapView.Texture calls loadTexture.
 */
package wta.com.picatrebax.open_gl;

import android.graphics.Bitmap;
import android.opengl.GLES30;
import android.opengl.GLUtils;

public class RiGraphicTools {

    /**
     * Positions vertices by uMVPMatrix alone; paired with fs_Solid, every covered pixel gets the
     * uniform color.
     */
    public static final String vs_Solid =
            "uniform mat4 uMVPMatrix;"+
                    "attribute vec4 vPosition;"+
                    "void main() {"+
                    "  gl_Position = uMVPMatrix * vPosition;"+
                    "}";

    public static final String fs_Solid =
            "precision mediump float;"+
                    "uniform vec4 color;"+
                    "void main() {"+
                    "  gl_FragColor = color;"+
                    "}";

    /**
     * uModelMCoord transforms each vertex's uv before interpolation, so a matrix mapping 0..1 onto
     * a sub-range draws just that part of the texture without new vertex data.
     */
    public static final String vs_Image =
            "uniform mat4 uMVPMatrix;" +
                    "uniform mat4 uModelMCoord;" +
                    "attribute vec4 vPosition;" +
                    "attribute vec2 a_texCoord;" +
                    "varying vec2 v_texCoord;" +
                    "void main() {" +
                    "  gl_Position = uMVPMatrix * vPosition;" +
                    "  v_texCoord = (uModelMCoord * vec4(a_texCoord, 0, 1)).xy;" +
                    "}";

    public static final String fs_Image =
            "precision mediump float;" +
                    "varying vec2 v_texCoord;" +
                    "uniform sampler2D s_texture;" +
                    "void main() { " +
                    "gl_FragColor = texture2D( s_texture, v_texCoord );"+
                    "}";

    /**
     * Sums seven samples offset along x by -3..3 times 0.002 texture units, and the weights add up
     * to 1.0, so overall brightness is kept. The third texture2D argument is a mipmap bias of 5.0
     * + 5.0*0.2 while v_texCoord.x is at most 1 and 0 beyond that; alpha is forced to 1.
     */
    public static final String fs_BlurImage =
            "precision mediump float;" +
                    "varying vec2 v_texCoord;" +
                    "uniform sampler2D s_texture;" +
                    "void main() {" +
                    "vec2 u_Scale = vec2(0.002, 0.0);" +
                    "vec2 gaussFilter[7];" +
                    "gaussFilter[0] = vec2(-3.0,0.015625);" +
                    "gaussFilter[1] = vec2(-2.0,0.09375);" +
                    "gaussFilter[2] = vec2(-1.0,0.234375);" +
                    "gaussFilter[3] = vec2(0.0,0.3125);" +
                    "gaussFilter[4] = vec2(1.0,0.234375);" +
                    "gaussFilter[5] = vec2(2.0,0.09375);" +
                    "gaussFilter[6] = vec2(3.0,0.015625);" +
                    "vec4 color = vec4(0.0, 0.0, 0.0, 0.0);" +
                    "float lod = (5.0 + 5.0*0.2)*step( v_texCoord.x, 1.0 );" +
                    "for( int i = 0; i < 7; i++ )" +
                    "{" +
                    "color += texture2D( s_texture, vec2( v_texCoord.x+gaussFilter[i].x*u_Scale.x, v_texCoord.y+gaussFilter[i].x*u_Scale.y ), lod )*gaussFilter[i].y;" +
                    "}" +
                    "gl_FragColor = vec4(color.xyz, 1.0);" +
                    "}";

    /**
     * Returns the new shader handle once compilation is requested, whatever its outcome; the
     * caller attaches it and decides when to delete it.
     */
    public static int loadShader(int type, String shaderCode){
        // create a vertex shader type (GLES30.GL_VERTEX_SHADER) or fragment shader type (GLES30.GL_FRAGMENT_SHADER)
        int shader = GLES30.glCreateShader(type);
        // add the source code to the shader and compile it
        GLES30.glShaderSource(shader, shaderCode);
        GLES30.glCompileShader(shader);
        return shader;
    }

    /**
     * textureHandle[slot] must already hold a name from glGenTextures, and texSize needs at least
     * two entries, which receive the width and then the height. A zero name skips the upload and
     * throws RuntimeException. The texture stays bound to GL_TEXTURE_2D afterward.
     */
    public static void loadTexture(Bitmap texture, int[] textureHandle, int slot, int[] texSize) {
        if(textureHandle[slot] != 0) {
            texSize[0] = texture.getWidth();
            texSize[1] = texture.getHeight();

            // Bind texture to texturename
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureHandle[slot]);
            // filter settings.
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR_MIPMAP_LINEAR);
            // Nearest magnification keeps texels as sharp blocks when zoomed past 1:1. The
            // mipmapped minification filter needs the mipmap chain generated below, or the texture
            // is incomplete and samples black.
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_NEAREST);
            // Set bitmap as the texture for this bound texture
            GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, texture, 0);
            // Generate mipmap
            GLES30.glGenerateMipmap(GLES30.GL_TEXTURE_2D);
        }
        // check if loading of texture was successful
        if (textureHandle[slot] == 0) {
            throw new RuntimeException("Error loading texture.");
        }
    }
}
