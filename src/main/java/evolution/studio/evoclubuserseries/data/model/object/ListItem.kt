/*
 * Models list entries as a sealed hierarchy in which each subclass fixes its ItemType tag;
 * TitleItem is a singleton, and table count and soundman level can change.
 */
package evolution.studio.evoclubuserseries.data.model.`object`

sealed class ListItem(val type: ItemType) {
    object TitleItem : ListItem(ItemType.TITLE)

    class TableItem(val number: String, val visible: Boolean, var count: Int = 0) :
            ListItem(ItemType.TABLE)

    class SoundmanItem(var level: Int = 0) : ListItem(ItemType.SOUNDMAN) {
        val tag: String = "soundman"

        companion object
    }

    enum class ItemType { TITLE, TABLE, SOUNDMAN }
}
