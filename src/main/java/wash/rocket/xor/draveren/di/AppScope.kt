package wash.rocket.xor.draveren.di

import javax.inject.Scope
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Custom Dagger scope that ties a binding's lifetime to AppComponent.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class AppScope
