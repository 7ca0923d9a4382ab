/*
 * Describes a song category. Its index is the slug's position in GenreNameHolder.nameKeys, and
 * that index selects the icon and the bright and dark colours and sets the sort order. Localized
 * names are chosen by a flag that picks the Russian or the English name.
 */
package app.song

import app.genre.ColorHolder
import app.genre.GenreIconHolder
import app.genre.GenreNameHolder

class SongCategory(val id: Int,
                   val sortOrder: Int,
                   val slug: String,
                   private val nameRu: String,
                   private val nameEn: String): Comparable<SongCategory> {

    private val index: Int = GenreNameHolder.nameKeys.indexOf(slug).let {
        // An unknown slug falls back to index 0, so it gets the first key's icon and colours and
        // compares equal to that category.
        if (it != -1) it else 0
    }


    val value: Int = GenreIconHolder.iconIds[index]

    val primaryValue: Int = ColorHolder.getBrightColor(index);
    val secondaryValue: Int = ColorHolder.getDarkColor(index);


    /**
     * Sorting follows the index in nameKeys, not the sortOrder field.
     */
    override fun compareTo(other: SongCategory) = index - other.index
    fun getLocalizedName(isRU: Boolean): String= if(isRU) nameRu else nameEn

    val duetFlag: String
        get() = if ("duet" == slug ) "1" else "0";



}
