package wta.com.picatrebax.firesrore.loading_listeners

import wta.com.picatrebax.firesrore.models.question.Question

interface FinalTestListener : LoadingListener {
    /**
     * Neither the list nor its entries is null.
     */
    fun onFinalTestLoaded(questions: List<Question>)
}
