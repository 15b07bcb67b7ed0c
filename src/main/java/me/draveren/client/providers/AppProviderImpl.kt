/*
 * Implements AppProvider by forwarding each call to the Context it was built with.
 */
package me.draveren.client.providers

import android.content.Context
import wash.rocket.xor.draveren.extentions.isOnline

class AppProviderImpl(private val context: Context) : AppProvider {

    override fun getString(stringRes: Int): String {
        // Throws Resources.NotFoundException if the id names no string resource.
        return context.getString(stringRes)
    }

    override fun isConnectionInternet(): Boolean {
        return context.isOnline()
    }
}
