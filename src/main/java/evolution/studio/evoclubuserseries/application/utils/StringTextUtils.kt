/*
 * Collapses runs of whitespace in strings and moves an EditText cursor to the end after pending UI
 * work.
 */
package evolution.studio.evoclubuserseries.application.utils

import android.widget.EditText

fun String.normalizeSpaces(): String = trim().replace(Regex("\\s+"), " ")

fun EditText.setSelectionEndDeferred() = post(this::setSelectionEndSafely)

private fun EditText.setSelectionEndSafely() = text.toString().runCatching {
    setSelection(length)
}.onFailure(Throwable::printStackTrace).getOrElse { }
