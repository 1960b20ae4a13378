/*
 * Top-level holder: an array of Result objects, with no behavior.
 */
package com.galvinex.solat.common.entity.geocode;

public class Results {
    public Result results[];

}
