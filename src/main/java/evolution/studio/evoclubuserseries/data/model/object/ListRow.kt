/*
 * Models list rows as headers or items, each fixing its RowType; a header's text is its index in
 * decimal, and the short item constructor and DefaultItemRow set every field they leave out to
 * zero or empty.
 */
package evolution.studio.evoclubuserseries.data.model.`object`

sealed class ListRow(val type: RowType) {
    class HeaderRow(index: Int) : ListRow(RowType.HEADER) {
        val text: String = index.toString()
    }

    open class ItemRow(val index: Int,
                       val total: Int,
                       val code: Int,
                       val number: String,
                       var quantity: Int) : ListRow(RowType.ITEM) {
        constructor(total: Int, code: Int, number: String) : this(0, total, code, number, 0)

        class DefaultItemRow : ItemRow(0, 0, 0, "", 0)
        var flag: Int = 0
        var positionInSection: Int = 0
    }

    enum class RowType { HEADER, ITEM }
}
