/*
 * Holds a user's profile, opened courses, theme progress, counters and subscription times as
 * mutable properties with defaults, so an instance can be created empty and then filled field by
 * field.
 */
package wta.com.picatrebax.firesrore.models

import wta.com.picatrebax.room.CourseRoom
import wta.com.picatrebax.room.ThemeProgress

open class User {
    var id: String = ""
    var email: String = ""
    var name: String = ""
    var openedCourses = arrayListOf<CourseRoom>()
    var themeProgress = arrayListOf<ThemeProgress>()
    var expCount: Int = 0
    var coinsCount: Int = 0
    var rewardCount: Long = 0
    var referralCount: Long = 0
    var level = 0
    var reviewed = 0
    var subscriptionPurchaseTime = 0L
    var subscriptionExpirationTime = 0L
}
