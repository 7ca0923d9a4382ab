/*
 * Shown after a search ends with no consoles. It offers manual connection, a retry or closing.
 * Every button goes through hostListener and does nothing when that is null.
 */
package connect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding

class ErrorFragment : ToolbarFragment() {

    private val manualButton: View? by fragmentViewBinding(R.id.manual_button)
    private val refreshButton: View? by fragmentViewBinding(R.id.refresh_button)
    private val helpButton: View? by fragmentViewBinding(R.id.help_button)

    private fun setupListeners() {
        manualButton?.setOnClickListener(this::onManualClick)
        refreshButton?.setOnClickListener(this::onRefreshClick)
        helpButton?.setOnClickListener(this::onHelpClick)
    }

    private fun onManualClick(view: View) {
        val callbacks = hostListener ?: return
        callbacks.replaceFragment(ManualConnectFragment())
    }

    private fun onRefreshClick(view: View) {
        val callbacks = hostListener ?: return
        // A fresh ConnectFragment starts a new search, because its setupViews calls
        // presenter.onStart.
        callbacks.replaceFragment(ConnectFragment())
    }

    private fun onHelpClick(view: View) {
        val callbacks = hostListener ?: return
        // Hands control to the host's onClose rather than opening any screen here.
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
