/*
 * Shows a step-by-step zoom over a bitmap: an OpenGL surface draws the bitmap, and a ViewPager2 of
 * pages chooses which region of it is visible. Selecting a page starts a background thread that
 * runs moveToFragment, which moves the renderer's corners toward that page's point by polling the
 * renderer's step counter, with swiping disabled until it returns. Position 0 targets a Point
 * built with no arguments, and positions 1 to points.size target zoomItem.points[position - 1].
 * The page at points.size + 1 shows the next button, which calls listener.toQuestion().
 */
package wta.com.picatrebax.fragment

import android.graphics.Bitmap
import android.graphics.PointF
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import kotlin.concurrent.thread
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.roundToInt

import wta.com.picatrebax.R
import wta.com.picatrebax.firesrore.models.zoom.Point
import wta.com.picatrebax.firesrore.models.zoom.ZoomItem
import wta.com.picatrebax.listener.QuestionListener
import wta.com.picatrebax.open_gl.GLRendererZoom

class ZoomFragment: Fragment() {
    /**
     * Set only by newInstance as plain properties, not as fragment arguments, so a fragment
     * created any other way leaves zoomItem, bitmap and listener unset.
     */
    lateinit var zoomItem: ZoomItem
    private lateinit var glRender: GLRendererZoom
    lateinit var bitmap: Bitmap
    private lateinit var listener: QuestionListener

