package evolution.studio.evoclubuserseries.data.model.`object`

/**
 * The items a picker screen offers; the picked one is handed back as an Item.
 */
class PickerData(val items: List<Item>) {

    class Item(val id: String, val title: String)
}
