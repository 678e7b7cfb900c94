/*
 * Renders one bitmap as a textured rectangle that shows only a chosen sub-rectangle (fragment) of
 * it, sized in screen pixels. onSurfaceCreated builds the shader program, the texture and the
 * ScaleBitmapView quad, and onSurfaceChanged stores the screen size and builds the orthographic
 * camera. Each onDrawFrame then widens the fragment toward the screen's aspect ratio, turns it
 * into a texture-coordinate matrix and a card model matrix, and draws. The corners mp1 and mp2 are
 * mutated in place by setNewFragment and by every frame, and the getters hand out the same
 * objects.
 */
package wta.com.picatrebax.open_gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRendererZoom implements GLSurfaceView.Renderer {
    int imageShaderProgram;
    ScaleBitmapView.Texture texture;
    private int mScreenWidth = 1080;                       // Used for computing the aspect ratio. Updated in onSurfaceChanged()
    private int mScreenHeight = 1920;                      // Used for computing the aspect ratio. Updated in onSurfaceChanged()
    /**
     * Width over height of the surface; the default equals 1080/1920 = 0.5625, matching the sizes
     * above until onSurfaceChanged replaces all three.
     */
    private float mScreenAspectRatio = 0.5625f;

    // 3D matrices to project our 3D world
    private final float[] mtrxProjection = new float[16];     // 1. Projection matrix: This helps us to define the 3d world
    private final float[] mtrxView = new float[16];           // 2. View matrix: This helps us move and rotate in the 3d world
    private final float[] mtrxProjectionAndView = new float[16];  // the camera -> create a view that is a combination of View & Projection
    private final float[] textureCoordinatesMatrix = new float[16]; // maps the card's uvs onto the shown image fragment
    private final float[] cardMatrix = new float[16];             // model matrix of the card
    private final float[] cardMvpMatrix = new float[16];          // model-view-projection matrix of the card

    // coordinate corners of image fragment
    PointF mp1;
    /**
     * mp2 holds the larger x and y, because the texture matrix maps uv 0 to mp1 and uv 1 to mp2.
     */
    PointF mp2;

    private ScaleBitmapView card;

    /**
     * Unit square in the xy plane, which the card matrix scales to pixels; the indices split it
     * into triangles 0-1-2 and 0-2-3.
     */
    private static final float[] vertices=new float[]{
            0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f,
            1.0f, 0.0f, 0.0f,
            1.0f, 1.0f, 0.0f
    };
    /**
     * Vertex 0 at the top (y = 1) gets v = 0, so the bitmap's first row, which texImage2D stores
     * at v = 0, appears at the top of the card.
     */
    private static final float[] uvs=new float[]{
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
            1.0f, 0.0f
    };
    private static final short[] indices=new short[]{0,1,2,0,2,3};
    Context mContext;

    /**
     * Frames drawn since the last reset; onDrawFrame stops counting at 41, so stepsLeft() runs
     * from 40 down to -1.
     */
    private int mCounter;

    public GLRendererZoom(Context context, Bitmap bitmap){
        this.bitmap = bitmap;
        mContext = context;
        mp1 = new PointF(0.0f, 0.0f);
        mp2 = new PointF(1.0f, 1.0f);
        resetCounter();
    }

    public void resetCounter(){
        mCounter = 0;
    }

    private void increaseCounter(){
        mCounter++;
    }

    public int stepsLeft(){
        return 40 - mCounter;
    }

    /**
     * Copies into the existing mp1/mp2 objects, so references from the getters stay live. Only one
     * bound per coordinate is applied: mp1.x is raised to at least 0, mp1.y lowered to at most 1,
     * mp2.x lowered to at most 1, and mp2.y raised to at least 0. The next frame may widen the
     * fragment again.
     */
    public void setNewFragment(PointF p1, PointF p2){
        mp1.x = Math.max(p1.x, 0.0f);
        mp1.y = Math.min(p1.y, 1.0f);
        mp2.x = Math.min(p2.x, 1.0f);
        mp2.y = Math.max(p2.y, 0.0f);
    }

    /**
     * Returns the live object that onDrawFrame rewrites every frame; copy it to keep a snapshot.
     */
    public PointF getLeftTopCorner(){
        return mp1;
    }

    public PointF getRightBottomCorner(){
        return mp2;
    }

    private float aspectRatio(int w, int h){
        return (float) w/(float) h;
    }

    /**
     * Fragment width over height in texture units; mp2.y must differ from mp1.y or the float
     * division yields infinity or NaN.
     */
    private float aspectRatio(PointF p1, PointF p2){ return (p2.x-p1.x)/(p2.y-p1.y); }

    @Override
    public void onDrawFrame(GL10 gl) {

        if(bitmap == null) return;
        if(stepsLeft() >= 0) {
            increaseCounter();
        }

        // Redraw background color
        GLES30.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT );

        float imageAspectRatio = aspectRatio(bitmap.getWidth(), bitmap.getHeight());
        // Fragment aspect in pixels: texture-unit aspect times image aspect. For example, a
        // 2000x1000 bitmap (aspect 2) with a 0.25 x 0.5 fragment gives 2 * 0.5 = 1.
        float textureCardAspect = imageAspectRatio * aspectRatio(mp1, mp2);

        // Grow the fragment along one axis so that it matches the screen aspect ratio,
        // shifting it back inside the image when it would cross an edge
        if(textureCardAspect < mScreenAspectRatio){
            float p2Step = (mp2.x - mp1.x) * (mScreenAspectRatio/textureCardAspect - 1.0f);
            float p2HalfStep = p2Step * 0.5f;
            // Not enough room on the left: pin the left edge at 0 and push the rest of the growth
            // to the right, capped at 1, so the fragment can stay narrower than the screen aspect
            // asks.
            if(mp1.x < p2HalfStep){
                p2Step -= mp1.x;
                mp1.x = 0;
                mp2.x = Math.min(mp2.x + p2Step, 1.0f);
            } else {
                // Not enough room on the right: pin the right edge at 1 and spend the remainder on
                // the left.
                if(1.0f - mp2.x < p2HalfStep) {
                    p2Step -= (1.0f - mp2.x);
                    mp2.x = 1.0f;
                    mp1.x = Math.max(mp1.x - p2Step, 0.0f);
                } else {
                    mp1.x -= p2HalfStep;
                    mp2.x += p2HalfStep;
                }
            }
        } else {
            float p2Step = (mp2.y - mp1.y) * (textureCardAspect/mScreenAspectRatio - 1.0f);
            float p2HalfStep = p2Step * 0.5f;
            // Same shifting as for x, applied to the y range.
            if(mp1.y < p2HalfStep){
                p2Step -= mp1.y;
                mp1.y = 0;
                mp2.y = Math.min(mp2.y + p2Step, 1.0f);
            } else {
                if(1.0f - mp2.y < p2HalfStep) {
                    p2Step -= (1.0f - mp2.y);
                    mp2.y = 1.0f;
                    mp1.y = Math.max(mp1.y - p2Step, 0.0f);
                } else {
                    mp1.y -= p2HalfStep;
                    mp2.y += p2HalfStep;
                }
            }
        }

        // Recomputed because clamping at the image edges can leave the fragment short of the
        // screen aspect.
        textureCardAspect = imageAspectRatio * aspectRatio(mp1, mp2);
        // Translating and then scaling maps uv (0,0) to mp1 and (1,1) to mp2, so the quad samples
        // only the fragment.
        Matrix.setIdentityM(textureCoordinatesMatrix, 0);
        Matrix.translateM(textureCoordinatesMatrix, 0, mp1.x, mp1.y, 0.0f);
        Matrix.scaleM(textureCoordinatesMatrix, 0, mp2.x - mp1.x, mp2.y - mp1.y, 0.0f);

        Matrix.setIdentityM(cardMatrix, 0);

        Matrix.translateM(cardMatrix, 0, 0, 0, 0);
        // A card narrower than the screen fills the full height and moves by (S/a - 1)/2 of its
        // own width, which equals (screenWidth - cardWidth)/2 pixels and centers it horizontally.
        if(textureCardAspect < mScreenAspectRatio) {
            Matrix.scaleM(cardMatrix, 0, Math.min(Math.round(textureCardAspect * mScreenHeight), mScreenWidth), mScreenHeight, 0.0f);
            Matrix.translateM(cardMatrix, 0, (mScreenAspectRatio / textureCardAspect - 1) * 0.5f, 0.0f, 0.0f);
        } else {
            // Otherwise the card fills the full width, and the y shift (a - S)/S in card units
            // equals screenHeight - cardHeight pixels, which puts its top edge at the screen top.
            // For example, a square card on 1080x1920 is 1080 high and shifts 0.7778 * 1080 = 840,
            // spanning y 840..1920.
            Matrix.scaleM(cardMatrix, 0, mScreenWidth, Math.min(Math.round(mScreenWidth / textureCardAspect), mScreenHeight), 0.0f);
            Matrix.translateM(cardMatrix, 0, 0.0f, (textureCardAspect - mScreenAspectRatio)/mScreenAspectRatio, 0.0f);
        }

        // The model matrix is on the right, so the unit square is scaled and moved in pixels
        // before the camera maps pixels to clip space.
        Matrix.multiplyMM(cardMvpMatrix, 0, mtrxProjectionAndView, 0, cardMatrix, 0);
        card.draw(cardMvpMatrix, textureCoordinatesMatrix, texture);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
        mScreenAspectRatio = aspectRatio(mScreenWidth, mScreenHeight);
        // The step count restarts on every size change, such as a rotation.
        resetCounter();

        // Adjust the viewport based on geometry changes,
        // such as screen rotation
        GLES30.glViewport(0, 0, mScreenWidth, mScreenHeight);
        Matrix.setIdentityM(mtrxProjection, 0);
        Matrix.setIdentityM(mtrxView, 0);
        Matrix.setIdentityM(mtrxProjectionAndView, 0);

        // The box from (0,0) to (width,height) makes one world unit one pixel with y pointing up;
        // the eye at z = 1 looking at the origin keeps the z = 0 card between near 0 and far 50.
        Matrix.orthoM(mtrxProjection, 0, 0.0f, mScreenWidth,  0.0f, mScreenHeight, 0, 50);
        Matrix.setLookAtM(mtrxView, 0, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0.0f);
        Matrix.multiplyMM(mtrxProjectionAndView, 0, mtrxProjection, 0, mtrxView, 0);
    }

    /** Bitmap drawn as the card's texture */
    private Bitmap bitmap;

    /**
     * Runs on the GL thread before the first onDrawFrame, which relies on the card and texture
     * built here; after a lost context it runs again and rebuilds them.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        int vs_Image = RiGraphicTools.loadShader(GLES30.GL_VERTEX_SHADER, RiGraphicTools.vs_Image);
        int fs_Image = RiGraphicTools.loadShader(GLES30.GL_FRAGMENT_SHADER, RiGraphicTools.fs_Image);
        int fs_CreateMask = RiGraphicTools.loadShader(GLES30.GL_FRAGMENT_SHADER, ImageProcessorKt.fragmentShader);

        // Only the image vertex and fragment shaders are linked, giving the attributes and
        // uniforms that ScaleBitmapView.draw looks up by name.
        imageShaderProgram = GLES30.glCreateProgram();
        GLES30.glAttachShader(imageShaderProgram, vs_Image);
        GLES30.glAttachShader(imageShaderProgram, fs_Image);

        GLES30.glLinkProgram(imageShaderProgram);

        // Needs a current GL context and a non-null bitmap, because the pixels are uploaded
        // immediately.
        texture = new ScaleBitmapView.Texture(bitmap);

        int vs_SolidColor = RiGraphicTools.loadShader(GLES30.GL_VERTEX_SHADER, RiGraphicTools.vs_Solid);
        int fs_SolidColor = RiGraphicTools.loadShader(GLES30.GL_FRAGMENT_SHADER, RiGraphicTools.fs_Solid);

        // Deleting shaders after linking only flags them, and the linked program keeps working.
        GLES30.glDeleteShader(vs_SolidColor);
        GLES30.glDeleteShader(fs_SolidColor);
        GLES30.glDeleteShader(vs_Image);
        GLES30.glDeleteShader(fs_CreateMask);
        GLES30.glDeleteShader(fs_Image);

        this.card = new ScaleBitmapView(imageShaderProgram);
        this.card.prepareTextureCoordData(uvs);
        this.card.prepareVertices(vertices);
        this.card.prepareIndices(indices);
    }
}
