/*
 * Picks the text for the device locale from a map whose keys are numeric language slots. If no
 * slot matches, it falls back to slot 0.
 */
package wta.com.picatrebax.firesrore

import java.util.Locale

const val LANGUAGE_ENGLISH = "en"
const val LANGUAGE_RUSSIAN = "ru"

class Localizer(var supportedLanguages: List<String> = listOf()) {
    // Language tag part -> key of the localized value in a field map
    val mLanguagesCodes = mapOf(
        "und" to 0,
        "en" to 0,
        "de" to 1,
        "gsw" to 1,
        "ru" to 2,
        "es" to 3,
        "fr" to 4
    )

    fun getLocalizedString(map : Map<String,String>) : String{
        val languageTag = Locale.getDefault().toLanguageTag()
        var key = "0"
        // Codes are checked in declaration order, and the first one found in the tag whose slot is
        // present and non-empty wins. For example, ru-RU matches ru and gives key 2.
        for(languageCode : String in mLanguagesCodes.keys){
            if(languageTag.contains(languageCode)) {
                if(map.containsKey(mLanguagesCodes[languageCode].toString()) &&
                    !map[mLanguagesCodes[languageCode].toString()]!!.isEmpty())
                {
                    key = mLanguagesCodes[languageCode].toString()
                    break
                }
            }
        }
        // Returns an empty string when slot 0 is missing as well.
        return map[key] ?: ""
    }
}
