/*
 * Reads language data from the song tables. It returns the distinct language slugs of songs,
 * optionally narrowed to one genre by a clause from GenreClauseBuilder, and the full song_language
 * list. Each query's cursor is converted by CursorReader and closed before returning.
 */
package app.database3

import app.song.Language
import app.song.SongCategory
import database.DatabaseProvider
import database.clause.GenreClauseBuilder
import database.dao.LanguageDao
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder

class SqlLanguageDao(private val client: DatabaseProvider) : LanguageDao {
    override fun getLanguages(sortType: SortOrder, category: SongCategory?): List<String> {
        val template = when(sortType) {
            // NEW counts only songs that have a song_info row, through the inner join. Other
            // orders use every song.
            SortOrder.NEW -> {
                "\n" +
                "                SELECT s.language_slug FROM song_info si\n" +
                "                    INNER JOIN song s ON si.song_id = s.id \n" +
                "                    ${"\$GenrePart"}\n" +
                "                GROUP BY s.language_slug\n" +
                "            "
            }
            else -> {
                "\n" +
                "                SELECT s.language_slug FROM song s \n" +
                "                    ${"\$GenrePart"}\n" +
                "                GROUP BY s.language_slug\n" +
                "            "
            }
        }
        val query = applyGenreFilter(template, category)

        // The slug is bound only when a category exists. With none, $GenrePart is empty and no
        // argument is passed.
        client.database.rawQuery(query, category?.let { arrayOf(it.slug) }).let { cursor ->
            return CursorReader.wrap(cursor).getLanguageSlugs().also { cursor.close() }
        }
    }

    override fun getAllLanguages(): List<Language> {
        // Languages with zero songs are left out, and the most common come first.
        val command = "SELECT * FROM song_language\n" +
                "                WHERE song_count != 0\n" +
                "                ORDER BY song_count DESC"
        client.database.rawQuery(command, null).let  { cursor ->
            val languages = CursorReader.wrap(cursor).getLanguages()
            cursor.close()
            return languages
        }
    }

    override fun getLanguagesForGenre(category: SongCategory?): List<String> {
        // This is the same query as the non-NEW branch of getLanguages, with no song_info
        // restriction.
        val query = applyGenreFilter("\n" +
                "                SELECT s.language_slug FROM song s \n" +
                "                    ${"\$GenrePart"}\n" +
                "                GROUP BY s.language_slug\n" +
                "            ", category)

        return client.database.rawQuery(query, category?.let { arrayOf(it.slug) }).let { cursor ->
            CursorReader.wrap(cursor).getLanguageSlugs().also { cursor.close() }
        }
    }

    /**
     * The builder's text goes in verbatim between the FROM clause and GROUP BY, and the genre slug
     * is bound as the query's argument. A null category removes the placeholder.
     */
    fun applyGenreFilter(query: String, category: SongCategory?): String {
        return query.replace(
            "\$GenrePart", category?.let { GenreClauseBuilder.build(it) } ?: ""
        )
    }
}
