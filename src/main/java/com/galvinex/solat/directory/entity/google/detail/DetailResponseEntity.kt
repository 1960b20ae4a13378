/*
 * Wraps one optional DetailEntity result, which the no-argument constructor leaves null.
 */
package com.galvinex.solat.directory.entity.google.detail

data class DetailResponseEntity constructor(var result: DetailEntity?) {
    constructor() : this(null)
}
