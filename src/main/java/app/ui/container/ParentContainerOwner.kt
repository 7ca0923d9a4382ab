package app.ui.container

import android.util.SparseIntArray
import evolution.studio.evoclubuserseries.data.model.`object`.ListRow
import evolution.studio.evoclubuserseries.presentation.view.container.RelativeFlipLayout
import listui.SectionedView

/**
 * The updates list screen: shows the updates grouped into sections by SectionedListPresenter.
 */
interface ParentContainerOwner : SectionedView {

    val parentContainer: RelativeFlipLayout?

    fun showUpdates(list: List<ListRow>, updateInfo: SparseIntArray)

    override fun setSections(rows: List<ListRow>, indices: SparseIntArray) = showUpdates(rows, indices)
}
