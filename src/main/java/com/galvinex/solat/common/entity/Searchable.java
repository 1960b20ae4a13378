/*
 * Single-method interface for types that supply a String through getSeachable.
 */
package com.galvinex.solat.common.entity;

public interface Searchable {
  String getSeachable();
}
