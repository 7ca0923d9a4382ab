/*
 * Implementers supply parentContainer, onLoadError and onLanguagesLoaded; the default
 * showLoadError and showLanguages forward to them unchanged, including a null selectedLanguages.
 */
package views

import app.auth.AuthCallback
import app.song.Language
import evolution.studio.evoclubuserseries.presentation.view.container.RelativeFlipLayout

/**
 * The song languages screen as LanguagePresenter sees it.
 */
interface LanguageView : AuthCallback {

    val parentContainer: RelativeFlipLayout?

    fun onLoadError()

    fun onLanguagesLoaded(allLanguages: List<Language>, selectedLanguages: List<Language>?)

    fun showLoadError() = onLoadError()

    fun showLanguages(allLanguages: List<Language>, selectedLanguages: List<Language>?) =
        onLanguagesLoaded(allLanguages, selectedLanguages)
}
