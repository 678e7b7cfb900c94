/*
 * Stores user session data, settings and one-time flags as typed entries in the app's default
 * SharedPreferences. Every write goes through the field created from the given context, almost
 * always with apply. Many reads open the application context's default preferences, which is the
 * same file, so applied values are visible at once. login fills the session keys and logout resets
 * them along with the subscription times. Keys come from SharedPreferencesRepoKt, except the
 * literal "coinsCount" and "level".
 */
package wta.com.picatrebax.repository

import android.content.Context

import androidx.preference.PreferenceManager

import java.util.Locale

class SharedPreferencesRepo(val context: Context) {

    /**
     * Every setter writes through this instance.
     */
    private val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun setPersonalizedAd(isPersonalized: Boolean) {
        sharedPreferences.edit().putBoolean(IS_PERSONALIZED_AD, isPersonalized).apply()
    }

    /**
     * Reads the same default file through the application context; returns false when unset.
     */
    fun isPersonalizedAd() = context.applicationContext.let {
        PreferenceManager.getDefaultSharedPreferences(it).getBoolean(IS_PERSONALIZED_AD, false)
    }

    /**
     * A missing or empty id both come back as an empty string, never as null.
     */
    fun getInviterId() = context.applicationContext.let {
        PreferenceManager.getDefaultSharedPreferences(it).getString(INVITER_ID, "")!!
            .takeIf { response -> response.isNotEmpty() } ?: ""
    }

    fun setInviterId(inviterId: String) {
        sharedPreferences.edit().putString(INVITER_ID, inviterId).apply()
    }

    /**
     * Falls back to NONE_INVITATION_RECOMMENDATION when nothing, or an empty string, is stored.
     */
    fun getInvitationRecommendation() = context.applicationContext.let {
        PreferenceManager.getDefaultSharedPreferences(it)
            .getString(INVITATION_RECOMMENDATION, NONE_INVITATION_RECOMMENDATION)!!
            .takeIf { response -> response.isNotEmpty() } ?: NONE_INVITATION_RECOMMENDATION
    }

    // Only the first recommendation is stored as given; any later one becomes "two"
    fun setInvitationRecommendation(invitationRecommendation: String) {
        // The check goes through the getter, so an empty stored value also counts as none. For
        // example, a first call with "a" stores "a", and every later call stores "two" whatever
        // value it is given.
        if (getInvitationRecommendation() == NONE_INVITATION_RECOMMENDATION) {
            sharedPreferences.edit()
                .putString(INVITATION_RECOMMENDATION, invitationRecommendation)
                .apply()
        } else sharedPreferences.edit()
            .putString(INVITATION_RECOMMENDATION, TWO_INVITATION_RECOMMENDATION).apply()
    }

    /**
     * For example, a stored "en" gives Locale("en","EN"), a stored "uk" gives ru_RU, and nothing
     * stored defers to getDefaultLang.
     */
    fun getLocale(): Locale {
        val lang = getLang()

        if (lang == DEFAULT_LANG) {
            return getDefaultLang()
        }

        // This is a substring match: any stored value that contains "en" picks English, and
        // everything else maps to Russian.
        return if (lang.contains("en")) {
            Locale("en", "EN")
        } else {
            Locale("ru", "RU")
        }
    }

    fun setLang(lang: String) {
        // Uses commit, so this write is synchronous, unlike the apply calls elsewhere; its boolean
        // result is ignored.
        sharedPreferences.edit().putString(LANG, lang).commit()
    }

    /**
     * A missing or empty value becomes DEFAULT_LANG, which getLocale treats as a cue to follow the
     * device.
     */
    private fun getLang() = sharedPreferences.getString(LANG, DEFAULT_LANG)!!
        .takeIf { response -> response.isNotEmpty() } ?: DEFAULT_LANG

    /**
     * A device language listed in CNG_LOCALE_LANGUAGE maps to ru_RU, so kk_KZ becomes ru_RU, while
     * de_DE is returned unchanged. Only this path can yield a locale other than en or ru.
     */
    private fun getDefaultLang(): Locale {
        val deviceLocale = Locale.getDefault()
        for (ln in CNG_LOCALE_LANGUAGE) {
            if (ln == deviceLocale.language) {
                return Locale("ru", "RU")
            }
        }
        return deviceLocale
    }

    fun setNewCourseBought(isBought: Boolean) {
        sharedPreferences.edit().putBoolean(IS_NEW_COURSE_BOUGHT, isBought).apply()
    }

    fun increaseLaterCount() {
        // Read-modify-write through getLaterCount; the first call stores 1 because the default is
        // 0.
        val count = getLaterCount() + 1
        sharedPreferences.edit().putInt(LATER_COUNT, count).apply()
    }

    fun isNewCourseBought() = context.applicationContext.let {
        PreferenceManager.getDefaultSharedPreferences(it).getBoolean(IS_NEW_COURSE_BOUGHT, false)
    }

    fun getLaterCount() = context.applicationContext.let {
        PreferenceManager.getDefaultSharedPreferences(it).getInt(LATER_COUNT, 0)
    }

    fun setReviewed() {
        sharedPreferences.edit().putBoolean(IS_REVIEWED, true).apply()
    }

    fun isReviewed() = context.applicationContext.let {
        PreferenceManager.getDefaultSharedPreferences(it).getBoolean(IS_REVIEWED, false)
    }

