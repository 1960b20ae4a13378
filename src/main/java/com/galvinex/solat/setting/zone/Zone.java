/*
 * Persisted zone row with a name and a reference to the State that owns it; getString returns the
 * name.
 */
package com.galvinex.solat.setting.zone;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "zone")
public class Zone extends Model implements Serializable {

    @Column(name = "CName")
    public String name;

    @Column(name = "state")
    public State state;

    public String getString() {
        return name;
    }
}
