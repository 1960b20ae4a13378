/*
 * Empty class with no fields or methods.
 */
package com.galvinex.solat.common.entity;

public class BaseQuranItem {
}
