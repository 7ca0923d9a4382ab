/*
 * BaseView reporting playlist item selection and removal, and supplying the items.
 */
package callbacks

import app.presenter.view2.BaseView

interface PlaylistCallback: BaseView {

    fun onItemSelected(item: String)
    fun onItemRemoved(item: String)
    fun getItems(): List<String>

}
