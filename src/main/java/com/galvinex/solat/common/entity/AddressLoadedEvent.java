/*
 * Immutable event carrying a loaded SimpleAddress, which is fixed at construction.
 */
package com.galvinex.solat.common.entity;

import com.galvinex.solat.common.service.SimpleAddress;

public final class AddressLoadedEvent {
  private final SimpleAddress address;

  public final SimpleAddress getAddress() {
    return this.address;
  }

  public AddressLoadedEvent(SimpleAddress address) {
    this.address = address;
  }
}
