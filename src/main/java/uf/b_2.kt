/*
 * Declares a contract of eight operations on File arguments, some declared to throw
 * FileNotFoundException or IOException. A shared instance is exposed through the companion field
 * a.
 */
package uf

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import zf.b0_2
import zf.z_2

interface b_2 {

    fun b(from: File, to: File)

    fun c(file: File)

    fun d(file: File): b0_2

    @Throws(FileNotFoundException::class)
    fun e(file: File): z_2

    @Throws(IOException::class)
    fun f(file: File)

    @Throws(FileNotFoundException::class)
    fun g(file: File): z_2

    fun h(file: File): Boolean

    fun i(file: File): Long

    companion object {
        @JvmField
        val a: b_2 = a_2()
    }
}
