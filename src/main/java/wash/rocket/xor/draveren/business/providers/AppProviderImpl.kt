/*
 * Answers string lookups and connectivity checks by passing both to the Android Context it is
 * given.
 */
package wash.rocket.xor.draveren.business.providers

import android.content.Context
import wash.rocket.xor.draveren.extentions.isOnline

class AppProviderImpl(
    private val context: Context
) : AppProvider {

    override fun getString(stringRes: Int): String = context.getString(stringRes)
    override fun isConnectionInternet(): Boolean = context.isOnline()
}
