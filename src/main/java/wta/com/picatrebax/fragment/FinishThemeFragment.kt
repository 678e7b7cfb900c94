/*
 * Shown when a theme is finished: it copies the navigation arguments into a view model, draws a
 * row of progress icons spaced to fit the screen width, asks the view model to save the
 * completion, and then shows the coins and experience earned or a zero result. The view model is
 * filled in onCreate, before any view code reads it. Back, the up arrow and the next button all
 * lead to the themes screen, but back and up only do so once the next button is enabled. The save
 * callbacks enable that button on both success and error. A new level reached while saving opens a
 * bottom sheet.
 */
package wta.com.picatrebax.fragment

import android.content.Context
import android.graphics.Rect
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
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import wta.com.picatrebax.R
import wta.com.picatrebax.activity.MainActivity
import wta.com.picatrebax.adapter.FinishThemeProgressAdapter
import wta.com.picatrebax.bottom_sheet.LevelBottomSheet
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener
import wta.com.picatrebax.repository.SharedPreferencesRepo
import wta.com.picatrebax.room.CoursesDatabase
import wta.com.picatrebax.tools.InterstitialAdTool
import wta.com.picatrebax.tools.LevelUtil
import wta.com.picatrebax.view_model.FinishThemeViewModel

class FinishThemeFragment : Fragment() {

    /**
     * Scoped to this fragment, so it survives configuration changes, but onCreate overwrites its
     * fields from the arguments each time.
     */
    private lateinit var viewModel: FinishThemeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(FinishThemeViewModel::class.java)
        // Each argument read throws NullPointerException when the fragment has no arguments bundle
        // or the value is null, so the fragment cannot run without all its navigation arguments.
        viewModel.courseId = arguments?.let { FinishThemeFragmentArgs.fromBundle(it).courseId }
            ?: throw NullPointerException()

        viewModel.groupId = arguments?.let { FinishThemeFragmentArgs.fromBundle(it).groupId }
            ?: throw NullPointerException()

        viewModel.themeId = arguments?.let { FinishThemeFragmentArgs.fromBundle(it).themeId }
            ?: throw NullPointerException()

        viewModel.name = arguments?.let { FinishThemeFragmentArgs.fromBundle(it).themeName }
            ?: throw NullPointerException()

        // The user id comes from shared preferences, not from the navigation arguments.
        viewModel.userId = SharedPreferencesRepo(requireContext()).getUserId()

        viewModel.themeExp = arguments?.let { FinishThemeFragmentArgs.fromBundle(it).themeExp }
            ?: throw NullPointerException()

        viewModel.themeCost = arguments?.let { FinishThemeFragmentArgs.fromBundle(it).themeCost }
            ?: throw NullPointerException()

        viewModel.itemsCount = arguments?.let { FinishThemeFragmentArgs.fromBundle(it).progressBarSize }
            ?: throw NullPointerException()

        viewModel.courseName = arguments?.let { FinishThemeFragmentArgs.fromBundle(it).courseName }
            ?: throw NullPointerException()

