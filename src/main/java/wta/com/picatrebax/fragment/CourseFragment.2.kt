package wta.com.picatrebax.fragment

/**
 * Request code for returning from the auth screen; callers matching results must use this same
 * value.
 */
const val AUTH_BACK_CODE = 87
