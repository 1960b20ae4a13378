/*
 * Maps one row of the DoaType table, whose type column is unique. Equality and hashing use only
 * type, so instances loaded separately with the same type match in sets and maps. Search matches
 * on title.
 */
package com.galvinex.solat.doa.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.galvinex.solat.common.entity.Searchable;

import java.io.Serializable;

@Table(name = "DoaType")
public class DoaType extends Model implements Searchable, Serializable {

    @Column(name = "title")
    public String title;

    @Column(name = "type", unique = true)
    public String type;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DoaType) {
            return type.equals(((DoaType) obj).type);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public String getSeachable() {
        return title;
    }
}
