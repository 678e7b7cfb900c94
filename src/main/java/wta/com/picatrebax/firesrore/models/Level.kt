/*
 * Holds experience, level and coin counts, each defaulting to 0.
 */
package wta.com.picatrebax.firesrore.models

class Level {
    var exp = 0
    var level = 0
    var coins = 0
}
