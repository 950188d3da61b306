/*
 * A thin wrapper over the default EventBus for registering subscribers, unregistering them and
 * posting EventBusEvent.
 */
package com.ixsarex.yuanke.event

import org.greenrobot.eventbus.EventBus

object EventMassage {
    fun register(subscriber: Any) {
        val bus = EventBus.getDefault()
        // EventBus throws on a second registration of the same subscriber, so this guard makes
        // repeated register calls harmless.
        if (!bus.isRegistered(subscriber)) bus.register(subscriber)
    }

    fun unregister(subscriber: Any) {
        EventBus.getDefault().unregister(subscriber)
    }

    fun sendEvent(event: EventBusEvent) {
        EventBus.getDefault().post(event)
    }
}
