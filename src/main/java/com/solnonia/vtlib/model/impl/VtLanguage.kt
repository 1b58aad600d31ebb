package com.solnonia.vtlib.model.impl

import java.util.Locale

/**
 * Languages the app offers.
 */
enum class VtLanguage {
    ENGLISH,
    CANADA_FRENCH,
    MEXICO_SPANISH;

    companion object {
        /** French and Spanish locales give their language; every other locale gives English. */
        fun fromLocale(locale: Locale): VtLanguage = when (locale.language) {
            "fr" -> CANADA_FRENCH
            "es" -> MEXICO_SPANISH
            else -> ENGLISH
        }
    }
}
