/*
 * Converts User, Referral and Feedback models into string-keyed maps whose keys match the property
 * names. The user map omits unset fields, while the referral and feedback maps copy every field as
 * it is.
 */
package wta.com.picatrebax.firesrore.tools

import wta.com.picatrebax.firesrore.models.Feedback
import wta.com.picatrebax.firesrore.models.Referral
import wta.com.picatrebax.firesrore.models.User

class ToMapConverter {
    fun userToMap(user: User): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        // A null id, email or name adds no key at all, so the map holds no entry for it.
        user.id?.let { map["id"] = user.id }
        user.email?.let { map["email"] = user.email }
        user.name?.let { map["name"] = user.name }
        map["openedCourses"] = user.openedCourses
        map["themeProgress"] = user.themeProgress
        map["coinsCount"] = user.coinsCount
        map["expCount"] = user.expCount
        map["level"] = user.level
        // Only positive values are written: a purchase time of 0 adds no key, while any value
        // above 0 does. The expiration time and reviewed follow the same rule.
        if (user.subscriptionPurchaseTime > 0) map["subscriptionPurchaseTime"] = user.subscriptionPurchaseTime
        if (user.subscriptionExpirationTime > 0) map["subscriptionExpirationTime"] = user.subscriptionExpirationTime
        map["referralCount"] =  user.referralCount
        map["rewardCount"] = user.rewardCount
        if (user.reviewed > 0) map["reviewed"] = user.reviewed
        return map
    }

    /**
     * Every field is copied, even a null one, so the key is always present.
     */
    fun referralToMap(referral: Referral): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        map["id"] = referral.id
        map["inviteCount"] = referral.inviteCount
        map["rewardCount"] = referral.rewardCount
        map["invitedUsers"] = referral.invitedUsers
        return map
    }

    fun feedbackToMap(feedback: Feedback): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        map["id"] = feedback.id
        map["rateStars"] = feedback.rateStars
        map["feedbackText"] = feedback.feedbackText
        return map
    }
}
