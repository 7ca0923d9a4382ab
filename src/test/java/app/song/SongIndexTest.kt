package app.song

import org.junit.Assert.assertEquals
import org.junit.Test

class SongIndexTest {

    private fun sorted(vararg names: String) =
        SongIndex(names.mapIndexed { id, name -> name to "$id" }, emptyList(), LinkedHashMap()).sortByInitial()

    @Test
    fun groupsGoDigitsCyrillicLatinWhenOneIsMissingOrHoldsOneName() {
        // No digits, and the Cyrillic run ends the list.
        val noDigits = sorted("Abba", "Beatles", "Ария", "Браво")
        assertEquals(listOf("2", "3", "0", "1"), noDigits.idList)
        assertEquals(linkedMapOf("А" to 0, "Б" to 1, "A" to 2, "B" to 3), noDigits.mapIndex)
        // One name in the digit run and one in the Latin run, which ends the list.
        assertEquals(listOf("0", "1"), sorted("5ive", "Abba").idList)
    }
}
