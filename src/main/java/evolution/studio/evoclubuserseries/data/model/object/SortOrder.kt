/*
 * Lists seven sort orders; their ordinals follow declaration order.
 */
package evolution.studio.evoclubuserseries.data.model.`object`

enum class SortOrder {
    POPULAR, NEW, ALPHA, ALPHA_RUS, ARTIST, SONG, CUSTOM
}
