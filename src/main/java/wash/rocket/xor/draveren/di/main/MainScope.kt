/*
 * Scope for MainSubComponent; Kotlin annotations default to runtime retention.
 */
package wash.rocket.xor.draveren.di.main

import javax.inject.Scope

@Scope
annotation class MainScope
