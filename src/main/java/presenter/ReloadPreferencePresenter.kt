package presenter

import app.settings.AppSettings
import app.presenter.view2.BasicView
import vc.ReloadCallback

class ReloadPreferencePresenter(
    private val callback: ReloadCallback,
    private val preferenceRepo: AppSettings
) : BasePresenter(), BasicView {

    /**
     * Sends the stored album sort order to the callback once.
     */
    override fun init() {
        callback.onReload(preferenceRepo.albumSortOrder)
    }

}
