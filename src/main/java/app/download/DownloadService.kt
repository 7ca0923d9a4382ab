package app.download

import reactive.e_2
import java.io.File

/**
 * Progress values run up to 100, and -1 reports a failed download or unzip.
 */
interface DownloadService {

    fun downloadFile(file: File, url: String): e_2<Int>
    fun unzipFile(file: File): e_2<Int>

}
