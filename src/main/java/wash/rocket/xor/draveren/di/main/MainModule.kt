/*
 * Declares no bindings; MainSubComponent's dependencies come from its parent or from @Inject
 * constructors.
 */
package wash.rocket.xor.draveren.di.main

import dagger.Module

@Module
class MainModule
