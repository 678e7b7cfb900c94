/*
 * Sends app usage events to Firebase Analytics and mirrors most of them to Logcat under the
 * "event_tag" tag. Each method builds a Bundle, or uses the ktx parameter builder, usually adds
 * the user id captured when the object was created, then calls logEvent with a fixed event name.
 * The top-level constants hold the same event names and parameter keys, but the methods pass
 * literal strings, so the two sets must be kept equal by hand. The only state shared between calls
 * is the FirebaseAnalytics instance and the cached user id, so the methods can be called in any
 * order.
 */
package wta.com.picatrebax.tools

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.logEvent

import wta.com.picatrebax.repository.SharedPreferencesRepo

/**
 * Event names as they appear in Firebase; the methods below write these same values as literals,
 * so editing a constant here does not change what gets logged.
 */
const val WATCH_AD_ON_PROFILE = "watch_ad_on_profile"
const val WATCH_AD_ON_QUESTION = "watch_ad_question"
const val WATCH_AD_ON_TEST = "watch_ad_test"
const val START_NOW_WITHOUT_ACCOUNT = "start_now_without_account"
const val OPEN_LOGIN_PAGE_FROM_COURSE = "open_login_page_from_course"
const val OPEN_THEME = "open_theme"
const val OPEN_THEME_FINAL_SCREEN = "open_theme_final_screen"
const val BILLING_ERROR = "billing_error"
const val OPENED_INVITE_LINK_WITH_APP = "opened_invite_link_with_app"
const val SIGN_UP_WITH_REFERRAL_LINK = "sign_up_with_referral_link"
/**
 * Despite sitting among the event names, this value is used by rateApp as a parameter key, not as
 * an event name.
 */
const val RATE_MARK = "rate_mark"
const val RATE_APP = "rate_app"
const val SEND_FEEDBACK = "send_feedback"
const val CONFIRM_SENDING_FEEDBACK = "confirm_sending_feedback"
const val GO_BACK_FROM_FEEDBACK = "go_back_from_feedback"

const val DONE_TUTORIAL = "done_tutorial"
const val SKIP_TUTORIAL = "skip_tutorial"

const val OPEN_BACK_LOGIN_PAGE = "open_back_login_page"
const val OPEN_PROFILE_SCREEN = "open_profile_screen"
const val OPEN_BUY_COINS_SCREEN = "open_buy_coins_screen"
const val LOGOUT = "logout"
const val SET_LANGUAGE = "set_language"
const val INSTALL_UPDATE = "install_update"
const val CLICK_ON_BUY_COINS = "click_on_buy_coins"
const val CLICK_ON_BUY_12_MONTHS_SUB = "click_on_buy_12_months_sub"
const val CLICK_ON_BUY_3_MONTHS_SUB = "click_on_buy_3_months_sub"
const val CLICK_ON_BUY_1_MONTHS_SUB = "click_on_buy_1_months_sub"
const val CLICK_ON_START_FINAL_TEST = "click_on_start_final_test"
const val CLICK_ON_CANCEL_FINAL_TEST = "click_on_cancel_final_test"
const val CLICK_ON_LEAVE_FINAL_TEST = "click_on_leave_final_test"
const val CLICK_ON_VIDEO_FOR_ARTCOINS = "click_on_video_for_artcoins"
const val CLICK_ON_BUY_150_ARTCOINS = "click_on_buy_150_artcoins"
const val CLICK_ON_BUY_300_ARTCOINS = "click_on_buy_300_artcoins"
const val CLICK_ON_BUY_1000_ARTCOINS = "click_on_buy_1000_artcoins"
const val CLICK_ON_TURN_OFF_ADS = "click_on_turn_off_ads"
const val CLICK_ON_COPY_INVITE_LINK = "click_on_copy_invite_link"
const val CLICK_ON_SHARE_INVITE_LINK = "click_on_share_invite_link"
const val CLICK_ON_SHOW_HINT_ON_TEST_SCREEN = "click_on_show_hint_on_test_screen"
const val CLICK_ON_SHOW_HINT_ON_QUESTION_SCREEN = "click_on_show_hint_on_question_screen"
/**
 * The value says "coins" although the name says "ads"; openTurnOffAdsScreen logs the value, so
 * dashboards see "open_turn_off_coins_screen".
 */
