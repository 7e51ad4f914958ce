package app.compatibility

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

/**
 * A wrapper for [LiveData] that can be used for globally observer-only one-time events.
 *
 * Read value from [LiveData] object using [observe]. If no events have ever been published, the
 * event has already been marked as read. If the event exists and has not been already read, it will
 * be delivered once.
 *
 * Publish values using method [setValue]. All observers known at the time of publish will be marked
 * as pending and eligible to receive the event value exactly once.
 */
class SingleLiveEvent<T> : LiveData<T>() {
    /**
     * Holds only PendingObserver wrappers; setValue and removeObserver cast every entry to that
     * type.
     */
    private val observers = ArrayList<Any?>()

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // A new wrapper starts out not pending, so a value set before observe is not replayed to
        // it.
        val pendingObserver = PendingObserver(observer)
        observers.add(pendingObserver)
        super.observe(owner, pendingObserver)
    }

    public override fun setValue(value: T) {
        // Each registered wrapper is marked pending before dispatch, so each forwards the value at
        // most once.
        observers.forEach { (it as PendingObserver<*>).markPending() }
        super.setValue(value)
    }

    override fun removeObserver(observer: Observer<in T>) {
        // Callers usually pass the observer they registered, not its wrapper, so a failed identity
        // removal falls back to matching the wrapped observer. Only the first match is removed, and
        // its wrapper, which LiveData holds, is what the parent is asked to remove.
        var registered = observer
        if (!observers.remove(observer)) {
            val iterator = observers.iterator()
            while (iterator.hasNext()) {
                val wrapper = iterator.next() as PendingObserver<T>
                val currentObserver = wrapper.observer
                if (currentObserver == observer) {
                    registered = wrapper
                    iterator.remove()
                    break
                }
            }
        }

        super.removeObserver(registered)
    }

    private class PendingObserver<T>(val observer: Observer<in T>) : Observer<T> {

        private var pending = false

        override fun onChanged(t: T) {
            if (pending) {
                pending = false
                observer.onChanged(t)
            }
        }

        fun markPending() {
            pending = true
        }
    }
}
