/*
 * Gson type token for reading a JSON array into an ArrayList of Names.
 */
package com.galvinex.solat.ntnname

import com.google.gson.reflect.TypeToken

class NamesListToken internal constructor() : TypeToken<ArrayList<Names>>()
