package wta.com.picatrebax.firesrore.loading_listeners

import wta.com.picatrebax.firesrore.models.question.Question

interface FinalTestListener : LoadingListener {
    /**
     * Both the list and its entries may be null.
     */
    fun onFinalTestLoaded(questions: List<Question?>?)
}
