/*
 * Tracks the lifecycle of the owner it is registered with in two flags. started is true from
 * ON_START until ON_STOP and can be read from anywhere. created is true from ON_CREATE until
 * ON_DESTROY and is kept private.
 */
package dalsanex.ixrovik.elder.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

object MainProcessLifecycleObserver : LifecycleObserver {

    private val TAG = this::class.java.name

    /**
     * Only the lifecycle callbacks below can change this flag, because its setter is private.
     */
    var started = false
        private set
    private var created = false

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        created = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart(owner: LifecycleOwner) {
        started = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(owner: LifecycleOwner) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause(owner: LifecycleOwner) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop(owner: LifecycleOwner) {
        started = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        created = false
    }

}
