/*
 * Prayer-time response payload: location, source, status, address, a list of time maps, a search
 * key and the qibla direction.
 */
package com.galvinex.solat.home.entity;

import com.galvinex.solat.common.service.SimpleAddress;

import java.util.HashMap;
import java.util.List;

public class PrayTimeResultData {
    public String location;
    public String source;
    public int status;
    public SimpleAddress address;
    public List<HashMap<String, String>> solatTimesList;
    public String searchKey;
    public float qiblaDirection;
}
