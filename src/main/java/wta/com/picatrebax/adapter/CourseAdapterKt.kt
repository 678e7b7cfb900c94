@file:JvmName("CourseAdapterKt")

package wta.com.picatrebax.adapter

/**
 * Sentinel themes count for a course not yet bought; the adapters use it both to choose the row
 * type and to sort these courses first.
 */
const val COURSE_NOT_BOUGHT = -1
