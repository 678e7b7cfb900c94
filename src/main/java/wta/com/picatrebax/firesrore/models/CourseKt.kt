@file:JvmName("CourseKt")

package wta.com.picatrebax.firesrore.models

/**
 * Prefix for every stored image path; getImageReference compares against it to detect an empty
 * path.
 */
const val IMAGE_ROOT = "gs://what-tha-art.appspot.com/images/"
