/*
 * Declares a single callback that takes a nullable EvoApplication instance.
 */
package app.callback2

import evolution.studio.evoclubuserseries.application.EvoApplication

interface ApplicationCallback {
    fun onApplicationCreate(application: EvoApplication?)
}
