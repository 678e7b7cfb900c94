/*
 * Shows one theme as a sequence of items (theory blocks, zoom images and questions) with a strip
 * of progress indicators and prev/next arrows. Navigation arguments are copied into a
 * fragment-scoped ThemeViewModel, which loads the stored position and then the themes; the
 * themesLiveData observer builds a TheoryProgressAdapter. The adapter's callbacks load each item
 * into the child container contentLayout. Progress goes through viewModel.incrementIfValidProgress
 * with adapter.currentPosition, so those paths rely on the observer having created the adapter
 * first. Hints come from a rewarded ad or a coin purchase, and isWaitForFinish and isFinished gate
 * back navigation and the move to the finish screen.
 */
package wta.com.picatrebax.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import wta.com.picatrebax.R
import wta.com.picatrebax.activity.InAppBillingActivity
import wta.com.picatrebax.activity.InviteActivity
import wta.com.picatrebax.activity.MainActivity
import wta.com.picatrebax.adapter.TheoryProgressAdapter
import wta.com.picatrebax.bottom_sheet.HintBottomSheet
import wta.com.picatrebax.bottom_sheet.InviteBottomSheet
import wta.com.picatrebax.bottom_sheet.InviteRecommendationBottomSheet
import wta.com.picatrebax.bottom_sheet.NoCoinsTestBottomSheet
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener
import wta.com.picatrebax.firesrore.models.blocks.BlockItem
import wta.com.picatrebax.firesrore.models.theme_items.ThemeItemQ
import wta.com.picatrebax.firesrore.models.zoom.ZoomItem
import wta.com.picatrebax.listener.AnswerListener
import wta.com.picatrebax.listener.BuyHintListener
import wta.com.picatrebax.listener.HintSheetListener
import wta.com.picatrebax.listener.IAdListener
import wta.com.picatrebax.listener.IQuestionFragment
import wta.com.picatrebax.listener.ProgressListener
import wta.com.picatrebax.listener.QuestionListener
import wta.com.picatrebax.listener.TheoryLoadingListener
import wta.com.picatrebax.repository.SharedPreferencesRepo
import wta.com.picatrebax.room.CoursesDatabase
import wta.com.picatrebax.tools.AnalyticUtil
import wta.com.picatrebax.tools.FragmentTransactionUtil
import wta.com.picatrebax.tools.GlideApp
import wta.com.picatrebax.tools.InterstitialAdTool
import wta.com.picatrebax.tools.RewardedAdTool
import wta.com.picatrebax.view_model.ThemeViewModel

class ThemeFragment : Fragment() {

    companion object {
        /**
         * Returns an instance with no arguments bundle, but onCreate unwraps ThemeFragmentArgs
         * fields with !!, so arguments must be set before the fragment is created.
         */
        fun newInstance() = ThemeFragment()
    }

    /**
     * Scoped to this fragment, so it outlives configuration changes, but onCreate still reassigns
     * its fields from the arguments each time.
     */
    private lateinit var viewModel: ThemeViewModel

    /**
     * Assigned anew on every themesLiveData emission; openQuestion checks isInitialized, but the
     * other users of this field assume it already exists.
     */
    private lateinit var adapter: TheoryProgressAdapter

    private lateinit var analytic: AnalyticUtil

    /**
     * Replaced with a fresh RewardedAdTool after a reward or a cancel, so the next hint request
     * never reuses a spent tool.
     */
    private lateinit var rewardedAdTool: RewardedAdTool

    /**
     * The question screen last shown; the rewarded-ad callback and the coin purchase call
     * showCorrectAnswer on it.
     */
    private var questionFragment: IQuestionFragment? = null

    /**
     * Set on the first showFinish for an uncompleted theme so progress is incremented and the
     * finish screen opened only once; it also stops late zoom loads from opening. Reset on each
     * new view.
     */
    private var isFinished = false

