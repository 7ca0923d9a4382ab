/*
 * Names the four sides of a rectangle, one constant each.
 */
package evolution.studio.evoclubuserseries.application.utils

enum class Edge { LEFT, TOP, RIGHT, BOTTOM }
