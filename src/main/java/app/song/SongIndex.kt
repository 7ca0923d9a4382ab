/*
 * Regroups name/id pairs by the first character of each name and builds a first-letter-to-position
 * index for the new order. sortByInitial scans the list once for the digit, Latin and Cyrillic
 * spans, stitches them into a new list and returns a new SongIndex; the receiver is left
 * unchanged.
 */
package app.song

class SongIndex(
    private val nameIdPairList: List<Pair<String, String>>,
    val idList: List<String>,
    val mapIndex: LinkedHashMap<String, Int>,
) {
    // Reorders the entries as digits, Cyrillic, Latin, then the rest, and indexes each first letter
    fun sortByInitial(): SongIndex {
        val result: MutableList<Pair<String, String>> = mutableListOf()
        val ids: MutableList<String> = mutableListOf()
        val indexMap = LinkedHashMap<String, Int>()

        // -1 means not yet found. Each group is taken as one contiguous run, so the input must
        // hold digit, Latin and Cyrillic names in that order, each in one block, for the subList
        // ranges below to be ordered.
        var startDigit = -1
        var endDigit = -1
        var startLatin = -1
        var endLatin = -1
        var startCyrillic = -1
        var endCyrillic = -1

        for ((ind, it) in nameIdPairList.withIndex()) {
            // The empty sentinel after the last item matches no group, so the last item of a run
            // always closes that run.
            val next = nameIdPairList.getOrNull(ind + 1) ?: Pair("", "")
            when {
                startDigit == -1 && isDigit(it.first) -> {
                    startDigit = ind
                    if (!isDigit(next.first)) endDigit = ind
                }
                endDigit == -1 && !isDigit(next.first) && isDigit(it.first) -> {
                    endDigit = ind
                }
                startLatin == -1 && isLatinLetter(it.first) -> {
                    startLatin = ind
                    if (!isLatinLetter(next.first)) endLatin = ind
                }
                endLatin == -1 && !isLatinLetter(next.first) && isLatinLetter(it.first) -> {
                    endLatin = ind
                }
                startCyrillic == -1 && isCyrillicLetter(it.first) -> {
                    startCyrillic = ind
                    if (!isCyrillicLetter(next.first)) endCyrillic = ind
                }
                endCyrillic == -1 && !isCyrillicLetter(next.first) && isCyrillicLetter(it.first) -> {
                    endCyrillic = ind
                }
            }
            // Once the Cyrillic run closes, the scan stops and the rest is copied as the tail
            // without checks.
            if (endCyrillic != -1) {
                break
            }
        }

        // A missing group becomes an empty span placed right after the previous group.
        if (startDigit == -1) { startDigit = 0; endDigit = -1 }
        if (startLatin == -1) { startLatin = endDigit + 1; endLatin = endDigit }
        if (startCyrillic == -1) { startCyrillic = endLatin + 1; endCyrillic = endLatin }

        result.addAll(nameIdPairList.subList(startDigit, endDigit + 1))
        result.addAll(nameIdPairList.subList(startCyrillic, endCyrillic + 1))
        result.addAll(nameIdPairList.subList(startLatin, endLatin + 1))
        // Leftovers keep their input order: items before the digits, then between digits and
        // Latin, then between Latin and Cyrillic, then after Cyrillic. For example, [!, 1, A, Б]
        // becomes [1, Б, A, !], and an empty list stays empty.
        result.addAll(nameIdPairList.subList(0, startDigit))
        result.addAll(nameIdPairList.subList(endDigit + 1, startLatin))
        result.addAll(nameIdPairList.subList(endLatin + 1, startCyrillic))
        result.addAll(nameIdPairList.subList(endCyrillic + 1, nameIdPairList.size))

        for ((ind, it) in result.withIndex()) {
            val (name, id) = it
            ids += id
            // Keys are the uppercased first character, so a and A share the key A, and an empty
            // name gets the empty key. The first position wins, which gives {1=0, Б=1, A=2, !=3}
            // for the example above.
            val key = if (name.isNotEmpty()) name.substring(0, 1).uppercase() else ""

            if (!indexMap.containsKey(key)) {
                indexMap.put(key, ind)
            }
        }

        return SongIndex(result, ids, indexMap)
    }

    companion object {
        private fun isLatinLetter(str: String): Boolean {
            val char = str.firstOrNull();
            return char != null && (char in 'A'..'Z' || char in 'a'..'z')
        }

        private fun isDigit(str: String): Boolean {
            val char = str.firstOrNull();
            return char != null && char in '0'..'9'
        }

        private fun isCyrillicLetter(str: String): Boolean {
            val char = str.firstOrNull();
            // Ё and ё lie outside А–Я and а–я, so they fall among the rest.
            return char != null && (char in 'А'..'Я' || char in 'а'..'я')
        }
    }
}
