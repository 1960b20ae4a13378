package com.galvinex.solat.storage;

/**
 * Reads back the coordinates that GeneralStorage keeps as decimal strings ("lat", "lng" and their
 * "_manual" variants).
 */
final class CoordinateParser {

    private CoordinateParser() {
    }

    /**
     * A missing (empty) or unreadable value gives 0.0, so a half-stored pair still yields a
     * Location instead of an exception.
     */
    static double parse(String value) {
        if (value == null) {
            return 0.0;
        }
        String text = value.trim();
        if (text.isEmpty()) {
            return 0.0;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }
}
