package wash.rocket.xor.draveren.business.providers

/**
 * Provides access to app string resources and the internet connection state
 */
interface AppProvider {

    fun getString(stringRes: Int): String
    /**
     * True when the device currently has an internet connection.
     */
    fun isConnectionInternet(): Boolean

}
