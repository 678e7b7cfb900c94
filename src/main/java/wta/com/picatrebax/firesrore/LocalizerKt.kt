package wta.com.picatrebax.firesrore

/**
 * Two-letter codes as they appear in language tags.
 */
const val LANGUAGE_ENGLISH = "en"
const val LANGUAGE_RUSSIAN = "ru"