const val OPEN_TURN_OFF_ADS_SCREEN = "open_turn_off_coins_screen"
const val CLICK_ON_INVITE_FRIENDS_FROM_PROFILE = "click_on_invite_friends_from_profile"
const val CLICK_NEXT_ON_THEORY_SCREEN = "click_next_on_theory_screen"
const val CLICK_NEXT_ON_QUESTION_SCREEN = "click_next_on_question_screen"
const val OPEN_GROUP_COURSES = "open_group_courses"
const val OPEN_MY_COURSES_COMPLETED_SCREEN = "open_my_courses_completed_screen"
const val OPEN_MY_COURSES_IN_PROGRESS_SCREEN = "open_my_courses_in_progress_screen"
const val BUY_HINT_QUESTION = "buy_hint_question"
const val OPEN_ALL_GROUPS_SCREEN = "open_all_groups_screen"
const val BUY_HINT_TEST = "buy_hint_test"
const val OPEN_COURSE_THEMES = "open_course_themes"
const val OPEN_COURSE_THEORY_SCREEN = "open_course_theory_screen"
const val OPEN_COURSE = "open_course"
const val OPEN_COURSE_QUESTION_SCREEN = "open_course_question_screen"
const val OPEN_FINAL_TEST_START_SCREEN = "open_final_test_start_screen"
const val OPEN_FINAL_TEST_QUESTION_SCREEN = "open_final_test_question_screen"
const val OPEN_FINAL_TEST_FINISH_SCREEN = "open_final_test_finish_screen"
const val OPEN_INVITE_FRIEND_SCREEN = "open_invite_friend_screen"
const val ON_PROFILE_FRAGMENT_REWARDED = "on_profile_fragment_rewarded"
const val SHOW_UPDATE_CARD = "show_update_card"
const val UPDATE_DOWNLOADED = "update_downloaded"

//Bundle keys
const val COURSE_NAME = "course_name"
const val GROUP_COURSES_NAME = "group_courses_name"
const val THEME_NAME = "theme_name"

/**
 * Matches the Logcat tag every Log.d call in this class uses, and is also the string to filter on
 * when checking events locally.
 */
const val LOG_TAG = "event_tag"
const val USER_ID = "user_id"
const val LANGUAGE = "language"
const val DAYS = "days"
const val HOURS = "hours"
const val RETURN_TIME = "return_time"
const val SKU = "sku"


/* consent*/
const val SELECT_PERSONALIZED  = "select_personalized"
/**
 * Consent choices, kept as strings so they can be sent as a single parameter value.
 */
const val SELECT_NON_PERSONALIZED  = "select_non_personalized"
const val SELECT_UNKNOWN = "select_unknown"
const val CONSENT_DIALOG = "consent_dialog"
/**
 * Holds the same string as CONSENT_DIALOG, so code that compares against either constant matches
 * the same text.
 */
const val DIALOG_SELECTED = "consent_dialog"
const val COURSE_ID = "course_id"

/**
 * Needs a Context both for the FirebaseAnalytics singleton and for reading the user id from shared
 * preferences at construction.
 */
class AnalyticUtil(val context: Context) {

