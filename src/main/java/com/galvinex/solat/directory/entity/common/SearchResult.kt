/*
 * Pairs an id with a title; the no-argument constructor sets both to empty strings.
 */
package com.galvinex.solat.directory.entity.common

data class SearchResult constructor(var id: String, var title: String) {
    constructor() : this("", "")

}
