/*
 * Holds a shared constant, exposed to Java as a static member of BuyToolKt.
 */
@file:JvmName("BuyToolKt")

package wta.com.picatrebax.tools

const val HINT_COST = 10
