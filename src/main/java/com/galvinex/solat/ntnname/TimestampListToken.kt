/*
 * Gson type token for reading a JSON array into an ArrayList of Timestamp.
 */
package com.galvinex.solat.ntnname

import com.google.gson.reflect.TypeToken

class TimestampListToken internal constructor() : TypeToken<ArrayList<Timestamp>>()