    companion object{
        @JvmStatic
        fun newInstance(zoomItem: ZoomItem, bitmap: Bitmap, listener: QuestionListener) = ZoomFragment().apply {
            this.bitmap = bitmap
            this.zoomItem = zoomItem
            this.listener = listener
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_zoom,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a bitmap the view stays bare: no renderer, no pager adapter, no page callback
        // and no button listener are attached.
        if (::bitmap.isInitialized.not()) return

        glRender = GLRendererZoom(requireContext(), bitmap)
        // GLSurfaceView needs the client version and config chooser set before setRenderer; the
        // chooser asks for 8-bit RGBA, a 16-bit depth buffer and no stencil.
        requireView().findViewById<GLSurfaceView>(R.id.surfaceView).setEGLContextClientVersion(2)
        requireView().findViewById<GLSurfaceView>(R.id.surfaceView).setEGLConfigChooser(8, 8, 8, 8, 16, 0)
        requireView().findViewById<GLSurfaceView>(R.id.surfaceView).setRenderer(glRender)
        requireView().findViewById<ViewPager2>(R.id.zoom_pager).adapter = PagerAdapter(zoomItem)
        requireView().findViewById<ViewPager2>(R.id.zoom_pager).offscreenPageLimit = 1
        requireView().findViewById<ViewPager2>(R.id.zoom_pager).setPageTransformer { page, position ->
            if (position <= 1 && position >= -1) {
                // The background is only opaque on the centred page: at position 0 the alpha is
                // 255, but at 0.5 it is 255 * 0.5^16, which truncates to 0.
                val alpha = (255 * (1.0 - abs(position)).pow(16)).toInt()
                // The drift is tiny: even at position ±1 the page moves by only 0.1% of its
                // height.
                page.translationY = position.pow(4) * 0.001f * page.height
                if (page.findViewById<TextView>(R.id.zoomText).visibility == View.VISIBLE) {
                    page.findViewById<TextView>(R.id.zoomText).background.alpha = alpha
                }

                if (page.findViewById<TextView>(R.id.zoomTextGreeting).visibility == View.VISIBLE) {
                    val bg = page.findViewById<TextView>(R.id.zoomTextGreeting).background
                    // Compares aspect ratios by cross-multiplying, with no division. For example,
                    // a 2000x1000 bitmap in a 1000x1000 sizeSupport view gives 2000*1000 >
                    // 1000*1000. The greeting then gets minHeight 1000 - round(1000*1000/2000) =
                    // 500, the height the width-fitted image leaves unused, clamped at 0.
                    if (bitmap.width * page.findViewById<TextView>(R.id.sizeSupport).height > page.findViewById<TextView>(
                            R.id.sizeSupport
                        ).width * bitmap.height
                    )
                        page.findViewById<TextView>(R.id.zoomTextGreeting).minHeight = max(
                            page.findViewById<TextView>(R.id.sizeSupport).height - (page.findViewById<TextView>(
                                R.id.sizeSupport
                            ).width * bitmap.height / bitmap.width.toFloat()).roundToInt(), 0
                        )
                    bg.alpha = alpha
                }
            }
        }
        requireView().findViewById<ViewPager2>(R.id.zoom_pager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val pager = requireView().findViewById<ViewPager2>(R.id.zoom_pager)
                if (position == 0) {
                    // moveToFragment blocks until the renderer finishes counting down, so it runs
                    // off the main thread; swiping waits for it, as below.
                    pager.isUserInputEnabled = false
                    thread {
                        this@ZoomFragment.moveToFragment(Point())
                        pager.post { pager.isUserInputEnabled = true }
                    }
                } else if (position == zoomItem.points.size + 1) {
                    requireView().findViewById<AppCompatButton>(R.id.next).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatButton>(R.id.next).isEnabled = true
                } else {
                    requireView().findViewById<AppCompatButton>(R.id.next).visibility = View.INVISIBLE
                    requireView().findViewById<AppCompatButton>(R.id.next).isEnabled = false
                    // Swiping is blocked here, on the main thread, while the region animates, so two
                    // threads never move the corners at once; the main thread lets it go again.
                    pager.isUserInputEnabled = false
                    thread {
                        this@ZoomFragment.moveToFragment(zoomItem.points[position - 1])
                        pager.post { pager.isUserInputEnabled = true }
                    }
                }
            }
        })
        requireView().findViewById<AppCompatButton>(R.id.next).setOnClickListener {
            this.listener.toQuestion()
        }
    }

    // Moves the renderer's visible region towards the point, a fraction of the rest each time the step count changes
    fun moveToFragment(point: Point) {
        // Exact float equality: if the corners already sit on the target, return early without
        // resetting the renderer's counter or waiting on it.
        if (glRender.leftTopCorner.x == point.x1 && glRender.rightBottomCorner.x == point.x2 && glRender.leftTopCorner.y == point.y1 && glRender.rightBottomCorner.y == point.y2) return

        // Starts at -1 so that the first polled step count always triggers a move.
        var lastStepsLeft = -1
        glRender.resetCounter()
        var iterations = glRender.stepsLeft()
        // Busy-waits on the renderer: each time stepsLeft() changes, the corners move 1/stepsLeft
        // of the remaining distance, so the last step (1) lands exactly on the target.
        // A screen left mid-move draws no more frames, so the wait ends with its view.
        while(iterations > 0 && view != null){
            if (iterations != lastStepsLeft){
                lastStepsLeft = iterations
                val fraction = 1f / iterations
                // Each change moves the corner by 1/stepsLeft of the distance that remains, which
                // gives equal steps. For example, going from x 0 to 100 with counts 4, 3, 2, 1
                // yields 25, 50, 75, 100.
                val leftTop = PointF(glRender.leftTopCorner.x + (point.x1 - glRender.leftTopCorner.x) * fraction, glRender.leftTopCorner.y + (point.y1 - glRender.leftTopCorner.y) * fraction )
                val rightBottom = PointF(glRender.rightBottomCorner.x + (point.x2 - glRender.rightBottomCorner.x) * fraction, glRender.rightBottomCorner.y + (point.y2 - glRender.rightBottomCorner.y) * fraction)
                glRender.setNewFragment(leftTop, rightBottom)
            }
            // This loop re-reads the renderer's count without sleeping, so it spins on the calling
            // thread until the count reaches 0 or the view is gone.
            iterations = glRender.stepsLeft()
        }
    }
}
