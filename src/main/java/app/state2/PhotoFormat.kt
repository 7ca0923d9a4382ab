/*
 * Each format constant carries the drawable resource id for its icon in imgId.
 */
package app.state2

import evolution.studio.evoclubuserseries.R

enum class PhotoFormat(val imgId: Int) {
    LITE(R.drawable.ic_format_lite),
    PRO(R.drawable.ic_format_pro),
    CDG(R.drawable.ic_format_cdg)
}
