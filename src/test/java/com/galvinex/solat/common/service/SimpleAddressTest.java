package com.galvinex.solat.common.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Geocoder names of Indonesian regions become the names the prayer times are asked by. */
public class SimpleAddressTest {

    @Test
    public void indonesianStatesTakeTheirLocalNames() {
        assertEquals("Java Timur", new SimpleAddress("Indonesia", "East Java", "Surabaya City").getState());
        assertEquals("Sulawesi Tenggara", new SimpleAddress("Indonesia", "South East Sulawesi", "Kendari City").getState());
    }
}
