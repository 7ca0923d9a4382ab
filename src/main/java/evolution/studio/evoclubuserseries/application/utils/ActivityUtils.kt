package evolution.studio.evoclubuserseries.application.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * The source is left unchanged; see BitmapUtils.blurBitmap for the radius range.
 */
fun Context.blurBitmap(src: Bitmap, radius: Float): Bitmap = BitmapUtils.blurBitmap(this, src, radius)

/** Call right after startActivity. */
fun Activity.overrideOpenTransition() = ActivityTransitions.slideInFromRight(this)

/** Call right after finish. */
fun Activity.overrideCloseTransition() = ActivityTransitions.slideInFromLeft(this)

fun showDialogSafely(dialog: DialogFragment, manager: FragmentManager?, tag: String?) =
    dialog.showFragmentDialog(manager, tag)

/**
 * Offers the app's store page to any app that shares text.
 */
fun Context.shareApp() {
    val text = "https://play.google.com/store/apps/details?id=$packageName"
    startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, text), null))
}

/** Touches on the whole window are ignored until enableInteraction. */
fun Activity.disableInteraction() =
    window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

fun Activity.enableInteraction() = window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
