/*
 * Declares the entry points through which the application gets injected objects. All but two
 * methods return a nested builder type that the caller configures and builds; applicationCallback
 * and featureComponent return instances directly. Several simple type names repeat across
 * packages, so those return types are written fully qualified. A provider is made through the
 * nested Factory, whose withApplication takes the EvoApplication and returns a Factory so it can
 * be chained before create.
 */
package app.di4

import app.binding.ModelAttacher
import app.binding.ViewAttacher
import app.callback.ItemCallback
import app.callback2.ApplicationCallback
import app.callback2.SimpleListener
import app.callback3.FailureListener
import app.callbacks3.LayoutCallback
import app.callbacks3.NodeCallback
import app.inject.EmailResendActivityInjector
import app.inject.LoadActivityInjector
import app.inject.LoginActivityInjector
import app.inject.PasswordForgotActivityInjector
import app.inject.RegistrationActivityInjector
import app.inject.RegistrationEndActivityInjector
import app.inject.SplashActivityInjector
import app.inject.WelcomeActivityInjector
import app.listeners.ListCallback
import app.listeners.OrderCallback
import app.listeners.QueueCallback
import app.listeners.SongCallback
import app.listeners2.ProgressListener
import listeners2.AccountListener
import listeners2.ProfileListener
import listeners2.SessionListener
import listeners2.SettingsListener
import di.component.ConnectComponent
import di.component.FeatureComponent
import di.component.FragmentComponent
import di.component.ModuleComponent
import di.component.ScreenComponent
import app.listeners3.ListenerHolder
import app.listeners3.ListenerSource
import app.providers.ProviderHolder
import app.providers.ProviderSource
import evolution.studio.evoclubuserseries.application.EvoApplication

interface ComponentProvider {

    fun modelAttacherBuilder(): ModelAttacher.ModelBuilder

    fun passwordForgotActivityBuilder(): PasswordForgotActivityInjector.Builder

    fun itemCallbackBuilder(): ItemCallback.ItemCallbackBuilder

    fun viewAttacherBuilder(): ViewAttacher.ViewBuilder

    fun progressListenerBuilder(): ProgressListener.Builder

    fun loginActivityBuilder(): LoginActivityInjector.Builder

    /**
     * Fully qualified because the imported ItemCallback is the app.callback type; this one comes
     * from app.callbacks3.
     */
    fun itemCallback3Builder(): app.callbacks3.ItemCallback.ItemCallbackBuilder

    fun listCallbackBuilder(): ListCallback.ListCallbackBuilder

    fun applicationCallback(): ApplicationCallback

    /**
     * Here and in several methods below, such as genreComponent, languageBuilder and
     * artistAllBuilder, the method name differs from the listener or provider type it returns, so
     * go by the return type.
     */
    fun developComponent(): SettingsListener.SettingsListenerBuilder

    /**
     * Three ResultListener types from different packages appear here, in resultListenerBuilder and
     * in callbackResultListenerBuilder, so each is qualified by package.
     */
    fun resultListener3Builder(): app.callback3.ResultListener.ResultListenerBuilder

    /**
     * Qualified to keep it apart from app.callback.ItemListener, which itemListenerBuilder
     * returns.
     */
    fun listenerItemBuilder(): app.listeners2.ItemListener.Builder

    fun emailResendActivityBuilder(): EmailResendActivityInjector.Builder

    fun mainActivityComponentBuilder(): AccountListener.AccountListenerBuilder

    fun queueCallbackBuilder(): QueueCallback.QueueCallbackBuilder

    /**
     * Handed back as a component rather than a builder, so callers receive it without a build
     * step.
     */
    fun featureComponent(): FeatureComponent

    fun screenComponentBuilder(): ScreenComponent.Builder

    fun nodeCallbackBuilder(): NodeCallback.NodeCallbackBuilder

    fun registrationActivityBuilder(): RegistrationActivityInjector.Builder

    fun splashActivityBuilder(): SplashActivityInjector.Builder

    fun songCallbackBuilder(): SongCallback.SongCallbackBuilder

    fun connectComponentBuilder(): ConnectComponent.Builder

    fun resultListenerBuilder(): app.listeners2.ResultListener.Builder

    fun itemListenerBuilder(): app.callback.ItemListener.ItemListenerBuilder

    fun genreComponent(): ListenerHolder.ListenerHolderBuilder

    fun registrationEndActivityBuilder(): RegistrationEndActivityInjector.Builder

    fun developFileComponent(): SessionListener.SessionListenerBuilder

    fun callbackResultListenerBuilder(): app.callback2.ResultListener.ResultListenerBuilder

    fun catalogComponentBuilder(): ProfileListener.ProfileListenerBuilder

    fun moduleComponentBuilder(): ModuleComponent.Builder

    fun languageBuilder(): ListenerSource.ListenerSourceBuilder

    fun orderCallbackBuilder(): OrderCallback.OrderCallbackBuilder

    fun loadActivityBuilder(): LoadActivityInjector.Builder

    fun layoutCallbackBuilder(): LayoutCallback.LayoutCallbackBuilder

    fun songComponentBuilder(): ProviderHolder.ProviderHolderBuilder

    fun simpleListenerBuilder(): SimpleListener.SimpleListenerBuilder

    fun welcomeActivityBuilder(): WelcomeActivityInjector.Builder

    fun artistAllBuilder(): ProviderSource.ProviderSourceBuilder

    fun failureListenerBuilder(): FailureListener.FailureListenerBuilder

    fun fragmentComponentBuilder(): FragmentComponent.Builder

    interface Factory {
        fun create(): ComponentProvider

        fun withApplication(application: EvoApplication): Factory
    }
}
