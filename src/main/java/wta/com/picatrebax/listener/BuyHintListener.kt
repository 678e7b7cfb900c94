/*
 * Reports the result of a hint purchase: bought, or too few coins.
 */
package wta.com.picatrebax.listener

interface BuyHintListener {

    fun notEnoughCoins()
    fun onHintBought()

}
