/*
 * Models a screen state as either Idle or a text Message, split into info and error kinds. The
 * sealed hierarchy makes a when over UiState exhaustive.
 */
package app.song

sealed class UiState {
    object Idle : UiState()
    sealed class Message(val text: String) : UiState() {
        class InfoMessage(text: String) : Message(text)
        class ErrorMessage(text: String) : Message(text)
    }
}
