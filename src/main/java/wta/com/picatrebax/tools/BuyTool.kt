/*
 * Spends coins. The locally cached balance is checked first, then the user record is fetched from
 * Firestore, reduced by the price and written back. Only after the write succeeds are the cache
 * and the listener updated. A failure at either Firestore step ends without calling the listener.
 */
package wta.com.picatrebax.tools

import wta.com.picatrebax.firesrore.FirestoreRepository
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener
import wta.com.picatrebax.firesrore.models.User
import wta.com.picatrebax.listener.BuyHintListener
import wta.com.picatrebax.repository.SharedPreferencesRepo

class BuyTool(val listener: BuyHintListener, private val sharedPreferencesRepo: SharedPreferencesRepo) {

    fun buy(price: Int) {
        // A balance equal to the price is enough: 10 coins against a price of 10 proceeds and
        // leaves 0.
        if (sharedPreferencesRepo.getCoin() >= price) {
            val repository = FirestoreRepository()
            repository.getUser(sharedPreferencesRepo.getUserId(), object : ItemLoadingListener<User> {
                    override fun onItemLoaded(item: User) {
                        item.coinsCount = item.coinsCount - price
                        repository.updateUser(item, object : ItemLoadingListener<Boolean> {
                            override fun onItemLoaded(b: Boolean) {
                                sharedPreferencesRepo.setCoin(item.coinsCount)
                                listener.onHintBought()
                            }
                            override fun onLoadingError() {
                                println()
                            }
                        })
                    }
                    override fun onLoadingError() { }
                })
        } else {
            listener.notEnoughCoins()
        }
    }

}
