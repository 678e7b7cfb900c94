/*
 * Generic callback that receives the selected item, typed by T.
 */
package wta.com.picatrebax.listener

interface ISelectListener<T> {

    fun onSelected(selectedItem: T)

}
