/*
 * Declares downloading and unzipping as RxJava streams that emit integer progress values.
 */
package app.download

import io.reactivex.Observable
import java.io.File

interface DownloadService {

    fun downloadFile(file: File, url: String): Observable<Int>
    fun unzipFile(file: File): Observable<Int>

}
