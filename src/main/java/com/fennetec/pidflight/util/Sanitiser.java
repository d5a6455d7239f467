/*
 * Parses decimal text that may use a comma instead of a dot.
 */
package com.fennetec.pidflight.util;

public class Sanitiser {
    public static float floatValue(String string) {
        // For example, "1,5" becomes "1.5" and parses to 1.5f; other unparseable text throws
        // NumberFormatException.
        return Float.parseFloat(string.replace(",", "."));
    }
}
