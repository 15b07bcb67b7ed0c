package wash.rocket.xor.draveren.ui.main.washes.details.times

import wash.rocket.xor.draveren.model.TimePeriods

interface Listener {

    fun onTimeSelected(item: TimePeriods)

    /**
     * Marked deprecated without a replacement given.
     */
    @Deprecated("")
    fun onTimesLoaded()
}
