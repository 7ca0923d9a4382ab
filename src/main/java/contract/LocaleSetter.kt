package contract

/**
 * A screen told which language to show, given as a language code such as "ru".
 */
interface LocaleSetter {
    fun setLanguage(language: String)
}
