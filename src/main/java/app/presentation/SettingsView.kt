/*
 * Extends BaseView with JSON parsing and settings fetching, both declaring JSONException, plus a
 * message display and a server-URL listener.
 */
package app.presentation

import app.presenter.view2.BaseView
import app.song.ChatMessage
import org.json.JSONException

interface SettingsView : BaseView {
    @Throws(JSONException::class)
    fun parseJson(json: String)
    @Throws(JSONException::class)
    fun fetchSettings(url: String, listener: (ChatMessage) -> Unit)
    fun showMessage(message: String)
    fun setServerUrlListener(listener: (String) -> Unit)
}
