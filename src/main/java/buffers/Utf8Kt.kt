package buffers

import okio.Buffer
import okio.ByteString

private val HEX_CHARS = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

internal val hexChars: CharArray
    get() = HEX_CHARS

/**
 * limit caps the number of code points measured, not bytes.
 */
internal fun utf16LengthOfPrefix(bytes: ByteArray, limit: Int): Int {
    return utf16Length(bytes, limit)
}

/**
 * Throws IllegalArgumentException for anything outside 0-9, a-f and A-F.
 */
internal fun hexValue(c: Char): Int {
    return parseHexDigit(c)
}

/**
 * Returns the UTF-16 length of the first [maxLength] code points of [bytes] decoded as UTF-8
 * (of all of them if there are fewer), or `-1` if those bytes are malformed or contain the
 * replacement character or a control character other than '\n' and '\r'.
 */
private fun utf16Length(
    bytes: ByteArray,
    maxLength: Int
): Int {
    // sum counts accepted code points. Once it reaches maxLength the loop stops, so maxLength 0
    // returns 0 for any input and a negative maxLength measures everything.
    var index = 0
    var length = 0
    var sum = 0

    val size = bytes.size

    loop@ while (index < size) {
        // Switch based on the first byte.
        val byteAt = bytes[index].toInt()
        when {
            byteAt >= 0 -> {
                if (sum++ == maxLength) break@loop
                // One byte, a 7-bit value.
                length += if (byteAt.isControl() || byteAt == 0xFFFD) return -1 else 1
                index++
                // Fast-path contiguous runs of ASCII bytes.
                while (index < size && bytes[index] >= 0) {
                    val byte1 = bytes[index++].toInt()
                    if (sum++ == maxLength) break@loop
                    length += if (byte1.isControl() || byte1 == 0xFFFD) return -1 else 1
                }
            }

            // Bytes are signed: shr 5 == -2 means the top bits are 110. For 0xC3, -61 shr 5 is -2.
            byteAt shr 5 == -0x2 -> {
                // Two bytes, an 11-bit value.
                if (size <= index + 1) {
                    // Each failure first checks sum == maxLength, so bad bytes after the measured
                    // prefix never cause -1.
                    if (sum == maxLength) break@loop
                    return -1 // Expected 1 continuation byte.
                }

                val byte1 = bytes[index].toInt()
                val byte2 = bytes[index + 1].toInt()
                if (byte2 and 0xc0 != 0x80) {
                    if (sum == maxLength) break@loop
                    return -1 // Expected a continuation byte.
                }

                // The xor cancels the sign-extended lead bits and the continuation marker: C3 A9
                // gives 0xE9.
                val codePoint = (byte1 shl 6) xor byte2 xor 0xf80

                // Values below 0x80 fit in one byte, so a two-byte form is rejected.
                if (codePoint < 0x80) {
                    if (sum == maxLength) break@loop
                    return -1 // Overlong encoding.
                } else if (sum++ == maxLength) {
                    break@loop
                }
                length += if (codePoint.isControl() || codePoint == 0xfffd) return -1 else 1

                // Skip the byte we know and the continuation byte we just processed.
                index += 2
            }

            byteAt shr 4 == -0x2 -> {
                // Three bytes, a 16-bit value.
                if (size <= index + 2) {
                    if (sum == maxLength) break@loop
                    return -1 // Expected 2 continuation bytes.
                }

                val byte1 = bytes[index].toInt()
                val byte2 = bytes[index + 1].toInt()
                if (byte2 and 0xc0 != 0x80) {
                    if (sum == maxLength) break@loop
                    return -1 // Expected a continuation byte.
                }

                val byte3 = bytes[index + 2].toInt()
                if (byte3 and 0xc0 != 0x80) {
                    if (sum == maxLength) break@loop
                    return -1 // Expected a continuation byte.
                }

                val codePoint = (byte1 shl 12) xor (byte2 shl 6) xor byte3 xor 0xfffe1f80.toInt()
                // Three bytes must give 0x800..0xFFFF, and UTF-8 never encodes the surrogates
                // 0xD800..0xDFFF.
                if (codePoint < 0x800) {
                    if (sum == maxLength) break@loop
                    return -1 // Overlong encoding.
                } else if (codePoint in 0xd800..0xdfff) {
                    if (sum == maxLength) break@loop
                    return -1 // no surrogates
                } else if (sum++ == maxLength) {
                    break@loop
                }
                length += if (codePoint.isControl() || codePoint == 0xfffd) return -1 else 1

                // Skip the lead byte and its 2 continuation bytes.
                index += 3
            }

            byteAt shr 3 == -0x2 -> {
                // Four bytes, a 21-bit value.
                if (size <= index + 3) {
                    if (sum == maxLength) break@loop
                    return -1 // Expected 3 continuation bytes.
                }

                val byte1 = bytes[index].toInt()
                val byte2 = bytes[index + 1].toInt()
                if (byte2 and 0xc0 != 0x80) {
                    if (sum == maxLength) break@loop
                    return -1 // Expected a continuation byte.
                }

                val byte3 = bytes[index + 2].toInt()
                if (byte3 and 0xc0 != 0x80) {
                    if (sum == maxLength) break@loop
                    return -1 // Expected a continuation byte.
                }

                val byte4 = bytes[index + 3].toInt()
                if (byte4 and 0xc0 != 0x80) {
                    if (sum == maxLength) break@loop
                    return -1 // Expected a continuation byte.
                }

                val codePoint = (byte1 shl 18) xor (byte2 shl 12) xor
                        (byte3 shl 6) xor byte4 xor 0x381f80
                // 0x10FFFF is the highest Unicode code point.
                if (codePoint > 0x10ffff) {
                    if (sum == maxLength) break@loop
                    return -1 // Above the highest code point.
                } else if (codePoint in 0xd800..0xdfff) {
                    if (sum == maxLength) break@loop
                    return -1 // no surrogates
                }
                if (codePoint < 0x10000) {
                    if (sum == maxLength) break@loop
                    return -1 // Overlong encoding.
                } else if (sum++ == maxLength) {
                    break@loop
                }
                // Code points from 0x10000 up need a surrogate pair, hence 2 UTF-16 units.
                length += if (codePoint.isControl() || codePoint == 0xfffd) return -1 else 2

                // Skip the lead byte and its 3 continuation bytes.
                index += 4
            }

            else -> {
                if (sum == maxLength) break@loop

                return -1 // Illegal leading byte; expected 0xxxxxxx, 110xxxxx, 1110xxxx, or 11110xxx.
            }
        }
    }

    // Counted in UTF-16 units: "aé😀" gives 1 + 1 + 2 = 4.
    return length
}

internal fun ByteString.commonWrite(buffer: Buffer, offset: Int, byteCount: Int) {
    buffer.write(data, offset, byteCount)
}

private fun parseHexDigit(c: Char): Int {
    return when (c) {
        in '0'..'9' -> c - '0'
        in 'a'..'f' -> c - 'a' + 10
        in 'A'..'F' -> c - 'A' + 10
        else -> throw IllegalArgumentException("Unexpected hex digit: $c")
    }
}

/** True for ISO control characters other than '\n' and '\r'. */
private fun Int.isControl(): Boolean =
    this != '\n'.code && this != '\r'.code && (this in 0..31 || this in 127..159)
