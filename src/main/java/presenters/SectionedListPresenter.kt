/*
 * Turns each list of rows emitted by the database into a sectioned list. Runs of equal flag become
 * sections, each preceded by a header row. The rows go to the view together with a count per flag.
 * Nothing is shown until refresh is called. Each call adds another subscription to the inherited
 * disposables, and every emission rebuilds both structures from scratch.
 */
package presenters

import android.util.SparseIntArray
import app.itemlist.RefreshView
import data.db.CursorDao
import evolution.studio.evoclubuserseries.data.model.`object`.ListRow
import listui.SectionedView
import presenter.BasePresenter

class SectionedListPresenter(
    private val callback: SectionedView,
    private val dbRepo: CursorDao
) : BasePresenter(), RefreshView {

    // Puts a header row before each new section and records each section's item count.
    private fun buildSections(
        data: List<ListRow.ItemRow>,
        rows: MutableList<ListRow>,
        indices: SparseIntArray
    ) {
        if (data.isEmpty()) return

        var i = 0
        // Starting at -1 makes the first item always open a header, unless its own flag is -1.
        var currentChar = -1
        var sectionStart = -1

        for (info in data) {
            val j = i + 1

            if (currentChar != info.flag) {
                currentChar = info.flag
                rows.add(ListRow.HeaderRow(currentChar))
                // Reset to -1 so that the increment below gives the first item of a section
                // position 0.
                sectionStart = -1
            }

            sectionStart += 1
            info.positionInSection = sectionStart
            rows.add(info)

            val isLastItem = i == data.size - 1
            // The range check is false on the last item, so data[j] is never read past the end.
            val nextItemBelongsToNewSection =
                j in 0 until data.size &&
                        data[j].flag != currentChar

            if (isLastItem || nextItemBelongsToNewSection) {
                // Example: flags 3,3,5 give the rows H3, item 0, item 1, H5, item 0 and the counts
                // {3: 2, 5: 1}. A flag that returns after another gets a new header, and its
                // stored count is replaced.
                indices.put(currentChar, sectionStart + 1)
            }

            i = j
        }
    }

    private fun publishItems(list: List<ListRow.ItemRow>) {

        val rows = ArrayList<ListRow>()
        val indices = SparseIntArray()

        buildSections(list, rows, indices)

        callback.setSections(rows, indices)
    }

    override fun refresh() {

        disposables.add(
            dbRepo.observeEntities()
                .subscribe(
                    { list ->
                        publishItems(list)
                    },
                    { error -> logError(error) }
                )
        )
    }
}
