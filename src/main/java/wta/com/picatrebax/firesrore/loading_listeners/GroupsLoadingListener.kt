package wta.com.picatrebax.firesrore.loading_listeners

import wta.com.picatrebax.firesrore.models.Group

interface GroupsLoadingListener : LoadingListener {
    /**
     * Both the list and its entries may be null.
     */
    fun onGroupsLoaded(groups: ArrayList<Group?>?)
}
