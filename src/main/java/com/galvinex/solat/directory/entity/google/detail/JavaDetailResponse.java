/*
 * Wrapper for a detail reply; its result field holds the single place.
 */
package com.galvinex.solat.directory.entity.google.detail;

public class JavaDetailResponse {
    public JavaDetailEntity result;
}