    /**
     * Set when the last question of an uncompleted theme is answered correctly; while true, system
     * Back and the Up button are ignored, and onResume clears it.
     */
    private var isWaitForFinish = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Nullable because arguments may be absent; groupId, courseId and themeId are
        // force-unwrapped later at the getPosition call.
        val courseId = arguments?.let { ThemeFragmentArgs.fromBundle(it).courseId }
        val groupId = arguments?.let { ThemeFragmentArgs.fromBundle(it).groupId }
        val themeId = arguments?.let { ThemeFragmentArgs.fromBundle(it).themeId }
        val themeName = arguments?.let { ThemeFragmentArgs.fromBundle(it).themeName }

        analytic = AnalyticUtil(requireContext())

        viewModel = ViewModelProvider(this@ThemeFragment)[ThemeViewModel::class.java]
        viewModel.apply {
            this.themeExp = arguments?.let { ThemeFragmentArgs.fromBundle(it).themeExp }!!
            this.themeCost = arguments?.let { ThemeFragmentArgs.fromBundle(it).themeCost }!!
            this.courseName = arguments?.let { ThemeFragmentArgs.fromBundle(it).courseName }!!
            this.finishedThemesCount = arguments?.let { ThemeFragmentArgs.fromBundle(it).finishedThemesCount }!!
            this.name = themeName!!

            val database = CoursesDatabase.getInstance(requireContext())
            val preferences = SharedPreferencesRepo(requireContext())

            // setup receives the database and preferences before getPosition and getThemes are
            // called on this view model.
            setup(database, preferences)
        }

        // The open-theme analytics event is sent only when a groupId is present.
        if (groupId != null) {
            analytic.openTheme(viewModel.name, groupId)
        }

        val userId = SharedPreferencesRepo(requireContext()).getUserId()
        // Asks the view model for the saved position. Themes are requested only when the callback
        // reports true, so a false result or an error leaves this call without requesting themes.
        viewModel.getPosition(
                userId,
                groupId!!,
                courseId!!,
                themeId!!,
                object : ItemLoadingListener<Boolean> {
                    override fun onItemLoaded(item: Boolean) {
                        if (item) {
                            viewModel.getThemes()
                        }
                    }

                    override fun onLoadingError() {

                    }
                }
        )

        // onRewarded marks the answer as hinted (lastHint) and reveals it, then swaps in a new
        // tool; onCancel also swaps the tool, while recreate reloads the current one.
        rewardedAdTool = RewardedAdTool(activity as Activity, object : IAdListener {
            override fun onSuccessLoading() {
            }

            override fun onRewarded() {
                viewModel.lastHint = true
                questionFragment?.showCorrectAnswer()

                rewardedAdTool = RewardedAdTool(activity as Activity, this)
            }

            override fun showLoading() {
            }

            override fun hideLoading() {

            }

            override fun onFailureLoading() {
            }

            override fun onCancel() {
                rewardedAdTool = RewardedAdTool(activity as Activity, this)
            }

            override fun recreate() {
                rewardedAdTool.load()
            }
        })

        // The theme name doubles as the activity title while this screen is shown.
        requireActivity().title = themeName

        setHasOptionsMenu(true)

        (activity as? AppCompatActivity)
                ?.supportActionBar
                ?.setDisplayHomeAsUpEnabled(true)

        // Registered with this fragment as lifecycle owner, so it is active only while the
        // fragment is; it swallows Back while the finish transition is pending and otherwise pops
        // this destination.
        val onBackCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (isWaitForFinish) {
                    return
                }

