/*
 * BaseView with a single no-argument run action for implementers.
 */
package callbacks

import app.presenter.view2.BaseView

interface ActionCallback : BaseView {

    fun run()

}
