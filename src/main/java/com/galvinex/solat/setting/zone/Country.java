/*
 * Persisted row in the country table with a name and its State list; Serializable so instances can
 * go through Java serialization.
 */
package com.galvinex.solat.setting.zone;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name = "country")
public class Country extends Model implements Serializable {
    @Column(name = "CName")
    public String name;
    @Column(name = "states")
    public List<State> states;
}
