/*
 * Dagger scope annotation, kept at runtime, for components tied to login.
 */
package talremex.fedka27.github.com.statisticscash.di.main

import javax.inject.Scope

import kotlin.annotation.AnnotationRetention

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class LoginScope