    fun setCourseCompleted(isShowRate: Boolean) {
        sharedPreferences.edit().putBoolean(COURSE_COMPLETED, isShowRate).apply()
    }

    fun setShowAd(isShow: Boolean) {
        sharedPreferences.edit().putBoolean(SHOW_AD, isShow).apply()
    }

    fun setSubscriptionPurchasedTime(time: Long) {
        sharedPreferences.edit().putLong(SUBSCRIPTION_PURCHASE_DATE, time).apply()
    }

    fun setSubscriptionExpiredTime(expiredTime: Long) {
        sharedPreferences.edit().putLong(SUBSCRIPTION_END, expiredTime).apply()
    }

    /**
     * Both subscription times read 0 when never set or after logout.
     */
    fun getSubscriptionPurchasedTime(): Long {
        return sharedPreferences.getLong(SUBSCRIPTION_PURCHASE_DATE, 0L)
    }

    fun getSubscriptionExpiredTime(): Long {
        return sharedPreferences.getLong(SUBSCRIPTION_END, 0L)
    }

    fun isCourseCompleted() = context.applicationContext.let {
        PreferenceManager.getDefaultSharedPreferences(it).getBoolean(COURSE_COMPLETED, false)
    }

    /**
     * Defaults to true, unlike the other boolean flags here.
     */
    fun isShowAd() = context.applicationContext.let {
        PreferenceManager.getDefaultSharedPreferences(it).getBoolean(SHOW_AD, true)
    }

    fun isTutorialShowed() = context.applicationContext.let {
        PreferenceManager.getDefaultSharedPreferences(it).getBoolean(IS_SHOW_TUTORIAL, false)
    }

    fun setTutorialShowed(isShowed: Boolean) {
        sharedPreferences.edit().putBoolean(IS_SHOW_TUTORIAL, isShowed).apply()
    }

    fun isUpdateShowed() = context.applicationContext.let {
        PreferenceManager.getDefaultSharedPreferences(it).getBoolean(IS_SHOW_UPDATE, false)
    }

    fun setUpdateShowed(isShowed: Boolean) {
        sharedPreferences.edit().putBoolean(IS_SHOW_UPDATE, isShowed).apply()
    }

    /**
     * Also sets IS_AUTH to true. Coins and level use the literal keys "coinsCount" and "level", so
     * getCoin, setCoin, minusCoin, getLevel, setLevel and logout must use the same strings.
     */
    fun login(id: String, name: String, email: String, exp: Int, coins: Int, level: Int) {
        sharedPreferences.edit().putString(NAME, name).putString(EMAIL, email)
            .putString(ID, id).putInt(EXP, exp).putInt("coinsCount", coins)
            .putBoolean(IS_AUTH, true).putInt("level", level).apply()
    }

    fun getLevel() = context.applicationContext.let {
        PreferenceManager.getDefaultSharedPreferences(it).getInt("level", 0)
    }

    fun setLevel(level: Int) {
        sharedPreferences.edit().putInt("level", level).apply()
    }

    fun getExp() = context.applicationContext.let {
        PreferenceManager.getDefaultSharedPreferences(it).getInt(EXP, 0)
    }

    fun setExp(exp: Int) {
        sharedPreferences.edit().putInt(EXP, exp).apply()
    }

    fun getCoin() = context.applicationContext.let {
        PreferenceManager.getDefaultSharedPreferences(it).getInt("coinsCount", 0)
    }

    fun setCoin(coins: Int) {
        sharedPreferences.edit().putInt("coinsCount", coins).apply()
    }

    /**
     * Adds to the stored total, which defaults to 0; a negative exp subtracts.
     */
    fun addExp(exp: Int) {
        val expCount = sharedPreferences.getInt(EXP, 0)

        sharedPreferences.edit().putInt(EXP, expCount + exp).apply()
    }

    /**
     * No lower bound is applied: 5 stored minus 10 stores -5.
     */
    fun minusCoin(coins: Int) {
        val coinCount = sharedPreferences.getInt("coinsCount", 0)

        sharedPreferences.edit().putInt("coinsCount", coinCount - coins).apply()
    }

    /**
     * Resets name, email, id, auth, exp, coins, level and subscription times. Language, ad,
     * tutorial, update, review, course, later-count and invitation keys survive.
     */
    fun logout() {
        sharedPreferences.edit().putString(NAME, "").putString(EMAIL, "")
            .putString(ID, "").putBoolean(IS_AUTH, false).putInt(EXP, 0)
            .putInt("coinsCount", 0).putInt("level", 0).putLong(SUBSCRIPTION_PURCHASE_DATE, 0L)
            .putLong(SUBSCRIPTION_END, 0L).apply()
    }

    fun getUserId() = context.applicationContext.let {
        PreferenceManager.getDefaultSharedPreferences(it).getString(ID, "")!!.
        takeIf { response -> response.isNotEmpty() } ?: ""
    }

    fun setUserId(userId: String) {
        sharedPreferences.edit().putString(ID, userId).apply()
    }

    fun getName() = context.applicationContext.let {
        PreferenceManager.getDefaultSharedPreferences(it).getString(NAME, "")!!
            .takeIf { response -> response.isNotEmpty() } ?: ""
    }

    /**
     * Becomes true only after login and false after logout, since only those two methods write
     * IS_AUTH.
     */
    fun isAuth() = context.applicationContext.let {
        PreferenceManager.getDefaultSharedPreferences(it).getBoolean(IS_AUTH, false)
    }

}
