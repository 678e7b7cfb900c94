/*
 * Declares the preference key names and sentinel values used by SharedPreferencesRepo; JvmName
 * fixes the Java facade class name. Renaming any key string makes values already stored under the
 * old key unreachable.
 */
@file:JvmName("SharedPreferencesRepoKt")

package wta.com.picatrebax.repository

internal const val NAME = "name"
internal const val EMAIL = "email"
internal const val ID = "id"
internal const val IS_AUTH = "is_auth"
internal const val EXP = "exp"

internal const val IS_PERSONALIZED_AD = "is_personalized_ad"

internal const val INVITER_ID = "inviter_id"
/**
 * Public sentinel that the repo returns when no invitation recommendation is stored; TWO replaces
 * any recommendation after the first.
 */
const val NONE_INVITATION_RECOMMENDATION = "none"
const val TWO_INVITATION_RECOMMENDATION = "two"
internal const val INVITATION_RECOMMENDATION = "invitation_recommendation"

internal const val LANG = "lang"
/**
 * Sentinel stored or defaulted for language, meaning "follow the device locale" in getLocale.
 */
internal const val DEFAULT_LANG = "def"

// Languages for which the default locale falls back to Russian
internal val CNG_LOCALE_LANGUAGE =
    arrayOf("az", "hy", "be", "kk", "uk", "ky", "tg", "uz", "tk")

internal const val IS_NEW_COURSE_BOUGHT = "is_new_course_bought"
internal const val LATER_COUNT = "later_count"
internal const val IS_REVIEWED = "is_reviewed"
internal const val COURSE_COMPLETED = "course_completed"
internal const val SHOW_AD = "show_ad"

internal const val SUBSCRIPTION_PURCHASE_DATE = "subscription_purchase_date"
internal const val SUBSCRIPTION_END = "subscription_end"

internal const val IS_SHOW_TUTORIAL = "is_show_tutorial"
internal const val IS_SHOW_UPDATE = "is_show_update"
