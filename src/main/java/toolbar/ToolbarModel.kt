/*
 * Describes a toolbar: a fixed title, a changeable subtitle and two icon choices.
 */
package toolbar

class ToolbarModel(
    val title: String,
    var subtitle: String,
    val navigationIcon: NavigationIcon,
    val sideIcon: SideIcon
) {
    enum class NavigationIcon { ARROW, HAMBURGER }
    enum class SideIcon { NONE, DONE, SEARCH, GPS }
}
