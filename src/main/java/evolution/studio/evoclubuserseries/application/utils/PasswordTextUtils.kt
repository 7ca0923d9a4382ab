/*
 * Toggles an EditText between masked and plain text with a matching icon, and undoes system font
 * scaling on a TextView.
 */
package evolution.studio.evoclubuserseries.application.utils

import android.text.method.PasswordTransformationMethod
import android.util.TypedValue
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import evolution.studio.evoclubuserseries.R

fun EditText?.togglePasswordVisibility(toggleButton: ImageView?) {
    if (this != null && toggleButton != null) {
        if (transformationMethod != null) {
            transformationMethod = null
            toggleButton.setImageResource(R.drawable.ic_password_show)
        } else {
            transformationMethod = PasswordTransformationMethod()
            toggleButton.setImageResource(R.drawable.ic_password_hide)
        }
        // Moves the cursor to the end after switching modes; text that is only whitespace is left
        // alone.
        if (text.toString().trim().length > 0) setSelection(length())
    }
}

/**
 * Divides the pixel size by fontScale to cancel scaling, e.g. 26px at scale 1.3 becomes 20px.
 */
fun TextView.resetTextSizeForFontScale() = with(
    resources.configuration.fontScale
) { if (this != 1.0F) setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize / this) }
