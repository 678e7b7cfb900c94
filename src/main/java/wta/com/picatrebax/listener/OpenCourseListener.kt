/*
 * Reports the result of opening a course: opened, not enough coins, or error.
 */
package wta.com.picatrebax.listener

interface OpenCourseListener {

    fun opened()
    fun notEnoughCoins()
    fun error()

}
