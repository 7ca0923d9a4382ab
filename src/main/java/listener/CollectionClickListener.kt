package listener

/**
 * Receives an item chosen from a list of collections, genres, updates or tables.
 */
interface CollectionClickListener<T> {

    fun onItemClick(item: T)

}
