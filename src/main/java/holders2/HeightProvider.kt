/*
 * Supplies the minimum height that list holders stretch their containers to; null means no height
 * is given.
 */
package holders2

interface HeightProvider {
    fun getMinimumHeight(): Int?
}
