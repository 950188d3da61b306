/*
 * Event carrying one integer code for the default EventBus.
 */
package com.ixsarex.yuanke.event

class EventBusEvent(val code: Int)
