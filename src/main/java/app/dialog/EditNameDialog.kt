/*
 * Dialog for editing a name. configure supplies the starting text and a save callback, and it must
 * be called before onCreateView, because the input is filled from oldName there. Save, the
 * keyboard's Done action and Cancel all dismiss the dialog. Only Save and Done can call
 * onSaveFunc, and only when the text differs from oldName. Tapping the background just hides the
 * keyboard.
 */
package app.dialog

import android.graphics.PorterDuff
import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.getColorCompat
import evolution.studio.evoclubuserseries.application.utils.hideKeyboardFromView

class EditNameDialog : DialogFragment(), TextView.OnEditorActionListener {

    /**
     * Yields an empty string while the view does not exist.
     */
    private val currentText: String
        get() = nameInput?.text?.toString() ?: ""

    private var nameInput: EditText? = null
    private var saveButton: View? = null
    private var oldName: String = ""
    /**
     * Defaults to a no-op, so saving without configure only dismisses.
     */
    private var onSaveFunc: (String) -> Unit = {}

    private fun onContainerClick(view: View) {
        nameInput?.hideKeyboardFromView()
    }

    private fun onSaveClicked(view: View) {
        nameInput?.hideKeyboardFromView()
        // The comparison is exact: with oldName "Ann", the text "Ann " differs, so the callback
        // receives "Ann ".
        currentText.let { text ->
            if (oldName != text) {
                onSaveFunc.invoke(text)
            }
        }
        dismiss()
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_edit_name, container).apply {
            nameInput = findViewById(R.id.name_enter)

            // Tints the input's background with colorDefault. mutate() keeps the filter from
            // spreading to other views that share the same drawable state.
            this@EditNameDialog.context
                ?.getColorCompat(R.color.colorDefault)
                ?.let { color ->
                    nameInput
                        ?.background
                        ?.mutate()
                        ?.also { drawable ->
                            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                        }
                }

            nameInput?.append("")
            // Appending places the cursor after the last character of oldName.
            nameInput?.append(oldName)

            findViewById<View>(R.id.parent_container)
                .setOnClickListener { onContainerClick(it) }

            saveButton = findViewById<View>(R.id.save_button)
                ?.also {
                    it.setOnClickListener { view ->
                        onSaveClicked(view)
                    }
                }

            findViewById<View>(R.id.cancel_button)
                .setOnClickListener { onCancelClicked(it) }
        }
    }

    override fun onStart() {
        super.onStart()
        // Requesting focus here, together with SOFT_INPUT_STATE_VISIBLE from onCreateDialog, lets
        // the keyboard open on the input.
        nameInput?.requestFocus()
        nameInput?.setOnEditorActionListener(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireActivity(), R.style.ThemeDialog).apply {
            window?.run {
                // requestFeature must come before the dialog's content is set, which building the
                // dialog here satisfies.
                requestFeature(Window.FEATURE_NO_TITLE)
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            }
        }
    }

    @Suppress("UNUSED")
    fun configure(oldName: String, onSaveFunc: (String) -> Unit): EditNameDialog = this.apply {
        this.oldName = oldName
        this.onSaveFunc = onSaveFunc
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return when(actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                nameInput?.hideKeyboardFromView()
                // Done goes through the save button's click listener, so it follows the same
                // compare-and-dismiss path. If saveButton is null, nothing is saved, but the
                // action is still reported as handled.
                saveButton?.callOnClick()
                true
            }
            else -> false
        }
    }
}
