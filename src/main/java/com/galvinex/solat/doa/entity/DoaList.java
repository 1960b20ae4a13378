/*
 * Bundles DoaItem entries with a status code and a last-modified time.
 */
package com.galvinex.solat.doa.entity;

import java.util.List;

public class DoaList {

  public long lastModifiedDate;
  public int status;
  public List<DoaItem> contents;

}
