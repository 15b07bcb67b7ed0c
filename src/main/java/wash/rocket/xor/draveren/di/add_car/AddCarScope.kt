/*
 * Marks bindings kept as one instance per AddCarSubcomponent instance.
 */
package wash.rocket.xor.draveren.di.add_car

import javax.inject.Scope

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class AddCarScope
