/*
 * Mutable display state; it starts hidden, empty, at index 0 and not loading.
 */
package toolbar

class ViewState {
    var visible: Boolean = false
    var itemCount: Int = 0
    var selectedIndex: Int = 0
    var loading: Boolean = false
}
