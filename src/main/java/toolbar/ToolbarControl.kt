package toolbar

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import evolution.studio.evoclubuserseries.R

/**
 * Fills a screen's toolbar (R.id.toolbar) from a ToolbarModel: title, subtitle, the navigation icon
 * (back arrow or drawer) and the side icon (search, done, GPS or none). Search and the drawer go to the
 * host's HeaderCallbacks; back goes to the fragment's activity.
 */
class ToolbarControl(
    root: View,
    model: ToolbarModel,
    private val host: HeaderCallbacks?,
    private val fragment: Fragment
) {

    /** What the host activity does for the toolbar's buttons. */
    interface HeaderCallbacks {
        fun goBack()
        fun openDrawer()
        fun openLookupScreen()
    }

    /** Implemented by the activity that hosts the toolbar screens. */
    interface Listener : HeaderCallbacks

    val toolbarView: View = root.findViewById(R.id.toolbar)
    val titleView: TextView = toolbarView.findViewById(R.id.toolbar_title_text)
    val subtitleView: TextView = toolbarView.findViewById(R.id.toolbar_subtitle_text)
    val navigationImage: ImageView = toolbarView.findViewById(R.id.toolbar_back_image)
    val sideImage: ImageView = toolbarView.findViewById(R.id.toolbar_side_image)

    init {
        titleView.text = model.title
        subtitleView.text = model.subtitle
        subtitleView.visibility = if (model.subtitle.isEmpty()) View.GONE else View.VISIBLE
        when (model.navigationIcon) {
            ToolbarModel.NavigationIcon.ARROW -> {
                navigationImage.setImageResource(R.drawable.ic_arrow_back)
                navigationImage.setOnClickListener { fragment.activity?.onBackPressed() }
            }
            ToolbarModel.NavigationIcon.HAMBURGER -> {
                navigationImage.setImageResource(R.drawable.ic_menu)
                navigationImage.setOnClickListener { host?.openDrawer() }
            }
        }
        sideImage.visibility = if (model.sideIcon == ToolbarModel.SideIcon.NONE) View.GONE else View.VISIBLE
        when (model.sideIcon) {
            ToolbarModel.SideIcon.SEARCH -> {
                sideImage.setImageResource(R.drawable.ic_search)
                sideImage.setOnClickListener { host?.openLookupScreen() }
            }
            ToolbarModel.SideIcon.DONE -> sideImage.setImageResource(R.drawable.ic_done)
            ToolbarModel.SideIcon.GPS -> sideImage.setImageResource(R.drawable.ic_gps)
            ToolbarModel.SideIcon.NONE -> Unit
        }
    }

    fun setTitle(title: CharSequence) {
        titleView.text = title
    }

    /** Turns the toolbar's buttons on or off. */
    fun setEnabled(enabled: Boolean) {
        navigationImage.isEnabled = enabled
        sideImage.isEnabled = enabled
    }

    /** The DONE side icon. */
    fun setOnDoneClickListener(listener: () -> Unit) {
        sideImage.setOnClickListener { listener() }
    }

    /** The GPS side icon. */
    fun setOnMenuClickListener(listener: () -> Unit) {
        sideImage.setOnClickListener { listener() }
    }

    fun rootView() = toolbarView

    fun backgroundView() = toolbarView

    fun titleView() = titleView

    fun marqueeView() = titleView

    fun subtitleView() = subtitleView

    fun navigationIcon() = navigationImage
}
