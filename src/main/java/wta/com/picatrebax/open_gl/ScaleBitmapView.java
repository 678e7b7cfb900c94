/*
 * Draws one indexed, textured triangle mesh with a given shader program, taking the
 * model-view-projection and texture-coordinate matrices on each call. Callers must fill the uv,
 * vertex and index buffers through the three prepare methods before the first draw. Each draw
 * binds the texture to unit 0, wires the attributes and uniforms by their names in vs_Image and
 * fs_Image, and issues one glDrawElements. The nested Texture class owns a single GL texture name,
 * created empty, from a size or from a Bitmap, and needs a thread with a current GL context.
 */
package wta.com.picatrebax.open_gl;

import android.graphics.Bitmap;
import android.opengl.GLES30;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class ScaleBitmapView {

    // number of coordinates per vertex in this array
    private static final int COORDS_PER_VERTEX = 3;
    /**
     * 12 bytes between consecutive positions, since each vertex has three floats.
     */
    private final int vertexStride = COORDS_PER_VERTEX * 4; // 4 bytes per float

    private int shaderProgram;
    /**
     * When set, draw turns on alpha blending for that call only.
     */
    private boolean transparency = false;

    private ShortBuffer drawListBuffer;
    private FloatBuffer vertexBuffer;
    private FloatBuffer uvBuffer;

    public ScaleBitmapView(int shaderProgram){
        this.shaderProgram = shaderProgram;
    }

    /**
     * Direct, native-order buffers are needed because GL reads client arrays from native memory;
     * rewinding to position 0 makes GL start at the first element.
     */
    public void prepareTextureCoordData(float[] uvData){
        ByteBuffer dlb = ByteBuffer.allocateDirect(uvData.length*4);
        dlb.order(ByteOrder.nativeOrder());
        uvBuffer = dlb.asFloatBuffer();
        uvBuffer.put(uvData);
        uvBuffer.position(0);
    }

    public void prepareVertices(float[] vertData){
        ByteBuffer dlb = ByteBuffer.allocateDirect(vertData.length*4);
        dlb.order(ByteOrder.nativeOrder());
        vertexBuffer = dlb.asFloatBuffer();
        vertexBuffer.put(vertData);
        vertexBuffer.position(0);
    }

    /**
     * Two bytes per short; draw uses this buffer's capacity as the index count.
     */
    public void prepareIndices(short[] indicesData){
        ByteBuffer dlb = ByteBuffer.allocateDirect(indicesData.length*2);
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(indicesData);
        drawListBuffer.position(0);
    }

    public void enableTransparency(boolean transp){
        transparency = transp;
    }

    /**
     * Both matrices are column-major 4x4 float arrays, as android.opengl.Matrix produces: the
     * first places vertices and the second remaps uvs.
     */
    public void draw(float[] mvpMatrixData, float[] textureMatrix, Texture texture){
        if(transparency) {
            GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);
            // The separate form overrides the call above: color is blended by source alpha, and
            // destination alpha is overwritten with source alpha.
            GLES30.glBlendFuncSeparate(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA, GLES30.GL_ONE, GLES30.GL_ZERO);
            GLES30.glEnable(GLES30.GL_BLEND);
        }
        // Add program to OpenGL environment
        GLES30.glUseProgram(shaderProgram);

        // Unit 0 matches the sampler value set further down.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture.id());

        // Locations are looked up by name on every call, so the names vPosition, a_texCoord,
        // uMVPMatrix, uModelMCoord and s_texture must match the linked shaders.
        int mPositionHandle = GLES30.glGetAttribLocation(shaderProgram, "vPosition");
        // Enable a handle to the triangle vertices
        GLES30.glEnableVertexAttribArray(mPositionHandle);
        GLES30.glVertexAttribPointer(mPositionHandle, 3, GLES30.GL_FLOAT, false, vertexStride, vertexBuffer);

        int texCoordHandle = GLES30.glGetAttribLocation(shaderProgram, "a_texCoord");
        GLES30.glEnableVertexAttribArray(texCoordHandle);
        // Stride 0 means tightly packed pairs of floats.
        GLES30.glVertexAttribPointer(texCoordHandle, 2, GLES30.GL_FLOAT, false, 0, uvBuffer);

        int mtrxHandle = GLES30.glGetUniformLocation(shaderProgram, "uMVPMatrix");
        GLES30.glUniformMatrix4fv(mtrxHandle, 1, false, mvpMatrixData, 0);

        int uTextureMHandle = GLES30.glGetUniformLocation(shaderProgram, "uModelMCoord");
        GLES30.glUniformMatrix4fv(uTextureMHandle, 1, false, textureMatrix, 0);

        int mSamplerLoc = GLES30.glGetUniformLocation ( shaderProgram, "s_texture" );
        // Set the sampler to texture unit 0
        GLES30.glUniform1i ( mSamplerLoc, 0);

        // The index count is the buffer capacity, 6 for the renderer's two-triangle quad.
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, drawListBuffer.capacity(), GLES30.GL_UNSIGNED_SHORT, drawListBuffer);

        GLES30.glDisableVertexAttribArray(mPositionHandle);
        GLES30.glDisableVertexAttribArray(texCoordHandle);
        // Blending is switched off after every draw, even when this call never enabled it, so it
        // does not stay on for later GL calls.
        GLES30.glDisable(GLES30.GL_BLEND);
    }

    /**
     * Keeps one texture name in a one-element array, the form that glGenTextures and
     * glDeleteTextures take; width and height record the last allocated size.
     */
    public static class Texture {
        private int[] texture;
        int width;
        int height;
        /**
         * Generates a name with no storage and a size of 0x0.
         */
        Texture() {
            this.texture = new int[1];
            width = 0;
            height = 0;
            GLES30.glGenTextures(1, texture, 0);
        }
        Texture(int width, int height){
            this.texture = new int[1];
            this.width = width;
            this.height = height;
            GLES30.glGenTextures(1, this.texture, 0);
            recreateTexture(width, height);
        }
        Texture(Bitmap bm){
            this.texture = new int[1];
            GLES30.glGenTextures(1, this.texture, 0);
            recreateTexture(bm);
        }
        /**
         * Allocates uninitialized RGB storage of the given size without mipmaps, then unbinds,
         * leaving GL_TEXTURE_2D bound to 0.
         */
        void recreateTexture(int width, int height){
            this.width = width;
            this.height = height;
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, this.id());
            GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGB, width, height, 0, GLES30.GL_RGB, GLES30.GL_UNSIGNED_BYTE, null);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        }
        /**
         * Uploads through RiGraphicTools.loadTexture, which leaves this texture bound, then copies
         * the bitmap's size.
         */
        void recreateTexture(Bitmap bm){
            int[] texSize = new int[2];
            RiGraphicTools.loadTexture(bm, texture, 0, texSize);
            width = texSize[0];
            height = texSize[1];
        }
        int id()
        {
            return this.texture[0];
        }

        /**
         * Frees the GL name; id() still returns the old value afterward, so the object must not be
         * drawn again.
         */
        void destroy() {
            GLES30.glDeleteTextures(1, texture, 0);
        }
    }

}
