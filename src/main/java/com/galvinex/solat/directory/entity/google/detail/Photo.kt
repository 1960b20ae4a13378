/*
 * Holds photo size and reference; equality and hash use only photo_reference, so photos that
 * differ only in size compare equal.
 */
package com.galvinex.solat.directory.entity.google.detail

data class Photo constructor(var height: Int, var photo_reference: String, var width: Int) {
    constructor() : this(0, "", 0)

    override fun equals(other: Any?): Boolean = if (other is Photo) this.photo_reference.equals(other.photo_reference) else false

    override fun hashCode(): Int {
        return photo_reference.hashCode()
    }
}
