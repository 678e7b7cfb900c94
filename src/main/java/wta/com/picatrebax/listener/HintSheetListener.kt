/*
 * Declares the hint sheet's two option callbacks, watchAd and tenCoins.
 */
package wta.com.picatrebax.listener

interface HintSheetListener {

    fun watchAd()
    fun tenCoins()

}
