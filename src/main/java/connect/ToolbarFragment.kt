/*
 * Base fragment that installs the layout's toolbar as the support action bar, with an up arrow and
 * the connect title, and then applies the top window inset to it. Setup is skipped when the host
 * is not an AppCompatActivity. Subclasses can change inset handling by overriding applyInsets.
 */
package connect

import android.view.View
import android.widget.TextView
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.callbacks2.ContentCallbacks
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.application.utils.hideKeyboard
import evolution.studio.evoclubuserseries.application.utils.resetTextSizeForFontScale

abstract class ToolbarFragment : Fragment() {

    private val toolbar: Toolbar? by fragmentViewBinding(R.id.toolbar)
    private val toolbarTitle: TextView? by fragmentViewBinding(R.id.toolbar_title_text)

    private fun setupToolbar() {
        val activity = this.activity
        // Without an AppCompatActivity there is no support action bar, so the whole setup is
        // skipped, including the title and the click handler.
        if (activity !is AppCompatActivity) return
        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.let {
            it.setDisplayShowTitleEnabled(false)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }
        // Closes the keyboard before finishing the activity when the up arrow is tapped.
        toolbar?.setNavigationOnClickListener {
            activity.hideKeyboard()
            activity.finish()
        }
        toolbarTitle?.setText(R.string.connect_title)
        toolbarTitle?.resetTextSizeForFontScale()
    }

    /**
     * Null when the context does not implement FragmentCallbacks.
     */
    val hostListener get() = context as? ContentCallbacks.FragmentCallbacks

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        applyInsets()
    }

    protected open fun applyInsets() {
        toolbar?.applyInsetsToPadding(Edge.TOP)
    }
}
