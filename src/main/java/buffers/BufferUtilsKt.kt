package buffers

import okio.Buffer
import okio.Options
import okio.Segment

private val HEX_DIGITS = "0123456789abcdef".toByteArray()

internal val hexDigits get() = HEX_DIGITS

/**
 * newline is the index of the '\n'. The line is returned without its terminator and the terminator
 * is consumed; for "ab\r\n" with newline 3, "ab" is read and 2 bytes skipped.
 */
internal fun Buffer.readUtf8Line(newline: Long) =
    when {
        // newline > 0 keeps an empty line at index 0 from reading index -1.
        newline > 0 && this[newline - 1] == '\r'.toByte() -> {
            // Read everything until '\r\n', then skip the '\r\n'.
            readUtf8(newline - 1L).also { skip(2L) }
        }

        else -> {
            // Read everything until '\n', then skip the '\n'.
            readUtf8(newline).also { skip(1L) } // Skip the '\n'.
        }
    }

/**
 * Matches the leading bytes of this buffer against the trie of [options].
 *
 * Returns the index of the matching option, or the last prefix index met on the way (-1 if none)
 * once the data stops matching. If the buffer runs out before the trie does, returns -2 when
 * [selectTruncated] is true and the last prefix index otherwise.
 */
internal fun Buffer.selectPrefix(options: Options, selectTruncated: Boolean = false): Int {
    // An empty buffer matches nothing: -2 when truncation is reported, else -1.
    val s = head ?: return if (selectTruncated) -2 else -1
    var data = s.data
    var pos = s.pos
    var limit = s.limit
    val trie = options.trie
    var trieIndex = 0
    var prefixIndex = -1
    var node: Segment? = s
    scanTrie@ while (true) {
        // Each node starts with a byte count (negative for a scan of that many bytes, positive for
        // that many choices) and the option index this prefix completes, or -1.
        val byte = trie[trieIndex++]
        val nextStep = trie[trieIndex++]
        if (nextStep != -1) {
            prefixIndex = nextStep
        }
        // node is null only after every byte was consumed exactly at a step's end, which is still
        // truncated input.
        if (node == null) break@scanTrie
        if (byte < 0) { // Scan through the segment's data.
            val selectChoiceCount = byte * -1
            val trieLimit = trieIndex + selectChoiceCount
            val result: Int
            while (true) {
                val b = data[pos++].toInt() and 0xff
                if (b != trie[trieIndex++]) return prefixIndex // Fail 'cause data doesn't match.
                val isList = trieIndex == trieLimit

                // Move on to the next segment once this one is exhausted.
                if (pos == limit) {
                    // Segments form a circular list, so coming back to s means the whole buffer
                    // was read.
                    node = node!!.next!!
                    pos = node.pos
                    data = node.data
                    limit = node.limit
                    if (node === s) {
                        if (!isList) break@scanTrie // Out of data before the scan completed.
                        // At the scan's last byte the loop continues once more, recording the next
                        // node's prefix index before stopping.
                        node = null
                    }
                }

                if (isList) {
                    result = trie[trieIndex]
                    break
                }
            }

            if (result >= 0) return result
            // A negative result is the negated trie offset of the next node.
            trieIndex = -result
        } else {
            // Read the next byte and look it up among the choices.
            val b = data[pos++].toInt() and 0xff

            var selectChoiceCount = byte
            selectChoiceCount += trieIndex

            while (trieIndex != selectChoiceCount) {
                if (b == trie[trieIndex]) {
                    // Results follow the choices, byte slots later: with 3 choices at trie[5..7],
                    // their results are trie[8..10].
                    val result = trie[trieIndex + byte]

                    // Move on to the next segment once this one is exhausted.
                    if (pos == limit) {
                        node = node.next!!
                        pos = node.pos
                        data = node.data
                        limit = node.limit
                        if (node === s) {
                            node = null
                        }
                    }
                    if (result >= 0) return result
                    trieIndex = -result
                    continue@scanTrie
                }
                trieIndex++
            }
            return prefixIndex // Fail 'cause we've exhausted all options.
        }
    }
    // The buffer ran out before the trie did.
    return if (selectTruncated) -2 else prefixIndex
}
