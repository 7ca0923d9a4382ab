package evolution.studio.evoclubuserseries.application.utils

import android.app.ProgressDialog
import android.content.Context

/**
 * The spinner shown while a screen waits for the server; it can't be cancelled, the screen hides it
 * when the reply comes.
 */
fun Context.createProgressDialog(): ProgressDialog = ProgressDialog(this).apply {
    setCancelable(false)
}

@JvmName("createProgressDialogFor")
fun createProgressDialog(context: Context): ProgressDialog = context.createProgressDialog()

object DialogFactory {
    fun createProgressDialog(context: Context): ProgressDialog = context.createProgressDialog()
}
