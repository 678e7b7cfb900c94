/*
 * Displays a list of theory blocks, an optional native ad and a Next button that hands control to
 * a QuestionListener. newInstance assigns blockList, listener and isAdNeed directly to fields
 * instead of the arguments Bundle, so those values exist only on the instance it created.
 * onViewCreated fills the block container through BlockTool and reveals the content once loading
 * finishes. It then decides whether to show the ad from SharedPreferencesRepo and wires up the
 * Next button.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.formats.UnifiedNativeAd
import wta.com.picatrebax.R
import wta.com.picatrebax.firesrore.models.blocks.BlockItem
import wta.com.picatrebax.listener.QuestionListener
import wta.com.picatrebax.repository.SharedPreferencesRepo
import wta.com.picatrebax.tools.AdTool
import wta.com.picatrebax.tools.AnalyticUtil
import wta.com.picatrebax.tools.BlockTool

class BlocksFragment: Fragment() {


    lateinit var blockList: List<BlockItem>
    private var isAdNeed = false;
    lateinit var listener: QuestionListener

    companion object{
        fun newInstance(isAdNeed: Boolean, blockList: List<BlockItem>, listener: QuestionListener): BlocksFragment{
            val fragment = BlocksFragment()
            fragment.blockList = blockList
            fragment.listener = listener
            fragment.isAdNeed = isAdNeed;
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.blocks_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ::blockList.isInitialized.also {
            // Fields set by newInstance are not restored when the system re-creates the fragment.
            // Without this early return, reading the lateinit blockList would throw
            // UninitializedPropertyAccessException.
            if(!it) return
        }
        val blockTool = BlockTool(requireContext())
        val container = requireView().findViewById<LinearLayout>(R.id.blockContainer)

        blockTool.fillContainer(container, blockList, object: BlockTool.LoadingCallback{
            // The loading stub stays visible until BlockTool reports that the blocks are loaded,
            // and then it is swapped for the scroll view.
            override fun onLoaded() {
                view.findViewById<View>(R.id.blocksFragmentStub).visibility = View.GONE
                view.findViewById<ScrollView>(R.id.contentView).visibility = View.VISIBLE
            }
        })

        // The stored preference controls the ad slot, and when ads are off the template is hidden
        // and no ad request is made.
        if (SharedPreferencesRepo(requireContext()).isShowAd()) {
            requireView().findViewById<TemplateView>(R.id.myTemplate).setVisibility(View.VISIBLE)

            // The load callback looks the template up again through the fragment's nullable view,
            // because the ad may arrive after the view has been destroyed.
            val adLoader = AdLoader.Builder(requireContext(), getString(R.string.native_ad_id))
                .forUnifiedNativeAd { ad : UnifiedNativeAd ->
                    // Show the ad.

                    val template = this@BlocksFragment.view?.findViewById<TemplateView>(R.id.myTemplate)
                    template?.setNativeAd(ad)
                }
                .build()

            adLoader.loadAd(AdTool(requireContext()).getAdRequest())
        } else requireView().findViewById<TemplateView>(R.id.myTemplate).setVisibility(View.GONE)


        view.findViewById<AppCompatButton>(R.id.next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                AnalyticUtil(requireContext()).clickNextOnTheoryScreen()
                // The analytics event is logged first, and then control passes to the listener,
                // which only newInstance sets.
                listener.toQuestion()
            }

        })
    }
}
