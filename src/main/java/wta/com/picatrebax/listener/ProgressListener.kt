/*
 * Callbacks that take a ThemeItemQ to open a question or theory, or signal finish; isCompleted
 * defaults to false.
 */
package wta.com.picatrebax.listener

import wta.com.picatrebax.firesrore.models.theme_items.ThemeItemQ

interface ProgressListener {

    fun openQuestion(theme: ThemeItemQ, isCompleted: Boolean = false)
    fun openTheory(theme: ThemeItemQ)
    fun showFinish()

}
