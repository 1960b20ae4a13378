/*
 * An empty final class with no members, state or behaviour.
 */
package com.galvinex.solat.component;

public final class PlaceholderComponent {
}