        // Needed so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true)
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The callback is always enabled, so it takes every back press; while the next button is
        // disabled the press does nothing and the user stays here.
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val nextButton = requireView().findViewById<AppCompatButton>(R.id.nextButton)
                if (nextButton.isEnabled) {
                    toThemes()
                }
            }
        }
        // Tied to this fragment's lifecycle, so the callback is removed when the fragment is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.finish_theme_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is given the progressBarSize argument as its item count.
        requireView().findViewById<RecyclerView>(R.id.progressLayout).adapter =
            context?.let { FinishThemeProgressAdapter(it, viewModel.itemsCount) }

        requireView().findViewById<RecyclerView>(R.id.progressLayout)
            .addItemDecoration(object : RecyclerView.ItemDecoration() {

                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val position = parent.getChildAdapterPosition(view)
                    val itemCount = state.itemCount

                    val windowManager =
                        requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    val arrow = resources.getDimension(R.dimen.arrow_size)
                    val arrowMargin = resources.getDimension(R.dimen.arrow_margin)
                    val iconSize = resources.getDimension(R.dimen.progress_icon_size)
                    val screenWidth = windowManager.defaultDisplay.width

                    // Spread the icons evenly across the width left after both arrows, but never below the minimum gap
                    var minSideSpaceSize =
                        resources.getDimension(R.dimen.min_progress_space_size).toInt()
                    // The width left after both arrows, their margins and all icons is split into
                    // itemCount + 1 gaps, for example (1080 - 2*48 - 2*16 - 5*100) / 6 = 75 for
                    // five icons on a 1080 px screen.
                    val betweenSpaceSize =
                        ((screenWidth - arrow * 2 - arrowMargin * 2 - iconSize * itemCount) / (itemCount + 1)).toInt()

                    // The gap never falls below the min_progress_space_size dimension, even if the
                    // icons then overflow the screen width.
                    if (betweenSpaceSize > minSideSpaceSize) minSideSpaceSize = betweenSpaceSize

                    // The first item gets a gap on both sides and every later item only on its
                    // right, which gives the itemCount + 1 gaps used in the division.
                    if (position == 0) {
                        outRect.right = minSideSpaceSize
                        outRect.left = minSideSpaceSize
                    } else if (position < itemCount) outRect.right = minSideSpaceSize


                }
            })

        // The listener receives true when the completion is saved with rewards and false when the
        // theme was already finished.
        viewModel.saveThemeComplete(
            CoursesDatabase.getInstance(requireContext()).themeProgressDao(),
            SharedPreferencesRepo(requireContext()),
            object : ItemLoadingListener<Boolean> {
                override fun onItemLoaded(item: Boolean) {
                    if (item) {
                        requireView().findViewById<AppCompatTextView>(R.id.coinsText)?.text =
                            context?.resources?.getQuantityString(
                                R.plurals.art_coins,
                                viewModel.themeCost,
                                viewModel.themeCost
                            )
                        requireView().findViewById<AppCompatTextView>(R.id.expText)?.text =
                            getString(R.string.earned_level, viewModel.themeExp)
                        // Makes the activity rebuild its options menu, so onPrepareOptionsMenu
                        // runs again.
                        activity?.invalidateOptionsMenu()
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.expText)?.text =
                            "exp = 0, already finished"
                        requireView().findViewById<AppCompatTextView>(R.id.coinsText)?.text =
                            "coins = 0, already finished"
                    }
                    // On both the true and the false result, the info block is revealed, the stub
                    // is hidden, and the next button is enabled, which also unlocks back and up
                    // navigation.
                    requireView().findViewById<LinearLayout>(R.id.finishThemeInfo).visibility =
                        View.VISIBLE
                    requireView().findViewById<View>(R.id.finishThemeStub).visibility =
                        View.INVISIBLE
                    requireView().findViewById<AppCompatButton>(R.id.nextButton)?.isEnabled = true
                }

                override fun onLoadingError() {
                    // On error only the button is enabled, so the user can leave while the info
                    // block stays hidden.
                    requireView().findViewById<AppCompatButton>(R.id.nextButton)?.isEnabled = true
                }
            },
            object : LevelUtil.LevelListener {
                override fun onNewLevel(level: Int, reward: Int) {
                    // Shown on the child fragment manager, so the sheet belongs to this fragment.
                    val levelBottomSheet = LevelBottomSheet(level, reward)
                    levelBottomSheet.show(childFragmentManager, levelBottomSheet.tag)
                }

                override fun onError() {}

                override fun onFinished() {}
            })

        requireView().findViewById<AppCompatButton>(R.id.nextButton)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    toThemes()
                }
            })
    }

    /**
     * The up arrow follows the same rule as the back press: it is consumed either way but
     * navigates only once the next button is enabled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            val nextButton = requireView().findViewById<AppCompatButton>(R.id.nextButton)
            if (nextButton.isEnabled) toThemes()
            true
        } else
            super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // The balance item is hidden on this screen, including after the menu is invalidated on
        // success.
        menu.findItem(R.id.balanceMenu)?.isVisible = false
    }

    override fun onResume() {
        super.onResume()
        (requireActivity() as MainActivity).hideTabs()
    }

    private fun toThemes() {
        // Does nothing if the fragment is no longer attached to a context.
        context?.let {
            InterstitialAdTool(it)
            // The themes screen gets the group, course id and course name back, so it reopens the
            // same course.
            val directions = FinishThemeFragmentDirections.actionFinishThemeFragmentToThemesFragment2(
                viewModel.groupId,
                viewModel.courseId,
                viewModel.courseName
            )
            findNavController().navigate(directions)
        }
    }
}
