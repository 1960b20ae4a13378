package com.galvinex.solat.storage;

/**
 * Reads a latitude or longitude that GeneralStorage keeps as text ("" + double).
 */
final class CoordinateParser {

    private CoordinateParser() {
    }

    /**
     * An empty or unreadable value gives 0. A decimal comma (text written under a locale that uses
     * one) is read as a point.
     */
    static double parse(String value) {
        if (value == null) {
            return 0d;
        }
        String text = value.trim().replace(',', '.');
        if (text.isEmpty()) {
            return 0d;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0d;
        }
    }
}
