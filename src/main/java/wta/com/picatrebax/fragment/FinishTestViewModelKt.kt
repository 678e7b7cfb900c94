package wta.com.picatrebax.fragment

/**
 * Outcome codes stored in testResult.
 */
const val NOT_PASSED = 1
const val SAME_RESULT = 2
const val BETTER_RESULT = 3

/**
 * Pass threshold in percent of questions.
 */
const val PASSED_PERCENT = 60
