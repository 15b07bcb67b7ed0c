/*
 * Lets callers look up string resources and check connectivity without holding a Context.
 */
package me.draveren.client.providers

interface AppProvider {

    fun getString(stringRes: Int): String

    fun isConnectionInternet(): Boolean
}
