/*
 * Empty final class with no members.
 */
package com.galvinex.solat.home;

public final class HomeMarker {
}
