package com.galvinex.solat.common.entity;

/**
 * Shared fields for response classes that extend this one.
 */
public class BaseResponseEntity {
  /**
   * When the returned data has been changed
   */
  public long lastModifiedDate;

  public int status;
}
