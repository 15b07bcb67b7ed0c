/*
 * Callback that receives a chosen TimePeriods item and a times-loaded signal.
 */
package wash.rocket.xor.draveren.ui.main.washes.details.times

import me.draveren.client.data.dto.TimePeriods

interface Listener {

    fun onTimeSelected(item: TimePeriods)

    @Deprecated("")
    fun onTimesLoaded()
}
