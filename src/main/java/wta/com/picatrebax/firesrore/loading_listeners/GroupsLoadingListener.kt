package wta.com.picatrebax.firesrore.loading_listeners

import wta.com.picatrebax.firesrore.models.Group

interface GroupsLoadingListener : LoadingListener {
    /**
     * Neither the list nor its entries is null.
     */
    fun onGroupsLoaded(groups: ArrayList<Group>)
}
