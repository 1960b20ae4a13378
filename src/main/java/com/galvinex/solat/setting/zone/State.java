/*
 * Persisted state row that links to its Country and holds a name and a zone list.
 */
package com.galvinex.solat.setting.zone;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name = "state")
public class State extends Model implements Serializable {
    @Column(name = "country")
    public Country country;

    @Column(name = "CName")
    public String name;

    @Column(name = "zones")
    public List<Zone> zones;

    /**
     * Queries the Zone rows whose state column refers to this row, rather than returning the zones
     * field.
     */
    public List<Zone> getZones() {
        return getMany(Zone.class, "state");
    }

    public String getString() {
        return name;
    }
}
