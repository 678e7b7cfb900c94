/*
 * Turns a list of content blocks into views appended to a LinearLayout and reports through
 * LoadingCallback once every block counts as loaded. Text blocks are cleaned by makeTheoryHtml and
 * shown in WebViews. Image blocks become an ImageView loaded by Glide plus a centred caption
 * TextView. A shared countdown starts at the block count. Each text block lowers it when its page
 * finishes, each image block lowers it right after its views are added, and onLoaded fires at
 * zero.
 */
package wta.com.picatrebax.tools

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.util.DisplayMetrics
import android.util.Size
import android.util.TypedValue
import android.view.Gravity
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import wta.com.picatrebax.R
import wta.com.picatrebax.firesrore.models.blocks.BlockItem
import wta.com.picatrebax.firesrore.models.blocks.ImageBlockItem
import wta.com.picatrebax.firesrore.models.blocks.TextBlockItem

class BlockTool(val context: Context) {
    fun fillContainer(
        container: LinearLayout,
        blocks: List<BlockItem>,
        loadingCallback: LoadingCallback
    ) {
        // The WebViewClient callbacks below capture and decrement this counter, so it outlives
        // this call. With two text blocks and one image, the image brings it to 2 while the loop
        // runs, and each finished page takes it one lower, so onLoaded fires on the last one.
        var willLoadCount = blocks.size
        // An empty list never reaches a decrement, so the callback is fired here directly.
        if (willLoadCount == 0) {
            loadingCallback.onLoaded()
        }
        blocks.forEach {
            when (it) {
                is TextBlockItem -> {
                    val html = makeTheoryHtml(it.localizedText())
                    val webView = WebView(context)
                    // The asset base URL lets the relative stylesheet link inserted by
                    // makeTheoryHtml resolve to theory_montserrat.css in the app's assets.
                    webView.loadDataWithBaseURL(
                        "file:///android_asset/",
                        html,
                        "text/html",
                        "utf-8",
                        null
                    )
                    container.addView(webView)
                    webView.webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView?, url: String?) {
                            super.onPageFinished(view, url)
                            willLoadCount--
                            if (willLoadCount == 0) {
                                loadingCallback.onLoaded()
                            }
                        }
                    }
                }
                is ImageBlockItem -> {
                    // Images are scaled to the full display width, read from the default display's
                    // metrics.
                    val metrics = DisplayMetrics()
                    (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(
                        metrics
                    )
                    val width = metrics.widthPixels

                    //change image size
                    var imageSize = it.imageSize
                    // A zero size means the block carries no dimensions, so a square is used.
                    // Otherwise the stored aspect ratio is kept: 800×600 on a 1080-pixel screen
                    // gives coeff 0.75 and 1080×810.
                    if (imageSize == Size(0, 0)) {
                        imageSize =
                            Size(width, width)
                    } else {
                        val coeff = imageSize.height.toFloat() / imageSize.width
                        imageSize =
                            Size(width, (width * coeff).toInt())
                    }
                    // The skeleton drawable is rasterised at that computed size, so the
                    // placeholder takes the same space as the final image before Glide swaps it in
                    // with a one-second cross-fade.
                    val drawable = context.resources.getDrawable(R.drawable.no_image_skeleton)
                    val drawableImage = BitmapDrawable(
                        context.resources, drawable.toBitmap(
                            imageSize.width, imageSize.height
                        )
                    )
                    val image = ImageView(context)
                    image.adjustViewBounds = true
                    GlideApp.with(context)
                        .load(it.imageReference)
                        .placeholder(drawableImage)
                        .transition(DrawableTransitionOptions.withCrossFade(1000))
                        .into(image)
                    container.addView(image)
                    // These params, with main_margin on all four sides and horizontal centring,
                    // are applied only to the caption TextView; the ImageView keeps default layout
                    // params.
                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    val margin = context.resources.getDimension(R.dimen.main_margin)
                    params.topMargin = margin.toInt()
                    params.leftMargin = margin.toInt()
                    params.rightMargin = margin.toInt()
                    params.bottomMargin = margin.toInt()
                    params.gravity = Gravity.CENTER_HORIZONTAL
                    val description = TextView(context)
                    description.gravity = Gravity.CENTER_HORIZONTAL
                    description.layoutParams = params
                    description.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.forTitle,
                            null
                        )
                    )
                    description.typeface = Typeface.createFromAsset(
                        context.assets,
                        "webviewfonts/Montserrat/Montserrat-Bold.ttf"
                    )
                    // Adds 9sp of extra spacing between lines, with a multiplier of 1.
                    description.setLineSpacing(
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP,
                            9f,
                            context.resources.displayMetrics
                        ), 1f
                    )

                    description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                    HtmlTool(context).setHtmlToTextView(description, it.localizedDescription())
                    container.addView(description)
                    // Image blocks count as loaded once their views are in place, not when Glide
                    // finishes fetching the picture.
                    willLoadCount--
                    if (willLoadCount == 0) {
                        loadingCallback.onLoaded()
                    }

                }
            }
        }
    }

    /**
     * Rewrites Qt-style rich text for the WebView. The qrichtext meta tag becomes a link to the
     * app stylesheet, inline style attributes and pre tags are dropped, and then empty paragraphs
     * are removed.
     */
    private fun makeTheoryHtml(initHtml: String): String{
        var htmlStep1 = initHtml.replace(
            "<meta name=\"qrichtext\" content=\"1\" />",
            "<link rel=\"stylesheet\" href=\"theory_montserrat.css\" type=\"text/css\">"
        )
        // Must run before the empty-paragraph patterns. Removing style="..." leaves the preceding
        // space, so <p style="margin:0"><br /></p> becomes <p ><br /></p>, which is exactly what
        // step 6 matches. The lazy group also spans newlines and stops at the first closing quote.
        var htmlStep2 = htmlStep1.replace("style=\"((.|\\n|\\r)*?)\"".toRegex(), "")
        var htmlStep3 = htmlStep2.replace("<pre((.|\\n|\\r)*?)>".toRegex(), "")
        var htmlStep4 = htmlStep3.replace("</pre>".toRegex(), "")
        var htmlStep5 = htmlStep4.replace(
            "<p align=\"justify\" ><br /></p>".toRegex(),
            ""
        )
        var htmlStep6 = htmlStep5.replace("<p ><br /></p>".toRegex(), "")
        return htmlStep6.replace(
            "<p align=\"justify\" ><span ><br /></span></p>".toRegex(),
            ""
        )
    }

    /**
     * Callers implement this to learn when fillContainer has finished with every block.
     */
    interface LoadingCallback {
        fun onLoaded()
    }
}
