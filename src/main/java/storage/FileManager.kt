package storage

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import evolution.studio.evoclubuserseries.application.utils.LogUtils
import io.reactivex.ObservableEmitter
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

/**
 * The app's files by name: all of them live in the app's private files directory.
 */
class FileManager(private val context: Context) {

    fun getFile(name: String): File = File(context.filesDir, name)

    /**
     * A file that does not exist reads as an empty string.
     */
    fun readFile(file: File): String = if (file.exists()) file.readText() else ""

    fun readFile(name: String): String = readFile(getFile(name))

    /**
     * A null content writes an empty file.
     */
    fun writeText(filename: String, content: String?) {
        getFile(filename).writeText(content.orEmpty())
    }

    fun delete(file: File): Boolean = file.delete()

    fun copy(src: File, dst: File) {
        src.copyTo(dst, overwrite = true)
    }

    /**
     * Extracts every file of the zip next to it, by its plain name, and reports 0..99 per entry
     * on the emitter. False when the zip cannot be read or written out.
     */
    fun unzip(emitter: ObservableEmitter<Int>, zipFile: File): Boolean {
        return try {
            ZipFile(zipFile).use { zip ->
                val entries = zip.entries().toList().filterNot { it.isDirectory }
                entries.forEachIndexed { index, entry ->
                    emitter.onNext(index * 100 / entries.size)
                    zip.getInputStream(entry).use { input ->
                        File(zipFile.parentFile, File(entry.name).name).outputStream().use { input.copyTo(it) }
                    }
                }
            }
            true
        } catch (e: IOException) {
            LogUtils.logThrowable(e)
            false
        }
    }

    /**
     * Writes the bitmap as a JPEG under the given name and returns its path.
     */
    fun saveImage(name: String, bitmap: Bitmap): String {
        val file = getFile(name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
        return file.absolutePath
    }

    /**
     * A new empty file for the camera app to write a photo into.
     */
    fun createPhotoFile(): File = File.createTempFile("photo_", ".jpg", context.filesDir)

    /**
     * A content Uri that other apps may write to, served by the app's FileProvider.
     */
    fun getUriForFile(file: File): Uri =
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)

    private companion object {
        const val JPEG_QUALITY = 90
    }
}
