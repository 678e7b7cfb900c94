package wta.com.picatrebax.activity

/**
 * Shared request or result code; callers must pass this same value to recognise the closed
 * tutorial.
 */
const val TUTORIAL_CLOSED = 55
