/*
 * Shows a table code and user name passed in through arguments built by newInstance, and lets the
 * user go back or disconnect. The presenter is injected in injectComponent and handed to bindView
 * in onViewCreated. onDisconnectClicked sets disconnectRequested, notifies the presenter and goes
 * back. When the base class later reports the end of an enter animation with that flag set,
 * ConnectActivity is started. Views come from fragmentViewBinding delegates and are null-checked,
 * except parentContainer.
 */
package connect

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.di4.ComponentProvider
import app.ui.BaseFragment
import contract.DisconnectContract
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToMargins
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.application.utils.getDrawableCompat
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.ConnectActivity
import evolution.studio.evoclubuserseries.presentation.view.container.LinearFlipLayout

class TableFragment : BaseFragment() {

    /**
     * lateinit: injectComponent must set it before onViewCreated reads it, or the read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: DisconnectContract

    /**
     * Only ever set to true; read in onEnterAnimationEnd.
     */
    private var disconnectRequested: Boolean = false

    private val parentContainer: LinearFlipLayout by fragmentViewBinding(R.id.table_parent_container)
    private val tableButton: Button? by fragmentViewBinding(R.id.table_button)
    private val profileName: TextView? by fragmentViewBinding(R.id.profile_name_text)
    private val toolbar: Toolbar? by fragmentViewBinding(R.id.toolbar)
    private val disconnectButton: View? by fragmentViewBinding(R.id.cancel_button)

    companion object {
        private const val EXTRA_CONNECT_TABLE = "EXTRA_CONNECT_TABLE"
        private const val EXTRA_CONNECT_NAME = "EXTRA_CONNECT_NAME"

        // The Int code is stored as a String, so 12 becomes "12", and it is read back as text for
        // the button label.
        fun newInstance(tableCode: Int, name: String): TableFragment {
            val data = Bundle()
            data.putString(EXTRA_CONNECT_TABLE, tableCode.toString())
            data.putString(EXTRA_CONNECT_NAME, name)

            val fragment = TableFragment()
            fragment.arguments = data
            return fragment
        }
    }

    fun getFlipLayout(): LinearFlipLayout = parentContainer

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_table_current, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.bindView(view, savedInstanceState, presenter)
        val entranceData = arguments
        if (entranceData == null) {
            // Without data, the user cant stay here.
            activity?.onBackPressed()
            return
        } else {
            // Missing keys fall back to empty strings, so bindTable always gets non-null text.
            val table = entranceData.getString(EXTRA_CONNECT_TABLE, "")
            val name = entranceData.getString(EXTRA_CONNECT_NAME, "")
            bindTable(tableCode = table, username = name)
        }
    }

    private fun bindTable(tableCode: String, username: String) {
        // Tints the back arrow white; with a null context the toolbar icon is set to null.
        val arrowDrawable = context?.getDrawableCompat(drawableRes = R.drawable.ic_arrow_back)?.apply {
            setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        }
        toolbar?.navigationIcon = arrowDrawable
        toolbar?.setNavigationOnClickListener(::onBackClicked)
        tableButton?.text = tableCode
        profileName?.text = username
        disconnectButton?.setOnClickListener(::onDisconnectClicked)
    }

    private fun onBackClicked(view: View) {
        activity?.onBackPressed()
    }

    private fun onDisconnectClicked(view: View) {
        // Set before presenter.onDisconnect and onBackPressed so that any later
        // onEnterAnimationEnd call finds it.
        disconnectRequested = true
        presenter.onDisconnect()
        activity?.onBackPressed()
    }

    override fun getScreenName(): String = "Table"

    override fun injectComponent(component: ComponentProvider) {
        super.injectComponent(component)
        component.featureComponent().inject(this)
    }

    override fun onInitViews() {
        super.onInitViews()
        // Pushes the toolbar below the top inset and lifts the disconnect button above the bottom
        // inset.
        toolbar?.applyInsetsToPadding(Edge.TOP)
        disconnectButton?.applyInsetsToMargins(Edge.BOTTOM)
    }

    override fun onEnterAnimationEnd(enter: Boolean) {
        super.onEnterAnimationEnd(enter)
        // Starts ConnectActivity only after a disconnect click; otherwise nothing beyond the base
        // call happens here.
        if (disconnectRequested) startActivity(
            Intent(context, ConnectActivity::class.java)
        )
    }
}
