/*
 * Contract for listable entries giving a title, string id and sub text.
 */
package com.galvinex.solat.directory;

public interface DirectoryItem {
    public String getTitle();

    public String getStringId();

    public String getSub();
}
