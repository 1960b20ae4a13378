/*
 * Empty class with no fields or methods.
 */
package com.galvinex.solat.home.entity;

public class PrayTimeAddress {
}
