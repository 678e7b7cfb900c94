package wta.com.picatrebax.activity

/**
 * Custom result code for an existing account, next to RESULT_OK and RESULT_CANCELED; it must not
 * equal either of them.
 */
const val OLD_USER = 32

const val IS_FROM_COURSE = "is_from_course"
