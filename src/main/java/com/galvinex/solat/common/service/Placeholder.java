/*
 * Declares an empty final class with no fields or methods.
 */
package com.galvinex.solat.common.service;

public final class Placeholder {
}
