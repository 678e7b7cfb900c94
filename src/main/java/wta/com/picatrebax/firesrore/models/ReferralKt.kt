@file:JvmName("ReferralKt")

package wta.com.picatrebax.firesrore.models

/**
 * Firestore field keys; they must match the Referral property names.
 */
const val INVITED_USERS = "invitedUsers"
const val INVITE_COUNT = "inviteCount"
const val REWARD_COUNT = "rewardCount"
