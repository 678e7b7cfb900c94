package wta.com.picatrebax.fragment

/**
 * Key and request code shared by files in this package.
 */
const val IS_FROM_MAIN = "is_main"
const val AUTH_REQUEST = 33
