/*
 * Holds one result's address parts as a plain public array.
 */
package com.galvinex.solat.common.entity.geocode;

public class Result {

    public AddressComponent[] address_components;
}