    /**
     * getInstance returns the app-wide analytics object, so several AnalyticUtil instances all log
     * into the same stream.
     */
    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)
    /**
     * Read once when the object is built, so a login or logout after construction is not reflected
     * until a new AnalyticUtil is created.
     */
    private val userId = SharedPreferencesRepo(context).getUserId()

    /**
     * The event name and the parameter key are both "consent_dialog", so the chosen option is
     * found under the event's own name; no user id and no Logcat line are sent.
     */
    fun consentDialog(selected: String) {
        val bundle = Bundle().apply {
            putString("consent_dialog", selected)
        }
        firebaseAnalytics.logEvent("consent_dialog", bundle)
    }

    /**
     * The userId parameter shadows the cached field, so the id logged is the one the caller
     * passes, not the one read at construction; nothing is written to Logcat here.
     */
    fun billingError(userId: String, sku: String) {
        firebaseAnalytics.logEvent("billing_error") {
            param("user_id", userId)
            param("sku", sku)
        }
    }

    /**
     * Besides Firebase, the sign-up is forwarded to AnalyticPinterestUtil, which is built fresh
     * with the same context on every call.
     */
    fun signUp() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("sign_up", bundle)
        // Runs after the Firebase event, so if this call throws, the Firebase event has already
        // been sent but the Logcat line is not written.
        AnalyticPinterestUtil(context).signUp()
        Log.d("event_tag", "sign_up")
    }

    /**
     * Unlike signUp, a login goes only to Firebase and Logcat.
     */
    fun login() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("login", bundle)
        Log.d("event_tag", "login")
    }

    /**
     * Sent with a null bundle, so the event has no parameters, not even the user id.
     */
    fun openedInviteLinkFromApp() {
        firebaseAnalytics.logEvent("opened_invite_link_with_app", null)
        Log.d("event_tag", "opened_invite_link_with_app")
    }

    /**
     * Logged under "sign_up_with_referral_link" and separate from signUp; a referral sign-up that
     * should also count as a plain sign-up needs both calls.
     */
    fun signUpFromWithReferralLink() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("sign_up_with_referral_link", bundle)
        Log.d("event_tag", "sign_up_with_referral_link")
    }

    /**
     * Records the login page being opened from inside a course, tagged with the cached user id.
     */
    fun openLoginPageFromCourse() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("open_login_page_from_course", bundle)
        Log.d("event_tag", "open_login_page_from_course")
    }

    /**
     * Sends "open_back_login_page" with only the user id.
     */
    fun openBackLoginPage() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("open_back_login_page", bundle)
        Log.d("event_tag", "open_back_login_page")
    }

    /**
     * Like openedInviteLinkFromApp, sends no bundle, so this event carries no user id.
     */
    fun startNow() {
        firebaseAnalytics.logEvent("start_now_without_account", null)
        Log.d("event_tag", "start_now_without_account")
    }

    /**
     * skipTutorial and doneTutorial differ only in event name, so together they split tutorial
     * endings into two counts.
     */
    fun skipTutorial() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("skip_tutorial", bundle)
        Log.d("event_tag", "skip_tutorial")
    }

    /**
     * The counterpart of skipTutorial, logged as "done_tutorial".
     */
    fun doneTutorial() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("done_tutorial", bundle)
        Log.d("event_tag", "done_tutorial")
    }

    /**
     * Uses the id cached at construction, so the event still carries the id of the user who is
     * leaving even if the preferences are cleared before this call.
     */
    fun logout() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("logout", bundle)
        Log.d("event_tag", "logout")
    }

    /**
     * Records the tap on the rewarded-video offer for artcoins; the reward itself is logged
     * separately by onProfileFragmentRewarded.
     */
    fun clickOnVideoForArtcoins() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("click_on_video_for_artcoins", bundle)
        Log.d("event_tag", "click_on_video_for_artcoins")
    }

    /**
     * The three watch-ad methods differ only in event name, which records the screen the ad was
     * started from.
     */
    fun clickOnWatchAdOnProfile() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("watch_ad_on_profile", bundle)
        Log.d("event_tag", "watch_ad_on_profile")
    }

    /**
     * The event name is "watch_ad_question", without the "on" found in the method name and in the
     * profile variant.
     */
    fun clickOnWatchAdOnQuestion() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("watch_ad_question", bundle)
        Log.d("event_tag", "watch_ad_question")
    }

    /**
     * Logged as "watch_ad_test", again without "on", alongside the profile and question variants.
     */
    fun clickOnWatchAdOnTest() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("watch_ad_test", bundle)
        Log.d("event_tag", "watch_ad_test")
    }

    /**
     * A hint purchase on a question screen; the test-screen purchase has its own event in
     * buyHintOnTest.
     */
    fun buyHintOnQuestion() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("buy_hint_question", bundle)
        Log.d("event_tag", "buy_hint_question")
    }

    /**
     * Sends "buy_hint_test", the test-screen counterpart of buyHintOnQuestion.
     */
    fun buyHintOnTest() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("buy_hint_test", bundle)
        Log.d("event_tag", "buy_hint_test")
    }

    /**
     * The update flow is logged in three steps, card shown, update downloaded and install started,
     * each as a separate event with only the user id.
     */
    fun showUpdateCard() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("show_update_card", bundle)
        Log.d("event_tag", "show_update_card")
    }

    /**
     * Second step of the update events, logged as "update_downloaded".
     */
    fun updateDownloaded() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("update_downloaded", bundle)
        Log.d("event_tag", "update_downloaded")
    }

    /**
     * Last step of the update events; the event is sent before the install starts, as the caller
     * decides when to call this.
     */
    fun installUpdate() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("install_update", bundle)
        Log.d("event_tag", "install_update")
    }

    /**
     * A generic buy-coins tap; the pack-specific taps are logged by the clickToBuy methods.
     */
    fun clickOnBuyCoins() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("click_on_buy_coins", bundle)
        Log.d("event_tag", "click_on_buy_coins")
    }

    /**
     * Records the tap on the turn-off-ads option; opening that screen is a separate event.
     */
    fun clickOnTurnOffAds() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("click_on_turn_off_ads", bundle)
        Log.d("event_tag", "click_on_turn_off_ads")
    }

    /**
     * Records the invite entry point on the profile; the sharing and copying that may follow are
     * logged by their own methods.
     */
    fun clickOnInviteFriendsFromProfile() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("click_on_invite_friends_from_profile", bundle)
        Log.d("event_tag", "click_on_invite_friends_from_profile")
    }

    /**
     * Share and copy of the invite link are logged as two separate events, so the two counts can
     * be compared.
     */
    fun clickOnShareInviteLink() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("click_on_share_invite_link", bundle)
        Log.d("event_tag", "click_on_share_invite_link")
    }

    /**
     * Copy counterpart of clickOnShareInviteLink.
     */
    fun clickOnCopyInviteLink() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("click_on_copy_invite_link", bundle)
        Log.d("event_tag", "click_on_copy_invite_link")
    }

    /**
     * Records that the profile screen granted a reward, separate from the tap that started the ad.
     */
    fun onProfileFragmentRewarded() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("on_profile_fragment_rewarded", bundle)
        Log.d("event_tag", "on_profile_fragment_rewarded")
    }

    /**
     * The artcoin pack size appears only in the event name, not as a parameter, so each pack is a
     * separate event.
     */
    fun clickToBuy150Artcoins() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("click_on_buy_150_artcoins", bundle)
        Log.d("event_tag", "click_on_buy_150_artcoins")
    }

    /**
     * The 300 artcoin pack, logged as "click_on_buy_300_artcoins".
     */
    fun clickToBuy300Artcoins() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("click_on_buy_300_artcoins", bundle)
        Log.d("event_tag", "click_on_buy_300_artcoins")
    }

    /**
     * The 1000 artcoin pack, logged as "click_on_buy_1000_artcoins".
     */
    fun clickToBuy1000Artcoins() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("click_on_buy_1000_artcoins", bundle)
        Log.d("event_tag", "click_on_buy_1000_artcoins")
    }

    /**
     * The subscription length appears only in the event name; the event carries no SKU, unlike
     * billingError.
     */
    fun clickToBuy1MonthsSub() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("click_on_buy_1_months_sub", bundle)
        Log.d("event_tag", "click_on_buy_1_months_sub")
    }

    /**
     * The 3-month subscription tap, logged as "click_on_buy_3_months_sub".
     */
    fun clickToBuy3MonthsSub() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("click_on_buy_3_months_sub", bundle)
        Log.d("event_tag", "click_on_buy_3_months_sub")
    }

    /**
     * The 12-month subscription tap, logged as "click_on_buy_12_months_sub".
     */
    fun clickToBuy12MonthsSub() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("click_on_buy_12_months_sub", bundle)
        Log.d("event_tag", "click_on_buy_12_months_sub")
    }

    /**
     * The language string is passed through as given under the "language" key, with no check or
     * normalizing.
     */
    fun setLanguage(lang: String) {
        val bundle = Bundle().apply {
            putString("user_id", userId)
            putString("language", lang)
        }
        firebaseAnalytics.logEvent("set_language", bundle)
        Log.d("event_tag", "set_language")
    }

    /**
     * Identifies the course by name under "course_name", while the theme and final-test events use
     * "course_id".
     */
    fun openCourse(courseName: String) {
        val bundle = Bundle().apply {
            putString("user_id", userId)
            putString("course_name", courseName)
        }
        firebaseAnalytics.logEvent("open_course", bundle)
        Log.d("event_tag", "open_course")
    }

    /**
     * The theme events all send theme name plus course id, so a theme name shared by two courses
     * can still be told apart by its course id.
     */
    fun openTheme(themeName: String, courseId: String) {
        val bundle = Bundle().apply {
            putString("user_id", userId)
            putString("theme_name", themeName)
            putString("course_id", courseId)
        }
        firebaseAnalytics.logEvent("open_theme", bundle)
        Log.d("event_tag", "open_theme")
    }

    /**
     * Like openCourse, this keys the course by name rather than by id.
     */
    fun openCourseThemes(courseName: String) {
        val bundle = Bundle().apply {
            putString("user_id", userId)
            putString("course_name", courseName)
        }
        firebaseAnalytics.logEvent("open_course_themes", bundle)
        Log.d("event_tag", "open_course_themes")
    }

    /**
     * Records the screen listing all groups, with only the user id.
     */
    fun openAllGroupsScreen() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("open_all_groups_screen", bundle)
        Log.d("event_tag", "open_all_groups_screen")
    }

    /**
     * Logged as "open_profile_screen", the value of OPEN_PROFILE_SCREEN.
     */
    fun openProfile() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("open_profile_screen", bundle)
        Log.d("event_tag", "open_profile_screen")
    }

    /**
     * The group name is sent under "group_courses_name", the value of GROUP_COURSES_NAME.
     */
    fun openGroupCourses(groupName: String) {
        val bundle = Bundle().apply {
            putString("user_id", userId)
            putString("group_courses_name", groupName)
        }
        firebaseAnalytics.logEvent("open_group_courses", bundle)
        Log.d("event_tag", "open_group_courses")
    }

    /**
     * Same three parameters as openTheme, with a different event name.
     */
    fun openCourseTheoryScreen(themeName: String, courseId: String) {
        val bundle = Bundle().apply {
            putString("user_id", userId)
            putString("theme_name", themeName)
            putString("course_id", courseId)
        }
        firebaseAnalytics.logEvent("open_course_theory_screen", bundle)
        Log.d("event_tag", "open_course_theory_screen")
    }

    /**
     * Same parameters as openCourseTheoryScreen, so theory and question views of one theme can be
     * matched by theme name and course id.
     */
    fun openCourseQuestionScreen(themeName: String, courseId: String) {
        val bundle = Bundle().apply {
            putString("user_id", userId)
            putString("theme_name", themeName)
            putString("course_id", courseId)
        }
        firebaseAnalytics.logEvent("open_course_question_screen", bundle)
        Log.d("event_tag", "open_course_question_screen")
    }

    /**
     * Closes the per-theme sequence of openTheme, then theory, question and final screen, all
     * keyed the same way.
     */
    fun openThemeFinalScreen(themeName: String, courseId: String) {
        val bundle = Bundle().apply {
            putString("user_id", userId)
            putString("theme_name", themeName)
            putString("course_id", courseId)
        }
        firebaseAnalytics.logEvent("open_theme_final_screen", bundle)
        Log.d("event_tag", "open_theme_final_screen")
    }

    /**
     * The final-test events carry only the course id, with no theme name.
     */
    fun openFinalTestStartScreen(courseId: String) {
        val bundle = Bundle().apply {
            putString("user_id", userId)
            putString("course_id", courseId)
        }
        firebaseAnalytics.logEvent("open_final_test_start_screen", bundle)
        Log.d("event_tag", "open_final_test_start_screen")
    }

    /**
     * Finish screen of the final test; together with the start and question screens it marks the
     * test's progress for one course id.
     */
    fun openFinalTestFinishScreen(courseId: String) {
        val bundle = Bundle().apply {
            putString("user_id", userId)
            putString("course_id", courseId)
        }
        firebaseAnalytics.logEvent("open_final_test_finish_screen", bundle)
        Log.d("event_tag", "open_final_test_finish_screen")
    }

    /**
     * Question screen of the final test, keyed by course id like the start and finish screens.
     */
    fun openFinalTestQuestionScreen(courseId: String) {
        val bundle = Bundle().apply {
            putString("user_id", userId)
            putString("course_id", courseId)
        }
        firebaseAnalytics.logEvent("open_final_test_question_screen", bundle)
        Log.d("event_tag", "open_final_test_question_screen")
    }

    /**
     * The start, cancel and leave taps of the final test share this layout, so a course's drop-off
     * can be read from their counts.
     */
    fun clickOnStartFinalTest(courseId: String) {
        val bundle = Bundle().apply {
            putString("user_id", userId)
            putString("course_id", courseId)
        }
        firebaseAnalytics.logEvent("click_on_start_final_test", bundle)
        Log.d("event_tag", "click_on_start_final_test")
    }

    /**
     * Cancel tap of the final test, logged as "click_on_cancel_final_test".
     */
    fun clickOnCancelFinalTest(courseId: String) {
        val bundle = Bundle().apply {
            putString("user_id", userId)
            putString("course_id", courseId)
        }
        firebaseAnalytics.logEvent("click_on_cancel_final_test", bundle)
        Log.d("event_tag", "click_on_cancel_final_test")
    }

    /**
     * Leave tap of the final test, logged as "click_on_leave_final_test".
     */
    fun clickOnLeaveFinalTest(courseId: String) {
        val bundle = Bundle().apply {
            putString("user_id", userId)
            putString("course_id", courseId)
        }
        firebaseAnalytics.logEvent("click_on_leave_final_test", bundle)
        Log.d("event_tag", "click_on_leave_final_test")
    }

    /**
     * Carries no theme or course, so these taps cannot be tied to a course from the event alone.
     */
    fun clickNextOnTheoryScreen() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("click_next_on_theory_screen", bundle)
        Log.d("event_tag", "click_next_on_theory_screen")
    }

    /**
     * Same as clickNextOnTheoryScreen but for the question screen.
     */
    fun clickNextOnQuestionScreen() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("click_next_on_question_screen", bundle)
        Log.d("event_tag", "click_next_on_question_screen")
    }

    /**
     * Records the tap on show-hint; a purchased hint is logged by buyHintOnQuestion.
     */
    fun clickShowHintOnQuestionScreen() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("click_on_show_hint_on_question_screen", bundle)
        Log.d("event_tag", "click_on_show_hint_on_question_screen")
    }

    /**
     * Records the show-hint tap on the test screen; buyHintOnTest logs the purchase.
     */
    fun clickShowHintOnTestScreen() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("click_on_show_hint_on_test_screen", bundle)
        Log.d("event_tag", "click_on_show_hint_on_test_screen")
    }

    /**
     * Records the in-progress tab of the user's own courses.
     */
    fun openMyCoursesInProgressScreen() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("open_my_courses_in_progress_screen", bundle)
        Log.d("event_tag", "open_my_courses_in_progress_screen")
    }

    /**
     * Records the completed tab of the user's own courses.
     */
    fun openMyCoursesCompletedScreen() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("open_my_courses_completed_screen", bundle)
        Log.d("event_tag", "open_my_courses_completed_screen")
    }

    /**
     * The screen-open counterpart of clickOnBuyCoins.
     */
    fun openBuyCoinsScreen() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("open_buy_coins_screen", bundle)
        Log.d("event_tag", "open_buy_coins_screen")
    }

    /**
     * The event name says "coins" while the method is about ads, so search for
     * "open_turn_off_coins_screen" in reports.
     */
    fun openTurnOffAdsScreen() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("open_turn_off_coins_screen", bundle)
        Log.d("event_tag", "open_turn_off_coins_screen")
    }

    /**
     * Records opening the invite screen; clickOnInviteFriendsFromProfile logs the tap that can
     * lead here.
     */
    fun openInviteFriendScreen() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("open_invite_friend_screen", bundle)
        Log.d("event_tag", "open_invite_friend_screen")
    }

    /**
     * The first of the feedback events; confirmSendingFeedBack and goBackFromFeedback record how
     * the flow ended.
     */
    fun sendFeedback() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("send_feedback", bundle)
        Log.d("event_tag", "send_feedback")
    }

    /**
     * The rating is stored as an int under "rate_mark" with no range check, so any value the
     * caller passes, including zero or negatives, is logged as is.
     */
    fun rateApp(rating: Int) {
        val bundle = Bundle().apply {
            putString("user_id", userId)
            putInt("rate_mark", rating)
        }
        firebaseAnalytics.logEvent("rate_app", bundle)
        Log.d("event_tag", "rate_app")
    }

    /**
     * Records that sending feedback was confirmed.
     */
    fun confirmSendingFeedBack() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("confirm_sending_feedback", bundle)
        Log.d("event_tag", "confirm_sending_feedback")
    }

    /**
     * Records leaving the feedback flow without confirming.
     */
    fun goBackFromFeedback() {
        val bundle = Bundle().apply {
            putString("user_id", userId)
        }
        firebaseAnalytics.logEvent("go_back_from_feedback", bundle)
        Log.d("event_tag", "go_back_from_feedback")
    }

    // Logs the whole days and remaining hours passed since the previous session
    fun returnTime(previousSessionTime: Long) {
        // Uses the device clock, so a change to the system time between sessions shifts the
        // result.
        val currentTime = System.currentTimeMillis()
        // If previousSessionTime is later than now the difference is negative; Kotlin division and
        // remainder truncate toward zero, so -5,400,000 ms gives days 0 and hours -1. A
        // previousSessionTime of 0 measures from the Unix epoch.
        val differenceTime = currentTime - previousSessionTime
        // The divisor is 86,400,000, which fits in an Int; dividing the Long difference by it
        // keeps whole days. For example, 192,600,000 ms, which is 2 days 5 hours 30 minutes, gives
        // days = 2.
        val days = differenceTime / (1000 * 60 * 60 * 24)
        // The remainder after whole days is divided by 3,600,000 and truncated: 192,600,000 %
        // 86,400,000 = 19,800,000, and 19,800,000 / 3,600,000 = 5, so the 30 minutes are dropped.
        val hours = (differenceTime % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60)
        // Built with the ktx parameter block, so days and hours go in as long values; no user id
        // and no Logcat line are added.
        firebaseAnalytics.logEvent("return_time") {
            param("days", days)
            param("hours", hours)
        }
    }
}
