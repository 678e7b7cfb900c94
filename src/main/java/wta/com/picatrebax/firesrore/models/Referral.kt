/*
 * Referral counts per id; the constants name the invitedUsers, inviteCount and rewardCount fields.
 */
package wta.com.picatrebax.firesrore.models

import com.google.firebase.firestore.Exclude

const val INVITED_USERS = "invitedUsers"
const val INVITE_COUNT = "inviteCount"
const val REWARD_COUNT = "rewardCount"

class Referral {
    var id : String = ""
    var inviteCount = 0
    var rewardCount = 0
    @Exclude var invitedUsers = ArrayList<String>()
}
