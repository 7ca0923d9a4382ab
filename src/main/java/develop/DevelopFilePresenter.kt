package develop

import app.view.contract.MessageView
import callbacks3.DialogView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import presenter.BasePresenter
import storage.FileManager

/**
 * Reads one file of the app's files directory for DevelopFileActivity.
 */
class DevelopFilePresenter(
    private val callback: DialogView,
    private val fileManager: FileManager,
) : BasePresenter(), MessageView {

    /**
     * Loads the file named [message]; a missing file shows as empty text.
     */
    override fun showMessage(message: String) {
        getIoScope().launch {
            val content = fileManager.readFile(message)
            withContext(Dispatchers.Main) {
                callback.showConfirm(message, content)
                callback.dismiss()
            }
        }
    }
}
