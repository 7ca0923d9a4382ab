/*
 * refresh hides the list and builds the rows on the IO scope, where the settings are read and the
 * files listed. It then switches to the main thread to replace the items and show the list again.
 * The three item handlers each answer with one message: a decrypted value, a toggle value, or a
 * file's size.
 */
package develop

import app.crypto.TextCipher
import app.menu.MenuItem2
import app.settings.AppSettings
import app.view.contract.SongListView
import callbacks3.ItemsView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import presenter.BasePresenter
import storage.FileManager

/**
 * Debug information for DevelopActivity: device and settings values, then one button per file of
 * the app's files directory. Checked key rows hold encrypted values.
 */
class DevelopPresenter(
    private val callback: ItemsView,
    private val preferenceRepo: AppSettings,
    private val cipherRepo: TextCipher,
    private val fileManager: FileManager,
) : BasePresenter(), SongListView {

    /**
     * The list stays hidden while buildItems runs. clearItems comes before showItems so the new
     * rows replace the old ones instead of being appended to them.
     */
    override fun refresh() {
        callback.setListVisible(false)
        getIoScope().launch {
            val items = buildItems()
            withContext(Dispatchers.Main) {
                callback.clearItems()
                callback.showItems(items)
                callback.setListVisible(true)
            }
        }
    }

    /**
     * Long click on an encrypted value shows it decrypted.
     */
    override fun showPlaylistItem(item: MenuItem2.KeyItem.CheckedKeyItem?) {
        // A null item or a null value ends the call with no message.
        val value = item?.getValue() ?: return
        // runCatching turns a decrypt failure into the exception's text, so a bad value shows as a
        // message rather than throwing.
        callback.showMessage(runCatching { cipherRepo.decrypt(value) }.getOrElse { it.toString() })
    }

    override fun showSelectedTrack(item: MenuItem2.ButtonItem.ToggleButtonItem?) {
        // A null item or a null value ends the call with no message.
        val value = item?.isChecked() ?: return
        callback.showMessage(value)
    }

    /**
     * Long click on a file button shows the file's size.
     */
    override fun showTrackDetails(item: MenuItem2.ButtonItem.CheckedButtonItem) {
        // Each file button carries the file's name (buildItems passes it twice), and getFile
        // resolves that name back to the file.
        val file = fileManager.getFile(item.isChecked())
        callback.showMessage("${file.name}: ${file.length()} bytes")
    }

    /**
     * The rows go in a fixed order: the Device, Account and Console sections, each a header, its
     * key rows and a closing divider, then the Files header and one row per file.
     */
    private fun buildItems(): List<MenuItem2> {
        val items = mutableListOf<MenuItem2>()
        items.add(MenuItem2.HeaderItem("Device"))
        items.add(MenuItem2.KeyItem.ToggleKeyItem("Network country", callback.searchQuery))
        items.add(MenuItem2.KeyItem.ToggleKeyItem("Language", preferenceRepo.token))
        items.add(MenuItem2.KeyItem.ToggleKeyItem("Accept-Language", preferenceRepo.appVersion))
        items.add(MenuItem2.DividerItem)
        items.add(MenuItem2.HeaderItem("Account"))
        items.add(MenuItem2.KeyItem.ToggleKeyItem("Token", preferenceRepo.deviceId))
        items.add(MenuItem2.KeyItem.CheckedKeyItem("E-mail", preferenceRepo.streamUrl))
        items.add(MenuItem2.KeyItem.CheckedKeyItem("Password", preferenceRepo.userName))
        // A null userId shows as an empty value.
        items.add(MenuItem2.KeyItem.ToggleKeyItem("Blacklist eTag", preferenceRepo.userId.orEmpty()))
        items.add(MenuItem2.DividerItem)
        items.add(MenuItem2.HeaderItem("Console"))
        items.add(MenuItem2.KeyItem.ToggleKeyItem("Table", preferenceRepo.getCacheVersion().toString()))
        items.add(MenuItem2.KeyItem.ToggleKeyItem("Table count", preferenceRepo.volume.toString()))
        items.add(MenuItem2.KeyItem.ToggleKeyItem("Last set_info", preferenceRepo.lastUpdate.toString()))
        items.add(MenuItem2.DividerItem)
        items.add(MenuItem2.HeaderItem("Files"))
        // listFiles gives null when the path is not a readable directory, and the safe calls then
        // leave the Files section empty. Only plain files are listed, sorted by name.
        fileManager.getFile("").listFiles()?.filter { it.isFile }?.sortedBy { it.name }?.forEach {
            items.add(MenuItem2.ButtonItem.CheckedButtonItem(it.name, it.name))
        }
        return items
    }
}
