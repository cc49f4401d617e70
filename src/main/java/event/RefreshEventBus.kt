package event

import androidx.lifecycle.MutableLiveData

/**
 * The process-wide "refresh the recommend tab" event: the privacy setting posts to it when its
 * switch changes, and the recommend tab refreshes on any non-null value, then clears it.
 */
object RefreshEventBus {
    private val refreshEvent = MutableLiveData<Boolean>()

    fun refreshEvent(): MutableLiveData<Boolean> = refreshEvent
}
