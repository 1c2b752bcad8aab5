/*
 * Delivers each set value to observers at most once: setValue raises a shared pending flag, and
 * the wrapping observer forwards a change only if it can clear that flag.
 */
package com.zd.corelibrary.event

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import java.util.concurrent.atomic.AtomicBoolean

/**
 * 单次事件：每次 setValue 后，变化只分发给观察者一次。
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {
  private val pending = AtomicBoolean(false)

  @MainThread
  override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {

    hasActiveObservers()

    // Observe the internal MutableLiveData
    super.observe(owner, Observer<T> { t ->
      if (pending.compareAndSet(true, false)) {
        observer.onChanged(t)
      }
    })
  }

  @MainThread
  override fun setValue(t: T?) {
    pending.set(true)
    super.setValue(t)
  }

  /** 发送 null 值，触发一次事件。 */
  @MainThread
  fun call() {
    // Goes through the overridden setValue, so the flag is raised and observers receive null as
    // the event.
    value = null
  }
}