                findNavController().popBackStack()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackCallback)

        (activity as? AppCompatActivity)
                ?.supportActionBar
                ?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Only inflates; all view wiring happens in onViewCreated, after the view exists.
        return inflater.inflate(R.layout.theme_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A recreated view starts with finishing allowed again, even if an earlier view had
        // reached showFinish.
        isFinished = false

        // Each emission rebuilds the adapter from the new list and starts it at
        // viewModel.currentPosition, so a new list keeps the saved selection.
        viewModel.themesLiveData.observe(
                viewLifecycleOwner,
                object : Observer<List<ThemeItemQ>> {
                    override fun onChanged(themeList: List<ThemeItemQ>?) {
                        val progressListener = object : ProgressListener {

                            // Shows the contentStub placeholder and hides themeContainer until the
                            // theory or zoom item arrives.
                            override fun openTheory(theme: ThemeItemQ) {
                                requireView().findViewById<View>(R.id.contentStub)?.visibility =
                                        View.VISIBLE
                                requireView().findViewById<LinearLayout>(R.id.themeContainer).visibility =
                                        View.GONE

                                viewModel.loadTheory(
                                        theme,
                                        object : TheoryLoadingListener {
                                            // Drops the result if the user has moved to another
                                            // item while blocks were loading, so stale content
                                            // never replaces the current item.
                                            override fun onBlocksLoaded(blocks: List<BlockItem>) {
                                                val currentTheme = adapter.currentItem
                                                if (currentTheme?.id != theme.id) {
                                                    return
                                                }

                                                this@ThemeFragment.openTheory(blocks)

                                                requireView().findViewById<View>(R.id.contentStub)?.visibility =
                                                        View.GONE
                                                requireView().findViewById<LinearLayout>(R.id.themeContainer)?.visibility =
                                                        View.VISIBLE
                                            }

                                            // No item check here; openZoom checks the current item
                                            // itself after its image finishes loading.
                                            override fun onZoomLoaded(zoomItem: ZoomItem) {
                                                this@ThemeFragment.openZoom(zoomItem)

                                                requireView().findViewById<View>(R.id.contentStub)?.visibility =
                                                        View.GONE
                                                requireView().findViewById<LinearLayout>(R.id.themeContainer)?.visibility =
                                                        View.VISIBLE
                                            }

                                            override fun loadingError() {
                                            }
                                        }
                                )
                            }

                            // Opening the question for the furthest reachable item counts as
                            // progress. For example, with lastClickableItemPosition 2, opening at
                            // position 2 increments, while reopening position 1 does not.
                            override fun openQuestion(theme: ThemeItemQ, isCompleted: Boolean) {
                                val isLast = if (::adapter.isInitialized) {
                                    adapter.currentPosition == adapter.lastClickableItemPosition
                                } else false
                                if (isLast) {
                                    incrementProgress()
                                }

                                viewModel.currentTheme = theme
                                this@ThemeFragment.openQuestion(isCompleted)
                                requireView().findViewById<View>(R.id.contentStub)?.visibility =
                                        View.GONE
                                requireView().findViewById<LinearLayout>(R.id.themeContainer).visibility =
                                        View.VISIBLE
                            }

                            // An already-completed theme just closes. Otherwise the first call
                            // increments progress and opens the finish screen on success, or
                            // closes the theme on error; later calls return early because of
                            // isFinished.
                            override fun showFinish() {
                                if (viewModel.isCompleted) {
                                    findNavController().popBackStack()
                                } else {
                                    if (isFinished) {
                                        return
                                    }

                                    isFinished = true
                                    incrementProgress(object : ItemLoadingListener<Boolean> {
                                        override fun onItemLoaded(item: Boolean) {
                                            navigateToFinish()
                                            requireView().findViewById<View>(R.id.contentStub)?.visibility =
                                                    View.GONE
                                            requireView().findViewById<LinearLayout>(R.id.themeContainer)?.visibility =
                                                    View.VISIBLE
                                        }

                                        override fun onLoadingError() {
                                            findNavController().popBackStack()
                                        }
                                    })
                                }
                            }
                        }
                        val positionListener = object : TheoryProgressAdapter.PositionListener {

                            // Sets the arrow states. Branch order matters: itemCount 0 disables
                            // both, and position 0 is tested before lastAvailablePosition, so when
                            // both are 0 next stays enabled. For example, with itemCount 6 and
                            // lastAvailable 3, position 3 gives prev on and next off, and position
                            // 2 gives both on.
                            override fun onPositionChanged(
                                    currentPosition: Int,
                                    lastAvailablePosition: Int,
                                    itemCount: Int
                            ) {
                                if (itemCount == 0) {
                                    requireView().findViewById<AppCompatImageView>(R.id.prevButton).isEnabled = false
                                    requireView().findViewById<AppCompatImageView>(R.id.nextButton).isEnabled = false
                                } else if (currentPosition == 0) {
                                    requireView().findViewById<AppCompatImageView>(R.id.prevButton).isEnabled = false
                                    requireView().findViewById<AppCompatImageView>(R.id.nextButton).isEnabled = true
                                } else if (currentPosition == lastAvailablePosition) {
                                    requireView().findViewById<AppCompatImageView>(R.id.prevButton).isEnabled = true
                                    requireView().findViewById<AppCompatImageView>(R.id.nextButton).isEnabled = false
                                } else if (currentPosition == itemCount - 1) {
                                    requireView().findViewById<AppCompatImageView>(R.id.prevButton).isEnabled = true
                                    requireView().findViewById<AppCompatImageView>(R.id.nextButton).isEnabled = false
                                } else {
                                    requireView().findViewById<AppCompatImageView>(R.id.prevButton).isEnabled = true
                                    requireView().findViewById<AppCompatImageView>(R.id.nextButton).isEnabled = true
                                }

                                // Tints an arrow by its enabled state; SRC_IN replaces the icon
                                // colour while keeping its shape from the alpha channel.
                                fun AppCompatImageView.updateState() {
                                    val colorRes =
                                            if (this.isEnabled) R.color.mainColor else R.color.color_1
                                    this.setColorFilter(
                                            ContextCompat.getColor(this@ThemeFragment.context!!, colorRes),
                                            PorterDuff.Mode.SRC_IN
                                    )
                                }

                                requireView().findViewById<AppCompatImageView>(R.id.prevButton).updateState()
                                requireView().findViewById<AppCompatImageView>(R.id.nextButton).updateState()

                            }
                        }

                        // themeList is force-unwrapped; the adapter receives both listeners, so it
                        // drives every content change and every arrow update.
                        adapter = TheoryProgressAdapter(
                                requireContext(),
                                themeList!!,
                                viewModel.currentPosition,
                                progressListener,
                                positionListener
                        )
                        requireView().findViewById<RecyclerView>(R.id.progressLayout).adapter = adapter

                        // Places the first indicator with space on both sides and every later one
                        // with space on the right only, so gaps are equal between indicators and
                        // at both ends.
                        requireView().findViewById<RecyclerView>(R.id.progressLayout).addItemDecoration(
                                object : RecyclerView.ItemDecoration() {
                                    override fun getItemOffsets(
                                            outRect: Rect,
                                            view: View,
                                            parent: RecyclerView,
                                            state: RecyclerView.State
                                    ) {
                                        super.getItemOffsets(outRect, view, parent, state)
                                        val itemPosition = parent.getChildAdapterPosition(view)

                                        val indicatorsAmount = state.itemCount
                                        val size = state.itemCount

                                        // state.itemCount gives the adapter's item count, so
                                        // spacing is computed from all indicators, not just the
                                        // visible ones.
                                        val space = getMinSpace(indicatorsAmount)

                                        if (itemPosition == 0) {
                                            outRect.right = space
                                            outRect.left = space
                                        } else if (itemPosition < size) {
                                            outRect.right = space
                                        }
                                    }

                                    // Spreads the indicators evenly across the screen width between the arrows,
                                    // but never closer than the minimal spacing
                                    private fun getMinSpace(indicatorsAmount: Int): Int {
                                        val arrowSize =
                                                resources.getDimension(R.dimen.arrow_size)
                                        val arrowMargin =
                                                resources.getDimension(R.dimen.arrow_margin)

                                        val progressIconSize =
                                                resources.getDimension(R.dimen.progress_icon_size)

                                        val display = (requireActivity().getSystemService(
                                                Context.WINDOW_SERVICE
                                        ) as WindowManager).defaultDisplay
                                        val displayWidth = display.width.toFloat()

                                        val minSpaceSize =
                                                resources.getDimension(R.dimen.min_progress_space_size)
                                                        .toInt()

                                        // Free width after both arrows, their margins and all
                                        // icons, split into indicatorsAmount + 1 gaps. For
                                        // example, width 1080, arrow 48, margin 16, icon 24 and 10
                                        // indicators give (1080 - 96 - 32 - 240) / 11 = 64.
                                        val requiredSpaceSize =
                                                ((displayWidth - (arrowSize * 2) - (arrowMargin * 2) - (progressIconSize * indicatorsAmount))
                                                        / (indicatorsAmount + 1)).toInt()

                                        // The minimal spacing wins when many indicators leave less
                                        // room; the strip then needs more than the screen width.
                                        return if (requiredSpaceSize > minSpaceSize) requiredSpaceSize else minSpaceSize
                                    }
                                }
                        )

                        // Swaps the loading spinner for the navigation row once the adapter is
                        // attached.
                        requireView().findViewById<View>(R.id.progressBarStub).visibility =
                                View.GONE
                        requireView().findViewById<LinearLayout>(R.id.navLayout).visibility =
                                View.VISIBLE
                    }
                }
        )

        // Reads the adapter from the RecyclerView at click time, so it uses the one built by the
        // latest emission; the enabled states set in onPositionChanged keep these steps in range.
        requireView().findViewById<AppCompatImageView>(R.id.prevButton).setOnClickListener {
            val themeListAdapter =
                    view.findViewById<RecyclerView>(R.id.progressLayout).adapter as TheoryProgressAdapter
            themeListAdapter.selectItem(themeListAdapter.currentPosition - 1)
        }

        requireView().findViewById<AppCompatImageView>(R.id.nextButton).setOnClickListener {
            val themeListAdapter =
                    view.findViewById<RecyclerView>(R.id.progressLayout).adapter as TheoryProgressAdapter
            themeListAdapter.selectItem(themeListAdapter.currentPosition + 1)
        }

        showInviteSheetIfNeeded()
    }

    /**
     * Returning to this screen, for example from the finish screen or a billing activity, lifts
     * the back-navigation block; the host must be MainActivity for the cast.
     */
    override fun onResume() {
        super.onResume()

        isWaitForFinish = false;

        (requireActivity() as MainActivity).hideTabs()
    }

    /**
     * Copies the theme's identity and rewards from the view model into the finish destination's
     * arguments.
     */
    private fun navigateToFinish() {
        val groupId = viewModel.groupId
        val courseId = viewModel.courseId
        val themeId = viewModel.themeId
        val themeName = viewModel.name
        val themeExp = viewModel.themeExp
        val themeCost = viewModel.themeCost
        // The finish screen receives the size of the current theme list as finishedThemesCount,
        // not the count passed in this fragment's arguments; the list must already have loaded.
        val finishedThemesCount = viewModel.themesLiveData.value!!.size

        val action = ThemeFragmentDirections.actionThemeFragmentToFinishThemeFragment2(
                groupId,
                courseId,
                themeId,
                themeName,
                themeExp,
                themeCost,
                finishedThemesCount,
                viewModel.courseName
        )

        analytic.openThemeFinalScreen(viewModel.name, viewModel.courseId)
        findNavController().navigate(action)
    }

    /**
     * Records analytics, builds the question screen through the view model, keeps it as
     * questionFragment and shows it in contentLayout.
     */
    private fun openQuestion(isCompleted: Boolean) {
        analytic.openCourseQuestionScreen(viewModel.name, viewModel.courseId)

        // The question counts as already completed if the caller says so, or if it is the furthest
        // reachable item and a hint was just used. For example, at position 4 with
        // lastClickableItemPosition 4 and lastHint true, this is true.
        val closingCompleteState = isCompleted || if (::adapter.isInitialized) {
            adapter.currentPosition == adapter.lastClickableItemPosition && viewModel.lastHint
        } else false

        val fragment = viewModel.showQuestion(
                object : AnswerListener {
                    // Only correct answers act. A hinted answer advances as not completed and
                    // always increments; otherwise the completed flag goes to the adapter, and
                    // progress increments only for a first completion. lastHint is cleared
                    // afterwards.
                    override fun sendAnswer(trueAnswer: Boolean, isCompleted: Boolean) {
                        if (trueAnswer) {
                            analytic.clickNextOnQuestionScreen()
                            if (viewModel.lastHint) {
                                adapter.nextTheory(false)
                                this@ThemeFragment.incrementProgress()
                            } else {
                                adapter.nextTheory(isCompleted)
                                if (!isCompleted) {
                                    this@ThemeFragment.incrementProgress()
                                }
                            }
                            viewModel.lastHint = false
                        }
                    }

                    override fun tryAgain() {
                        context?.let { InterstitialAdTool(it) }
                    }

                    // Acts only on the last item of an uncompleted theme: it blocks Back until
                    // onResume, advances the adapter and increments progress unless the closing
                    // state was already complete.
                    override fun correctAnswer() {
                        if (!viewModel.isCompleted && adapter.currentPosition == adapter.itemCount - 1) {
                            isWaitForFinish = true
                            adapter.nextTheory(closingCompleteState)
                            if (!closingCompleteState) {
                                this@ThemeFragment.incrementProgress()
                            }
                        }
                    }

                    override fun skip() {
                    }

                    // The sheet is told whether a rewarded ad is loaded, so it can offer watching
                    // one.
                    override fun showHint() {
                        analytic.clickShowHintOnQuestionScreen()
                        val hintBottomSheet = HintBottomSheet(
                                object : HintSheetListener {
                                    override fun watchAd() {
                                        analytic.clickOnWatchAdOnQuestion()
                                        rewardedAdTool.showAd()
                                    }

                                    // Hides the hint button while the purchase runs. It comes back
                                    // only when coins are short; after a successful purchase it
                                    // stays hidden, and the menu is refreshed and the correct
                                    // answer revealed.
                                    override fun tenCoins() {
                                        requireView().findViewById<AppCompatButton>(R.id.hintButton).visibility =
                                                View.GONE

                                        viewModel.buyHint(object : BuyHintListener {
                                            override fun onHintBought() {
                                                AnalyticUtil(requireContext()).buyHintOnQuestion()
                                                viewModel.lastHint = true
                                                activity?.invalidateOptionsMenu()
                                                questionFragment?.showCorrectAnswer()
                                            }

                                            // Offers a route to the billing screen through a child
                                            // bottom sheet.
                                            override fun notEnoughCoins() {
                                                val bottomSheet = NoCoinsTestBottomSheet(
                                                        object : NoCoinsTestBottomSheet.NoCoinListener {
                                                            override fun onBuy() {
                                                                startActivity(
                                                                        Intent(
                                                                                activity,
                                                                                InAppBillingActivity::class.java
                                                                        )
                                                                )
                                                            }

                                                        })
                                                bottomSheet.show(
                                                        childFragmentManager,
                                                        bottomSheet.tag
                                                )

                                                requireView().findViewById<AppCompatButton>(R.id.hintButton).visibility =
                                                        View.VISIBLE
                                            }
                                        })
                                    }

                                },
                                rewardedAdTool.rewardedAd?.isLoaded ?: false
                        )
                        hintBottomSheet.show(childFragmentManager, hintBottomSheet.tag)
                    }
                },
                isCompleted || closingCompleteState
        )

        // Whatever showQuestion returns must implement IQuestionFragment, or this cast throws.
        questionFragment = fragment as IQuestionFragment

        FragmentTransactionUtil().showFragment(
                fragment,
                childFragmentManager,
                R.id.contentLayout
        )
    }

    /**
     * Loads the zoom image as a bitmap with Glide and, once it arrives, shows a ZoomFragment for
     * it; nothing starts if the fragment is not attached.
     */
    private fun openZoom(zoomItem: ZoomItem) {
        if (isAdded && !isDetached) {
            GlideApp.with(requireContext())
                    .asBitmap()
                    .load(zoomItem.getImageReference())
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                        ) {
                            // The bitmap arrives asynchronously, so it is shown only if the
                            // adapter still points at this zoom item.
                            val currentTheme = adapter.currentItem
                            if (currentTheme?.id != zoomItem.id) {
                                return
                            }

                            // Skipped after the finish flow has started or once the fragment is no
                            // longer added, since child transactions need an attached fragment.
                            if (isFinished || !isAdded || childFragmentManager == null) {
                                return
                            }

                            val zoomFragment = ZoomFragment.newInstance(
                                    zoomItem,
                                    resource,
                                    object : QuestionListener {
                                        // Moving from the zoom screen to its question advances the
                                        // adapter and counts as progress.
                                        override fun toQuestion() {
                                            adapter.toQuestion()

                                            this@ThemeFragment.incrementProgress()
                                        }

                                    }
                            )
                            FragmentTransactionUtil().showFragment(
                                    zoomFragment,
                                    childFragmentManager,
                                    R.id.contentLayout
                            )
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                            System.out.println()
                        }

                    })
        }
    }

    /**
     * Shows the loaded blocks in contentLayout, telling BlocksFragment whether this is the theme's
     * closing item.
     */
    private fun openTheory(blockList: List<BlockItem>) {
        analytic.openCourseTheoryScreen(viewModel.name, viewModel.courseId)
        // True only when the theme set by the last openQuestion is the last element of the list;
        // an empty or missing list gives a null last element and false.
        val closingCompleteState = viewModel.currentTheme == viewModel.themesLiveData.value?.last()
        val fragment =
                BlocksFragment.newInstance(
                        closingCompleteState,
                        blockList,
                        object : QuestionListener {

                            // Moving from theory to its question advances the adapter and counts
                            // as progress, as in openZoom.
                            override fun toQuestion() {
                                adapter.toQuestion()

                                this@ThemeFragment.incrementProgress()
                            }
                        }
                )

        // Blocks load asynchronously, so the transaction runs only while the fragment is added.
        if (isAdded) {
            FragmentTransactionUtil().showFragment(fragment, childFragmentManager, R.id.contentLayout)
        }
    }

    /**
     * Fire-and-forget increment for the adapter's current position; the result and errors are
     * ignored, and the adapter must already exist.
     */
    private fun incrementProgress() {
        viewModel.incrementIfValidProgress(
                adapter.currentPosition,
                object : ItemLoadingListener<Boolean> {
                    override fun onItemLoaded(item: Boolean) {
                    }

                    override fun onLoadingError() {
                    }
                }
        )
    }

    /**
     * Same increment, but the caller reacts to the result; showFinish uses it to open the finish
     * screen only after the update returns.
     */
    private fun incrementProgress(listener: ItemLoadingListener<Boolean>) {
        viewModel.incrementIfValidProgress(
                adapter.currentPosition,
                listener
        )
    }

    /**
     * The balance item from the shared menu is hidden on this screen.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        val balanceMenu = menu.findItem(R.id.balanceMenu)
        balanceMenu?.isVisible = false
    }

    /**
     * Up behaves like the Back callback: it is swallowed while the finish transition is pending
     * and otherwise pops this destination.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (isWaitForFinish) {
                return true
            }

            findNavController().popBackStack()
        } else {
            return super.onOptionsItemSelected(item)
        }

        return true
    }

    /**
     * Offers an invite sheet once a course reaches three finished themes. The stored
     * recommendation acts as a guard, and the sheet is not offered when it matches this course.
     */
    private fun showInviteSheetIfNeeded() {
        val invitationRecommendation = viewModel.sharedPreferencesRepo.getInvitationRecommendation()
        // The key concatenates groupId and courseId; for example, group g and course c give gc.
        val invitationId = StringBuilder().append(viewModel.groupId)
                .append(viewModel.courseId)
                .toString()

        // Also stops when the stored value is the literal "two"; any other stored value lets the
        // check continue.
        if (invitationRecommendation == invitationId || invitationRecommendation == "two") {
            return
        }

        if (viewModel.finishedThemesCount == 3) {
            // The sheet appears only after the invite coin amount loads; on error nothing is shown
            // and nothing is stored.
            viewModel.getInviteCoins(object : ItemLoadingListener<Int> {
                override fun onItemLoaded(item: Int) {
                    val sheet =
                            InviteRecommendationBottomSheet(
                                    item,
                                    object : InviteBottomSheet.InviteListener {
                                        override fun invite() {
                                            val intent =
                                                    Intent(requireContext(), InviteActivity::class.java).apply {
                                                        // The invite screen receives the loaded coin amount
                                                        // under the key "cost".
                                                        putExtra("cost", item)
                                                    }
                                            startActivity(intent)
                                        }

                                        override fun refreshCoinsCount() {}
                                    }
                            )
                    sheet.show(childFragmentManager, sheet.tag)

                    // Storing this course's key right after showing the sheet keeps it from
                    // appearing again for the same course.
                    viewModel.sharedPreferencesRepo.setInvitationRecommendation(invitationId)
                }

                override fun onLoadingError() {}

            })
        }
    }

}
