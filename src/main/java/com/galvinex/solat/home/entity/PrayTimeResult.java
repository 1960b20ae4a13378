/*
 * Top-level response holding a numeric status and a data payload.
 */
package com.galvinex.solat.home.entity;

public class PrayTimeResult {
    public int status;
    public PrayTimeResultData data;
}
