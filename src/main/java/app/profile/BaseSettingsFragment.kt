/*
 * Base class for settings screens. A subclass supplies the layout resource and may override
 * injectComponent, bindViews and setupToolbar. onCreate passes the application's DI component to
 * injectComponent, and onCreateView inflates the layout. onViewCreated then wires the site link
 * and version label, puts a white back arrow on the toolbar, and pads the toolbar and scroll
 * container for window insets. Every view property is nullable and used through safe calls, so a
 * layout without one of these ids just skips that step.
 */
package app.profile

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import app.di4.ComponentProvider
import app.ui.ScreenListener
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.EvoApplication
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.applyInsetToPadding
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.application.utils.getMargins
import evolution.studio.evoclubuserseries.application.utils.getPadding
import evolution.studio.evoclubuserseries.application.utils.getDrawableCompat
import evolution.studio.evoclubuserseries.application.utils.requestInsetsWhenAttached
import evolution.studio.evoclubuserseries.application.utils.resetTextSizeForFontScale

abstract class BaseSettingsFragment : Fragment(), ScreenListener {

    protected val toolbar: Toolbar? by fragmentViewBinding(R.id.toolbar)
    protected val toolbarTitle: TextView? by fragmentViewBinding(R.id.toolbar_title_text)
    private val scrollContainer: View? by fragmentViewBinding(R.id.scroll_container)
    private val versionText: TextView? by fragmentViewBinding(R.id.version_text)
    private val urlText: View? by fragmentViewBinding(R.id.site_url_text)

    /**
     * Layout inflated by onCreateView. It may omit any of the ids bound above.
     */
    abstract val layoutResId: Int

    /**
     * Inflates without attaching. The container is used only for layout parameters, since the
     * fragment manager adds the view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(layoutResId, container, false)

    /**
     * Views are bound and the toolbar set up before the inset listeners are installed, all after
     * the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        setupToolbar()
        applyWindowInsets()
    }

    /**
     * Apply window insets to views.
     */
    private fun applyWindowInsets() {
        // Toolbar takes the top inset as padding
        toolbar?.let {
            it.applyInsetsToPadding(Edge.TOP)
        }

        // Scroll container takes the bottom inset as padding, on the first insets pass only
        scrollContainer?.let { scrollView ->
            val initialPadding = scrollView.getPadding()
            val initialMargins = scrollView.getMargins()
            // Shared with the listener below, so only the first insets dispatch pads the bottom.
            // Later dispatches pass insets through unchanged.
            var firstPass = true
            ViewCompat.setOnApplyWindowInsetsListener(scrollView) { v, insets ->
                if (firstPass) {
                    // Adds the bottom inset to the padding captured before any insets arrived, so
                    // the padding is not added twice.
                    v.applyInsetToPadding(Edge.BOTTOM, insets, initialPadding)
                }
                if (firstPass) {
                    firstPass = false
                }
                insets
            }
            // Asks for insets once the view is attached, so the listener gets a first pass.
            scrollView.requestInsetsWhenAttached()
        }
    }

    protected open fun setupToolbar() {
        // With no context (fragment detached), the toolbar keeps its default navigation icon.
        val ctx = context ?: return
        val backIcon = ctx.getDrawableCompat(R.drawable.ic_arrow_back)?.apply {
            setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        }
        toolbar?.navigationIcon = backIcon
        toolbar?.setNavigationOnClickListener { activity?.onBackPressed() }
    }

    protected open fun bindViews(view: View) {
        urlText?.setOnClickListener {
            val uri = Uri.parse("http://${getString(R.string.settings_url)}")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
        // Label text is the resource string followed by a fixed build suffix.
        val version = resources.getString(R.string.settings_version) + " 2.5.9-6-g1a1373eeb"
        versionText?.text = version
        toolbarTitle?.resetTextSizeForFontScale()
    }

    /**
     * Injection runs here, before onCreateView, so subclass dependencies exist when views are
     * bound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appComp = EvoApplication.diComponent
        injectComponent(appComp)
    }

    /**
     * No-op by default. Subclasses override it to pull their dependencies.
     */
    open fun injectComponent(component: ComponentProvider) {}
}
