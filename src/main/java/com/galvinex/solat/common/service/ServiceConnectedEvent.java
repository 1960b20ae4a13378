package com.galvinex.solat.common.service;

/**
 * Posted on the EventBus once the home screen is bound to the prayer-time service, so that
 * subscribers can start reading from it.
 */
public final class ServiceConnectedEvent {
}
