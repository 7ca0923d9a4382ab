/*
 * Pairs a list of integer ids with the DataSource they belong to and has no behaviour of its own.
 */
package app.song

import app.database2.DataSource

class IdListSource(val idList: List<Int>,
                   val dataSource: DataSource) {
}
