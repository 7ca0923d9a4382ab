package presenter

import app.presenter.view2.ActionView

/**
 * The catalog screen's presenter: the injector assigns an ActionView to the screen's field.
 */
typealias ActionPresenter4 = ActionView

/** Reloads the user info, then every catalog section in turn. */
fun ActionPresenter4.loadCatalog() = onActionThree()

/** Reloads the favorites and history lists. */
fun ActionPresenter4.updateCatalog() = onActionTwo()

/** Clears the cached user data and syncs before reloading. */
fun ActionPresenter4.refreshCatalog() = onActionOne()
