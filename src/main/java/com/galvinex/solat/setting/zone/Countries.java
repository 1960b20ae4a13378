/*
 * Holds a list of Country records, carried inside StateZoneList.contents.
 */
package com.galvinex.solat.setting.zone;

import java.util.List;

public class Countries {
    public List<Country> countries;
}
