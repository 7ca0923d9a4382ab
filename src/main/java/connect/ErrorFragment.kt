package connect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.ViewBindingUtils

/**
 * Shown when a search ends with no consoles. It offers manual entry, a retry or help.
 */
class ErrorFragment : ToolbarFragment() {

    private val manualButton: View? by ViewBindingUtils.fragmentViewBinding(this, R.id.manual_button)
    private val refreshButton: View? by ViewBindingUtils.fragmentViewBinding(this, R.id.refresh_button)
    private val helpButton: View? by ViewBindingUtils.fragmentViewBinding(this, R.id.help_button)

    private fun setupListeners() {
        manualButton?.setOnClickListener(this::onManualClick)
        refreshButton?.setOnClickListener(this::onRefreshClick)
        helpButton?.setOnClickListener(this::onHelpClick)
    }

    private fun onManualClick(view: View) {
        // With no host listener, every button here is ignored.
        val callbacks = hostListener ?: return
        callbacks.navigateTo(ManualConnectFragment())
    }

    private fun onRefreshClick(view: View) {
        val callbacks = hostListener ?: return
        // A new ConnectFragment starts a fresh search when its view is created.
        callbacks.navigateTo(ConnectFragment())
    }

    private fun onHelpClick(view: View) {
        val callbacks = hostListener ?: return
        callbacks.onClose()
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_connect_error, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }
}
