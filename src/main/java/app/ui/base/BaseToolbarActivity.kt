/*
 * Base activity that sets the layout's toolbar as the action bar. Its up arrow hides the keyboard
 * and closes the activity, and the default title is hidden in favour of a string resource shown in
 * a custom title view.
 */
package app.ui.base

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.ui.BaseActivity
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.getColorCompat
import evolution.studio.evoclubuserseries.application.utils.hideKeyboard
import evolution.studio.evoclubuserseries.application.utils.resetTextSizeForFontScale

abstract class BaseToolbarActivity : BaseActivity() {

    private fun onNavigationClick(activity: BaseToolbarActivity, view: View) {
        activity.hideKeyboard()
        activity.finish()
    }

    protected fun setupToolbar(titleRes: Int) {
        // Does nothing when the layout has no toolbar, so it has to be called after the content
        // view is set.
        val toolbar = findViewById<Toolbar>(R.id.toolbar) ?: return
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            toolbar.setNavigationOnClickListener(fun(view: View) = this@BaseToolbarActivity.onNavigationClick(this@BaseToolbarActivity, view))
            // The title is shown in a separate text view whose size is adjusted by
            // resetTextSizeForFontScale.
            with(findViewById<TextView>(R.id.toolbar_title_text))
            {
                setText(titleRes)
                resetTextSizeForFontScale()
            }
            toolbar.setBackgroundColor(getColorCompat(this@BaseToolbarActivity, R.color.toolbar_enter))
        }
    }

}
