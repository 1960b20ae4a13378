/*
 * Plain holder for one address part: two names and type tags.
 */
package com.galvinex.solat.common.entity.geocode;

public class AddressComponent {
    public String long_name;
    public String short_name;
    public String[] types;
}
