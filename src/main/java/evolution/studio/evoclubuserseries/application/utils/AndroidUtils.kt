/*
 * Extension helpers called straight on an Activity, View or Context: locale switching, compat
 * resource lookups, showing and hiding the soft keyboard, a three-way permission check, and
 * launching view, dial, map and app-specific intents. The keyboard helpers get InputMethodManager
 * through getInputMethodManager, which yields null instead of throwing. The intent helpers start
 * activities at once; only openInstagram and openMap catch failures.
 */
package evolution.studio.evoclubuserseries.application.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.M
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import evolution.studio.evoclubuserseries.R
import model.item.PlaceItem
import java.util.Locale

/**
 * Sets both the JVM default locale and the base context's resource configuration, so strings
 * loaded after this call follow languageValue, e.g. "ru".
 */
fun Activity.setAppLocale(languageValue: String) {
    val resources = baseContext.resources
    val locale = Locale(languageValue)
    Locale.setDefault(locale)
    val config = resources.configuration
    config.setLocale(locale)
    resources.updateConfiguration(config, resources.displayMetrics)
}

fun Context.getColorCompat(colorRes: Int): Int = ContextCompat.getColor(this, colorRes)
/**
 * The JvmName avoids a JVM signature clash, because the extension above also compiles to a static
 * getColorCompat(Context, Int).
 */
@JvmName("getColorCompatOf")
fun getColorCompat(context: Context, colorRes: Int): Int = context.getColorCompat(colorRes)
fun Context.getDrawableCompat(drawableRes: Int): Drawable? = ContextCompat.getDrawable(this, drawableRes)

fun Context.getInputMethodManager(): InputMethodManager? =
        getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

fun Activity.hideKeyboard() {
    getInputMethodManager()?.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
}

fun Activity.clearFocusAndHideKeyboard(vararg editTexts: View?) {
    hideKeyboard()
    for (et in editTexts) et?.clearFocus()
}

fun View.hideKeyboardFromView() = with(context) {
    getInputMethodManager()?.hideSoftInputFromWindow(windowToken, 0)
    clearFocus()
}

fun Int.isZero(): Boolean = (this == 0)

/**
 * Returns true below API 23 or when every permission is granted; at the first missing permission
 * it returns false if a rationale should be shown, otherwise null.
 */
fun Activity.checkPermissionsGranted(permissions: Array<String>): Boolean? {
        return if (SDK_INT < M) true else {
            for (permission in permissions)
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(permission)) return false
                    return null // Not granted and no rationale to show
                }
            true
        }
}

fun Context.openLink(link: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))

@Suppress(
        "NestedBlockDepth"
)
/**
 * Tries an intent bound to the app package first; if nothing resolves it, or anything throws, it
 * falls back to a plain view intent for the same link.
 */
fun Context.openInstagram(link: String) {
    try {
        Intent(Intent.ACTION_VIEW)
            .setPackage("com.instagram.android")
            .setData(Uri.parse(link))
            .apply {
                if (resolveActivity(packageManager) != null) startActivity(this)
                else startActivity(createViewIntent(link))
            }
    } catch (t: Throwable) {
        startActivity(createViewIntent(link))
    }
}

fun createViewIntent(url: String, newTask: Boolean = false) = Intent(
    Intent.ACTION_VIEW,
    Uri.parse(url)
).apply {
    // setFlags replaces any existing flags, so the target starts in a fresh task.
    if (newTask) this.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
}

fun Context.openMap(item: PlaceItem) {
    val encodedQuery = Uri.encode(item.location)
    // E.g. latitude 55.75, longitude 37.61 and location "Main St" give
    // geo:55.75,37.61?z=18&q=Main%20St.
    val geo = "geo:${item.latitude},${item.longitude}?z=18&q=$encodedQuery"
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(geo))
    try {
        this.startActivity(intent)
    } catch (t: Throwable) {
        showToast(R.string.error_install_app)
    }
}

fun Context.dialNumber(number: String) = startActivity(
    Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:$number"))
)

fun Context.openUrl(url: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    startActivity(intent)
}

fun View.showKeyboard() {
    // Focus comes first so the input method has a focused view to attach to.
    requestFocus()
    context.getInputMethodManager()?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun Context.showToast(@StringRes text: Int, duration: Int = Toast.LENGTH_LONG) =
        Toast.makeText(this, getString(text), duration).apply { show() }

fun Context.showToast(text: String, duration: Int) = Toast.makeText(this, text, duration).apply { show() }
