/*
 * Shows the user's profile screen: name, coin balance, level and progress toward the next level,
 * all read from SharedPreferencesRepo, plus entry points to billing, invites, rewarded ads, logout
 * and language choice. onCreate creates the analytics helper and the ProfileViewModel before any
 * view exists, so click handlers set up later can use them. onViewCreated fills the stored values
 * and starts two asynchronous loads, the invite reward through the view model and the level table
 * through FirestoreRepository, whose callbacks write into the view later. It then wires the
 * buttons. onResume rewrites the coin text and the ad and subscription section each time the
 * screen returns, so values changed while another activity was in front are shown again.
 */
package wta.com.picatrebax.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import wta.com.picatrebax.R
import wta.com.picatrebax.activity.InAppBillingActivity
import wta.com.picatrebax.activity.InviteActivity
import wta.com.picatrebax.activity.MainActivity
import wta.com.picatrebax.activity.SplashActivity
import wta.com.picatrebax.activity.SubscriptionBillingActivity
import wta.com.picatrebax.adapter.SimpleStringAdapter
import wta.com.picatrebax.bottom_sheet.AdBottomSheet
import wta.com.picatrebax.bottom_sheet.LogoutBottomSheet
import wta.com.picatrebax.custom_view.ClosableSpinner
import wta.com.picatrebax.firesrore.FirestoreRepository
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener
import wta.com.picatrebax.firesrore.models.Level
import wta.com.picatrebax.listener.IAdListener
import wta.com.picatrebax.listener.LogoutListener
import wta.com.picatrebax.repository.SharedPreferencesRepo
import wta.com.picatrebax.room.CoursesDatabase
import wta.com.picatrebax.tools.AD_COST
import wta.com.picatrebax.tools.AnalyticUtil
import wta.com.picatrebax.tools.LevelUtil
import wta.com.picatrebax.tools.RewardedAdTool
import wta.com.picatrebax.view_model.ProfileViewModel

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

class ProfileFragment : Fragment() {


    /**
     * Scoped to this fragment by ViewModelProvider(this). It supplies inviteCoins for the invite
     * text and the invite intent, and does the database part of logout.
     */
    private lateinit var viewModel: ProfileViewModel
    private lateinit var analytic: AnalyticUtil
    /**
     * Assigned only inside the activity != null block of onViewCreated. Its users (the ad button
     * click and the recreate callback) are created in that same block, so they never see it
     * unassigned.
     */
    private lateinit var rewardedAdTool: RewardedAdTool

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireContext() is valid here because onCreate runs after the fragment is attached.
        // openProfile is logged once per fragment creation, not on every resume.
        analytic = AnalyticUtil(requireContext())
        analytic.openProfile()
        viewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.profile_fragment, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val sharedPreferencesRepo = SharedPreferencesRepo(requireContext())

        // Name and level are read once per view creation, while coinText is also rewritten in
        // onResume and after a rewarded ad.
        requireView().findViewById<AppCompatTextView>(R.id.usernameText).text =
            sharedPreferencesRepo.getName()
        // The coin count is passed twice: once to pick the plural form and once as the format
        // argument, so 1 and 5 coins can get different wording.
        requireView().findViewById<AppCompatTextView>(R.id.coinText).text =
            context?.resources?.getQuantityString(
                R.plurals.art_coins_price, sharedPreferencesRepo.getCoin(), sharedPreferencesRepo.getCoin()
            )

        requireView().findViewById<AppCompatTextView>(R.id.levelText).text =
            getString(R.string.level_num, sharedPreferencesRepo.getLevel())


