/*
 * Shows one course's themes in a two-column grid under a dashed progress bar, and routes taps to a
 * theme, the final test or sign-in. onResume asks ThemesViewModel to load themes from the Room
 * database for the argument ids, and the two observers set up in onViewCreated react: themeList
 * builds the adapter and sizes the bar, and completeThemesData moves the bar and its label. The
 * bar's sectionsCount and lastCompleted are shared state, written by those observers and read by
 * the final-test gate. When preference flags allow, a rating sheet leads to in-app review or a
 * feedback screen, and the review is stored in Firestore and preferences.
 */
package wta.com.picatrebax.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task
import wta.com.picatrebax.R
import wta.com.picatrebax.activity.AuthActivity
import wta.com.picatrebax.activity.FeedbackActivity
import wta.com.picatrebax.activity.MainActivity
import wta.com.picatrebax.adapter.ThemeAdapter
import wta.com.picatrebax.bottom_sheet.LockedTestBottomSheet
import wta.com.picatrebax.bottom_sheet.RateBottomSheet
import wta.com.picatrebax.custom_view.DashedProgressBar
import wta.com.picatrebax.custom_view.StatefulRecyclerView
import wta.com.picatrebax.firesrore.FirestoreRepository
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener
import wta.com.picatrebax.firesrore.models.Theme
import wta.com.picatrebax.firesrore.models.ThemeWithProgress
import wta.com.picatrebax.listener.IThemeListener
import wta.com.picatrebax.repository.SharedPreferencesRepo
import wta.com.picatrebax.room.CoursesDatabase
import wta.com.picatrebax.tools.AnalyticUtil
import wta.com.picatrebax.view_model.ThemesViewModel

/**
 * Intent extra key set to true when the sign-in screen is opened from a theme tap; AUTH_REQUEST is
 * the request code for that startActivityForResult call.
 */
const val IS_FROM_MAIN = "is_main"
const val AUTH_REQUEST = 33

class ThemesFragment : Fragment() {

    /**
     * Holds the title, course name, ids, test-completion flag and the two LiveData streams
     * observed here; ViewModelProvider scopes it to this fragment.
     */
    private lateinit var viewModel: ThemesViewModel
    private lateinit var analytic: AnalyticUtil

