package wta.com.picatrebax.firesrore.models

import com.google.firebase.firestore.Exclude

class Referral {
    var id : String = ""
    var inviteCount = 0
    var rewardCount = 0
    /**
     * Excluded from automatic mapping; stored under the INVITED_USERS key separately.
     */
    @Exclude var invitedUsers = ArrayList<String>()
}
