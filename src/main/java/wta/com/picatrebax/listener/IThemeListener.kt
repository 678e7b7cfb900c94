/*
 * Callbacks for picking a Theme or the final test.
 */
package wta.com.picatrebax.listener

import wta.com.picatrebax.firesrore.models.Theme

interface IThemeListener {

    fun onThemeClicked(selectedItem: Theme)
    fun onFinalTestClicked()

}