    companion object {
        fun newInstance() = ThemesFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(ThemesViewModel::class.java)
        // Title and courseName both come from the courseName argument; fromBundle throws if that
        // argument is missing or null, and the !! throws when the fragment has no arguments Bundle
        // at all.
        viewModel.title = arguments?.let { ThemesFragmentArgs.fromBundle(it).courseName }
        viewModel.courseName = arguments?.let { ThemesFragmentArgs.fromBundle(it).courseName }!!
        setHasOptionsMenu(true)
        (activity as AppCompatActivity?)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        analytic = AnalyticUtil(requireContext())
        analytic.openCourseThemes(viewModel.courseName)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.themes_fragment, container, false)
    }

    /**
     * Writes the label as current/maximum, for example 3/6.
     */
    fun updateProgressValue(current:Int, maximum: Int){
        requireView().findViewById<AppCompatTextView>(R.id.progressValue).text = "$current/$maximum"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fires for each list that the getThemes call in onResume produces, so the guard below
        // keeps an unchanged list from rebuilding the grid and resetting the bar.
        viewModel.themeList.observe(viewLifecycleOwner, object : Observer<List<ThemeWithProgress>> {
            override fun onChanged(list: List<ThemeWithProgress>) {
                // Skips the rebuild when an adapter exists and its list has the same size and
                // contains every new item by equality; order is not compared, so a reordered list
                // counts as unchanged.
                if (requireView().findViewById<StatefulRecyclerView>(R.id.themesRecycler).adapter!=null
                    && (requireView().findViewById<StatefulRecyclerView>(R.id.themesRecycler)
                        .adapter as ThemeAdapter).themesList.size==list.size
                    && (requireView().findViewById<StatefulRecyclerView>(R.id.themesRecycler).adapter as ThemeAdapter).themesList.containsAll(list)
                ) {
                    return
                }

                // One section per theme plus one more: with 5 themes the bar has 6 sections, and
                // the extra one is filled only in the test-completed branch of the progress
                // observer.
                requireView().findViewById<DashedProgressBar>(R.id.dashedProgressBar).sectionsCount = list.size+1
                updateProgressValue(0, list.size)
                // The stub is hidden and the bar and grid shown only once a list has arrived.
                requireView().findViewById<View>(R.id.stub).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.progressBarLayout).visibility = View.VISIBLE
                requireView().findViewById<StatefulRecyclerView>(R.id.themesRecycler)
                    .visibility = View.VISIBLE
                requireView().findViewById<StatefulRecyclerView>(R.id.themesRecycler).layoutManager =
                    GridLayoutManager(requireContext(), 2)
                // The adapter takes isTestCompleted as it is now, while its click callbacks read
                // the view model and the bar at click time.
                requireView().findViewById<StatefulRecyclerView>(R.id.themesRecycler).adapter =
                    ThemeAdapter(
                        requireContext(),
                        viewModel.isTestCompleted,
                        list,
                        object : IThemeListener {
                            override fun onThemeClicked(selectedItem: Theme) {
                                // Signed-out users get the sign-in screen instead of the theme.
                                if (SharedPreferencesRepo(requireContext()).isAuth()) {
                                    // If completeThemesData has no value yet, the ?: return leaves
                                    // onThemeClicked without navigating, so an early tap does
                                    // nothing.
                                    findNavController().navigate(
                                        ThemesFragmentDirections.actionThemesFragmentToThemeFragment(
                                            viewModel.groupId,
                                            viewModel.courseId,
                                            selectedItem.id,
                                            selectedItem.getLocalizedName(),
                                            selectedItem.expPerTheme,
                                            selectedItem.themeCost,
                                            viewModel.courseName,
                                            viewModel.completeThemesData.value ?: return
                                        )
                                    )
                                } else {
                                    val intent = Intent(requireContext(), AuthActivity::class.java)
                                    intent.putExtra(IS_FROM_MAIN, true)
                                    startActivityForResult(intent, AUTH_REQUEST)
                                }
                            }

                            // lastCompleted is the zero-based index of the last done section: with
                            // 5 themes sectionsCount is 6, the gate needs lastCompleted >= 4, and
                            // the observer below sets 4 once completeThemesData reports 5.
                            override fun onFinalTestClicked() {
                                // The final test opens only once all themes before it are completed
                                if (requireView().findViewById<DashedProgressBar>(R.id.dashedProgressBar).lastCompleted
                                    >= requireView().findViewById<DashedProgressBar>(R.id.dashedProgressBar).sectionsCount - 2) {
                                    findNavController().navigate(
                                        ThemesFragmentDirections.actionThemesFragmentToStartFinalTestFragment(
                                            viewModel.courseId, viewModel.groupId, viewModel.courseName
                                        )
                                    )
                                } else {
                                    val sheet = LockedTestBottomSheet()
                                    sheet.show(childFragmentManager, sheet.tag)
                                }
                            }
                        })
            }
        })
        // Maps the completed-theme count onto the bar; a count above the section count is ignored.
        viewModel.completeThemesData.observe(viewLifecycleOwner, object : Observer<Int>{
            override fun onChanged(completedCount: Int) {
                if (completedCount>requireView().findViewById<DashedProgressBar>(R.id.dashedProgressBar).sectionsCount){
                    return
                }
                // With the final test done the extra section is counted too: 5 themes and a count
                // of 5 give lastCompleted 5 and label 6/6; without the test they give
                // lastCompleted 4 and label 5/6.
                if (viewModel.isTestCompleted) {
                    requireView().findViewById<DashedProgressBar>(R.id.dashedProgressBar).lastCompleted =
                        completedCount
                    updateProgressValue(completedCount+1, requireView().findViewById<DashedProgressBar>(R.id.dashedProgressBar).sectionsCount)
                } else {
                    requireView().findViewById<DashedProgressBar>(R.id.dashedProgressBar).lastCompleted =
                        completedCount - 1
                    updateProgressValue(completedCount, requireView().findViewById<DashedProgressBar>(R.id.dashedProgressBar).sectionsCount)
                }
            }
        })

        val repo = SharedPreferencesRepo(requireContext())


        // The rating sheet appears only after a course is completed and a new one bought, while no
        // review is recorded and the user has picked later fewer than 3 times.
        if (repo.isCourseCompleted() && !repo.isReviewed() && repo.getLaterCount()<3 && repo.isNewCourseBought()) {
            showRatingSheet()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Hides the balance item of the activity's menu; the ?. skips menus without it.
        menu.findItem(R.id.balanceMenu)?.isVisible = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The up arrow enabled in onCreate pops this fragment off the navigation stack.
        if (id == android.R.id.home) {
            findNavController().popBackStack()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        requireActivity().title = viewModel.title
        (activity as AppCompatActivity?)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Runs on every resume, so returning from a theme reloads themes and progress for the
        // argument ids; the host must be MainActivity, whose tabs are then hidden.
        viewModel.getThemes(
            CoursesDatabase.getInstance(requireContext()),
            arguments?.let { ThemesFragmentArgs.fromBundle(it).groupId }!!,
            arguments?.let { ThemesFragmentArgs.fromBundle(it).courseId }!!
        )
        (requireActivity() as MainActivity).hideTabs()
    }
    /**
     * Ratings of 4 or more start the in-app review flow and lower ones open the feedback screen;
     * the review is marked only through setReviewed.
     */
    private fun showRatingSheet(){
        val repo = SharedPreferencesRepo(requireContext())
        val sheet = RateBottomSheet(object : RateBottomSheet.RateSheetListener{
            override fun onRate(rating: Int) {
                analytic.rateApp(rating)
                if (rating>=4){
                    val manager = ReviewManagerFactory.create(requireContext())
                    val request: Task<ReviewInfo> = manager.requestReviewFlow()
                    // If the review request fails nothing is recorded, so the sheet can be offered
                    // again; otherwise setReviewed runs once the launched flow completes.
                    request.addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            val reviewInfo = task.result
                            val flow: Task<Void> =
                                manager.launchReviewFlow(requireActivity(), reviewInfo)
                            flow.addOnCompleteListener { setReviewed(rating) }
                        }
                    }
                } else if (rating<=3){
                    // The rating goes to the feedback screen as an Int extra under rating, and the
                    // review is marked at once without waiting for feedback.
                    val intent = Intent(requireActivity(), FeedbackActivity::class.java)
                    val bundle = Bundle()
                    bundle.putInt("rating", rating)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    setReviewed(rating)
                } else {
                    setReviewed(rating)
                }
            }

            // Later raises the count checked in onViewCreated and clears the course-completed
            // flag, so the sheet stays hidden until that flag is set again; after 3 laters it no
            // longer shows.
            override fun later() {
                repo.increaseLaterCount()
                repo.setCourseCompleted(false)
            }
        })
        sheet.show(childFragmentManager, sheet.tag)
    }

    /**
     * Stores the user id and rating in Firestore and sets the local reviewed flag only when the
     * write reports true; on a loading error nothing changes locally, so the sheet's conditions
     * still hold.
     */
    fun setReviewed(rating: Int){
        val repo = SharedPreferencesRepo(requireContext())
        FirestoreRepository().writeReviewed(repo.getUserId(), rating, object : ItemLoadingListener<Boolean>{
            override fun onItemLoaded(item: Boolean) {
                // updateUser answers false when its write fails
                if (item) repo.setReviewed()
            }

            override fun onLoadingError() {}
        })
    }
}
