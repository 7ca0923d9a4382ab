/*
 * Chooses which layout and radio buttons SortDialog shows, and which buttons applyTheme tints.
 */
package sortdialog

enum class SortScreen {
    ARTIST,
    FAVORITE,
    HISTORY,
    SONG,
    UPDATE
}