        // The Boolean passed to onItemLoaded is not used. The amount comes from
        // viewModel.inviteCoins, so that field must already hold the value when this callback
        // runs.
        viewModel.getDefaultInviteCoins(object : ItemLoadingListener<Boolean> {
            override fun onItemLoaded(item: Boolean) {
                // The result can arrive after the fragment has left its activity. This guard stops
                // requireView() and resources from throwing in that case.
                if (isAdded && !isDetached) {

                    // The message is built from three resource parts. The first and third are
                    // colored forTitle and the middle one, which holds the coin amount, is colored
                    // win. Each span covers its whole part, and the trailing spaces separate the
                    // parts.
                    var spannableString: SpannableString =
                        SpannableString(context?.resources?.getString(R.string.invite_friends_message_button_part1) + " ")
                    var colorSpan = ForegroundColorSpan(resources.getColor(R.color.forTitle))
                    spannableString.setSpan(
                        colorSpan,
                        0,
                        spannableString.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    var spannableString2 =
                        SpannableString(
                            context?.resources?.getString(
                                R.string.invite_friends_message_button_part2,
                                viewModel.inviteCoins
                            ) + " "
                        )
                    colorSpan = ForegroundColorSpan(resources.getColor(R.color.win))
                    spannableString2.setSpan(
                        colorSpan,
                        0,
                        spannableString2.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    var spannableString3 =
                        SpannableString(context?.resources?.getString(R.string.invite_friends_message_button_part3))
                    colorSpan = ForegroundColorSpan(resources.getColor(R.color.forTitle))
                    spannableString3.setSpan(
                        colorSpan,
                        0,
                        spannableString3.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )


                    // Assigning the text first replaces anything already there, so the two appends
                    // that follow always start from the first part rather than adding to older
                    // text.
                    requireView().findViewById<AppCompatTextView>(R.id.description_invite_text).text =
                        spannableString

                    requireView().findViewById<AppCompatTextView>(R.id.description_invite_text)
                        .append(spannableString2)
                    requireView().findViewById<AppCompatTextView>(R.id.description_invite_text)
                        .append(spannableString3)

                    // The view is made visible only after all three parts are in place.
                    requireView().findViewById<AppCompatTextView>(R.id.description_invite_text).visibility =
                        View.VISIBLE
                }
            }

            @SuppressLint("SetTextI18n")
            override fun onLoadingError() {

            }
        })


        // The element after the matching level in this list is taken as the next level, so the
        // order of the returned list decides which threshold the progress bar uses.
        FirestoreRepository().getLevels(object : ItemLoadingListener<List<Level>> {
            @SuppressLint("SetTextI18n")
            override fun onItemLoaded(levels: List<Level>) {
                // The levels may arrive after the user has left this screen and its view is gone.
                if (view == null) return
                for (level in levels) {
                    if (level.level == sharedPreferencesRepo.getLevel()) {
                        // index is the position after the current level. For example, with 5
                        // levels and the user on the fifth (position 4), index is 5, which equals
                        // levels.size, so the top level branch runs.
                        val index = levels.indexOf(level) + 1
                        if (index == levels.size) {
                            // At the top level there is no next threshold, so the bar is set to 1
                            // of 1 (full), the exp icon is hidden, and only the current exp is
                            // shown.
                            requireView().findViewById<ProgressBar>(R.id.progressBar)?.max = 1
                            requireView().findViewById<ProgressBar>(R.id.progressBar)?.progress = 1
                            requireView().findViewById<View>(R.id.presentIconBackground)
                                ?.setBackgroundColor(
                                    resources.getColor(
                                        R.color.mainColor,
                                        null
                                    )
                                )
                            requireView().findViewById<ImageView>(R.id.expImg)?.visibility =
                                View.GONE
                            requireView().findViewById<AppCompatTextView>(R.id.expCurrentText)?.text =
                                sharedPreferencesRepo.getExp().toString()
                        }else{
                            // The bar measures exp gained inside the current level. For example,
                            // if the level starts at 100 exp, the next level at 250 and the user
                            // has 180, then max is 150 and progress is 80.
                            val nextLevel = levels[index]
                            requireView().findViewById<ProgressBar>(R.id.progressBar)?.max =
                                nextLevel.exp - level.exp
                            requireView().findViewById<ProgressBar>(R.id.progressBar)?.progress =
                                sharedPreferencesRepo.getExp() - level.exp
                            requireView().findViewById<ImageView>(R.id.expImg)?.visibility =
                                View.VISIBLE
                            requireView().findViewById<AppCompatTextView>(R.id.expCurrentText)?.text =
                                sharedPreferencesRepo.getExp().toString()
                            requireView().findViewById<AppCompatTextView>(R.id.expNextText)?.text =
                                nextLevel.exp.toString()
                        }
                    }
                }
            }


            // On failure nothing is written, so the progress views keep whatever the layout gives
            // them.
            @SuppressLint("SetTextI18n")
            override fun onLoadingError() {
                println()
            }

        })

        requireView().findViewById<LinearLayout>(R.id.buyCoinsButton).setOnClickListener {
            analytic.clickOnBuyCoins()
            // The balance shown after buying is refreshed by onResume when this screen comes back
            // to the front.
            startActivity(Intent(requireActivity(), InAppBillingActivity::class.java))
        }

        requireView().findViewById<LinearLayout>(R.id.disableAdsButton).setOnClickListener {
            analytic.clickOnTurnOffAds()
            startActivity(Intent(requireActivity(), SubscriptionBillingActivity::class.java))
        }

        requireView().findViewById<LinearLayout>(R.id.InviteFriendsButton).setOnClickListener {
            analytic.clickOnInviteFriendsFromProfile()
            val intent = Intent(requireActivity(), InviteActivity::class.java)
            // The invite reward goes to InviteActivity under the "cost" key. If the load has not
            // finished yet, it carries whatever viewModel.inviteCoins holds at that moment.
            intent.putExtra("cost", viewModel.inviteCoins)
            startActivity(intent)
        }

        // The rewarded ad tool, logout, the ad button and the language spinner are set up only
        // while the fragment has an activity. Otherwise none of those buttons get listeners.
        if (activity != null) {
            rewardedAdTool = RewardedAdTool(
                requireActivity(), object : IAdListener {
                    // The ad button is shown only once an ad has loaded and is hidden again when
                    // loading fails, so a tap always has an ad to show.
                    override fun onSuccessLoading() {
                        (requireView().findViewById<AppCompatButton>(R.id.adsButton))?.visibility =
                            View.VISIBLE
                    }

                    // After an ad is used, recreate loads the next one, so the button can work
                    // again without leaving the screen.
                    override fun recreate() {
                        rewardedAdTool.load()
                    }

                    override fun onCancel() {

                    }

                    override fun onFailureLoading() {
                        (requireView().findViewById<AppCompatButton>(R.id.adsButton))?.visibility =
                            View.GONE
                    }

                    // The reward is fixed at AD_COST coins. When it completes, the options
                    // menu is refreshed so the toolbar coin count updates, and the profile coin
                    // text is rewritten.
                    override fun onRewarded() {
                        // onNewLevel is empty, so a level change caused by this call shows nothing
                        // here. Only onFinished updates the screen and logs the reward.
                        LevelUtil(
                            SharedPreferencesRepo(requireContext()),
                            object : LevelUtil.LevelListener {
                                override fun onNewLevel(level: Int, coin: Int) {

                                }

                                override fun onFinished() {
                                    getActivity()?.invalidateOptionsMenu()
                                    // This writes a plain "artcoins = N" text instead of the
                                    // plural resource used in onViewCreated. onResume replaces it
                                    // with the plural form later.
                                    requireView().findViewById<AppCompatTextView>(R.id.coinText)
                                        ?.text = "artcoins = ${sharedPreferencesRepo.getCoin()}"
                                    analytic.onProfileFragmentRewarded()
                                }

                                override fun onError() {

                                }

                            }).addExp(0, AD_COST)
                    }

                    override fun showLoading() {

                    }

                    override fun hideLoading() {

                    }
                })


            // Logout runs in this order: Google sign-out, clearing stored preferences, the
            // analytics event, view model cleanup with the courses database, and then the
            // activity's logout. The cast assumes the host activity is MainActivity and throws
            // otherwise.
            requireView().findViewById<AppCompatButton>(R.id.logout).setOnClickListener {
                val logoutBottomSheet = LogoutBottomSheet(object : LogoutListener {
                    override fun onLogout() {
                        GoogleSignIn.getClient(
                            requireActivity(), GoogleSignInOptions.Builder(
                                GoogleSignInOptions.DEFAULT_SIGN_IN
                            ).requestEmail().build()
                        ).signOut()
                        sharedPreferencesRepo.logout()
                        analytic.logout()
                        viewModel.logout(
                            CoursesDatabase.getInstance(
                                requireContext()
                            )
                        )
                        (this@ProfileFragment.activity as MainActivity).logout()
                    }
                })
                // Using childFragmentManager ties the bottom sheet to this fragment's lifecycle.
                logoutBottomSheet.show(childFragmentManager, logoutBottomSheet.tag)
            }
            requireView().findViewById<AppCompatButton>(R.id.adsButton).setOnClickListener {
                analytic.clickOnVideoForArtcoins()

                // The ad is shown only after the user confirms in the bottom sheet. The coins are
                // granted later, in onRewarded.
                val bottomSheet = AdBottomSheet(object : AdBottomSheet.AdListener {
                    override fun watchAd() {
                        rewardedAdTool.showAd()
                    }
                })

                bottomSheet.show(childFragmentManager, bottomSheet.tag)
            }
            spinnerInit()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()

        val sharedPreferencesRepo = SharedPreferencesRepo(requireContext())
        requireView().findViewById<AppCompatTextView>(R.id.coinText).text =
            context?.resources?.getQuantityString(
                R.plurals.art_coins_price, sharedPreferencesRepo.getCoin(), sharedPreferencesRepo.getCoin()
            )

        // When isShowAd is true, the disableAdsButton purchase entry is shown. When it is false,
        // the disableAds layout is shown instead, so exactly one of the two is visible.
        if (sharedPreferencesRepo.isShowAd()) {
            requireView().findViewById<LinearLayout>(R.id.disableAds).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.disableAdsButton).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.disableAds).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.disableAdsButton).visibility = View.GONE
        }
        // A purchase time of 0L means no subscription time is stored. Any other value switches the
        // label to the expired wording and shows the expiry notice.
        if (sharedPreferencesRepo.getSubscriptionPurchasedTime() != 0L) {
            requireView().findViewById<AppCompatTextView>(R.id.subscription_button_text).text =
                resources.getString(R.string.turn_off_ads_when_expired)
            requireView().findViewById<AppCompatTextView>(R.id.expired_subscription_text).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.subscription_button_text).text =
                resources.getString(R.string.turn_off_ads)
            requireView().findViewById<AppCompatTextView>(R.id.expired_subscription_text).visibility =
                View.GONE
        }
        (activity as AppCompatActivity?)?.supportActionBar?.hide()
    }


    /**
     * Swaps index 0 and pos in place. For example, [en, ru, de] with pos 2 becomes [de, ru, en].
     * Both arrays are swapped with the same pos so each name stays paired with its code.
     */
    private fun reorderArray(arr: Array<String>, pos: Int) {
        val tmp = arr[0]
        arr[0] = arr[pos]
        arr[pos] = tmp
    }

    private fun spinnerInit() {
        val languages = resources.getStringArray(R.array.languages)
        val languagesValues = resources.getStringArray(R.array.languages_val)

        // Names and codes are paired by index, so arrays of different lengths would let a
        // selection reach a code for the wrong name or run past the end.
        if (languages.size != languagesValues.size) {
            throw IllegalArgumentException("Number of languages don`t match with number codes")
        }

        val currentLanguageCode = resources.configuration.locale.language

        // Move the current language to the top of the list
        for (i in languagesValues.indices) {
            // When the current code is already first (i == 0) or matches no entry, the order stays
            // as it is in the resources.
            if (languagesValues[i] == currentLanguageCode && i != 0) {
                reorderArray(languages, i)
                reorderArray(languagesValues, i)
                break
            }
        }

        // The adapter is null when there is no activity. Its callback calls the spinner's
        // onDetachedFromWindow.
        val adapter = activity?.let { activity ->
            SimpleStringAdapter(
                activity,
                R.layout.simple_spinner_item,
                languages
            ) {
                requireView().findViewById<ClosableSpinner>(R.id.languageSpinner)
                    .onDetachedFromWindow()
            }
        }
        requireView().findViewById<ClosableSpinner>(R.id.languageSpinner).adapter = adapter

        val spinner = requireView().findViewById<ClosableSpinner>(R.id.languageSpinner)
        // The drop-down spans the screen width minus the main margin on both sides. For example, a
        // 1080 px wide screen with a 48 px margin gives 984 px.
        spinner.dropDownWidth = calculateDropDownWidth()


        // Position 0 is the current language after the reordering above, so the spinner opens
        // showing it.
        spinner.setSelection(0)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {


            // A Spinner calls onItemSelected once for its initial selection without any user
            // action. This flag skips that first call, so opening the screen does not change the
            // language and restart the app.
            var isFirstStart = true
            override fun onNothingSelected(parent: AdapterView<*>?) {
                println()

            }

            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int,
                id: Long
            ) {


                if (!isFirstStart) {
                    analytic.setLanguage(languagesValues[position])
                    // languagesValues is the reordered array, so position indexes it the same way
                    // as the names shown in the adapter.
                    setNewLocale(languagesValues[position])
                }
                isFirstStart = false


            }

        }
    }


    /**
     * The chosen code is stored before the restart so that it is already saved when the process
     * ends.
     */
    private fun setNewLocale(newLocale: String) {
        val sharedPreferencesRepo = SharedPreferencesRepo(requireContext())
        sharedPreferencesRepo.setLang(newLocale)
        restart()
    }

    /**
     * Starts SplashActivity in a new, cleared task, finishes the host activity, and then ends the
     * process with exit(0). Nothing from the old process stays in memory when the app starts
     * again.
     */
    private fun restart() {
        startActivity(
            Intent(requireActivity(), SplashActivity::class.java).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
        )
        val context = context
        if (context is Activity) {
            context.finish()
        }
        Runtime.getRuntime().exit(0)
    }

    private fun calculateDropDownWidth(): Int {
        // If the fragment has no activity, display is null and size stays 0 by 0, so the result is
        // negative (minus twice the margin).
        val display = activity?.windowManager?.defaultDisplay

        val size = Point()
        display?.getSize(size)
        return size.x - resources.getDimension(R.dimen.main_margin).toInt() * 2
    }


}
