/*
 * Names of stored collections and document fields, kept as constants so that every reference
 * spells each key the same way.
 */
package wta.com.picatrebax.firesrore

const val USERS_COLLECTION = "users"
const val COURSES_COLLECTION = "courses"
const val THEMES_COLLECTION = "themes"
const val GROUPS_COLLECTION = "groups"
const val BLOCKS = "blocks"
const val LEVELS = "levels"
const val FINAL_TEST_COLLECTION = "finalTest"
const val TYPE = "type"
const val PRICELIST = "pricelist"
const val THEME_ITEMS = "themeItems"
const val OPENED_COURSES = "openedCourses"
const val THEME_PROGRESS = "themeProgress"
const val COINS_COUNT = "coinsCount"
const val EXP_COUNT = "expCount"
const val REVIEWED = "reviewed"
const val NAME = "name"
const val INVITE_COST = "inviteCost"
const val AUTH_COST = "authCost"
const val ID_TOKEN = "idToken"
const val EMAIL = "email"
const val FEEDBACKS = "feedbacks"
/**
 * The leading underscore is part of the stored key name.
 */
const val INDEX = "_index"
const val ID = "id"
const val REFERRALS = "referrals"
const val REFERRAL_COUNT = "referralCount"
/**
 * These two hold subscription times. Their unit and format come from whichever code writes them.
 */
const val SUBSCRIPTION_PURCHASE_TIME = "subscriptionPurchaseTime"
const val SUBSCRIPTION_EXPIRATION_TIME = "subscriptionExpirationTime"
const val COST = "cost"
const val LEVEL = "level"
